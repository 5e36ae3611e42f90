/*
 * Builds a BtSmartScannerFactory for Toothpick. createInstance calls its constructor, then the
 * member injector fills its @Inject fields from the given scope, which getTargetScope passes
 * through unchanged; both annotation checks answer false.
 */
package com.fenvevo.merchant.reader.bluetooth;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class BtSmartScannerFactory$$Factory implements Factory<BtSmartScannerFactory> {
  private MemberInjector<BtSmartScannerFactory> memberInjector = new BtSmartScannerFactory$$MemberInjector();

  @Override public BtSmartScannerFactory createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    BtSmartScannerFactory btSmartScannerFactory = new BtSmartScannerFactory();
    memberInjector.inject(btSmartScannerFactory, targetScope);
    return btSmartScannerFactory;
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
