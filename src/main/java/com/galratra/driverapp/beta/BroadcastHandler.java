package com.galratra.driverapp.beta;

import android.content.BroadcastReceiver;

/**
 * Base of the app's own receivers, with the extra keys its broadcasts carry: CORRECT_PACKAGE_CHECK
 * (the sender's broadcast prefix, checked by the receiver of activity switches and lock releases)
 * and FORCE_ACTIVITY_SWITCH ("true" for a switch that must happen even while the screen is
 * locked).
 */
public abstract class BroadcastHandler extends BroadcastReceiver {

	public static final String CORRECT_PACKAGE_CHECK = "CORRECT_PACKAGE_CHECK";
	public static final String FORCE_ACTIVITY_SWITCH = "FORCE_ACTIVITY_SWITCH";

}
