/*
 * Fills the injected fields of a ModernBtSmartScanner from a scope: the BaseBtSmartScanner
 * injector runs first for inherited fields, then mBluetoothStateChangeHelper is set.
 */
package com.fenvevo.merchant.reader.bluetooth;

import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class ModernBtSmartScanner$$MemberInjector
  implements MemberInjector<ModernBtSmartScanner>
{
  private MemberInjector superMemberInjector = new BaseBtSmartScanner$$MemberInjector();
  
  public final void inject(ModernBtSmartScanner target, Scope scope)
  {
    superMemberInjector.inject(target, scope);
    target.mBluetoothStateChangeHelper = scope.getInstance(BluetoothStateChangeHelper.class);
  }
}
