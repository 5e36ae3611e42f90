/*
 * Toothpick factory that builds ReaderPreferencesMigrationHelper through its no-argument
 * constructor, so the helper creates its own ReaderPreferencesManager. It resolves in whatever
 * scope asks, declares no scope or singleton annotation, and createInstance builds a new helper on
 * every call.
 */
package com.fenvevo.merchant.reader.helpers;

import toothpick.Factory;
import toothpick.Scope;

/**
 * Factory class for ReaderPreferencesMigrationHelper.
 */
public final class ReaderPreferencesMigrationHelper$$Factory implements Factory<ReaderPreferencesMigrationHelper> {
  @Override public ReaderPreferencesMigrationHelper createInstance(Scope scope) {
    ReaderPreferencesMigrationHelper instance = new ReaderPreferencesMigrationHelper();
    return instance;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

}
