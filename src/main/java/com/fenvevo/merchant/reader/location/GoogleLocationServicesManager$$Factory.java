/*
 * Toothpick factory that builds a GoogleLocationServicesManager from two services looked up in the
 * scope it is given, a SettingsClient and a FusedLocationProviderClient, without moving to any
 * other scope.
 */
package com.fenvevo.merchant.reader.location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.SettingsClient;

import toothpick.Factory;
import toothpick.Scope;

public final class GoogleLocationServicesManager$$Factory implements Factory<GoogleLocationServicesManager>{

	@Override public final GoogleLocationServicesManager createInstance(Scope scope) {
		Scope targetScope = getTargetScope(scope);
		SettingsClient param1 = targetScope.getInstance(SettingsClient.class);
		FusedLocationProviderClient param2 = targetScope.getInstance(FusedLocationProviderClient.class);
		// Arguments go in constructor order: settings client first, then the fused provider
		// client.
		return new GoogleLocationServicesManager(param1, param2);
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
