package com.galratra.driverapp.beta;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The app's toasts. They show in the middle of the screen unless setTempBottomGravity was called
 * just before, which puts only the next toast at the bottom. Callers off the UI thread (the data
 * service) are posted to it.
 */
public class cdToast {

	private static boolean oTempBottomGravity = false;

	public static void setTempBottomGravity() {
		oTempBottomGravity = true;
	}

	public static void showLong(Context _c, String _message) {
		show(_c, _message, Toast.LENGTH_LONG);
	}

	public static void showLong(Context _c, int _messageRes) {
		show(_c, _c.getString(_messageRes), Toast.LENGTH_LONG);
	}

	public static void showLong(Context _c, String _message, String _title) {
		show(_c, _title + "\n" + _message, Toast.LENGTH_LONG);
	}

	public static void showShort(Context _c, String _message) {
		show(_c, _message, Toast.LENGTH_SHORT);
	}

	public static void showShort(Context _c, int _messageRes) {
		show(_c, _c.getString(_messageRes), Toast.LENGTH_SHORT);
	}

	public static void showShort(Context _c, String _message, String _title) {
		show(_c, _title + "\n" + _message, Toast.LENGTH_SHORT);
	}

	public static void show(final Context _c, final String _message, final int _duration) {
		final boolean bottom = oTempBottomGravity;
		oTempBottomGravity = false;

		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast t = Toast.makeText(_c.getApplicationContext(), _message, _duration);
				if (bottom) {
					t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 64);
				} else {
					t.setGravity(Gravity.CENTER, 0, 0);
				}
				t.show();
			}
		};

		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
