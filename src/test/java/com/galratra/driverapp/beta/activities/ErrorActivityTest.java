/*
 * Follows errors from where the app raises them to the manager mode's debug log. During login, a
 * zone file with an unreadable entry appended is loaded. After that the job button is pressed
 * while a job is only on offer. Both errors land in SETTINGSMANAGER's debug list, oldest first.
 * The test then opens Debug Log from ManagerModeMenu, checks that ComposeMessage lists the same
 * entries, and long-presses the last one to share its text.
 */
package com.galratra.driverapp.beta.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.driverapp.beta.DispatchRun;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.LoggedInRun;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.activities2017.ComposeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Errors the app raises reach the debug list, which the manager mode log lists and shares. */
@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

	private LoggedInRun run;

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void raisedErrorsAreListedInTheManagerLog() throws Exception {
		// a damaged zone in the stored zone file is skipped and reported at start-up
		run = LoggedInRun.loggedIn(c -> {
			// Appends an entry after ^ to the stored plots, and loadPlots then skips it and
			// records the error.
			SETTINGSMANAGER.putZoneFile(c, SETTINGSMANAGER.SETTINGS.PLOTS.getValue(c) + "^Broken@only");
			SETTINGSMANAGER.loadPlots(c, false);
		});
		// The error is recorded some time after login, so the test polls until the debug list has
		// an entry.
		DispatchRun.await(() -> SETTINGSMANAGER.getDebugList(run.app).length > 0);

		// the job button pressed while a job is still on offer
		run.offer("J8~2 Low Road~Beach~South");
		run.host.showMenu();
		// Pressing the job button while a job is only offered is recorded as an inappropriate job
		// state.
		run.view(R.id.frmMenu_btnJobButton).performClick();

		String[] list = SETTINGSMANAGER.getDebugList(run.app);
		int last = list.length - 1;
		// The zone error is at index 0 and the job button error at the last index, so entries are
		// kept in the order they were raised.
		assertTrue(Arrays.toString(list), list[0].contains("Zone data skipped: Broken@only"));
		assertTrue(Arrays.toString(list), list[last].contains("Job button pressed in an inappropriate job state"));

		ManagerModeMenu m = Robolectric.buildActivity(ManagerModeMenu.class).setup().get();
		withText(m.getWindow().getDecorView(), "Debug Log").performClick();
		// The log screen is a ComposeMessage, built from the intent ManagerModeMenu started.
		ComposeMessage log = Robolectric.buildActivity(ComposeMessage.class, shadowOf(m).getNextStartedActivity()).setup().get();
		ListView l = log.findViewById(R.id.frmCompase_lstPresets);
		assertEquals(list[last], l.getAdapter().getItem(last));
		// Calls the long-click listener directly, which shares the pressed entry's text through a
		// chooser.
		l.getOnItemLongClickListener().onItemLongClick(l, null, last, 0);
		Intent share = shadowOf(log).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(list[last], share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given text exactly. It
	 * checks the view itself before its children in order, ignores visibility and returns null
	 * when nothing matches.
	 */
	private static View withText(View _v, String _text) {
		if (_v instanceof TextView && ((TextView) _v).getText().toString().equals(_text)) {
			return _v;
		}
		// The instanceof test in the loop condition ends the loop at once for a view that is not a
		// group.
		for (int i = 0; _v instanceof ViewGroup && i < ((ViewGroup) _v).getChildCount(); i++) {
			View found = withText(((ViewGroup) _v).getChildAt(i), _text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
