/*
 * Toothpick factory for CrashTrackerStub: createInstance builds a new stub on each call,
 * getTargetScope hands back the requesting scope, and both annotation flags report false.
 */
package com.fenvevo.merchant.reader.reporting;

import toothpick.Factory;
import toothpick.Scope;

public final class CrashTrackerStub$$Factory implements Factory<CrashTrackerStub> {

  @Override
  public final CrashTrackerStub createInstance(Scope scope) {
        return new CrashTrackerStub();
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
