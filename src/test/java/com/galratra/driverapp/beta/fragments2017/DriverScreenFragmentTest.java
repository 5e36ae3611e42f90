/*
 * Drives the logged-in driver screen through LoggedInRun. Each test builds a run with a settings
 * hook, clicks buttons and checks the lines that reach r.dispatch, then sends lines the other way
 * through r.dispatch.standIn and waits for the labels they change. The field r holds the run so
 * that stop() can end it after every test. Panic checks read which drawable resource an
 * ImageButton's image was built from. Time is moved on with passSeconds or tick rather than real
 * waiting, so timeouts such as the panic disarm can be checked at once.
 */
package com.galratra.driverapp.beta.fragments2017;

import android.view.View;
import android.widget.ImageButton;

import com.galratra.driverapp.beta.DispatchRun;
import com.galratra.driverapp.beta.LoggedInRun;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.activities.PanicActivity;
import com.galratra.driverapp.beta.activities2017.LoggedInHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.galratra.driverapp.beta.fragments2017.JobOfferFragmentTest.JOB;
import static com.galratra.driverapp.beta.galratraJob.JOB_STATUS.POB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The logged-on driver screen: plot, rank, bid, cars and work, future jobs and panic. */
@RunWith(RobolectricTestRunner.class)
public class DriverScreenFragmentTest {

	/**
	 * Null until a test calls LoggedInRun.loggedIn, which each test does first.
	 */
	private LoggedInRun r;

	@After
	public void stop() {
		// The null check covers a test that fails before r is assigned, so the teardown does not
		// throw on top of the real failure.
		if (r != null) r.stop();
	}

	private int panicImage(int _id) {
		// Robolectric's drawable shadow records the resource id a drawable was created from, which
		// tells the armed and plain panic images apart without comparing pixels.
		return shadowOf(((ImageButton) r.view(_id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void plotRankBidCarsWorkAndFutureJobs() throws Exception {
		r = LoggedInRun.loggedIn(c -> { }); // the served settings show future jobs
		// A fix at 12.575, 99.95 lies in the zone served as Town Centre, so the plot label can be
		// awaited to show that name.
		r.fixTaken(12.575, 99.95, 0);
		DispatchRun.await(() -> r.text(R.id.drvScreen_lblPlot).equals("Town Centre"));

		r.click(R.id.drvScreen_btnOnRank);
		r.dispatch.awaitLine("ON_RANK|");
		r.click(R.id.drvScreen_btnOffRank);
		r.dispatch.awaitLine("OFF_RANK|");
		r.click(R.id.drvScreen_btnBid);
		// The full awaited line shows the bid goes out with the field B:1.
		assertEquals("BID|B:1", r.dispatch.awaitLine("BID|"));

		r.dispatch.standIn.sendLine("CARSJOBSMESSAGE|Town Centre: 2 cars, 1 job|");
		DispatchRun.await(() -> r.text(R.id.drvScreen_lblCarsWork).equals("Town Centre: 2 cars, 1 job"));
		r.click(R.id.drvScreen_btnFutureJobs);
		r.dispatch.awaitLine("FUTURE_JOBS|");
		r.dispatch.standIn.sendLine("FUTUREJOBSMESSAGE|10:30 Station\\n11:00 Beach|");
		// The escaped \n in the server's text arrives in the label as a real newline, splitting
		// the two jobs onto separate lines.
		DispatchRun.await(() -> r.text(R.id.drvScreen_lblFutureJobs).equals("10:30 Station\n11:00 Beach"));
	}

	@Test
	public void panicArmsThenRaisesAndDisarmsOnlyWithoutPassenger() throws Exception {
		r = LoggedInRun.loggedIn(c -> SETTINGSMANAGER.SETTINGS.SHOW_FUTURE_JOBS.putValue(c, false));
		// With SHOW_FUTURE_JOBS turned off by the hook, the future jobs button is GONE rather than
		// just disabled.
		assertEquals(View.GONE, r.view(R.id.drvScreen_btnFutureJobs).getVisibility());

		r.click(R.id.drvScreen_btnPanic);
		assertEquals(R.drawable.btn_panic_armed, panicImage(R.id.drvScreen_btnPanic));
		// One press only arms panic. After four seconds without a second press the button drops
		// back to its plain image. The next press then arms again instead of raising, so IS_PANIC
		// stays false.
		LoggedInRun.passSeconds(4);
		assertEquals(R.drawable.btn_panic, panicImage(R.id.drvScreen_btnPanic));
		r.click(R.id.drvScreen_btnPanic);
		assertFalse(STATUSMANAGER.getBoolean(r.app, STATUSMANAGER.STATUSES.IS_PANIC));

		r.accepted(JOB + "~0~0~0");
		r.serverSets("SETPOB|", POB);
		r.click(R.id.jobScreen_btnPanic);
		// With a passenger on board after POB, the armed state outlasts the same four seconds that
		// disarmed it on the driver screen, and the second press raises panic.
		LoggedInRun.passSeconds(4);
		assertEquals(R.drawable.btn_panic_armed, panicImage(R.id.jobScreen_btnPanic));
		r.click(R.id.jobScreen_btnPanic);
		r.dispatch.awaitLine("PANIC|");
		assertTrue(STATUSMANAGER.getBoolean(r.app, STATUSMANAGER.STATUSES.IS_PANIC));
		// LoggedInRun.next returns the Intent for PanicActivity, and the activity is built from it
		// so it gets the same extras the app gave it.
		PanicActivity panic = Robolectric.buildActivity(PanicActivity.class, LoggedInRun.next(PanicActivity.class)).setup().get();
		panic.findViewById(R.id.panic_btnClose).performClick();
		assertFalse(STATUSMANAGER.getBoolean(r.app, STATUSMANAGER.STATUSES.IS_PANIC));
	}

	@Test
	public void pausedStateKeepsTheScreenAndAHostOpenedPausedWaits() throws Exception {
		r = LoggedInRun.loggedIn(c -> { });
		r.accepted(JOB + "~0~0~0");
		// as read back from storage: equal to "paused", not the same string
		STATUSMANAGER.setAppState(r.app, new String("paused"));
		// The tick lets the host act on the stored state. The job screen stays because the check
		// matches "paused" by content, not by the same String object.
		LoggedInRun.tick(1);
		assertTrue(r.screen() instanceof JobScreenFragment);

		STATUSMANAGER.setAppState(r.app, "paused");
		LoggedInHost h = Robolectric.buildActivity(LoggedInHost.class).setup().get();
		LoggedInRun.tick(1);
		// A host created while the state is paused puts no fragment in fragMain.
		assertNull(h.getSupportFragmentManager().findFragmentById(R.id.fragMain));
		h.finish();
	}
}
