/*
 * Lets Toothpick create an AirUsbDiscoveryController through its no-argument constructor, with no
 * member injection and no scope or singleton annotation.
 */
package com.fenvevo.merchant.reader.controllers;

import toothpick.Factory;
import toothpick.Scope;

public final class AirUsbDiscoveryController$$Factory
  implements Factory<AirUsbDiscoveryController>
{
  public final AirUsbDiscoveryController createInstance(Scope scope)
  {
    return new AirUsbDiscoveryController();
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
