/*
 * Toothpick factory for AnalyticsTrackerStub: createInstance returns a new stub on each call,
 * getTargetScope returns the scope it is given, and both annotation checks return false.
 */
package com.fenvevo.merchant.reader.tracking;

import toothpick.Factory;
import toothpick.Scope;

public final class AnalyticsTrackerStub$$Factory implements Factory<AnalyticsTrackerStub> {

  @Override
  public final AnalyticsTrackerStub createInstance(Scope scope) {
        return new AnalyticsTrackerStub();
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
