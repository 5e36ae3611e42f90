package com.galratra.driverapp.beta;

import android.content.Context;

/**
 * Writes the app's log lines to android.util.Log. The Context form logs at debug level and only
 * in a debug build (Globals.isDebug).
 */
public class DEBUGMANAGER {

	public static final int LOG_LEVEL_ERROR = android.util.Log.ERROR;
	public static final int LOG_LEVEL_WARN = android.util.Log.WARN;
	public static final int LOG_LEVEL_DEBUG = android.util.Log.DEBUG;

	public static void Log(int _level, String _tag, String _message) {
		android.util.Log.println(_level, String.valueOf(_tag), String.valueOf(_message));
	}

	public static void Log(Context _c, String _tag, String _message) {
		if (Globals.isDebug(_c)) {
			Log(LOG_LEVEL_DEBUG, _tag, _message);
		}
	}
}
