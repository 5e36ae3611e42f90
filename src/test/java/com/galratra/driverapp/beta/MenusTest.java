/*
 * Drives the slide-in menu of the logged-in host through a LoggedInRun, one test per group of menu
 * items. Each test builds its run with a settings hook that runs before login, then opens the menu
 * through the menu helper, which picks the menu button that belongs to the fragment now shown.
 * After each click the test waits on the dispatch connection for the protocol line the item sends,
 * and then on the app state or job status that follows. LoggedInRun.tick advances the clock before
 * the test checks which fragment is on screen. The field r is shared between a test and the @After
 * hook.
 */
package com.galratra.driverapp.beta;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galratra.driverapp.beta.activities.PlotList;
import com.galratra.driverapp.beta.activities2017.ComposeMessage;
import com.galratra.driverapp.beta.activities2017.LoginActivity;
import com.galratra.driverapp.beta.fragments2017.BreakFragment;
import com.galratra.driverapp.beta.fragments2017.DriverScreenFragment;
import com.galratra.driverapp.beta.fragments2017.JobScreenFragment;
import com.galratra.driverapp.beta.fragments2017.WaitingTimeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.galratra.driverapp.beta.fragments2017.JobOfferFragmentTest.JOB;
import static com.galratra.driverapp.beta.galratraJob.JOB_STATUS.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The slide-in menu (Globals.CrossFunctions.Menus) on the logged-in host, its items grouped by the path they take. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	private LoggedInRun r;

	@After
	public void stop() {
		if (r != null) r.stop();
	}

	/** Opens the menu from the screen's menu button and picks the item, which must be shown. */
	private void menu(int _item) {
		// The job screen and the driver screen each have their own menu button, so the button is
		// chosen from the fragment shown now. On any other screen the driver screen's button id is
		// clicked.
		r.click(r.screen() instanceof JobScreenFragment ? R.id.jobScreen_btnMenu : R.id.drvScreen_btnMenu);
		// Checks that the item is offered in the current state before it is clicked, so a hidden
		// item fails here rather than at a later await.
		assertEquals(View.VISIBLE, r.view(_item).getVisibility());
		r.click(_item);
	}

	@Test
	public void loggedOnItemsBreakFlagDownAndLogOff() throws Exception {
		// USE_FLAGDOWN is written through the hook, so it is already stored when the host starts.
		r = LoggedInRun.loggedIn(c -> SETTINGSMANAGER.SETTINGS.USE_FLAGDOWN.putValue(c, true));

		menu(R.id.frmMenu_btnBreak);
		// Waits until the dispatch side receives a line starting with BREAK_START|, then until the
		// stored app state becomes onbreak.
		r.dispatch.awaitLine("BREAK_START|");
		DispatchRun.await(() -> STATUSMANAGER.getAppState(r.app).equals("onbreak"));
		// Advances one second so the screen change for the new state has run before the fragment
		// is checked.
		LoggedInRun.tick(1);
		assertTrue(r.screen() instanceof BreakFragment);
		assertEquals("of 60 minutes available", r.text(R.id.break_lblAvailable));
		r.click(R.id.break_btnEnd);
		r.dispatch.awaitLine("BREAK_END|");
		DispatchRun.await(() -> STATUSMANAGER.getAppState(r.app).equals("loggedon"));
		LoggedInRun.tick(1);
		assertTrue(r.screen() instanceof DriverScreenFragment);

		// Starting a flag-down puts the driver straight into POB with a job marked as a flag-down,
		// so from here on the menu helper uses the job screen's button.
		menu(R.id.frmMenu_btnFlagDown);
		r.dispatch.awaitLine("START_FLAGDOWN|");
		r.awaitStatus(POB);
		assertTrue(STATUSMANAGER.getCurrentJob(r.app).isFlagDown());
		assertTrue(r.screen() instanceof JobScreenFragment);
		// The menu's job button steps the job on. The first press moves it from POB to STC, and
		// the second clears it, which sends STOP_FLAGDOWN and ends at NOT_ON_JOB.
		menu(R.id.frmMenu_btnJobButton);
		r.awaitStatus(STC);
		menu(R.id.frmMenu_btnJobButton);
		r.dispatch.awaitLine("STOP_FLAGDOWN|");
		r.awaitStatus(NOT_ON_JOB);
		// History lists the newest job first, so index 0 is the flag-down that was just cleared.
		assertTrue(JOBHISTORYMANAGER.getHistoricalJobs(r.app).get(0).toString().startsWith("FLAGDOWN~"));

		menu(R.id.frmMenu_btnLogOff);
		r.dispatch.awaitLine("LOGOUT|");
		DispatchRun.await(() -> STATUSMANAGER.getAppState(r.app).equals("loggedoff"));
		LoggedInRun.tick(1);
		// Logging off sends LOGOUT, sets the state to loggedoff and ends on LoginActivity.
		LoggedInRun.next(LoginActivity.class);
	}

	@Test
	public void onJobItemsWaitingTimeAndReturnJob() throws Exception {
		r = LoggedInRun.loggedIn(c -> { });
		// Puts the shared test job on as accepted, with three more fields of 0 appended to its
		// tilde-separated string.
		r.accepted(JOB + "~0~0~0");

		menu(R.id.frmMenu_btnWaitingTime);
		r.dispatch.awaitLine("WAITING_TIME_START|");
		LoggedInRun.tick(1);
		assertTrue(r.screen() instanceof WaitingTimeFragment);
		r.click(R.id.waiting_btnEnd);
		r.dispatch.awaitLine("WAITING_TIME_END|");
		LoggedInRun.tick(1);
		assertTrue(r.screen() instanceof JobScreenFragment);

		// Returning the job sends RETURN_JOB and at once drops back to loggedon on the driver
		// screen. The job status only clears when the office answers, hence the await after it.
		menu(R.id.frmMenu_btnReturnJob);
		r.dispatch.awaitLine("RETURN_JOB|");
		assertEquals("loggedon", STATUSMANAGER.getAppState(r.app));
		assertTrue(r.screen() instanceof DriverScreenFragment);
		// the office takes the job back and clears it
		r.awaitStatus(NOT_ON_JOB);
	}

	@Test
	public void onJobItemsThatSendALineOrOpenAScreen() throws Exception {
		r = LoggedInRun.loggedIn(c -> { });
		// Replacing the phone field with an empty one leaves the job with no number, which the
		// call-customer item reports further down.
		r.accepted(JOB.replace("~01234567890", "~") + "~0~0~0");

		menu(R.id.frmMenu_btnVoice);
		r.dispatch.awaitLine("VOICE_REQUEST|");
		assertEquals("Voice Request Sent", ShadowToast.getTextOfLatestToast());

		menu(R.id.frmMenu_btnNavigate);
		// Navigate starts an activity whose data is a navigation URI built from the job's latitude
		// and longitude.
		assertEquals("google.navigation:q=12.575,99.95", shadowOf(r.app).getNextStartedActivity().getDataString());

		menu(R.id.frmMenu_btnNoShow);
		// No-show opens ComposeMessage with the NO_SHOW action. Robolectric does not start the
		// activity, so the test builds it from that intent.
		Intent noShow = LoggedInRun.next(ComposeMessage.class);
		assertEquals(ComposeMessage._MESSAGE_TYPE.NO_SHOW, noShow.getAction());
		ComposeMessage compose = Robolectric.buildActivity(ComposeMessage.class, noShow).setup().get();
		((EditText) compose.findViewById(R.id.frmCompose_txtCustomMessage)).setText("No answer");
		compose.findViewById(R.id.frmCompose_btnSendMessage).performClick();
		// The line sent is the message type, a bar, and then the custom text typed by the driver.
		assertEquals("NO_SHOW|No answer", r.dispatch.awaitLine("NO_SHOW|"));

		// serverSets makes the server send SETSTP and waits for status STP. With no number, the
		// call item shows a toast instead of dialling.
		r.serverSets("SETSTP|", STP);
		menu(R.id.frmMenu_btnCallCustomer);
		assertEquals("Unable to call: no phone number was provided", ShadowToast.getTextOfLatestToast());

		// Add stop and plot divert are tried with the passenger on board.
		r.serverSets("SETPOB|", POB);
		menu(R.id.frmMenu_btnAddStop);
		r.dispatch.awaitLine("ON_ROUTE_STOP|");
		menu(R.id.frmMenu_btnPlotDivert);
		PlotList plots = Robolectric.buildActivity(PlotList.class, LoggedInRun.next(PlotList.class)).setup().get();
		ListView list = (ListView) plots.findViewById(R.id.plotList_list);
		// Clicks list position 3, the fourth plot, which is sent as PLOT|4.
		list.performItemClick(null, 3, 3);
		assertEquals("PLOT|4", r.dispatch.awaitLine("PLOT|"));
	}

	@Test
	public void menuJobButtonAsksThePriceWhenTheClearNeedsIt() throws Exception {
		// With REQUEST_PRICE_FROM_DRIVER_CASH on, clearing from STC first opens the price dialog.
		r = LoggedInRun.loggedIn(c -> SETTINGSMANAGER.SETTINGS.REQUEST_PRICE_FROM_DRIVER_CASH.putValue(c, true));
		r.accepted(JOB + "~0~0~0");
		r.serverSets("SETSTC|", STC);

		menu(R.id.frmMenu_btnJobButton);
		((EditText) r.view(R.id.dlgPrice_txtFare)).setText("9.00");
		r.click(R.id.dlgPrice_btnGo);
		r.dispatch.awaitLine("SET_CLEAR|");
		r.awaitStatus(NOT_ON_JOB);
		// The fare typed as 9.00 is stored as 9.0, so the price goes through a number conversion
		// before it is kept.
		assertEquals("9.0", JOBHISTORYMANAGER.getHistoricalJobs(r.app).get(0).getPrice());
	}
}
