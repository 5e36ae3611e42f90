/*
 * Builds a LoadSumUpCardReaderSettingsActivity for Toothpick. createInstance calls the no-argument
 * constructor, then the member injector fills the activity's @Inject fields from the given scope,
 * which getTargetScope passes through unchanged.
 */
package com.fenvevo.merchant.reader.api;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class LoadSumUpCardReaderSettingsActivity$$Factory implements Factory<LoadSumUpCardReaderSettingsActivity> {
  private MemberInjector<LoadSumUpCardReaderSettingsActivity> memberInjector = new LoadSumUpCardReaderSettingsActivity$$MemberInjector();

  @Override public LoadSumUpCardReaderSettingsActivity createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    LoadSumUpCardReaderSettingsActivity activity = new LoadSumUpCardReaderSettingsActivity();
    memberInjector.inject(activity, targetScope);
    return activity;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  /**
   * Both annotation checks answer false, so the factory ties the activity to no particular scope
   * and keeps no single shared instance of it.
   */
  @Override public boolean hasScopeAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }
}
