/*
 * Walks an accepted job through the job screen's single job button. Each press sends a SET_ line
 * and waits for the status it leads to. The tests also check the extra steps the clear can need
 * first: a price dialog for cash jobs when REQUEST_PRICE_FROM_DRIVER_CASH is on, a notes dialog
 * when the job's notes flag is set, and the POD activity for an account job. r.serverSets moves a
 * job straight to STC, so those tests begin at the clear. Cleared jobs are read back through
 * JOBHISTORYMANAGER.
 */
package com.galratra.driverapp.beta.fragments2017;

import android.widget.EditText;

import com.galratra.driverapp.beta.JOBHISTORYMANAGER;
import com.galratra.driverapp.beta.LoggedInRun;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.activities.POD;
import com.galratra.driverapp.beta.galratraJob;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.galratra.driverapp.beta.fragments2017.JobOfferFragmentTest.JOB;
import static com.galratra.driverapp.beta.galratraJob.JOB_STATUS.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The job screen's job button from on route to clear, with the price, notes and POD follow-ups. */
@RunWith(RobolectricTestRunner.class)
public class JobScreenFragmentTest {

	/**
	 * Set first in every test; stop() ends it afterwards.
	 */
	private LoggedInRun r;

	@After
	public void stop() {
		if (r != null) r.stop();
	}

	/** The job button, answered by the stand-in with the next status. */
	private void press(String _line, galratraJob.JOB_STATUS _next) throws Exception {
		r.click(R.id.jobScreen_btnJob);
		// The line is awaited before the status, so a press that sends nothing is caught at the
		// first wait rather than at a status mismatch.
		r.dispatch.awaitLine(_line);
		r.awaitStatus(_next);
	}

	@Test
	public void jobButtonWalksToClearAndTheJobGoesToHistory() throws Exception {
		r = LoggedInRun.loggedIn(c -> { });
		r.accepted(JOB + "~0~0~0");
		assertTrue(r.screen() instanceof JobScreenFragment);
		// The 1 after JOB's price marks a cash job, which gives the (Cash) suffix.
		assertEquals("£12.50 (Cash)", r.text(R.id.jobScreen_lblFare));

		press("SET_STP|", STP);
		// After each status the button names the next step: STP shows POB, POB shows STC, STC
		// shows Clear.
		assertEquals("POB", r.text(R.id.jobScreen_lblJobButton));
		press("SET_POB|", POB);
		assertEquals("STC", r.text(R.id.jobScreen_lblJobButton));
		press("SET_STC|", STC);
		assertEquals("Clear", r.text(R.id.jobScreen_lblJobButton));
		press("SET_CLEAR|", NOT_ON_JOB);

		assertEquals(Arrays.asList(UNDER_OFFER, ACCEPTING, ON_ROUTE, STP, POB, STC, NOT_ON_JOB), r.statuses);
		// The cleared job is first in the history, and its stored text begins with its id, J1.
		assertTrue(JOBHISTORYMANAGER.getHistoricalJobs(r.app).get(0).toString().startsWith("J1~"));
		assertTrue(r.screen() instanceof DriverScreenFragment);
	}

	@Test
	public void cashClearAsksThePriceAndRefusesAnEmptyOrPartialFare() throws Exception {
		r = LoggedInRun.loggedIn(c -> SETTINGSMANAGER.SETTINGS.REQUEST_PRICE_FROM_DRIVER_CASH.putValue(c, true));
		r.accepted(JOB + "~0~0~0");
		r.serverSets("SETSTC|", STC);

		r.click(R.id.jobScreen_btnJob);
		EditText fare = (EditText) r.view(R.id.dlgPrice_txtFare);
		// The dialog starts filled with the job's own price, 12.50.
		assertEquals("12.50", fare.getText().toString());
		fare.setText("");
		r.click(R.id.dlgPrice_btnGo);
		assertEquals("Please enter the fare", ShadowToast.getTextOfLatestToast());
		// An empty fare only raises a toast; the job stays at STC and nothing is sent.
		assertEquals(STC, STATUSMANAGER.getCurrentJob(r.app).getJobStatus());
		// a fare that is no number keeps the dialog up too
		fare.setText(".");
		r.click(R.id.dlgPrice_btnGo);
		// "." passes the empty check but is not a number, so the dialog stays shown.
		assertTrue(fare.isShown());

		fare.setText("15.00");
		r.click(R.id.dlgPrice_btnGo);
		// 15.00 goes out as 15.0, and history keeps the price in that same form.
		assertEquals("PRICE_UPDATE|15.0", r.dispatch.awaitLine("PRICE_UPDATE|"));
		r.dispatch.awaitLine("SET_CLEAR|");
		r.awaitStatus(NOT_ON_JOB);
		assertEquals("15.0", JOBHISTORYMANAGER.getHistoricalJobs(r.app).get(0).getPrice());
	}

	@Test
	public void requiredNotesOfTheMinimumLengthComeBeforeTheClear() throws Exception {
		// A minimum of 5 together with the job line's last flag set to 1 makes the clear ask for
		// notes first.
		r = LoggedInRun.loggedIn(c -> SETTINGSMANAGER.SETTINGS.JOB_DRIVER_NOTES_MINIMUM_SIZE.putValue(c, 5));
		r.accepted(JOB + "~0~0~1");
		r.serverSets("SETSTC|", STC);

		r.click(R.id.jobScreen_btnJob);
		EditText notes = (EditText) r.view(R.id.dlgDriverNotes_txtNotes);
		notes.setText("late");
		// "late" has four characters, one under the minimum of 5, so Go stays disabled; "late
		// pickup" has eleven.
		assertFalse(r.view(R.id.dlgDriverNotes_btnGo).isEnabled());
		notes.setText("late pickup");
		r.click(R.id.dlgDriverNotes_btnGo);
		assertEquals("late pickup", STATUSMANAGER.getCurrentJob(r.app).getDriverNotes());
		// Saving the notes does not clear the job; a further press of the job button sends
		// SET_CLEAR.
		assertEquals(STC, STATUSMANAGER.getCurrentJob(r.app).getJobStatus());

		press("SET_CLEAR|", NOT_ON_JOB);
	}

	@Test
	public void accountJobClearsThroughProofOfDelivery() throws Exception {
		r = LoggedInRun.loggedIn(c -> { });
		// Turning the flag after the price from 1 to 0 makes this an account job, which clears
		// through POD instead of the price dialog.
		r.accepted(JOB.replace("~12.50~1~", "~12.50~0~") + "~0~0~0");
		r.serverSets("SETSTC|", STC);

		r.click(R.id.jobScreen_btnJob);
		POD pod = Robolectric.buildActivity(POD.class, LoggedInRun.next(POD.class)).setup().get();
		((EditText) pod.findViewById(R.id.pod_txtName)).setText("J Smith");
		pod.findViewById(R.id.pod_btnSend).performClick();
		// The POD line carries the name typed into the activity.
		assertEquals("POD|J Smith", r.dispatch.awaitLine("POD|"));
		r.dispatch.awaitLine("SET_CLEAR|");
		r.awaitStatus(NOT_ON_JOB);
		// POD finishes itself once the proof is sent.
		assertTrue(pod.isFinishing());
	}
}
