/*
 * Checks the driver-message screen that a logged-in session opens when the dispatch server sends a
 * message line. Each test gets a fresh LoggedInRun from logIn, and stop ends it afterwards.
 * serverSends builds the message screen from the intent the run yields for a server line, pauses
 * the host behind it and advances one tick, so the screen is in front as a driver would see it.
 * The tests then cover confirmation, closing on a timer, speech and the status lock the screen
 * holds.
 */
package com.galratra.driverapp.beta.activities2017;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.galratra.driverapp.beta.DispatchRun;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.LoggedInRun;
import com.galratra.driverapp.beta.STATUSMANAGER;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// the screens' own clock (System.currentTimeMillis) follows the looper's, so a 30 s countdown runs in moments
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galratra.driverapp.beta.activities2017")
public class DriverMessageTest {

	private LoggedInRun run;

	@Before
	public void logIn() throws Exception {
		run = LoggedInRun.loggedIn(c -> { });
	}

	@After
	public void stop() {
		run.stop();
	}

	/** The server's message shows in DriverMessage; the driver's Confirm goes back as CONFMESSAGE. */
	private DriverMessage serverSends(String _line) throws Exception {
		// messageShown gives the intent the host would start for the line; setup takes the screen
		// through create, start and resume.
		DriverMessage m = Robolectric.buildActivity(DriverMessage.class, run.messageShown(_line)).setup().get();
		// The message screen covers the host, so the host is paused here to match what Android
		// would do.
		run.hostScreen.pause();
		LoggedInRun.tick(1);
		return m;
	}

	@Test
	public void messageNeedingConfirmationWaitsForConfirm() throws Exception {
		// The trailing 1 asks for a confirmation. The escaped \\n in the source is a literal
		// backslash-n in the line, and the screen shows it as a real line break.
		DriverMessage m = serverSends("DRIVERMESSAGE|Call the office\\nabout tonight|1");
		assertTrue(((TextView) m.findViewById(R.id.frmDriverMessage_lblMessage)).getText().toString().contains("Call the office\nabout tonight"));

		// Forty ticks is well past the 30 s countdown, yet a message that needs confirming must
		// stay open.
		LoggedInRun.tick(40);
		assertFalse(m.isFinishing());

		m.findViewById(R.id.frmDriverMessage_btnConfirm).performClick();
		String line = run.dispatch.awaitLine("CONFMESSAGE|");
		// The confirm line carries the message text still escaped, as it arrived, after the
		// ~1~1~1~ fields.
		assertTrue(line, line.contains("~1~1~1~Call the office\\nabout tonight"));
		assertTrue(m.isFinishing());
	}

	@Test
	public void otherMessageClosesAfterCountdown() throws Exception {
		DriverMessage m = serverSends("DRIVERMESSAGE|Road closed at the station|0");
		assertTrue(((TextView) m.findViewById(R.id.frmDriverMessage_lblMessage)).getText().toString().contains("Road closed"));
		// After 25 ticks the 30 s countdown has not run out; 6 more make 31, so the screen must
		// then be finishing.
		LoggedInRun.tick(25);
		assertFalse(m.isFinishing());
		LoggedInRun.tick(6);
		assertTrue(m.isFinishing());
		// read now: back in front, the host opens it no more
		while (shadowOf(run.app).getNextStartedActivity() != null) { }
		run.hostScreen.resume();
		LoggedInRun.tick(6);
		// No screen the host starts on resuming may be the message screen again, since this
		// message now counts as read.
		for (Intent i; (i = shadowOf(run.app).getNextStartedActivity()) != null; ) {
			assertFalse(i.toString(), i.getComponent().getClassName().equals(DriverMessage.class.getName()));
		}
	}

	@Test
	public void spokenMessageIsSaid() throws Exception {
		// The speech engine is prepared before the message arrives, so its shadow records
		// everything spoken.
		TextToSpeech tts = LoggedInRun.speechReady();
		serverSends("SPOKENMESSAGE|Heavy traffic on the bypass|0");
		DispatchRun.await(() -> shadowOf(tts).getSpokenTextList().contains("Heavy traffic on the bypass"));
	}

	@Test
	public void messageClosedByAnotherScreenReleasesTheLock() throws Exception {
		// setup leaves the screen in front, which is when STATUSMANAGER reports the lock as held.
		ActivityController<DriverMessage> m = Robolectric.buildActivity(DriverMessage.class, run.messageShown("DRIVERMESSAGE|Road closed|0")).setup();
		assertTrue(STATUSMANAGER.isLocked());
		// Pausing plays the part of another screen coming in front; the message screen then
		// finishes itself and the lock is released.
		m.pause();
		assertTrue(m.get().isFinishing());
		assertFalse(STATUSMANAGER.isLocked());
	}
}
