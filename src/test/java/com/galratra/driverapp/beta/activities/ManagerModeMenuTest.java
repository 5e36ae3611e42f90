/*
 * Drives the manager mode menu in Robolectric: each test opens a fresh menu, presses its views or
 * checkboxes and checks the stored settings, the dialogs shown and the intents it starts. Pressing
 * goes through LauncherRun's text-based click, and each started intent is taken off the activity's
 * queue right after its press, so the checks follow the press order. The sound test adds a fake
 * MediaStore provider and counts media players to see the sound chooser preview, delete, add and
 * release them. The reset test runs the reset screen twice from one intent to compare its NO and
 * YES paths.
 */
package com.galratra.driverapp.beta.activities;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER.SETTINGS;
import com.galratra.driverapp.beta.StartApp;
import com.galratra.driverapp.beta.activities2017.ComposeMessage;
import com.galratra.driverapp.beta.activities2017.UpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.galratra.driverapp.beta.activities.LauncherRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manager mode's toggles and buttons, its sound list and the app reset. */
@RunWith(RobolectricTestRunner.class)
public class ManagerModeMenuTest {

	/**
	 * The app under test, holding the settings each assertion reads back.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ManagerModeMenu menu;

	/**
	 * Runs before each test, so every test gets a new menu after the user grant.
	 */
	@Before
	public void open() {
		StartApp.grantAsUser(app);
		menu = Robolectric.buildActivity(ManagerModeMenu.class).setup().get();
	}

	/**
	 * Finds the view showing _text anywhere in the activity's window and clicks it, or the nearest
	 * ancestor with a click listener.
	 */
	private void press(Activity _a, String _text) {
		click(_a.getWindow().getDecorView(), _text);
	}

	/**
	 * Pops the oldest start not yet taken, so each press must be followed by exactly one call
	 * before the next press.
	 */
	private Intent started(Activity _a) {
		return shadowOf(_a).getNextStartedActivity();
	}

	@Test
	public void togglesStoreTheirSettingsAndRiskyOnesAskFirst() throws Exception {
		// The box at index i stores the setting at the same index in the array below, so the two
		// arrays must stay in the same order.
		int[] boxes = { R.id.managerMode_chkFlightHack, R.id.managerMode_chkRequireGps, R.id.managerMode_chkRequireMobileData,
				R.id.managerMode_chkSignalR };
		com.galratra.driverapp.beta.Settable[] settings = { SETTINGS.FLIGHT_MODE_HACK, SETTINGS.REQUIRE_GPS, SETTINGS.REQUIRE_MOBILE_DATA,
				SETTINGS.PREFER_SIGNAL_R };
		for (int i = 0; i < boxes.length; i++) {
			CheckBox box = menu.findViewById(boxes[i]);
			boolean was = box.isChecked();
			box.performClick();
			// A single click must flip the stored value at once, with no dialog for these four
			// boxes.
			assertEquals(!was, settings[i].parseBoolean(app));
		}
		assertFalse(menu.findViewById(R.id.managerMode_chkFairMeter).isEnabled());

		// alternative location providers: off at once, on only after YES
		CheckBox alt = menu.findViewById(R.id.managerMode_chkAlternativeLocationProviders);
		// Starts checked, so the first click turns it off.
		assertTrue(alt.isChecked());
		alt.performClick();
		// Turning it off needs no confirmation and is stored at once.
		assertEquals("false", SETTINGS.USE_ALTERNATIVE_LOCATION_PROVIDERS.getValue(app));
		alt.performClick();
		// Turning it on asks first; NO leaves both the box and the setting off.
		awaitDialog("unstable").findViewById(R.id.dlg_msgbox_btnNo).performClick();
		assertFalse(alt.isChecked());
		assertEquals("false", SETTINGS.USE_ALTERNATIVE_LOCATION_PROVIDERS.getValue(app));
		alt.performClick();
		awaitDialog("unstable").findViewById(R.id.dlg_msgbox_btnYes).performClick();
		assertEquals("true", SETTINGS.USE_ALTERNATIVE_LOCATION_PROVIDERS.getValue(app));

		// minimum movement: off only after YES
		CheckBox enforce = menu.findViewById(R.id.managerMode_chkEnforceMovementAmountLimits);
		// This box starts checked; unchecking it opens a warning, and NO must keep both the box
		// and the setting on.
		enforce.performClick();
		awaitDialog("Disabling this option").findViewById(R.id.dlg_msgbox_btnNo).performClick();
		assertTrue(enforce.isChecked());
		assertEquals("true", SETTINGS.ENFORCE_MINIMUM_MOVEMENT_CRITERIA.getValue(app));
	}

	@Test
	public void buttonsOpenWhatTheyName() throws Exception {
		// Each press is followed at once by a check of the intent it started, so a button that
		// starts nothing would make the next check read the wrong intent.
		press(menu, "Update App");
		assertEquals(UpdateActivity.class.getName(), started(menu).getComponent().getClassName());
		press(menu, "Visit Google");
		Intent chooser = started(menu);
		// The browser link is started through a chooser, and the real view intent is wrapped in
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("http://www.google.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		press(menu, "Debug Log");
		Intent log = started(menu);
		assertEquals(ComposeMessage.class.getName(), log.getComponent().getClassName());
		// The debug log is sent as a ComposeMessage whose action carries the message type.
		assertEquals(ComposeMessage._MESSAGE_TYPE.DEBUG_DATA, log.getAction());
		press(menu, "Sounds");
		assertEquals(SoundChooser.LAUNCH_REASON_BROWSE_CURRENT_TRACKS, started(menu).getStringExtra(SoundChooser.EXTRA_LAUNCH_REASON));
		press(menu, "Reset App");
		assertEquals(ResetApp.class.getName(), started(menu).getComponent().getClassName());

		press(menu, "Lock Websites");
		// Locking websites first shows a message mentioning 'Always'; only after OK is the view
		// intent started directly, without a chooser.
		awaitDialog("'Always'").findViewById(R.id.dlg_msgbox_btnOk).performClick();
		Intent web = started(menu);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.google.com", web.getDataString());
	}

	/** The device's audio library as MediaStore answers it. */
	public static class DeviceAudio extends ContentProvider {
		/**
		 * Static because Robolectric, not the test, creates the provider instance; it must be set
		 * before the provider is registered.
		 */
		static File sFile;

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri _u) { return null; }
		@Override public Uri insert(Uri _u, ContentValues _v) { return null; }
		@Override public int delete(Uri _u, String _s, String[] _a) { return 0; }
		@Override public int update(Uri _u, ContentValues _v, String _s, String[] _a) { return 0; }

		@Override
		public Cursor query(Uri _u, String[] _p, String _s, String[] _a, String _o) {
			// Builds the cursor with whatever columns the caller asked for, and fills the one row
			// by position: file name, "Horn", then the absolute path. A query asking for other
			// columns would get these values under the wrong names.
			MatrixCursor c = new MatrixCursor(_p);
			c.addRow(new Object[] { sFile.getName(), "Horn", sFile.getAbsolutePath() });
			return c;
		}
	}

	@Test
	public void soundsListPreviewDeleteAndAddADeviceSound() throws Exception {
		File folder = new File(Globals.getJobOfferSoundsFileLocation(app));
		folder.mkdirs();
		// Two one-byte files give the chooser a list of two tracks.
		File one = new File(folder, "joboffer1.mp3"), two = new File(folder, "joboffer2.mp3");
		Files.write(one.toPath(), new byte[] { 1 });
		Files.write(two.toPath(), new byte[] { 2 });

		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects every shadow player that is created, so the end of the test can check that each
		// one was released.
		ShadowMediaPlayer.setCreateListener((_p, _s) -> players.add(_s));
		press(menu, "Sounds");
		ActivityController<SoundChooser> current = Robolectric.buildActivity(SoundChooser.class, started(menu)).setup();
		SoundChooser sounds = current.get();
		ListView list = sounds.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		String first = texts(row.findViewById(R.id.lblTrackName)).trim();
		// The adapter's order is not assumed: whichever file the first row names is the one
		// previewed and deleted.
		File shown = first.equals(one.getName()) ? one : two;
		// Gives the shadow player a 400 ms track with no preparation delay for this path, so
		// previewing it can succeed; the toast check then shows no playback error.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shown.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(400, 0));
		row.findViewById(R.id.btnTrackPreview).performClick();
		assertNotEquals("Could not play file", ShadowToast.getTextOfLatestToast());

		row.findViewById(R.id.btnTrackDelete).performClick();
		awaitDialog("delete this file").findViewById(R.id.dlg_msgbox_btnYes).performClick();
		assertFalse(shown.exists());
		assertEquals(1, list.getAdapter().getCount());
		// The first player created, the preview's, must be released once its file is deleted.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnTrackDelete).performClick();
		// With one track left, delete is refused with a dialog instead of removing the file.
		awaitDialog("only remaining entry");

		DeviceAudio.sFile = new File(app.getFilesDir(), "horn.mp3");
		Files.write(DeviceAudio.sFile.toPath(), new byte[] { 3 });
		// Registering under MediaStore.AUTHORITY sends the chooser's audio queries to DeviceAudio.
		Robolectric.buildContentProvider(DeviceAudio.class).create(MediaStore.AUTHORITY);
		sounds.findViewById(R.id.frmSoundChooser_btnAddNew).performClick();
		// Pauses the first chooser as if the device picker had come to the front, which must
		// release its preview player.
		current.pause();
		// Add New starts a second SoundChooser listing device audio, taken from the first
		// chooser's own start queue.
		ActivityController<SoundChooser> pick = Robolectric.buildActivity(SoundChooser.class, started(sounds)).setup();
		SoundChooser device = pick.get();
		ListView deviceList = device.findViewById(R.id.list);
		View horn = deviceList.getAdapter().getView(0, null, deviceList);
		assertEquals("Horn", texts(horn.findViewById(R.id.lblTrackName)).trim());
		horn.findViewById(R.id.btnTrackSelect).performClick();
		// Selecting a device track copies it into the job-offer sounds folder under its file name
		// and finishes the picker.
		assertTrue(new File(folder, "horn.mp3").exists());
		assertTrue(device.isFinishing());
		pick.pause();
		// each list's preview player is released when the list is replaced or its screen leaves the front
		for (ShadowMediaPlayer p : players) {
			assertEquals(ShadowMediaPlayer.State.END, p.getState());
		}
	}

	@Test
	public void resetAppClearsTheSettingsOnlyOnYes() throws Exception {
		SETTINGS.COMPANY_ID.putValue(app, "TEST");
		press(menu, "Reset App");
		// Peeks, so the intent stays queued for next() and can be reused below to start a second
		// reset screen.
		Intent i = shadowOf(menu).peekNextStartedActivity();
		ResetApp no = next(menu, ResetApp.class);
		// NO finishes the screen and leaves COMPANY_ID as "TEST".
		awaitDialog(app.getString(R.string.reset_prompt)).findViewById(R.id.dlg_msgbox_btnNo).performClick();
		assertTrue(no.isFinishing());
		assertEquals("TEST", SETTINGS.COMPANY_ID.getValue(app));

		// A second reset screen from the same intent checks the YES path.
		ResetApp yes = Robolectric.buildActivity(ResetApp.class, i).setup().get();
		awaitDialog(app.getString(R.string.reset_prompt)).findViewById(R.id.dlg_msgbox_btnYes).performClick();
		// YES resets COMPANY_ID to its default, but the screen stays open until the confirmation
		// dialog is acknowledged.
		assertEquals(SETTINGS.COMPANY_ID.getDefaultValue(), SETTINGS.COMPANY_ID.getValue(app));
		assertFalse(yes.isFinishing());
		awaitDialog(app.getString(R.string.reset_confirm)).findViewById(R.id.dlg_msgbox_btnOk).performClick();
		assertTrue(yes.isFinishing());
	}
}
