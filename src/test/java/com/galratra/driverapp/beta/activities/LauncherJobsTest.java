/*
 * Runs the Launcher's jobs as a user meets them. LauncherRun's static helpers (launch,
 * pressLaunch, awaitDialog, next, click, texts) do the building, the waiting and the searching of
 * views by text. Tests that need a server start a DispatchRun in a one-letter mode and keep it in
 * run. Each test seeds settings, statuses or files before launch and then asserts on stored
 * settings, dialogs, toasts and started intents. The @After hook stops any run and clears the data
 * URL system property, which some tests point at a port with no server so that downloads fail.
 */
package com.galratra.driverapp.beta.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galratra.driverapp.beta.DispatchRun;
import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.dialogs.Dialog_DataWarning;
import com.galratra.driverapp.beta.SETTINGSMANAGER.SETTINGS;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.StartApp;
import com.galratra.driverapp.beta.activities2017.DataActivity;
import com.galratra.driverapp.beta.activities2017.DataMonitorActivity;
import com.galratra.driverapp.beta.activities2017.LoginActivity;
import com.galratra.driverapp.beta.activities2017.PermissionActivity;
import com.galratra.driverapp.beta.activities2017.TestActivity;
import com.galratra.driverapp.beta.activities2017.UpdateActivity;
import com.galratra.driverapp.beta.dialogs.Dialog_InstallCabLock;
import com.galratra.driverapp.beta.dialogs.Dialog_Update;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.galratra.driverapp.beta.activities.LauncherRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's jobs as a user runs them: initial setup, the start-up stages and the (always refused)
 * licence check, the data warning, error recovery and update prompts, the hidden menu with its password and
 * the engineer screens, the buttons, the lockdown and permission checks, the status lines and the Firebase token.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {

	/**
	 * The same application context the Launcher uses, so settings written through it are the ones
	 * the app reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private DispatchRun run;

	@After
	public void stop() {
		if (run != null) {
			run.stop();
		}
		// Cleared even when no run was started, because two tests set the property without one.
		System.clearProperty("galratra.dataurl");
	}

	/**
	 * Fills the initial setup dialog with a company id and a driver number, then presses Go.
	 */
	private static void setup(Dialog _d, String _company, String _driver) {
		((EditText) _d.findViewById(R.id.dlgInitialSetup_txtCompanyId)).setText(_company);
		((EditText) _d.findViewById(R.id.dlgInitialSetup_txtDriverNo)).setText(_driver);
		_d.findViewById(R.id.dlgInitialSetup_btnGo).performClick();
	}

	@Test
	public void setupThenStartupStoresEverythingAndEndsRefusedAtBilling() throws Exception {
		run = DispatchRun.start('n');
		Launcher l = launch();
		pressLaunch(l);
		setup(awaitDialog("Company"), "TEST", "00101");

		// The register dialog only appears once setup has finished its downloads, so everything
		// stored is checked from here.
		Dialog register = awaitDialog("Register Device For Billing");
		assertEquals("TEST", SETTINGS.COMPANY_ID.getValue(app));
		// The driver number 00101 is stored as 101, with its leading zeros dropped.
		assertEquals("101", SETTINGS.DRIVER_CALL_SIGN.getValue(app));
		// The port is the one the DispatchRun server listens on, taken from the settings setup
		// fetched.
		assertEquals(String.valueOf(run.standIn.getTcpPort()), SETTINGS.PORT_NO.getValue(app));
		// The zone file fetched during setup holds plot R1, named Station Rank.
		assertEquals("Station Rank", SETTINGSMANAGER.getPlotsAll(app).getPlotByShortName("R1").getLongName());
		for (String f : new String[] { Globals.getSoundsFileLocation(app) + "youarein.wav",
				Globals.getNewMessageSoundsFileLocation(app) + "newmessage1.wav",
				Globals.getJobOfferSoundsFileLocation(app) + "joboffer1.mp3" }) {
			// The start-up, new-message and job-offer sounds must each be on disk with more than
			// 44 bytes.
			assertTrue(f, new File(f).length() > 44);
		}

		// Yes on the register prompt asks for the activation password. The activate request
		// reaches the server, which refuses it, and no activity starts.
		register.findViewById(R.id.dlg_msgbox_btnYes).performClick();
		Dialog password = awaitDialog("Activate Device for Billing");
		((EditText) password.findViewById(R.id.dlgPassword_txtPassword)).setText("guess");
		password.findViewById(R.id.dlgPassword_btnGo).performClick();
		awaitDialog("Device Not Activated");
		assertTrue(run.standIn.getRequests().stream().anyMatch(r -> r.contains("method=activate")));
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void starredCallSignReopensSetupAndFailuresShowTheirMessages() throws Exception {
		SETTINGS.COMPANY_ID.putValue(app, "TEST");
		// A call sign starting with * reopens setup on launch, with the company id kept and the *
		// dropped from the driver field.
		SETTINGS.DRIVER_CALL_SIGN.putValue(app, "*42");
		Launcher l = launch();
		pressLaunch(l);
		Dialog d = awaitDialog("Company");
		assertEquals("TEST", ((EditText) d.findViewById(R.id.dlgInitialSetup_txtCompanyId)).getText().toString());
		assertEquals("42", ((EditText) d.findViewById(R.id.dlgInitialSetup_txtDriverNo)).getText().toString());

		// no server: the settings file cannot be had, and no ids are kept
		System.setProperty("galratra.dataurl", "http://127.0.0.1:9/android/");
		setup(d, "TEST", "42");
		awaitDialog("Could not start Cab Despatch");
		// The company id is back at its default, because nothing from the failed setup is kept.
		assertEquals(SETTINGS.COMPANY_ID.getDefaultValue(), SETTINGS.COMPANY_ID.getValue(app));

		// With storage unmounted, pressing launch shows the storage error dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		l.findViewById(R.id.launcher_btnLaunchGalraTra).performClick();
		awaitDialog(app.getString(R.string.error_storage_issue));
	}

	@Test
	public void dataWarningStaysUntilTicked() throws Exception {
		// begins behind the licence check, which the stand-in always refuses: the warning as the
		// Launcher shows it once the check-in has passed
		Launcher l = launch();
		new Dialog_DataWarning(l, l).show();

		Dialog warning = awaitDialog("Data Usage Warning");
		// OK without the box ticked asks for confirmation and starts nothing.
		warning.findViewById(R.id.dlg_datawarning_btnOk).performClick();
		awaitDialog(app.getString(R.string.please_confirm)).dismiss();
		assertNull(shadowOf(l).getNextStartedActivity());

		// Once ticked, OK stores the current warning version and starts LoginActivity.
		warning.findViewById(R.id.dlg_datawarning_chkUnderstood).performClick();
		warning.findViewById(R.id.dlg_datawarning_btnOk).performClick();
		assertEquals(SETTINGSMANAGER.CURRENT_DATA_WARNING_VERSION, SETTINGS.DATA_WARNING_ACCEPT_VERSION.parseInteger(app));
		assertEquals(LoginActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedErrorShowsRecoveryBoxAndOkClearsIt() throws Exception {
		// A stored error message is shown on launch in the recovery box, under the Error Recovery
		// title.
		SETTINGS.ERROR_MESSAGE.putValue(app, "The zone data was damaged");
		Launcher l = launch();
		View box = l.findViewById(R.id.dlg_container);
		assertTrue(texts(box).contains("Error Recovery\nThe zone data was damaged"));

		box.findViewById(R.id.dlgMsgBoxNew_btnOk).performClick();
		// Idling the main looper for 3 seconds lets the work queued by OK finish, after which the
		// setting reads NOT_SET.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("NOT_SET", SETTINGS.ERROR_MESSAGE.getValue(app));
	}

	@Test
	public void updateRequiredDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
		// In this server mode, setup leads to the Update Required prompt.
		run = DispatchRun.start('f');
		Launcher l = launch();
		pressLaunch(l);
		setup(awaitDialog("Company"), "TEST", "101");
		awaitDialog("Update Required").findViewById(R.id.dlg_msgbox_btnYes).performClick();

		UpdateActivity u = next(l, UpdateActivity.class);
		// Opening UpdateActivity shows Dialog_Update while the package downloads.
		assertTrue(ShadowDialog.getLatestDialog() instanceof Dialog_Update);
		// Waits until the activity either finishes or shows a could-not message, then fails with
		// the screen text if it did not finish.
		DispatchRun.await(() -> u.isFinishing() || texts(u.getWindow().getDecorView()).contains("could not"));
		assertTrue(texts(u.getWindow().getDecorView()), u.isFinishing());
		Intent install = shadowOf(u).getNextStartedActivity();
		// The package is handed to the installer with the APK MIME type, through a content URI
		// under the app's file provider authority.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File pkg = new File(Globals.getUpdateStorageLocation(app), UpdateActivity.UPDATE_PACKAGE_NAME);
		assertEquals(app.getPackageName() + ".provider", install.getData().getAuthority());
		assertTrue(pkg.length() > 0);
	}

	@Test
	public void updateDownloadFailureIsShownAndCancelCloses() throws Exception {
		StartApp.grantAsUser(app);
		// No server answers, so the download fails.
		System.setProperty("galratra.dataurl", "http://127.0.0.1:9/android/");
		UpdateActivity failed = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		DispatchRun.await(() -> texts(failed.getWindow().getDecorView()).contains("could not be downloaded"));
		// After a failed download the activity stays open with its message.
		assertFalse(failed.isFinishing());

		UpdateActivity cancelled = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		// Cancel on the update dialog finishes the activity, and even after a second of idling
		// nothing has been started.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlgUpdate_btnCancel).performClick();
		assertTrue(cancelled.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(cancelled).getNextStartedActivity());
	}

	/**
	 * Types into the password screen and presses the button labelled Go, found by its text.
	 */
	private static void enter(Password _p, String _text) {
		((EditText) _p.findViewById(R.id.password_txtPassword)).setText(_text);
		click(_p.getWindow().getDecorView(), "Go");
	}

	@Test
	public void fourTapsOpenMenuAndStoredPasswordGuardsManagerMode() throws Exception {
		// the demo file a user opens gives the company id and the stored password
		SETTINGS.IS_DEMO_MODE.putValue(app, "true");
		File demo = new File(app.getFilesDir(), "demo.txt");
		Files.write(demo.toPath(), "TEST secret".getBytes());
		Launcher l = launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(demo)));
		awaitDialog("Company").dismiss();

		View menu = l.findViewById(R.id.layMenu);
		View gps = l.findViewById(R.id.launcher_icoGPSState);
		// Three taps on the GPS icon leave the menu hidden, and the fourth shows it.
		for (int i = 0; i < 3; i++) {
			gps.performClick();
		}
		assertFalse(menu.isShown());
		gps.performClick();
		assertTrue(menu.isShown());
		click(menu, "Manager Mode");
		// Choosing an item hides the menu again.
		assertFalse(menu.isShown());

		Password p = next(l, Password.class);
		enter(p, "wrong");
		// A wrong password shows a toast and starts nothing.
		assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(p).getNextStartedActivity());
		enter(p, "secret");
		next(p, ManagerModeMenu.class);
		// The right password opens ManagerModeMenu, finishes the password screen and records the
		// engineer session.
		assertTrue(p.isFinishing());
		String session = STATUSMANAGER.getString(app, STATUSMANAGER.STATUSES.LAST_ENGINEER_SESSION);
		// Compared at the start of the day, so only the date of the session matters.
		assertEquals(new DateTime().withTimeAtStartOfDay(), new DateTime(session).withTimeAtStartOfDay());
	}

	@Test
	public void menuKeyOpensEngineerModeWithItsScreensAndTodaysSessionSkipsPassword() throws Exception {
		StartApp.grantAsUser(app);
		// Stores the settings a finished start-up would leave, plus a password, without going
		// through setup.
		run = DispatchRun.start('n').storeStartupSettings(app);
		STATUSMANAGER.putString(app, STATUSMANAGER.STATUSES.STORED_PASSWORD, "secret");
		Launcher l = launch();
		// The menu key opens the same hidden menu as the four taps.
		l.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		click(l.findViewById(R.id.layMenu), "Engineer Mode");
		Password p = next(l, Password.class);
		enter(p, "secret");
		EngineerModeMenu e = next(p, EngineerModeMenu.class);

		click(e.getWindow().getDecorView(), "Auto Plot");
		AutoPlot a = next(e, AutoPlot.class);
		// a partial number is refused as an empty field is
		((EditText) a.findViewById(R.id.autoplot_lat)).setText("-");
		((EditText) a.findViewById(R.id.autoplot_lon)).setText(".");
		click(a.getWindow().getDecorView(), "Find Plot");
		assertEquals("Try putting some values in first", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.autoplot_lat)).setText("12.578");
		((EditText) a.findViewById(R.id.autoplot_lon)).setText("99.947");
		click(a.getWindow().getDecorView(), "Find Plot");
		assertTrue(texts(a.findViewById(R.id.autoplot_info)).contains("Plot: 1 (Town Centre)"));

		// An outgoing debug message is added before the monitor opens, and it is listed with the
		// --> prefix.
		DataActivity.addDebugDataMessage(new DataActivity.DebugDataMessage(DataActivity.DebugDataMessage.DIRECTION_OUT, "LOGIN|TEST"));
		click(e.getWindow().getDecorView(), "Data Monitor");
		DataMonitorActivity m = next(e, DataMonitorActivity.class);
		// Idling 2 seconds lets the monitor fill its list before the first item is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView list = m.findViewById(R.id.list);
		assertEquals("--> LOGIN|TEST", list.getAdapter().getItem(0));

		// with a debug connector, an engineer session today needs no password again
		STATUSMANAGER.putBoolean(app, STATUSMANAGER.STATUSES.HAS_DEBUG_CONNECTOR, true);
		l.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		click(l.findViewById(R.id.layMenu), "Engineer Mode");
		// This time Engineer Mode goes straight to its menu, with no password screen in between.
		next(l, EngineerModeMenu.class);
	}

	@Test
	public void setCompanyClearsTheSettingsAndAsksAgain() throws Exception {
		SETTINGS.COMPANY_ID.putValue(app, "TEST");
		SETTINGS.DRIVER_CALL_SIGN.putValue(app, "101");
		Launcher l = launch();
		// shown only in the developer edition (a ".devmode" package); its button does the same there
		l.findViewById(R.id.launcher_btnSetCompanyId).performClick();
		// The company id is cleared to its default, and setup reopens with an empty company field.
		assertEquals(SETTINGS.COMPANY_ID.getDefaultValue(), SETTINGS.COMPANY_ID.getValue(app));
		assertEquals("", ((EditText) awaitDialog("Company").findViewById(R.id.dlgInitialSetup_txtCompanyId)).getText().toString());
	}

	@Test
	public void kitKatLockdownWithoutCabLockOffersItsDownload() throws Exception {
		// With preference kkld set to true the launcher has no launch button, and ALLOW_LOCAL_SMS
		// is set.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("kkld", "true").commit();
		Launcher l = launch();
		assertNull(l.findViewById(R.id.launcher_btnLaunchGalraTra));
		assertTrue(STATUSMANAGER.getBoolean(app, STATUSMANAGER.STATUSES.ALLOW_LOCAL_SMS));

		click(l.getWindow().getDecorView(), "Download CabLock");
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download button queues exactly one request with the DownloadManager.
		assertEquals(1, shadowOf(dm).getRequestCount());
		// delivered as a device delivers it, to the launcher that registered for it (Robolectric would hand
		// the receiver a plain context)
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Dialog_InstallCabLock.DOWNLOAD_ID);
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Only receivers whose filter has the download-complete action are called.
			if (w.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				w.getBroadcastReceiver().onReceive(l, done);
			}
		}
		// The finished download opens the downloads view and shows a toast prompting the install.
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(l).getNextStartedActivity().getAction());
		assertEquals(app.getString(R.string.install_cablack_on_show_downloads_prompt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void permissionWalkAsksWhatIsMissingAndARefusalClosesTheLauncher() throws Exception {
		String audio = Manifest.permission.RECORD_AUDIO;
		StartApp.grantAsUser(app);
		// With audio denied, the launcher starts PermissionActivity for a result and shows no
		// launch button.
		shadowOf(app).denyPermissions(audio);
		Launcher l = Robolectric.buildActivity(Launcher.class).setup().get();
		Intent walk = shadowOf(l).getNextStartedActivityForResult().intent;
		assertEquals(PermissionActivity.class.getName(), walk.getComponent().getClassName());
		assertNull(l.findViewById(R.id.launcher_btnLaunchGalraTra));

		// granted: the walk ends with no error
		PermissionActivity granted = Robolectric.buildActivity(PermissionActivity.class, walk).setup().get();
		// Only the missing permission is requested, so audio is the first entry asked for.
		assertEquals(audio, shadowOf(granted).getLastRequestedPermission().requestedPermissions[0]);
		// an interrupted request answers with empty arrays: the walk waits for the real answer
		granted.onRequestPermissionsResult(shadowOf(granted).getLastRequestedPermission().requestCode, new String[0], new int[0]);
		assertFalse(granted.isFinishing());
		shadowOf(app).grantPermissions(audio);
		granted.onRequestPermissionsResult(shadowOf(granted).getLastRequestedPermission().requestCode,
				new String[] { audio }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(granted.isFinishing());
		// An empty error message in the result means the walk succeeded.
		assertEquals("", shadowOf(granted).getResultIntent().getStringExtra(PermissionActivity.PERMISSION_REQUEST_ERROR_MESSAGE));

		// refused: the walk ends with the reason, and the launcher closes after saying it
		shadowOf(app).denyPermissions(audio);
		// The same walk intent is reused to build a second PermissionActivity for the refusal
		// case.
		PermissionActivity refused = Robolectric.buildActivity(PermissionActivity.class, walk).setup().get();
		refused.onRequestPermissionsResult(shadowOf(refused).getLastRequestedPermission().requestCode,
				new String[] { audio }, new int[] { PackageManager.PERMISSION_DENIED });
		Intent result = shadowOf(refused).getResultIntent();
		String reason = result.getStringExtra(PermissionActivity.PERMISSION_REQUEST_ERROR_MESSAGE);
		assertTrue(reason, reason.contains("microphone"));
		// Delivering the refused result to the launcher shows the reason as a toast and finishes
		// the launcher.
		shadowOf(l).receiveResult(walk, Activity.RESULT_OK, result);
		assertEquals(reason, ShadowToast.getTextOfLatestToast());
		assertTrue(l.isFinishing());
	}

	@Test
	public void statusLinesFollowConnectivityAndGpsChanges() throws Exception {
		Launcher l = launch();
		View launchButton = l.findViewById(R.id.launcher_btnLaunchGalraTra);
		// Waits until the launch button is clickable, which marks the start-up checks as passed.
		DispatchRun.await(launchButton::isClickable);

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With no active network and GPS off, a connectivity broadcast refreshes both status lines
		// and makes the launch button unclickable.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		DispatchRun.await(() -> texts(l.findViewById(R.id.launcher_lblGPS)).equals("GPS is not enabled\n"));
		assertEquals("You may not have a network connection\n", texts(l.findViewById(R.id.launcher_lblNetwork)));
		assertFalse(launchButton.isClickable());
	}

	@Test
	public void buttonsStartTheirScreens() throws Exception {
		SETTINGS.COMPANY_ID.putValue(app, "TEST");
		// The stored navigation location is what the Navigate button puts into its navigation URI.
		SETTINGS.NAVIGATION_LOCATION.putValue(app, "12.57,99.95");
		Launcher l = launch();
		View root = l.getWindow().getDecorView();

		click(root, "Navigate");
		assertEquals("google.navigation:q=12.57,99.95", shadowOf(l).getNextStartedActivity().getDataString());
		click(root, "Manage Apps");
		assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(l).getNextStartedActivity().getAction());
		click(root, "Phone");
		assertEquals(Intent.ACTION_DIAL, shadowOf(l).getNextStartedActivity().getAction());
		// The GPS status button has no label to search by, so it is clicked by its id.
		l.findViewById(R.id.launcher_btnGPS_Staus).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(l).getNextStartedActivity().getAction());
		click(root, "Test");
		// Test opens TestActivity.
		next(l, TestActivity.class);
	}

	@Test
	public void firebaseTokenRequestThatFailsLeavesTheLauncherRunning() throws Exception {
		Launcher l = launch();
		Task<InstanceIdResult> token = FirebaseInstanceId.getInstance().getInstanceId();
		DispatchRun.await(token::isComplete);
		// The Firebase token request does not succeed here. The launcher keeps running, and the
		// stored id stays the empty one.
		assertFalse(token.isSuccessful());
		assertFalse(l.isFinishing());
		assertEquals(STATUSMANAGER.getEmptyFirebaseId(), STATUSMANAGER.getFirebaseInstanceId(app));
	}
}
