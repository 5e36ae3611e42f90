/*
 * Toothpick factory that builds an AndroidLocationManager by fetching the platform
 * android.location.LocationManager from the given scope and passing it to the constructor.
 */
package com.fenvevo.merchant.reader.location;

import toothpick.Factory;
import toothpick.Scope;

public final class AndroidLocationManager$$Factory implements Factory<AndroidLocationManager>{

	@Override public final AndroidLocationManager createInstance(Scope scope) {
		Scope targetScope = getTargetScope(scope);
		android.location.LocationManager param1 = targetScope.getInstance(android.location.LocationManager.class);
		return new AndroidLocationManager(param1);
	}

	@Override public final Scope getTargetScope(Scope scope) {
		return scope;
	}

	/**
	 * Both flags are false, marking the class as bound to no scope and not a scope singleton.
	 */
	@Override public final boolean hasScopeAnnotation() {
		return false;
	}

	@Override public final boolean hasProvidesSingletonInScopeAnnotation() {
		return false;
	}
}
