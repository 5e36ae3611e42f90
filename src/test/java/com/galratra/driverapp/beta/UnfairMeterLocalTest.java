/*
 * Runs the local meter on a job with the passenger on board, then checks ComposeMessage's METER
 * and METERL commands. The test sets METER_TYPE to t before login, sends a job, puts it at POB and
 * feeds GPS fixes 0.002 degrees apart. The command helper goes through the menu's send-message
 * item, picks the first preset and sends the typed word. METER turns that word into a summary in
 * the inbox, and METERL turns it into a shared log file.
 */
package com.galratra.driverapp.beta;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.galratra.driverapp.beta.activities2017.ComposeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The local meter (METER_TYPE "t") on a job, and ComposeMessage's METER and METERL. */
@RunWith(RobolectricTestRunner.class)
public class UnfairMeterLocalTest {

	private LoggedInRun run;

	@After
	public void stop() {
		run.stop();
	}

	private ComposeMessage command(String _text) {
		// Opens the menu on the host directly rather than through a screen's menu button.
		run.host.showMenu();
		run.view(R.id.frmMenu_btnSendMessage).performClick();
		ComposeMessage c = Robolectric.buildActivity(ComposeMessage.class, LoggedInRun.next(ComposeMessage.class)).setup().get();
		ListView presets = c.findViewById(R.id.frmCompase_lstPresets);
		// Position 0 is the NEW_MESSAGE item that the presets list starts with, so the custom text
		// field is what gets sent.
		presets.performItemClick(null, 0, 0);
		((EditText) c.findViewById(R.id.frmCompose_txtCustomMessage)).setText(_text);
		c.findViewById(R.id.frmCompose_btnSendMessage).performClick();
		return c;
	}

	@Test
	public void metersMilesWithPassengerOnBoard() throws Exception {
		run = LoggedInRun.loggedIn(c -> SETTINGSMANAGER.SETTINGS.METER_TYPE.putValue(c, "t"));
		run.dispatch.standIn.sendLine("JOBWAITING|J5~1 High Street~Railway Station~1~12.575~99.95|");
		run.serverSets("SETPOB|", galratraJob.JOB_STATUS.POB);

		// 0.002 degrees of latitude is about 0.14 miles: each step asks the server for the fare
		run.fixTaken(12.5700, 99.948, 9f);
		run.fixTaken(12.5720, 99.948, 9f);
		// Each metered step sends a meter request that carries the meter type t.
		assertEquals("METERUPDATE|t", run.dispatch.awaitLine("METERUPDATE|"));
		run.fixTaken(12.5740, 99.948, 9f);
		run.dispatch.awaitLine("METERUPDATE|");
		// The job clears before the fourth fix, so that fix is not metered. The summary covers 3
		// positions and 0.28 miles, two steps of about 0.138 each.
		run.serverSets("SETCLEAR|", galratraJob.JOB_STATUS.NOT_ON_JOB);
		run.fixTaken(12.5760, 99.948, 9f);

		command("METER");
		String summary = STATUSMANAGER.getDriverMessages(run.app, STATUSMANAGER.DriverMessage.BOX.INBOX).get(0).getMessage();
		assertTrue(summary, summary.startsWith("Local meter stopped: 0.28 miles from 3 positions since "));

		ComposeMessage c = command("METERL");
		// METERL shares the log through a chooser intent, and the log file's path is taken from
		// the inner intent's EXTRA_STREAM.
		Intent send = org.robolectric.Shadows.shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String log = new String(Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));
		assertTrue(log, log.contains("START 12.57,99.948\n"));
		// Each log line gives the position, the step in miles and the running total: 0.138 plus
		// 0.138 gives 0.276.
		assertTrue(log, log.contains("12.574,99.948 +0.138 = 0.276 miles\n"));
		assertTrue(log, log.contains("STOP 0.276 miles\n"));
	}
}
