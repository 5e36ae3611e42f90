/*
 * Reports device connectivity and location settings through static helpers, each of which takes a
 * Context and queries an Android system service or secure setting. No state is kept between calls.
 */
package com.galratra.driverapp.beta;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

public class galratraServiceDetectors {
	/**
	 * NULL means there is no active network at all, while NONE means one exists but is not a
	 * connected Wi-Fi or mobile link.
	 */
	public enum NETWORKCONNECTIONTYPE {
		WIFI, GPRS3G, NONE, NULL
	};
	
	public static NETWORKCONNECTIONTYPE getNetworkConnectionType(Context c)
	{
		// Starts at NONE, so an active network that is disconnected, or whose type name is neither
		// WIFI nor MOBILE, falls through to NONE.
		NETWORKCONNECTIONTYPE conType = NETWORKCONNECTIONTYPE.NONE;		
		ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) conType = NETWORKCONNECTIONTYPE.NULL;
		else if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
			if (ni.isConnected()) conType = NETWORKCONNECTIONTYPE.WIFI;
		}
		else if (ni.getTypeName().equalsIgnoreCase("MOBILE")){
			if (ni.isConnected()) conType = NETWORKCONNECTIONTYPE.GPRS3G;
		}
		return (conType);
	}

	public static boolean isGPSEnabled(Context c)
	{
	    LocationManager lm = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
	    return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public static boolean isMobileDataEnabled(Context c)
	{
		boolean enabled=false;
		ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		try{
	        // Looks up the hidden getMobileDataEnabled method on the manager's runtime class by
	        // reflection; if it is missing or the call fails, the empty catch leaves the result
	        // false.
	        Class<?> cmClass = Class.forName(cm.getClass().getName());
	        Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
	        method.setAccessible(true); // Make the method callable
	        // get the setting for "mobile data"
	        enabled = (Boolean)method.invoke(cm);
		}catch(Exception e)
		{
			
		}
		return enabled;
	}

	public static boolean isWiFiEnabled(Context _context) {
	 WifiManager wifi = (WifiManager) _context.getApplicationContext()
	   .getSystemService(Context.WIFI_SERVICE);
	 return wifi.isWifiEnabled();
	}

	public static boolean areMockLocationsEnabled(Context _c)
	{
		//From API 18 on, mock locations are always reported as disabled
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			return(false);
		}
		else {

			String s = Settings.Secure.getString(_c.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
			// Below API 18 the secure setting is a string flag, and any value other than "0"
			// counts as enabled.
			if (s.equals("0")) return (false);
			else return (true);
		}
	}
}
