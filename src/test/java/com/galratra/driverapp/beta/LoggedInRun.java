package com.galratra.driverapp.beta;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galratra.driverapp.beta.activities2017.LoggedInHost;
import com.galratra.driverapp.beta.activities2017.LoginActivity;
import com.galratra.driverapp.beta.services.DataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the logged-in screens: a driver logged in from LoginActivity against the dispatch
 * stand-in (the data service started as the device starts it), on the LoggedInHost the LOGON
 * answer switches to; the operator then offers jobs through the stand-in.
 */
public class LoggedInRun {

	public final Application app = RuntimeEnvironment.getApplication();
	public DispatchRun dispatch;
	public ServiceController<DataService> service;
	public LoggedInHost host;
	private final List<ShadowMediaPlayer> oPlayers = new ArrayList<>();
	/** The job's status at each JOB_STATUS_UPDATE broadcast since the login. */
	public final List<galratraJob.JOB_STATUS> statuses = new ArrayList<>();

	/** Settings as name/value pairs (Settable keys' values), stored before the login screen opens. */
	public static LoggedInRun loggedIn(Object... _settings) throws Exception {
		LoggedInRun r = new LoggedInRun();
		StartApp.grantAsUser(r.app);
		r.dispatch = DispatchRun.start('n').storeStartupSettings(r.app);
		DispatchRun.await(() -> SETTINGSMANAGER.getPlotsAll(r.app) != null);
		STATUSMANAGER.setAppState(r.app, "loggedoff");
		// the sound files Dialog_Startup fetches, as the device plays them
		for (String f : new String[]{"youarein.wav", "newmessage/newmessage1.wav", "joboffer/joboffer1.mp3"}) {
			File file = new File(Globals.getSoundsFileLocation(r.app) + f);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		ShadowMediaPlayer.setMediaInfoProvider(_source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((_player, _shadow) -> r.oPlayers.add(_shadow));
		for (int i = 0; i < _settings.length; i += 2) {
			((Settable) _settings[i]).putValue(r.app, String.valueOf(_settings[i + 1]));
		}
		r.app.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context _c, Intent _i) {
				r.statuses.add(STATUSMANAGER.getCurrentJob(_c).getJobStatus());
			}
		}, new android.content.IntentFilter(BROADCASTERS.JOB_STATUS_UPDATE), android.content.Context.RECEIVER_NOT_EXPORTED);
		org.robolectric.android.controller.ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = loginScreen.get();
		tick(1);
		r.service = Robolectric.buildService(DataService.class, r.startedService(DataService.class)).create();
		DispatchRun.await(r.dispatch.standIn::isAppConnected);
		login.findViewById(R.id.frmStart_btnLogin).performClick();
		r.dispatch.awaitLine("LOGIN|");
		DispatchRun.await(() -> STATUSMANAGER.getAppState(r.app).equals("loggedon"));
		r.host = Robolectric.buildActivity(LoggedInHost.class, r.next(LoggedInHost.class)).setup().get();
		loginScreen.pause().stop();
		tick(1);
		return r;
	}

	/** The operator offers the job (galratraJob's string form); returns once the app holds it. */
	public void offer(String _job) throws Exception {
		dispatch.standIn.getReceivedLines().clear();
		dispatch.standIn.sendLine("JOBWAITING|" + _job + "|");
		DispatchRun.await(() -> STATUSMANAGER.getCurrentJob(app).getJobStatus() == galratraJob.JOB_STATUS.UNDER_OFFER);
		tick(1);
	}

	/** The job offered and accepted on the offer screen, now on route. */
	public void accepted(String _job) throws Exception {
		offer(_job);
		click(R.id.jobOffer_btnAccept);
		awaitStatus(galratraJob.JOB_STATUS.ON_ROUTE);
	}

	/** Clicks the view _id on the host and lets the screen follow. */
	public void click(int _id) {
		host.findViewById(_id).performClick();
		tick(1);
	}

	/** Waits for the current job's status, then lets the screen follow it. */
	public void awaitStatus(galratraJob.JOB_STATUS _s) throws Exception {
		DispatchRun.await(() -> STATUSMANAGER.getCurrentJob(app).getJobStatus() == _s);
		tick(1);
	}

	/** Whether the sound file _name (under the sounds folder) is playing now. */
	public boolean playing(String _name) {
		DataSource d = DataSource.toDataSource(Globals.getSoundsFileLocation(app) + _name);
		for (ShadowMediaPlayer p : oPlayers) {
			if (d.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED) {
				return true;
			}
		}
		return false;
	}

	/** The device's GPS reports a fix at _lat, _lon. */
	public void gpsFix(double _lat, double _lon) {
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(_lat);
		l.setLongitude(_lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** The fragment the host shows now. */
	public Fragment screen() {
		return host.getSupportFragmentManager().findFragmentById(R.id.fragMain);
	}

	public View view(int _id) {
		return host.findViewById(_id);
	}

	public String text(int _id) {
		return ((android.widget.TextView) view(_id)).getText().toString();
	}

	/** The next activity started of class _c (others started before it are skipped). */
	public Intent next(Class<? extends Activity> _c) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(_c.getName())) {
				return i;
			}
		}
		throw new AssertionError("no " + _c.getSimpleName() + " started");
	}

	/** The intent the app started the service _c with. */
	public Intent startedService(Class<?> _c) {
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(_c.getName())) {
				return i;
			}
		}
		throw new AssertionError("no " + _c.getSimpleName() + " started");
	}

	/** Lets _seconds of ticks pass on the main looper. */
	public static void tick(int _seconds) {
		ShadowLooper.idleMainLooper(_seconds * 1000L + 100, TimeUnit.MILLISECONDS);
	}

	/** Lets _seconds pass in real time too (the screens' tick counts read the wall clock). */
	public static void passSeconds(int _seconds) throws InterruptedException {
		for (int i = 0; i < _seconds; i++) {
			Thread.sleep(1000);
			tick(1);
		}
	}

	public void stop() {
		if (service != null) {
			service.destroy();
		}
		dispatch.stop();
	}
}
