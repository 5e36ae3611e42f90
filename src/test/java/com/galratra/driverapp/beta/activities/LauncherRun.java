package com.galratra.driverapp.beta.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratra.driverapp.beta.DispatchRun;
import com.galratra.driverapp.beta.StartApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the launcher's jobs: start it as a user would, read and press what a screen or dialog shows. */
final class LauncherRun {

	private LauncherRun() {
	}

	/** Also mounts the device's storage (Robolectric starts with it removed), as a phone has it. */
	static Launcher launch() {
		return launch(null);
	}

	static Launcher launch(Intent _intent) {
		StartApp.grantAsUser(RuntimeEnvironment.getApplication());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(Launcher.class, _intent).setup().get();
	}

	/** Presses the launch button once the launcher has re-enabled it. */
	static void pressLaunch(Launcher _l) throws InterruptedException {
		View b = _l.findViewById(com.galratra.driverapp.beta.R.id.launcher_btnLaunchGalraTra);
		DispatchRun.await(b::isClickable);
		b.performClick();
	}

	/** Opens the screen _from started last, checking it is a _class. */
	static <T extends Activity> T next(Activity _from, Class<T> _class) {
		Intent i = shadowOf(_from).getNextStartedActivity();
		assertEquals(_class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(_class, i).setup().get();
	}

	/** Every visible text under _v, one a line. */
	static String texts(View _v) {
		StringBuilder s = new StringBuilder();
		if (_v.getVisibility() == View.VISIBLE) {
			if (_v instanceof TextView) {
				s.append(((TextView) _v).getText()).append('\n');
			}
			if (_v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) _v).getChildCount(); i++) {
					s.append(texts(((ViewGroup) _v).getChildAt(i)));
				}
			}
		}
		return s.toString();
	}

	static String texts(Dialog _d) {
		return texts(_d.getWindow().getDecorView());
	}

	/** Waits until the latest dialog shows _text, and returns it. */
	static Dialog awaitDialog(String _text) throws InterruptedException {
		try {
			DispatchRun.await(() -> {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && texts(d).contains(_text);
			});
		} catch (AssertionError e) {
			Dialog d = ShadowDialog.getLatestDialog();
			throw new AssertionError("no dialog shows " + _text + "; the latest shows: " + (d == null ? "none" : texts(d)));
		}
		return ShadowDialog.getLatestDialog();
	}

	/** Presses the view showing _text under _root (a tap on a label reaches the button around it). */
	static void click(View _root, String _text) {
		View v = find(_root, _text);
		if (v == null) {
			throw new AssertionError("nothing shows " + _text);
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View _v, String _text) {
		if (_v instanceof TextView && ((TextView) _v).getText().toString().equals(_text)) {
			return _v;
		}
		if (_v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) _v).getChildCount(); i++) {
				View f = find(((ViewGroup) _v).getChildAt(i), _text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
