/*
 * Checks how the logged-in host handles a job offer. It covers the offer screen, its sound and its
 * optional fare and destination-plot labels. It covers the three ways an offer ends: accept,
 * reject and timeout. It also covers an auto-accept job that skips the offer screen. r.offer and
 * r.accepted feed the offer in, and r.statuses keeps the job statuses seen in order, so the accept
 * paths can be shown to pass through UNDER_OFFER and ACCEPTING before ON_ROUTE. JOB is shared with
 * the other fragment tests, and each one appends its own three trailing flags.
 */
package com.galratra.driverapp.beta.fragments2017;

import android.view.View;

import com.galratra.driverapp.beta.JOBHISTORYMANAGER;
import com.galratra.driverapp.beta.LoggedInRun;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.galratra.driverapp.beta.galratraJob.JOB_STATUS.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The operator's job offer (JOBWAITING) on the logged-in host. */
@RunWith(RobolectricTestRunner.class)
public class JobOfferFragmentTest {

	/** A cash job from the Town Centre (plot 1) to the Beach (plot 4), £12.50; flag down, auto accept, notes flags follow. */
	public static final String JOB = "J1~1 High St~2 Beach Rd~1~12.575~99.95~12.575~99.96~12.50~1~01234567890";

	/**
	 * Set first in every test; stop() ends it afterwards and skips it if still null.
	 */
	private LoggedInRun r;

	@After
	public void stop() {
		if (r != null) r.stop();
	}

	@Test
	public void offerWithSoundAndDestinationPlotThenAcceptGoesOnRoute() throws Exception {
		// JOB_OFFER_DESTINATION_PLOT shows the drop-off zone. JOB's destination 12.575, 99.96
		// falls in the zone named Beach.
		r = LoggedInRun.loggedIn(c -> SETTINGSMANAGER.SETTINGS.JOB_OFFER_DESTINATION_PLOT.putValue(c, true));
		r.offer(JOB + "~0~0~0");

		assertTrue(r.screen() instanceof JobOfferFragment);
		assertTrue(r.playing("joboffer/joboffer1.mp3"));
		assertEquals("1 High St", r.text(R.id.jobOffer_lblFrom));
		assertEquals("Destination plot: Beach", r.text(R.id.jobOffer_lblDestinationPlot));
		// The fare label stays hidden unless JOB_OFFER_FARE is set, as the next test does.
		assertEquals(View.GONE, r.view(R.id.jobOffer_lblFare).getVisibility());

		r.view(R.id.jobOffer_btnAccept).performClick();
		r.dispatch.awaitLine("ACCEPT_JOB|");
		r.awaitStatus(ON_ROUTE);
		// The order of these three statuses proves the accept went through ACCEPTING rather than
		// jumping straight to ON_ROUTE.
		assertEquals(Arrays.asList(UNDER_OFFER, ACCEPTING, ON_ROUTE), r.statuses);
		// Leaving the offer stops its sound.
		assertFalse(r.playing("joboffer/joboffer1.mp3"));
		assertTrue(r.screen() instanceof JobScreenFragment);
	}

	@Test
	public void fareShownWhenAllowedAndRejectEndsTheOffer() throws Exception {
		r = LoggedInRun.loggedIn(c -> SETTINGSMANAGER.SETTINGS.JOB_OFFER_FARE.putValue(c, true));
		r.offer(JOB + "~0~0~0");
		assertEquals("Fare: £12.50", r.text(R.id.jobOffer_lblFare));
		assertEquals(View.GONE, r.view(R.id.jobOffer_lblDestinationPlot).getVisibility());

		r.view(R.id.jobOffer_btnReject).performClick();
		r.dispatch.awaitLine("REJECT_JOB|");
		r.awaitStatus(NOT_ON_JOB);
		// Rejecting puts the app state back to loggedon and adds nothing to the job history.
		assertEquals("loggedon", STATUSMANAGER.getAppState(r.app));
		assertTrue(r.screen() instanceof DriverScreenFragment);
		assertTrue(JOBHISTORYMANAGER.getHistoricalJobs(r.app).isEmpty());
	}

	@Test
	public void unansweredOfferSendsJobTimeout() throws Exception {
		// A one-second DEFAULT_MESSAGE_TIMEOUT lets passSeconds(2) run past it without a real
		// wait.
		r = LoggedInRun.loggedIn(c -> SETTINGSMANAGER.SETTINGS.DEFAULT_MESSAGE_TIMEOUT.putValue(c, 1));
		r.offer(JOB + "~0~0~0");
		LoggedInRun.passSeconds(2);
		r.dispatch.awaitLine("JOB_TIMEOUT|");
		r.awaitStatus(NOT_ON_JOB);
		assertTrue(r.screen() instanceof DriverScreenFragment);
	}

	@Test
	public void autoAcceptJobSkipsTheOfferScreenAndIsAcceptedByTheApp() throws Exception {
		r = LoggedInRun.loggedIn(c -> { });
		// The middle trailing flag 1 marks auto accept. The raw JOBWAITING line is sent directly,
		// the app answers ACCEPT_JOB itself, and the offer sound never plays.
		r.dispatch.standIn.sendLine("JOBWAITING|" + JOB + "~0~1~0|");
		r.dispatch.awaitLine("ACCEPT_JOB|");
		r.awaitStatus(ON_ROUTE);
		assertEquals(Arrays.asList(UNDER_OFFER, ACCEPTING, ON_ROUTE), r.statuses);
		assertFalse(r.playing("joboffer/joboffer1.mp3"));
		assertTrue(r.screen() instanceof JobScreenFragment);
	}
}
