/*
 * Exercises the records reachable from the logged-in host's menu: job history, job totals, circuit
 * fees, received messages and composed messages. Each test starts from a fresh LoggedInRun and
 * stops it afterwards. A test shows the host's menu, clicks an item and builds the screen it
 * started from LoggedInRun.next. Server traffic is driven by sending lines to the dispatch server
 * and is read back with awaitLine. Menu items are checked as enabled or disabled against the
 * records held in the managers.
 */
package com.galratra.driverapp.beta.activities2017;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.driverapp.beta.DispatchRun;
import com.galratra.driverapp.beta.JOBHISTORYMANAGER;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.LoggedInRun;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu's messages, job history, job totals and circuit fees on the logged-in host. */
@RunWith(RobolectricTestRunner.class)
public class RecordsScreensTest {

	private LoggedInRun run;

	@Before
	public void logIn() throws Exception {
		run = LoggedInRun.loggedIn(c -> { });
	}

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void jobHistoryListsClearedJobs() throws Exception {
		run.host.showMenu();
		// Job history stays disabled while no job has been cleared.
		assertFalse(run.view(R.id.frmMenu_btnJobHistory).isEnabled());

		// the office gives a job, the passenger is on board, the office clears it
		run.dispatch.standIn.sendLine("JOBWAITING|J7~1 High Street~Railway Station~Town Centre~12.575~99.95~12.572~99.952~12.50~1|");
		run.dispatch.standIn.sendLine("SETPOB|");
		run.dispatch.standIn.sendLine("SETCLEAR|");
		// The lines are handled away from the main looper, so the test polls until the one cleared
		// job is in the history.
		DispatchRun.await(() -> JOBHISTORYMANAGER.getHistoricalJobs(run.app).size() == 1);

		// The menu is shown again so that the item's enabled state reflects the new history.
		run.host.showMenu();
		assertTrue(run.view(R.id.frmMenu_btnJobHistory).isEnabled());
		run.view(R.id.frmMenu_btnJobHistory).performClick();
		ViewJobHistory h = Robolectric.buildActivity(ViewJobHistory.class, LoggedInRun.next(ViewJobHistory.class)).setup().get();
		// Each row is the pickup, then the destination after "-> ", then the fare, one per line.
		assertEquals("1 High Street\n-> Railway Station\n12.50", ((ListView) h.findViewById(R.id.list)).getAdapter().getItem(0));
	}

	@Test
	public void jobTotalsAsksTheServerAndRefreshes() throws Exception {
		run.host.showMenu();
		run.view(R.id.frmMenu_btnJobTotals).performClick();
		JobTotals t = Robolectric.buildActivity(JobTotals.class, LoggedInRun.next(JobTotals.class)).setup().get();
		ListView l = t.findViewById(R.id.list);
		// The list stays empty until the server answers the JOB_TOTALS request the screen sends.
		assertEquals(0, l.getAdapter().getCount());

		run.dispatch.awaitLine("JOB_TOTALS|");
		DispatchRun.await(() -> l.getAdapter().getCount() == 1);
		assertEquals("Today 0 jobs:0.00", l.getAdapter().getItem(0));

		// Each NEW_JOB_TOTALS line adds a row after the existing ones, here at index 1.
		run.dispatch.standIn.sendLine("NEW_JOB_TOTALS|This week 4 jobs:48.20|0");
		DispatchRun.await(() -> l.getAdapter().getCount() == 2);
		assertEquals("This week 4 jobs:48.20", l.getAdapter().getItem(1));
	}

	@Test
	public void circuitFeesAnswerReachesTheDriver() throws Exception {
		run.host.showMenu();
		run.view(R.id.frmMenu_btnCircuitFees).performClick();
		run.dispatch.awaitLine("CIRCUIT_FEES|");

		// The fee answer comes back as an ordinary driver message and is stored as unread.
		run.messageShown("DRIVERMESSAGE|Circuit fees due: 35.00|0");
		assertEquals("Circuit fees due: 35.00", STATUSMANAGER.getUnreadDriverMessages(run.app).get(0).getMessage());
	}

	static void click(ListView _list, int _position) {
		// getView builds the row to pass as the clicked view; the id is 0.
		_list.performItemClick(_list.getAdapter().getView(_position, null, _list), _position, 0);
	}

	@Test
	public void viewMessagesListsAndOpensFromTheMenuWhileOneIsUnread() throws Exception {
		run.host.showMenu();
		// View messages stays disabled while no message has been received.
		assertFalse(run.view(R.id.frmMenu_btnViewMessages).isEnabled());

		// a message the driver has read: shown by the host and closed with Back
		DriverMessage shown = Robolectric.buildActivity(DriverMessage.class,
				run.messageShown("DRIVERMESSAGE|Fuel card at the office\\nby six|0")).setup().get();
		shown.findViewById(R.id.frmDriverMessage_btnBack).performClick();
		// Closing with Back marks the message read, so the unread list is empty.
		assertTrue(STATUSMANAGER.getUnreadDriverMessages(run.app).isEmpty());
		run.host.showMenu();
		View item = run.view(R.id.frmMenu_btnViewMessages);
		assertTrue(item.isEnabled());
		item.performClick();

		ViewMessages list = Robolectric.buildActivity(ViewMessages.class, LoggedInRun.next(ViewMessages.class)).setup().get();
		ListView l = list.findViewById(R.id.list);
		// The escaped \\n in the line is shown as a real line break.
		assertEquals("Fuel card at the office\nby six", ((TextView) l.getAdapter().getView(0, null, l)).getText().toString());
		// a tap on a read message opens no empty screen
		click(l, 0);
		// Tapping a message that is already read starts no screen.
		assertNull(shadowOf(run.app).getNextStartedActivity());

		// while one is unread, a tap opens it
		run.dispatch.standIn.sendLine("DRIVERMESSAGE|Road closed at the pier|0");
		// Polls until the new line has been stored as unread.
		DispatchRun.await(() -> !STATUSMANAGER.getUnreadDriverMessages(run.app).isEmpty());
		click(l, 0);
		Intent open = LoggedInRun.next(DriverMessage.class);
		// The screen is opened with the _FROMMENU extra set to true.
		assertTrue(open.getBooleanExtra(DriverMessage._FROMMENU, false));
		DriverMessage m = Robolectric.buildActivity(DriverMessage.class, open).setup().get();
		LoggedInRun.tick(1);
		assertTrue(((TextView) m.findViewById(R.id.frmDriverMessage_lblMessage)).getText().toString().contains("Road closed at the pier"));
		// opened from the menu, it holds no lock
		assertFalse(STATUSMANAGER.isLocked());
	}

	private ComposeMessage compose() {
		run.host.showMenu();
		run.view(R.id.frmMenu_btnSendMessage).performClick();
		return Robolectric.buildActivity(ComposeMessage.class, LoggedInRun.next(ComposeMessage.class)).setup().get();
	}

	private static void send(ComposeMessage _c, int _preset, String _text, boolean _save) {
		// Index 0 is the "(new...)" entry, so the typed text is sent as a custom message, and a
		// checked Save box stores it as a preset.
		click(_c.findViewById(R.id.frmCompase_lstPresets), _preset);
		if (_text != null) {
			((EditText) _c.findViewById(R.id.frmCompose_txtCustomMessage)).setText(_text);
		}
		((CheckBox) _c.findViewById(R.id.frmCompose_chkSave)).setChecked(_save);
		_c.findViewById(R.id.frmCompose_btnSendMessage).performClick();
	}

	@Test
	public void composeSendsSavesAndDeletesPresets() throws Exception {
		ComposeMessage c = compose();
		send(c, 0, "Running 5 minutes late", true);
		assertEquals("DATA_MESSAGE|Running 5 minutes late", run.dispatch.awaitLine("DATA_MESSAGE|"));
		assertTrue(c.isFinishing());

		c = compose();
		ListView presets = c.findViewById(R.id.frmCompase_lstPresets);
		// The saved preset follows "(new...)" at index 1.
		assertEquals("Running 5 minutes late", presets.getAdapter().getItem(1));
		// Choosing the saved preset with no typed text sends the preset's own text.
		send(c, 1, null, false);
		run.dispatch.awaitLine("DATA_MESSAGE|Running 5 minutes late");

		c = compose();
		presets = c.findViewById(R.id.frmCompase_lstPresets);
		// A long click on the preset asks for confirmation; Yes removes it from the settings and
		// from the list, leaving only "(new...)".
		presets.getOnItemLongClickListener().onItemLongClick(presets, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_msgbox_btnYes).performClick();
		assertEquals(Arrays.asList("(new...)"), Arrays.asList(SETTINGSMANAGER.getDriverMessagePresets(run.app)));
		assertEquals(1, presets.getAdapter().getCount());
	}
}
