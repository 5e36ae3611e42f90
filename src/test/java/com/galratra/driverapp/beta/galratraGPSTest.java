/*
 * Feeds location fixes into a logged-in run and checks where they end up. The targets are the
 * stored speed, plot and latitude, the LOCATION line to dispatch, the LOCATION_UPDATED broadcast,
 * spoken plot names, and the GPS, mock-location and safety-panel views. Fixes come in through
 * run.fixTaken, or through run.fix with an accuracy and a mock flag. Where a fix should be passed
 * over, the test follows it with a fixTaken fix at 12.5755 and checks that the next LOCATION line
 * carries that later latitude. Settings given at login shape the location requests, the accuracy
 * filter, the debug fixed locations, the safety panel and anti-cheat.
 */
package com.galratra.driverapp.beta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Location fixes on the logged-in host (the stand-in's zones: Town Centre is plot "1", South "3").
 */
@RunWith(RobolectricTestRunner.class)
public class galratraGPSTest {

	/**
	 * Set first in every test, which stop() relies on.
	 */
	private LoggedInRun run;

	@After
	public void stop() {
		run.stop();
	}

	private String status(Settable _s) {
		// Reads a status value back as the string the location handling stored.
		return STATUSMANAGER.getString(run.app, _s);
	}

	@Test
	public void fixBecomesLocationPlotAndReport() throws Exception {
		run = LoggedInRun.loggedIn(c -> { });
		// speechReady hands back the TextToSpeech whose shadow lists every text spoken.
		TextToSpeech tts = LoggedInRun.speechReady();
		List<String> broadcasts = new ArrayList<>();
		run.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context _c, Intent _i) {
				broadcasts.add(_i.getAction());
			}
		}, new IntentFilter(BROADCASTERS.LOCATION_UPDATED), Context.RECEIVER_NOT_EXPORTED);
		View gps = run.view(R.id.fragStatus_btnStatusGPS);
		// The GPS status button starts disabled and is awaited to turn enabled once fixes arrive.
		assertFalse(gps.isEnabled());

		// from South into Town Centre
		run.fixTaken(12.5652, 99.948, 3f);
		// each announcement is spoken on a thread of its own: one at a time for the speech shadow's list
		DispatchRun.await(() -> shadowOf(tts).getSpokenTextList().contains("South"));
		run.fixTaken(12.5755, 99.948, 8.5f);
		assertEquals("8.5", status(STATUSMANAGER.STATUSES.CURRENT_SPEED));
		assertEquals("1", status(STATUSMANAGER.STATUSES.CURRENT_PLOT));
		// The line joins latitude, longitude, speed and plot with ~: 12.5755~99.948~8.5~1, where
		// plot 1 is Town Centre.
		assertEquals("LOCATION|12.5755~99.948~8.5~1", run.dispatch.awaitLine("LOCATION|12.5755"));
		DispatchRun.await(() -> broadcasts.size() == 2 && gps.isEnabled());
		DispatchRun.await(() -> shadowOf(tts).getSpokenTextList().contains("Town Centre"));

		// a fix from a mock provider shows the mock label until a real one comes
		View mock = run.view(R.id.lbl_mock_locations);
		// The 5 is the fix's accuracy, and true marks it as coming from a mock provider.
		run.fix(12.5653, 99.948, 3f, 5, true);
		LoggedInRun.tick(1);
		assertEquals(View.VISIBLE, mock.getVisibility());
		// A following fix without the mock flag hides the label again.
		run.fixTaken(12.5652, 99.948, 3f);
		LoggedInRun.tick(1);
		assertEquals(View.GONE, mock.getVisibility());
	}

	@Test
	public void settingsShapeTheUpdates() throws Exception {
		// A threshold of 50 makes the later fix with accuracy 60 too coarse to use.
		run = LoggedInRun.loggedIn(c -> SETTINGSMANAGER.SETTINGS.GPS_BEST_ACCURACY_THRESH.putValue(c, "50"));
		LocationManager lm = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
		// minimum movement and the alternative (network) provider are on by default
		assertEquals(5000, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		assertEquals(10f, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getMinUpdateDistanceMeters(), 0);
		// One listener on the network provider shows the alternative provider is requested
		// alongside GPS.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

		// less accurate than the threshold: passed over
		run.fix(12.5652, 99.948, 3f, 60, false);
		run.fixTaken(12.5755, 99.948, 3f);
		// The first LOCATION line already carries 12.5755, so the accuracy-60 fix produced none.
		assertTrue(run.dispatch.awaitLine("LOCATION|").startsWith("LOCATION|12.5755~"));

		// without ENABLE_GPS the restarted data service asks for no fixes
		run.service.destroy();
		// Destroying the service removes every listener, so the empty check after the restart
		// shows that nothing was re-registered.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		SETTINGSMANAGER.SETTINGS.ENABLE_GPS.putValue(run.app, "false");
		run.service = org.robolectric.Robolectric.buildService(com.galratra.driverapp.beta.services.DataService.class).create();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void debugSelectorPushesFixedLocations() throws Exception {
		run = LoggedInRun.loggedIn(c -> STATUSMANAGER.putBoolean(c, STATUSMANAGER.STATUSES.HAS_DEBUG_CONNECTOR, true));
		assertEquals(View.VISIBLE, run.view(R.id.layFixedLocations).getVisibility());

		run.view(R.id.btn_fixed_loc_1).performClick();
		// Only the first 29 characters are compared, which runs up to the ~ after speed 0.0, so
		// the plot field is left out here.
		assertEquals("LOCATION|12.5732~99.9532~0.0~", run.dispatch.awaitLine("LOCATION|").substring(0, 29));
		assertEquals("12.5732", status(STATUSMANAGER.STATUSES.CURRENT_LAT));
		run.view(R.id.btn_fixed_loc_2).performClick();
		// The second fixed location lies in plot 1, Town Centre.
		assertEquals("LOCATION|12.5795~99.9527~0.0~1", run.dispatch.awaitLine("LOCATION|"));

		// GPS fixes are passed over while a fixed location is chosen
		run.fix(12.5652, 99.948, 3f, 5, false);
		// btn_loc_gps returns to GPS: the fix sent before the switch is never reported, the one
		// after it is.
		run.view(R.id.btn_loc_gps).performClick();
		run.fixTaken(12.5755, 99.948, 3f);
		assertTrue(run.dispatch.awaitLine("LOCATION|").startsWith("LOCATION|12.5755~"));
	}

	@Test
	public void safetyPanelFollowsTheSpeed() throws Exception {
		// With a threshold of 10, speed 12 hides the main screen behind the panel. Speed exactly
		// 10 brings the screen back, so the threshold value itself counts as safe.
		run = LoggedInRun.loggedIn(c -> SETTINGSMANAGER.SETTINGS.SAFTEY_PANEL_SPEED_THRESH.putValue(c, "10"));
		View screen = run.view(R.id.fragMain);
		View panel = run.host.getViewsByTag("safe_show").get(0);

		run.fixTaken(12.5755, 99.948, 12f);
		LoggedInRun.tick(5);
		assertEquals(View.GONE, screen.getVisibility());
		assertEquals(View.VISIBLE, panel.getVisibility());

		run.fixTaken(12.5765, 99.948, 10f);
		LoggedInRun.tick(5);
		assertEquals(View.VISIBLE, screen.getVisibility());
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void antiCheatDisablesPobAndNoShowAwayFromPickup() throws Exception {
		run = LoggedInRun.loggedIn(c -> SETTINGSMANAGER.SETTINGS.USE_ANTICHEAT.putValue(c, "true"));
		// The driver is at 12.5652, about 0.01 degrees of latitude (roughly 1.1 km) south of the
		// J9 pickup at 12.575, 99.95.
		run.fixTaken(12.5652, 99.948, 9f);
		run.dispatch.standIn.sendLine("JOBWAITING|J9~1 High Street~Railway Station~1~12.575~99.95|");
		run.serverSets("SETONROUTE|", galratraJob.JOB_STATUS.ON_ROUTE);

		run.host.showMenu();
		// Away from the pickup, anti-cheat disables POB and No Show in the menu.
		assertFalse(run.view(R.id.frmMenu_btnPOB).isEnabled());
		assertFalse(run.view(R.id.frmMenu_btnNoShow).isEnabled());

		// At 12.5755, 99.948 the driver is close to the pickup, and the menu reopened enables both
		// buttons.
		run.fixTaken(12.5755, 99.948, 0f);
		run.host.showMenu();
		assertTrue(run.view(R.id.frmMenu_btnPOB).isEnabled());
		assertTrue(run.view(R.id.frmMenu_btnNoShow).isEnabled());
	}
}
