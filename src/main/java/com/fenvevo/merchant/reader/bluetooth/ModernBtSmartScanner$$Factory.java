/*
 * Toothpick builds a ModernBtSmartScanner here. createInstance pulls the three constructor
 * arguments from the scope, calls the constructor, then passes the new object to the member
 * injector for its field injections. Both annotation flags are false, so the scope is not told to
 * keep the result as a singleton.
 */
package com.fenvevo.merchant.reader.bluetooth;

import com.fenvevo.merchant.reader.helpers.BluetoothHelper;

import java.util.List;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class ModernBtSmartScanner$$Factory
  implements Factory<ModernBtSmartScanner>
{
  private MemberInjector<ModernBtSmartScanner> memberInjector = new ModernBtSmartScanner$$MemberInjector();
  
  public final ModernBtSmartScanner createInstance(Scope scope)
  {
    Scope targetScope = getTargetScope(scope);
    BluetoothHelper bluetoothHelper = targetScope.getInstance(BluetoothHelper.class);
    // The raw List class is the lookup key, so the scope's List binding supplies the service
    // UUIDs; the String binding likewise supplies the previous address.
    List serviceUuids = targetScope.getInstance(List.class);
    String previousAddress = targetScope.getInstance(String.class);
    ModernBtSmartScanner scanner = new ModernBtSmartScanner(bluetoothHelper, serviceUuids, previousAddress);
    memberInjector.inject(scanner, targetScope);
    return scanner;
  }
  
  public final Scope getTargetScope(Scope scope)
  {
    return scope;
  }
  
  public final boolean hasProvidesSingletonInScopeAnnotation()
  {
    return false;
  }
  
  public final boolean hasScopeAnnotation()
  {
    return false;
  }
}
