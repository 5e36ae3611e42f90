package com.galratra.driverapp.beta;

import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import standin.StandIn;

/**
 * Test helper: the two stand-in servers in-process, the app pointed at them, and the settings, ids
 * and zones that a start-up stores before its check-in (runs of the logged-in jobs begin behind
 * the licence check, which the stand-in always refuses).
 */
public class DispatchRun {

	public static final String COMPANY_ID = "TEST";
	public static final String CALL_SIGN = "101";

	public final StandIn standIn;

	private DispatchRun(StandIn _standIn) {
		standIn = _standIn;
	}

	/** Starts the stand-ins on free loopback ports and points the app's base URLs at them. */
	public static DispatchRun start(char _checkinAnswer) throws Exception {
		StandIn s = new StandIn(new File("stubs/server/data"), 0, 0, _checkinAnswer);
		s.start();
		System.setProperty("galratra.dataurl", s.getBaseUrl());
		System.setProperty("galratra.apiurl", "http://127.0.0.1:" + s.getHttpPort() + "/api/");
		return new DispatchRun(s);
	}

	/** The device as the user grants it (StartApp.grantAsUser), the stand-ins started and a start-up's settings stored. */
	public static DispatchRun afterStartup(android.app.Application _app) throws Exception {
		StartApp.grantAsUser(_app);
		return start('n').storeStartupSettings(_app);
	}

	/** As Dialog_Startup stores them: the served settings, the ids, and the zone file with its plots. */
	public DispatchRun storeStartupSettings(Context _c) throws Exception {
		if (Globals.WebTools == null) {
			new Globals(_c.getAssets(), _c.getResources(), null, null);
		}
		String url = Globals.getGalraTraDataUrl() + "pdasettings/index.aspx"
				+ Globals.WebTools.getAuthQueryString(_c, COMPANY_ID, CALL_SIGN, "0") + Globals.rot13("&method=get");
		SETTINGSMANAGER.putGroup(_c, SETTINGSMANAGER.readSettingsData(Globals.WebTools.getWebPage(url)));
		SETTINGSMANAGER.SETTINGS.COMPANY_ID.putValue(_c, COMPANY_ID);
		SETTINGSMANAGER.SETTINGS.DRIVER_CALL_SIGN.putValue(_c, CALL_SIGN);
		SETTINGSMANAGER.putZoneFile(_c, Globals.getZoneFile(_c, COMPANY_ID, CALL_SIGN).getZoneFile());
		SETTINGSMANAGER.loadPlots(_c, false);
		return this;
	}

	/** Waits (running the main looper) until the stand-in has received a line starting with _prefix. */
	public String awaitLine(String _prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			String line = standIn.getReceivedLines().poll(50, TimeUnit.MILLISECONDS);
			if (line != null && line.startsWith(_prefix)) {
				return line;
			}
			ShadowLooper.idleMainLooper();
		}
		throw new AssertionError("the dispatch stand-in received no " + _prefix + " line");
	}

	/** Runs the main looper until _condition holds, for at most 10 s. */
	public static void await(java.util.function.BooleanSupplier _condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!_condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached within 10 s");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	public void stop() {
		standIn.stop();
	}
}
