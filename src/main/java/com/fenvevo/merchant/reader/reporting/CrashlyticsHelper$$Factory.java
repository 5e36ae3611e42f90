/*
 * Toothpick factory for CrashlyticsHelper: createInstance makes a new helper on each call,
 * getTargetScope returns the requesting scope, and neither scope annotation flag is set.
 */
package com.fenvevo.merchant.reader.reporting;

import toothpick.Factory;
import toothpick.Scope;

public final class CrashlyticsHelper$$Factory implements Factory<CrashlyticsHelper> {

  @Override
  public final CrashlyticsHelper createInstance(Scope scope) {
        return new CrashlyticsHelper();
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
