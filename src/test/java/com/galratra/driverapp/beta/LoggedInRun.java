package com.galratra.driverapp.beta;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galratra.driverapp.beta.activities2017.DriverMessage;
import com.galratra.driverapp.beta.activities2017.LoggedInHost;
import com.galratra.driverapp.beta.activities2017.LoginActivity;
import com.galratra.driverapp.beta.services.DataService;
import com.galratra.driverapp.beta.services.SpeakService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the logged-in runs: a driver logged in from LoginActivity against the dispatch
 * stand-in (the data service and SpeakService started as the device starts them), on the
 * LoggedInHost the LOGON answer switches to; the operator then offers jobs through the stand-in.
 */
public class LoggedInRun {

	public final Application app = RuntimeEnvironment.getApplication();
	public DispatchRun dispatch;
	public ServiceController<DataService> service;
	public ServiceController<SpeakService> speaker;
	public ActivityController<LoginActivity> loginScreen;
	public LoginActivity login;
	public ActivityController<LoggedInHost> hostScreen;
	public LoggedInHost host;
	private final List<ShadowMediaPlayer> oPlayers = new ArrayList<>();
	/** The job's status at each JOB_STATUS_UPDATE broadcast since the login. */
	public final List<galratraJob.JOB_STATUS> statuses = new ArrayList<>();

	/** Logged in as {@link #atLogin} leaves it: connected, the login pressed, the host open on LOGON. */
	public static LoggedInRun loggedIn(Consumer<Context> _before) throws Exception {
		LoggedInRun r = atLogin(_before);
		DispatchRun.await(r.dispatch.standIn::isAppConnected);
		r.login.findViewById(R.id.frmStart_btnLogin).performClick();
		r.dispatch.awaitLine("LOGIN|");
		DispatchRun.await(() -> STATUSMANAGER.getAppState(r.app).equals("loggedon"));
		r.hostScreen = Robolectric.buildActivity(LoggedInHost.class, next(LoggedInHost.class)).setup();
		r.host = r.hostScreen.get();
		r.loginScreen.pause().stop();
		tick(1);
		return r;
	}

	/**
	 * The login screen after a start-up, _before run once the start-up settings are stored; its first
	 * tick asked for the services, which the device has started.
	 */
	public static LoggedInRun atLogin(Consumer<Context> _before) throws Exception {
		LoggedInRun r = new LoggedInRun();
		r.dispatch = DispatchRun.afterStartup(r.app);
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
		_before.accept(r.app);
		r.app.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context _c, Intent _i) {
				r.statuses.add(STATUSMANAGER.getCurrentJob(_c).getJobStatus());
			}
		}, new android.content.IntentFilter(BROADCASTERS.JOB_STATUS_UPDATE), Context.RECEIVER_NOT_EXPORTED);
		r.loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
		r.login = r.loginScreen.get();
		tick(1);
		Intent i;
		while ((i = shadowOf(r.app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			if (name.equals(DataService.class.getName()) && r.service == null) {
				r.service = Robolectric.buildService(DataService.class, i).create().startCommand(0, 1);
			} else if (name.equals(SpeakService.class.getName()) && r.speaker == null) {
				r.speaker = Robolectric.buildService(SpeakService.class, i).create().startCommand(0, 1);
			}
		}
		return r;
	}

	/** The speech engine SpeakService started is ready, on a device whose engine speaks UK English. */
	public static TextToSpeech speechReady() {
		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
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

	/** The operator sends _line (SETPOB| and the like); returns once the job has status _s and the screen follows. */
	public void serverSets(String _line, galratraJob.JOB_STATUS _s) throws Exception {
		dispatch.standIn.sendLine(_line);
		awaitStatus(_s);
	}

	/** The operator sends the message _line; returns the DriverMessage the host opens for it (it checks every 5 ticks). */
	public Intent messageShown(String _line) throws Exception {
		dispatch.standIn.sendLine(_line);
		DispatchRun.await(() -> !STATUSMANAGER.getUnreadDriverMessages(app).isEmpty());
		tick(5);
		return next(DriverMessage.class);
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
	public static Intent next(Class<? extends Activity> _c) {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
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
