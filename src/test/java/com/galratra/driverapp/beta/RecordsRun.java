package com.galratra.driverapp.beta;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.galratra.driverapp.beta.activities2017.LoggedInHost;
import com.galratra.driverapp.beta.activities2017.LoginActivity;
import com.galratra.driverapp.beta.services.DataService;
import com.galratra.driverapp.beta.services.SpeakService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the message, record and location runs: a driver logged in from LoginActivity
 * against the dispatch stand-in, the data service started as the device would start it, and the
 * LoggedInHost the LOGON answer switches to.
 */
public class RecordsRun {

	public final Application app = RuntimeEnvironment.getApplication();
	public DispatchRun dispatch;
	public ServiceController<DataService> service;
	public ServiceController<SpeakService> speaker;
	public ActivityController<LoggedInHost> hostScreen;
	public LoggedInHost host;

	/** _before runs once the start-up settings are stored, before the login screen opens. */
	public static RecordsRun loggedIn(java.util.function.Consumer<Context> _before) throws Exception {
		RecordsRun r = new RecordsRun();
		StartApp.grantAsUser(r.app);
		r.dispatch = DispatchRun.start('n').storeStartupSettings(r.app);
		DispatchRun.await(() -> SETTINGSMANAGER.getPlotsAll(r.app) != null);
		STATUSMANAGER.setAppState(r.app, "loggedoff");
		_before.accept(r.app);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the first tick asks for the data service; the device starts it
		ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
		r.startRequestedServices();
		DispatchRun.await(r.dispatch.standIn::isAppConnected);
		login.findViewById(R.id.frmStart_btnLogin).performClick();
		r.dispatch.awaitLine("LOGIN|");
		DispatchRun.await(() -> STATUSMANAGER.getAppState(r.app).equals("loggedon"));
		r.hostScreen = Robolectric.buildActivity(LoggedInHost.class, r.nextActivity(LoggedInHost.class)).setup();
		r.host = r.hostScreen.get();
		return r;
	}

	/** Creates the services the app has asked to start (the data service and SpeakService), as the device would. */
	public void startRequestedServices() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			if (name.equals(DataService.class.getName()) && service == null) {
				service = Robolectric.buildService(DataService.class, i).create().startCommand(0, 1);
			} else if (name.equals(SpeakService.class.getName()) && speaker == null) {
				speaker = Robolectric.buildService(SpeakService.class, i).create().startCommand(0, 1);
			}
		}
	}

	/** The next activity started, which must be of class _c. */
	public Intent nextActivity(Class<? extends Activity> _c) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(_c.getName())) {
				return i;
			}
		}
		throw new AssertionError("no " + _c.getSimpleName() + " started");
	}

	private long iFixes = 0;

	/**
	 * The device's GPS gives a fix (accuracy in metres, speed in m/s), ten seconds after the last,
	 * so no minimum-movement rule holds it back.
	 */
	public void fix(double _lat, double _lon, float _speed, float _accuracy, boolean _mock) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(_lat);
		l.setLongitude(_lon);
		l.setSpeed(_speed);
		l.setAccuracy(_accuracy);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(++iFixes * 10_000_000_000L);
		l.setMock(_mock);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// the fix is handled on galratraGPS's own thread: wait for it
		for (Looper lp : ShadowLooper.getAllLoopers()) {
			if (lp.getThread().getName().equals("galratraGPS")) {
				shadowOf(lp).idle();
			}
		}
	}

	/** A fix as above that the app takes: returns once it is the current location. */
	public void fixTaken(double _lat, double _lon, float _speed) throws InterruptedException {
		fix(_lat, _lon, _speed, 5, false);
		DispatchRun.await(() -> STATUSMANAGER.getString(app, STATUSMANAGER.STATUSES.CURRENT_LAT).equals(String.valueOf(_lat)));
	}

	/** Lets _seconds of ticks pass on the main looper. */
	public static void tick(int _seconds) {
		ShadowLooper.idleMainLooper(_seconds * 1000L + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	public void stop() {
		if (host != null) {
			host.finish();
		}
		if (service != null) {
			service.destroy();
		}
		if (speaker != null) {
			speaker.destroy();
		}
		dispatch.stop();
		// a screen left open keeps the lock, which lives beyond the test
		STATUSMANAGER.Reset(app);
	}
}
