/*
 * Pins down the rules of the app's stored state through Robolectric's application context. It
 * covers Settable defaults and parsing, STATUSMANAGER values, the driver message store with its
 * read and confirmed flags, and the job's tilde-separated string form and history. It also covers
 * SETTINGSMANAGER's preset lists and job totals. Every test starts from the app as setUp grants
 * it. Inside each test the order of calls matters, because later asserts read what earlier calls
 * stored.
 */
package com.galratra.driverapp.beta;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules of the state classes (settings, statuses, driver messages, the job) and of the
 * SETTINGSMANAGER lists and totals they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StateRulesTest {

	/**
	 * The same application object that grantAsUser prepared, shared by every test.
	 */
	private Context c;

	@Before
	public void setUp() {
		// Grants the permissions and device state before the context is used for any reads.
		StartApp.grantAsUser(RuntimeEnvironment.getApplication());
		c = RuntimeEnvironment.getApplication();
	}

	@Test
	public void settableDefaultsAndParsing() {
		// unset keys read their defaults, numbers and booleans in string form
		assertEquals("30", SETTINGSMANAGER.SETTINGS.DEFAULT_MESSAGE_TIMEOUT.getValue(c));
		assertEquals(1.5, SETTINGSMANAGER.SETTINGS.GPS_SLACK_ACCURACY_MULTIPLIER.parseDouble(c), 0);
		assertEquals(70.0, SETTINGSMANAGER.SETTINGS.GPS_BEST_ACCURACY_THRESH.parseDouble(c), 0);
		assertFalse(SETTINGSMANAGER.SETTINGS.JOB_OFFER_FARE.parseBoolean(c));
		// An integer status that was never set reads 0.
		assertEquals(0, STATUSMANAGER.getInt(c, STATUSMANAGER.STATUSES.CHECK_IN_ATTEMPTS));

		Settable pin = SETTINGSMANAGER.SETTINGS.CIRCUIT_PIN;
		assertFalse(pin.isSet(c));
		// putValue stores the int as the string 4321 under the key DPCirc in the default shared
		// preferences, and parseInteger reads it back.
		pin.putValue(c, 4321);
		assertEquals("4321", android.preference.PreferenceManager.getDefaultSharedPreferences(c).getString("DPCirc", null));
		assertEquals(Integer.valueOf(4321), pin.parseInteger(c));
		assertTrue(pin.isSet(c));
		// reset removes the stored value, so isSet turns false again.
		pin.reset(c);
		assertFalse(pin.isSet(c));

		Settable flag = SETTINGSMANAGER.SETTINGS.USE_FLAGDOWN;
		// parseBoolean accepts TRUE in any case but reads any other word, such as yes, as false.
		flag.putValue(c, "TRUE");
		assertTrue(flag.parseBoolean(c));
		flag.putValue(c, "yes");
		assertFalse(flag.parseBoolean(c));
		STATUSMANAGER.putBoolean(c, STATUSMANAGER.STATUSES.IS_PANIC, true);
		assertTrue(STATUSMANAGER.getBoolean(c, STATUSMANAGER.STATUSES.IS_PANIC));

		// A value with a fraction makes parseInteger throw NumberFormatException instead of
		// truncating it.
		SETTINGSMANAGER.SETTINGS.PING_TIME_SECONDS.putValue(c, "1.5");
		try {
			SETTINGSMANAGER.SETTINGS.PING_TIME_SECONDS.parseInteger(c);
			fail("1.5 is not a whole number");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void driverMessageBoxesUnreadAndUnconfirmed() {
		STATUSMANAGER.DriverMessage.BOX inbox = STATUSMANAGER.DriverMessage.BOX.INBOX;
		// An empty store gives an empty list, and null for the first unconfirmed message.
		assertTrue(STATUSMANAGER.getDriverMessages(c, STATUSMANAGER.DriverMessage.BOX.ALL).isEmpty());
		assertNull(STATUSMANAGER.getFirstUnconfirmedDriverMessage(c));

		// as the data service stores them: confirmed unless a confirmation is asked for
		STATUSMANAGER.addDriverMessage(c, message(1000, "Line one\nline ~two~", false));
		// one needing no confirmation never waits for one, whatever it was made with
		STATUSMANAGER.addDriverMessage(c, new STATUSMANAGER.DriverMessage(STATUSMANAGER.DriverMessage.MODE.DEFAULT,
				STATUSMANAGER.DriverMessage.TYPE.DATA_MESSAGE, inbox, 1500, "No reply needed", false, false));
		// Two messages with the same text but different times are kept as separate entries.
		STATUSMANAGER.addDriverMessage(c, message(2000, "Confirm me", true));
		STATUSMANAGER.addDriverMessage(c, message(3000, "Confirm me", true));

		List<STATUSMANAGER.DriverMessage> all = STATUSMANAGER.getDriverMessages(c, STATUSMANAGER.DriverMessage.BOX.ALL);
		// All four messages land in the inbox in the order added.
		assertEquals(4, all.size());
		assertEquals(4, STATUSMANAGER.getDriverMessages(c, inbox).size());
		// A newline and tildes in the text come back unchanged.
		assertEquals("Line one\nline ~two~", all.get(0).getMessage());
		// Index 2 is the first message that asks for confirmation, which the helper makes with
		// mode DISPLAY_AND_SPEAK.
		assertEquals(STATUSMANAGER.DriverMessage.MODE.DISPLAY_AND_SPEAK, all.get(2).getMode());
		// Every message starts unread, whatever its confirmation flags.
		assertEquals(4, STATUSMANAGER.getUnreadDriverMessages(c).size());

		// the first unconfirmed one is the oldest that asks for confirmation
		STATUSMANAGER.DriverMessage first = STATUSMANAGER.getFirstUnconfirmedDriverMessage(c);
		// After mode, type, box and time come three flags. Comparing the forms below gives their
		// order: confirmation asked, then confirmed, then displayed. For this message they read 1,
		// 0, 0.
		assertTrue(first.toString().startsWith("DISPLAY_AND_SPEAK~DATA_MESSAGE~INBOX~2000~1~0~0~"));

		// displayed, then confirmed through the copy the first call returned (as DriverMessage does)
		STATUSMANAGER.DriverMessage shown = STATUSMANAGER.setDriverMessageToDisplayed(c, first);
		// Confirmation goes through the object that setDriverMessageToDisplayed returned, and it
		// gives flags 1, 1, 1. The message at 3000 then becomes the first unconfirmed one.
		STATUSMANAGER.DriverMessage confirmed = STATUSMANAGER.setDriverMessageToConfirmed(c, shown);
		assertTrue(confirmed.toString().contains("~2000~1~1~1~"));
		assertTrue(STATUSMANAGER.getFirstUnconfirmedDriverMessage(c).toString().contains("~3000~1~0~0~"));
		// Three remain unread, because the confirmed message now counts as read.
		assertEquals(3, STATUSMANAGER.getUnreadDriverMessages(c).size());

		// a message only displayed is read but still unconfirmed
		STATUSMANAGER.setDriverMessageToDisplayed(c, all.get(0));
		STATUSMANAGER.setDriverMessageToDisplayed(c, all.get(1));
		STATUSMANAGER.setDriverMessageToDisplayed(c, all.get(3));
		assertTrue(STATUSMANAGER.getUnreadDriverMessages(c).isEmpty());
		// Displayed but not confirmed gives flags 1, 0, 1, so this message stays the first
		// unconfirmed one.
		assertTrue(STATUSMANAGER.getFirstUnconfirmedDriverMessage(c).toString().contains("~3000~1~0~1~"));
		assertEquals(4, STATUSMANAGER.getDriverMessages(c, inbox).size());
		// Confirming null returns null.
		assertNull(STATUSMANAGER.setDriverMessageToConfirmed(c, null));
	}

	/**
	 * Builds an inbox data message. One that asks for confirmation is DISPLAY_AND_SPEAK and starts
	 * unconfirmed, and one that does not is DEFAULT and starts confirmed.
	 */
	private static STATUSMANAGER.DriverMessage message(long _time, String _text, boolean _confirm) {
		return new STATUSMANAGER.DriverMessage(_confirm ? STATUSMANAGER.DriverMessage.MODE.DISPLAY_AND_SPEAK
				: STATUSMANAGER.DriverMessage.MODE.DEFAULT, STATUSMANAGER.DriverMessage.TYPE.DATA_MESSAGE,
				STATUSMANAGER.DriverMessage.BOX.INBOX, _time, _text, _confirm, !_confirm);
	}

	@Test
	public void jobStringRoundTrip() {
		// the empty job, and the one kept before any is set
		assertEquals(galratraJob.JOB_STATUS.NOT_ON_JOB, STATUSMANAGER.getCurrentJob(c).getJobStatus());
		assertEquals(galratraJob.EMPTY, STATUSMANAGER.getCurrentJob(c).getDriverNotes());

		// a server line may stop early: the rest take their defaults
		galratraJob j = galratraJob.fromString("J7~1 High St~Station~TC~12.575~99.95~12.58~99.955~12.50~1~07700900123");
		assertEquals("1 High St", j.getFromAddress());
		assertEquals("TC", j.getFromPlot());
		assertEquals("12.50", j.getPrice());
		assertTrue(j.isCash());
		assertFalse(j.isFlagDown());
		assertFalse(j.overRrideNoNoShow());
		assertEquals(galratraJob.JOB_STATUS.NOT_ON_JOB, j.getJobStatus());

		j.setJobStatus(galratraJob.JOB_STATUS.POB);
		j.updatePrice("14.00");
		j.setDriverNotes("Back door\nring~twice");
		// Stores the job in its string form, and getCurrentJob parses that form back, so both
		// strings must match.
		STATUSMANAGER.setCurrentJob(c, j);
		galratraJob kept = STATUSMANAGER.getCurrentJob(c);
		assertEquals(j.toString(), kept.toString());
		assertEquals(galratraJob.JOB_STATUS.POB, kept.getJobStatus());
		assertEquals("14.00", kept.getPrice());
		// Stored notes have the newline turned into the two characters backslash and n, and the
		// tilde turned into a dash, so they cannot split the tilde-separated fields.
		assertEquals("Back door\\nring-twice", kept.getDriverNotes());
		assertEquals("07700900123", kept.getTelephoneNumber());
		assertEquals("99.955", kept.getToLon());

		// The unknown status word MOVING reads as ERROR.
		assertEquals(galratraJob.JOB_STATUS.ERROR,
				galratraJob.fromString("J8~a~b~c~0~0~0~0~0~0~t~0~0~1~1~MOVING").getJobStatus());
		// The same line reads with notes required set to true.
		assertTrue(galratraJob.fromString("J8~a~b~c~0~0~0~0~0~0~t~0~0~1~1~MOVING").getNotesRequired());

		// cleared jobs, newest first
		JOBHISTORYMANAGER.addHistoricalJob(c, galratraJob.fromString("J1~a"));
		JOBHISTORYMANAGER.addHistoricalJob(c, kept);
		List<galratraJob> history = JOBHISTORYMANAGER.getHistoricalJobs(c);
		assertEquals(2, history.size());
		assertTrue(history.get(0).toString().startsWith("J7~"));
		assertEquals("Back door\\nring-twice", history.get(0).getDriverNotes());
		assertTrue(history.get(1).toString().startsWith("J1~"));
	}

	@Test
	public void presetsAndJobTotals() {
		String newItem = com.galratra.driverapp.beta.activities2017.ComposeMessage.NEW_MESSAGE;
		// With no presets added, the list holds only NEW_MESSAGE.
		assertArrayEquals(new String[]{newItem}, SETTINGSMANAGER.getDriverMessagePresets(c));
		assertTrue(SETTINGSMANAGER.addDriverMessagePreset(c, "On my way"));
		// Adding a duplicate or the NEW_MESSAGE item itself is refused with false.
		assertFalse(SETTINGSMANAGER.addDriverMessagePreset(c, "On my way"));
		assertFalse(SETTINGSMANAGER.addDriverMessagePreset(c, newItem));
		// The § character is stored as !.
		assertTrue(SETTINGSMANAGER.addDriverMessagePreset(c, "Stuck §traffic"));
		assertTrue(SETTINGSMANAGER.addDriverMessagePreset(c, "Outside"));
		assertArrayEquals(new String[]{newItem, "On my way", "Stuck !traffic", "Outside"},
				SETTINGSMANAGER.getDriverMessagePresets(c));
		// Removing a preset keeps the order of the others.
		SETTINGSMANAGER.removeDriverMessage(c, "On my way");
		assertArrayEquals(new String[]{newItem, "Stuck !traffic", "Outside"}, SETTINGSMANAGER.getDriverMessagePresets(c));
		// the no-show reasons are a list of their own
		assertTrue(SETTINGSMANAGER.addNoShowMessagePreset(c, "Outside"));
		assertArrayEquals(new String[]{newItem, "Outside"}, SETTINGSMANAGER.getNoShowReasonPresets(c));

		// the first total with none stored is the whole list
		SETTINGSMANAGER.putJobTotal(c, "Sun:1", false);
		assertArrayEquals(new String[]{"Sun:1"}, SETTINGSMANAGER.getJobTotals(c));
		// a new day starts the list again; otherwise totals append; a trailing ':' gets a 0
		SETTINGSMANAGER.putJobTotal(c, "Mon:4", true);
		SETTINGSMANAGER.putJobTotal(c, "Tue:", false);
		SETTINGSMANAGER.putJobTotal(c, "Wed:2", false);
		assertEquals(Arrays.asList("Mon:4", "Tue:0", "Wed:2"), Arrays.asList(SETTINGSMANAGER.getJobTotals(c)));
		// A new day with an empty count leaves only Thu:0.
		SETTINGSMANAGER.putJobTotal(c, "Thu:", true);
		assertArrayEquals(new String[]{"Thu:0"}, SETTINGSMANAGER.getJobTotals(c));
	}
}
