package com.galratra.driverapp.beta.services;

import android.app.Application;
import android.content.Intent;

import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.DispatchRun;
import com.galratra.driverapp.beta.GalraTraNetwork;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.activities.Launcher;
import com.galratra.driverapp.beta.activities2017.LoggedInHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the dispatch jobs rest on: how the service reads the server's lines, and when it
 * carries out a screen switch.
 */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

	private Application oApp;
	private DispatchRun oRun;
	private ServiceController<DataService> oService;

	@Before
	public void setUp() throws Exception {
		oApp = RuntimeEnvironment.getApplication();
		oRun = DispatchRun.afterStartup(oApp);
		STATUSMANAGER.Reset(oApp);
		STATUSMANAGER.setAppState(oApp, "loggedon");
		oService = Robolectric.buildService(DataService.class).create();
		DispatchRun.await(() -> GalraTraNetwork.getConnectionStatus() == GalraTraNetwork.CONNECTION_STATUS.CONNECTED);
	}

	@After
	public void tearDown() {
		oService.destroy();
		oRun.stop();
	}

	@Test
	public void serverLinesAreParsedAsTypeDataSecondary() throws Exception {
		oRun.standIn.sendLine("SPOKENMESSAGE|Line one\\nLine two|1");
		oRun.standIn.sendLine("DRIVERMESSAGE|No confirmation");
		oRun.standIn.sendLine("NO_SUCH_TYPE|Unknown\\nshown");
		oRun.standIn.sendLine("BREAKSTART");
		DispatchRun.await(() -> STATUSMANAGER.getAppState(oApp).equals("onbreak"));

		List<STATUSMANAGER.DriverMessage> m = STATUSMANAGER.getDriverMessages(oApp, STATUSMANAGER.DriverMessage.BOX.ALL);
		assertEquals(2, m.size());
		STATUSMANAGER.DriverMessage spoken = m.get(0).getMode() == STATUSMANAGER.DriverMessage.MODE.DISPLAY_AND_SPEAK ? m.get(0) : m.get(1);
		STATUSMANAGER.DriverMessage plain = (spoken == m.get(0)) ? m.get(1) : m.get(0);
		// "\n" escapes become newlines; SECONDARY "1" asks for a confirmation, a missing one does not
		assertEquals("Line one\nLine two", spoken.getMessage());
		assertTrue(spoken.isConfirmationRequired());
		assertEquals("No confirmation", plain.getMessage());
		assertEquals(STATUSMANAGER.DriverMessage.MODE.DEFAULT, plain.getMode());
		assertFalse(plain.isConfirmationRequired());
		// an unknown type is logged and its text shown in the status bar
		assertEquals("Unknown\nshown", STATUSMANAGER.getStatusBarText(oApp));
	}

	@Test
	public void screenSwitchesHonourPackageCheckLockAndForce() {
		// a switch without the app's broadcast header is not carried out
		Intent foreign = new Intent(BROADCASTERS.ACTIVITY_SWITCHER).putExtra("MESSAGE_DATA", LoggedInHost.class.getSimpleName());
		oApp.sendBroadcast(foreign.setPackage(oApp.getPackageName()));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(oApp).getNextStartedActivity());

		// while a screen holds the lock, switches wait for its release, and the latest one wins
		STATUSMANAGER.aquireLock();
		BROADCASTERS.SwitchActivity(oApp, Launcher.class.getSimpleName());
		BROADCASTERS.SwitchActivity(oApp, LoggedInHost.class.getSimpleName(), "extra");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(oApp).getNextStartedActivity());
		STATUSMANAGER.releaseLock(oApp);
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(oApp).getNextStartedActivity();
		assertEquals(LoggedInHost.class.getName(), started.getComponent().getClassName());
		assertEquals("extra", started.getStringExtra("MESSAGE_EXTRA"));
		assertNull(shadowOf(oApp).getNextStartedActivity());

		// a forced switch goes through the lock
		STATUSMANAGER.aquireLock();
		BROADCASTERS.forceSwitchActivity(oApp, Launcher.class.getSimpleName());
		ShadowLooper.idleMainLooper();
		assertEquals(Launcher.class.getName(), shadowOf(oApp).getNextStartedActivity().getComponent().getClassName());
	}
}
