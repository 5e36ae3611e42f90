/*
 * Builds PinPlusSetupController instances. createInstance runs the no-argument constructor, then
 * has PinPlusSetupController$$MemberInjector fill the injected fields from the scope it was given,
 * because getTargetScope returns its argument unchanged. Both annotation checks return false, so
 * no scope binding is declared.
 */
package com.fenvevo.merchant.reader.controllers;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class PinPlusSetupController$$Factory implements Factory<PinPlusSetupController> {

  private MemberInjector<PinPlusSetupController> memberInjector = new PinPlusSetupController$$MemberInjector();

  @Override public final PinPlusSetupController createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    PinPlusSetupController pinPlusSetupController = new PinPlusSetupController();
    memberInjector.inject(pinPlusSetupController, targetScope);
    return pinPlusSetupController;
  }

  @Override public final Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public final boolean hasScopeAnnotation() {
    return false;
  }

  @Override public final boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }
}
