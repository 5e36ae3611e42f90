/*
 * Toothpick factory for RemoteConfigurationStub: createInstance builds a new object on each call,
 * getTargetScope returns the requesting scope unchanged, and both annotation flags report false.
 */
package com.fenvevo.merchant.reader.remoteconfig;

import toothpick.Factory;
import toothpick.Scope;

public final class RemoteConfigurationStub$$Factory implements Factory<RemoteConfigurationStub> {

  @Override
  public final RemoteConfigurationStub createInstance(Scope scope) {
        return new RemoteConfigurationStub();
  }

  @Override
  public final Scope getTargetScope(Scope scope) {
        return scope;
  }

  @Override
  public final boolean hasScopeAnnotation() {
        return false;
  }

  @Override
  public final boolean hasProvidesSingletonInScopeAnnotation() {
        return false;
  }

}
