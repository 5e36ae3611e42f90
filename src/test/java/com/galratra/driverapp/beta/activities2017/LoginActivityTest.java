/*
 * Drives the login screen through the jobs a driver does with it, starting from the state
 * DispatchRun.afterStartup leaves and ending in tearDown. openLogin sets the app status before
 * building the screen. startLogin then builds the data service the screen asks for on its first
 * tick and waits until the network reports a connection, so the lines the screen sends reach the
 * dispatch server run by oRun. Tests click buttons, then read what that server received through
 * awaitLine and which screens were started through awaitStarted. The fields hold what tearDown
 * must release: the login screen's countdown, the service, the server and any restarted server.
 */
package com.galratra.driverapp.beta.activities2017;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.driverapp.beta.DispatchRun;
import com.galratra.driverapp.beta.GalraTraNetwork;
import com.galratra.driverapp.beta.LoggedInRun;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.activities.Launcher;
import com.galratra.driverapp.beta.services.DataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen's jobs as a driver runs them after a start-up (behind the licence check),
 * against the dispatch stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private Application oApp;
	private DispatchRun oRun;
	/**
	 * A second server that statusBarFollowsTheConnection starts on the saved port after oRun
	 * stops; it is null otherwise and is stopped last in tearDown.
	 */
	private StandIn oRestarted;
	/**
	 * Non-null only while the login screen is still unpaused; pauseLogin nulls it, so tearDown
	 * never pauses the same screen twice.
	 */
	private ActivityController<LoginActivity> oLogin;
	/**
	 * Stays null in tests that use openLogin alone, which start no service.
	 */
	private ServiceController<DataService> oService;

	@Before
	public void setUp() throws Exception {
		oApp = RuntimeEnvironment.getApplication();
		oRun = DispatchRun.afterStartup(oApp);
	}

	@After
	public void tearDown() {
		if (oLogin != null) {
			// ends its 5-minute countdown thread
			pauseLogin();
		}
		// A test may already have destroyed the service, as statusBarFollowsTheConnection does, so
		// isRunning guards against a second destroy.
		if (oService != null && DataService.isRunning()) {
			oService.destroy();
		}
		oRun.stop();
		if (oRestarted != null) {
			oRestarted.stop();
		}
	}

	/** As Launcher.reallyStartLoginActivity: status reset, logged off, the login screen. */
	private LoginActivity openLogin() {
		STATUSMANAGER.Reset(oApp);
		STATUSMANAGER.setAppState(oApp, "loggedoff");
		oLogin = Robolectric.buildActivity(LoginActivity.class).setup();
		return oLogin.get();
	}

	/** The login screen, whose first tick starts the data service, connected to the stand-in. */
	private LoginActivity startLogin() throws Exception {
		LoginActivity login = openLogin();
		// One tick lets the screen's timer run, and that is when it asks for the data service; the
		// next started service is that request.
		LoggedInRun.tick(1);
		Intent start = shadowOf(oApp).getNextStartedService();
		assertNotNull("the login screen started no data service", start);
		// Robolectric does not run a started service by itself, so the service is built from the
		// captured intent; startCommand passes flags 0 and start id 1.
		oService = Robolectric.buildService(DataService.class, start).create().startCommand(0, 1);
		// The connection is made away from the main looper, so the state is polled with
		// DispatchRun.await rather than by idling.
		DispatchRun.await(() -> GalraTraNetwork.getConnectionStatus() == GalraTraNetwork.CONNECTION_STATUS.CONNECTED);
		return login;
	}

	/** The login screen goes behind the next one (its countdown ends). */
	private void pauseLogin() {
		oLogin.pause();
		oLogin = null;
	}

	/** Waits for the next screen started and checks it is _screen. */
	private Intent awaitStarted(Class<? extends Activity> _screen) throws InterruptedException {
		final Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the intent it took. Each poll removes one
		// entry from the queue, so an unrelated earlier start would fail the class check.
		DispatchRun.await(() -> (started[0] = shadowOf(oApp).getNextStartedActivity()) != null);
		assertEquals(_screen.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	private static void clickMenuItem(Activity _a, int _id) {
		View item = _a.findViewById(_id);
		// A hidden menu entry fails here instead of being clicked regardless.
		assertEquals(View.VISIBLE, item.getVisibility());
		item.performClick();
	}

	@Test
	public void loginByCallSignReachesLoggedInHost() throws Exception {
		LoginActivity login = startLogin();
		login.findViewById(R.id.frmStart_btnLogin).performClick();

		// With PIN login off, the LOGIN line carries the company id and the call sign joined by ~.
		assertEquals("LOGIN|" + DispatchRun.COMPANY_ID + "~" + DispatchRun.CALL_SIGN, oRun.awaitLine("LOGIN"));
		awaitStarted(LoggedInHost.class);
		assertEquals("loggedon", STATUSMANAGER.getAppState(oApp));
	}

	@Test
	public void pinLoginSendsDriverVehicleAndPinButNothingWithoutADriverNumber() throws Exception {
		SETTINGSMANAGER.SETTINGS.USE_PIN_LOGIN.putValue(oApp, "true");
		LoginActivity login = startLogin();
		View btnLogin = login.findViewById(R.id.frmStart_btnLogin);
		assertEquals(View.VISIBLE, login.findViewById(R.id.frmStart_layoutPinLogin).getVisibility());

		// All three fields are empty, so this click sends nothing and the button stays visible.
		// After a click that does send, the button hides (see the refused-login test).
		btnLogin.performClick();
		assertEquals(View.VISIBLE, btnLogin.getVisibility());

		((EditText) login.findViewById(R.id.frmStart_txtDriverNo)).setText("42");
		((EditText) login.findViewById(R.id.frmStart_txtVehicleNo)).setText("7");
		((EditText) login.findViewById(R.id.frmStart_txtPinNo)).setText("1234");
		btnLogin.performClick();

		// the first LOGIN line: the empty driver number sent none
		assertEquals("LOGIN|" + DispatchRun.COMPANY_ID + "~42~7~1234", oRun.awaitLine("LOGIN"));
		awaitStarted(LoggedInHost.class);
	}

	@Test
	public void refusedLoginStaysOnLoginScreenWithItsReason() throws Exception {
		oRun.standIn.getDispatch().refuseLogins("Vehicle not licensed");
		LoginActivity login = startLogin();
		View btnLogin = login.findViewById(R.id.frmStart_btnLogin);
		btnLogin.performClick();
		// The login button hides while a login is in flight.
		assertEquals(View.INVISIBLE, btnLogin.getVisibility());

		oRun.awaitLine("LOGIN");
		// A refused login comes back as a new LoginActivity start, not as a result.
		Intent back = awaitStarted(LoginActivity.class);
		// Android brings the single-top login screen back: paused, new intent, resumed
		oLogin.pause().newIntent(back).resume();
		// Runs the work posted during onNewIntent and onResume before the status bar and the
		// button are read.
		ShadowLooper.idleMainLooper();

		assertEquals("loggedoff", STATUSMANAGER.getAppState(oApp));
		assertEquals("Vehicle not licensed", ((TextView) login.findViewById(R.id.fragStatus_lblStatusBar)).getText().toString());
		assertEquals(View.VISIBLE, btnLogin.getVisibility());
		assertFalse(login.isFinishing());
	}

	@Test
	public void logOffFromTheMenuReturnsToLogin() throws Exception {
		startLogin().findViewById(R.id.frmStart_btnLogin).performClick();
		Intent hostIntent = awaitStarted(LoggedInHost.class);
		// The host now covers the login screen, so the login screen is paused, which also ends its
		// countdown.
		pauseLogin();
		LoggedInHost host = Robolectric.buildActivity(LoggedInHost.class, hostIntent).setup().get();
		LoggedInRun.tick(1);

		host.findViewById(R.id.drvScreen_btnMenu).performClick();
		clickMenuItem(host, R.id.frmMenu_btnLogOff);

		// The LOGOUT line here is the word, a bar and a lone ~.
		assertEquals("LOGOUT|~", oRun.awaitLine("LOGOUT"));
		awaitStarted(LoginActivity.class);
		assertEquals("loggedoff", STATUSMANAGER.getAppState(oApp));
		// The host finishes on a later tick rather than during the click, so the tick must come
		// before the isFinishing check.
		LoggedInRun.tick(1);
		assertTrue(host.isFinishing());
	}

	@Test
	public void exitFromTheMenuQuitsToLauncher() throws Exception {
		LoginActivity login = startLogin();
		login.findViewById(R.id.frmStart_btnMenu).performClick();
		clickMenuItem(login, R.id.frmMenu_btnExit);
		// Exit asks for confirmation in a message box, and Yes is found on the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_msgbox_btnYes).performClick();

		assertTrue(login.isFinishing());
		assertEquals("QUIT|", oRun.awaitLine("QUIT"));
		assertEquals("launcher", STATUSMANAGER.getAppState(oApp));
		awaitStarted(Launcher.class);
		// Polls until the service has stopped itself after QUIT.
		DispatchRun.await(() -> shadowOf(oService.get()).isStoppedBySelf());
	}

	@Test
	public void loginTimeoutQuitsToLauncher() throws Exception {
		LoginActivity login = startLogin();
		Object countdown = ReflectionHelpers.getField(login, "oTimeOut");
		int remaining = ReflectionHelpers.getField(countdown, "oTimeRemaining");
		// The countdown starts at 300000 ms (5 minutes); the lower bound allows up to 10 s to pass
		// between the screen opening and this read.
		assertTrue(remaining > 290000 && remaining <= 300000);

		// the last second of the 5 minutes (its thread counts real seconds)
		ReflectionHelpers.setField(countdown, "oTimeRemaining", 1000);

		// The countdown thread runs in real time, so the test waits for the QUIT line instead of
		// ticking the looper.
		assertEquals("QUIT|", oRun.awaitLine("QUIT"));
		assertEquals("launcher", STATUSMANAGER.getAppState(oApp));
		awaitStarted(Launcher.class);
	}

	@Test
	public void statusBarFollowsTheConnection() throws Exception {
		LoginActivity login = startLogin();
		View network = login.findViewById(R.id.fragStatus_btnStatusData);
		View connecting = login.findViewById(R.id.fragStatus_prgStatusData);
		// One tick lets the status bar pick up the connected state before it is read.
		LoggedInRun.tick(1);
		assertTrue(network.isEnabled());
		assertEquals(View.INVISIBLE, connecting.getVisibility());

		// The port is saved so that the second server listens where the service keeps trying to
		// reconnect.
		int port = oRun.standIn.getTcpPort();
		// Stopping the server drops the link, and the network reports CONNECTING while it retries.
		oRun.stop();
		DispatchRun.await(() -> GalraTraNetwork.getConnectionStatus() == GalraTraNetwork.CONNECTION_STATUS.CONNECTING);
		LoggedInRun.tick(1);
		assertEquals(View.INVISIBLE, network.getVisibility());
		assertEquals(View.VISIBLE, connecting.getVisibility());

		// Listens on the saved TCP port, so the service's retries reach it and the state returns
		// to CONNECTED.
		oRestarted = new StandIn(new File("stubs/server/data"), 0, port, 'n');
		oRestarted.start();
		DispatchRun.await(() -> GalraTraNetwork.getConnectionStatus() == GalraTraNetwork.CONNECTION_STATUS.CONNECTED);
		LoggedInRun.tick(1);
		assertTrue(network.isEnabled());
		assertEquals(View.VISIBLE, network.getVisibility());
		assertEquals(View.INVISIBLE, connecting.getVisibility());

		// With the service gone, the network button stays visible but is disabled; in the
		// CONNECTING state it was hidden instead.
		oService.destroy();
		LoggedInRun.tick(1);
		assertFalse(network.isEnabled());
		assertEquals(View.VISIBLE, network.getVisibility());
		assertEquals(View.INVISIBLE, connecting.getVisibility());
	}

	@Test
	public void dataMonitorListsTheTraffic() throws Exception {
		startLogin().findViewById(R.id.frmStart_btnLogin).performClick();
		awaitStarted(LoggedInHost.class);
		pauseLogin();

		// The monitor is opened after login, so the traffic it lists includes the LOGIN exchange.
		DataMonitorActivity monitor = Robolectric.buildActivity(DataMonitorActivity.class).setup().get();
		LoggedInRun.tick(1);

		ListView list = monitor.findViewById(R.id.list);
		List<Object> items = new ArrayList<>();
		// Copies every adapter item into a list, so that contains checks all of them and a failure
		// prints the whole traffic.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i));
		}
		// Sent lines are prefixed "--> ", received lines "<-- ", and the service state appears as
		// plain text.
		assertTrue(items.toString(), items.contains("--> LOGIN|" + DispatchRun.COMPANY_ID + "~" + DispatchRun.CALL_SIGN));
		assertTrue(items.toString(), items.contains("<-- LOGON|"));
		assertTrue(items.toString(), items.contains("Data Service is Active"));
	}

	@Test
	public void settingsOpensFromTheLoginMenuAndCloses() {
		// Uses openLogin alone, because the settings screen needs no service or connection.
		LoginActivity login = openLogin();
		login.findViewById(R.id.frmStart_btnMenu).performClick();
		clickMenuItem(login, R.id.frmMenu_btnSettings);

		// Read straight away rather than awaited: the menu click has already queued the Settings
		// start.
		Intent i = shadowOf(oApp).getNextStartedActivity();
		assertEquals(Settings.class.getName(), i.getComponent().getClassName());
		Settings settings = Robolectric.buildActivity(Settings.class, i).setup().get();
		settings.findViewById(R.id.frmSettings_btnBack).performClick();
		assertTrue(settings.isFinishing());
	}
}
