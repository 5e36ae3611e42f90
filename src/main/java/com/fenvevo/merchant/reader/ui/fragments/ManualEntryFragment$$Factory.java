/*
 * Builds ManualEntryFragment instances for the toothpick scope. createInstance keeps the caller's
 * scope, constructs the fragment with its no-argument constructor, then hands it to
 * ManualEntryFragment$$MemberInjector to fill its injected fields. No scope or singleton
 * annotation is reported, so each call yields a new fragment.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class ManualEntryFragment$$Factory implements Factory<com.fenvevo.merchant.reader.ui.fragments.ManualEntryFragment> {
  private MemberInjector<ManualEntryFragment> memberInjector = new ManualEntryFragment$$MemberInjector();

  @Override
  public final ManualEntryFragment createInstance(Scope scope) {
    scope = getTargetScope(scope);
    com.fenvevo.merchant.reader.ui.fragments.ManualEntryFragment fragment = new com.fenvevo.merchant.reader.ui.fragments.ManualEntryFragment();
    memberInjector.inject(fragment, scope);
    return fragment;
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
