/*
 * Home-screen activity for a driver app: on every resume it checks permissions and an optional
 * lockdown helper, then shows GPS and network state and leads the driver from device setup,
 * through server startup checks, to the login screen. onResume gates everything in order: overlay
 * permission, then PermissionActivity, then passLockdownCheck. Only after all three does doResume
 * build the layout and register the status receiver that onPause removes. The launch button runs
 * startLaunch, which opens either the initial setup dialog or Dialog_Startup. DialogStartup_Result
 * maps each startup outcome to a message, an update, billing activation, a retry or
 * StartLoginActivity, which runs the last checks before LoginActivity opens.
 */
package com.galratra.driverapp.beta.activities;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratra.driverapp.beta.BroadcastHandler;
import com.galratra.driverapp.beta.DEBUGMANAGER;
import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.Globals.CrossFunctions;
import com.galratra.driverapp.beta.HandyTools;
import com.galratra.driverapp.beta.PauseAndRun;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.activities2017.LoginActivity;
import com.galratra.driverapp.beta.activities2017.PermissionActivity;
import com.galratra.driverapp.beta.activities2017.TestActivity;
import com.galratra.driverapp.beta.galratraServiceDetectors;
import com.galratra.driverapp.beta.cdToast;
import com.galratra.driverapp.beta.dialogs.Dialog_Busy;
import com.galratra.driverapp.beta.dialogs.Dialog_DataWarning;
import com.galratra.driverapp.beta.dialogs.Dialog_InitialSetup;
import com.galratra.driverapp.beta.dialogs.Dialog_InitialSetup.OnGoPressedListener;
import com.galratra.driverapp.beta.dialogs.Dialog_InstallCabLock;
import com.galratra.driverapp.beta.dialogs.Dialog_MsgBox;
import com.galratra.driverapp.beta.dialogs.Dialog_MsgBox.OnButtonPressListener;
import com.galratra.driverapp.beta.dialogs.Dialog_MsgBox._BUTTON;
import com.galratra.driverapp.beta.dialogs.Dialog_MsgBox._SHOWBUTTONS;
import com.galratra.driverapp.beta.dialogs.Dialog_MsgBox_New;
import com.galratra.driverapp.beta.dialogs.Dialog_Password;
import com.galratra.driverapp.beta.dialogs.Dialog_Startup;
import com.galratra.driverapp.beta.dialogs.Dialog_Startup.DialogResult;
import com.galratra.driverapp.beta.dialogs.Dialog_Startup.OnDialogResultListener;
import com.galratra.driverapp.beta.dialogs.Dialog_Startup._STARTUPDIALOGRESULT;
import com.galratra.driverapp.beta.dialogs.Dialog_Update;
import com.galratra.driverapp.beta.services.FirebaseMessagingService;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Implements the update, data-warning and message-box callbacks so its dialogs can report back
 * here, and the task listeners for the Firebase instance ID request made in onResume.
 */
public class Launcher extends AnyActivity implements Dialog_Update.OnUpdatePackageDownloadListener,
		Dialog_DataWarning.OnDataWarningConfirmCompleteListener, Dialog_MsgBox_New.OnMessageBoxButtonListener,
		OnSuccessListener<InstanceIdResult>, OnFailureListener {
	private LinearLayout iBtnLaunch;
	private TextView iLblGPS_State, iLblNetworkState;
	private ImageView iImgNetworkState, iImgGPSState;
	private Dialog_Busy oDlgBusy;
	/**
	 * oGPSEnabled is written by updateStatusIconsAndText and read by StartLoginActivity; oIsDemo
	 * is read from settings in each doResume.
	 */
	Boolean oGPSEnabled, oIsDemo;
	/**
	 * Counts taps on the GPS icon for the hidden gesture that opens the overlay menu.
	 */
	int oTouchyCount;
	/**
	 * Set from a VIEW intent in demo mode; when non-empty, doResume opens the initial setup dialog
	 * prefilled with it.
	 */
	private String oIntentID;
	/**
	 * Counts retries after COULD_NOT_VERIFY_DEVICE. It is reset when retries are given up, in
	 * onCreate and just before LoginActivity starts.
	 */
	private int statusCheckRetryCount = 0;
	/**
	 * Refreshed on each onResume; together with oLockdown it decides whether the back key may
	 * close this activity.
	 */
	private boolean isDefaultLauncher = false;
	/**
	 * oStatusCheckerRegistered lets onPause skip unregistering when doResume never ran. oLockdown
	 * is true for any lock-down mode other than NONE.
	 */
	Boolean oStatusCheckerRegistered = false, oLockdown = false;
	private StatusChecker statuschecker;

	/**
	 * Request codes that let onActivityResult tell the overlay settings screen apart from the
	 * permission page.
	 */
	private static final int REQUEST_OVERLAY_PERMISSIONS = 92;
	private static final int REQUEST_CODE_DO_PERMISSIONS = 91;

	/**
	 * Called after the data warning is accepted; it restarts the login chain from the top, so the
	 * mock location and GPS checks run again.
	 */
	@Override
	public void OnConfirmComplete() {
		StartLoginActivity();
	}

	/**
	 * Clears the stored error so the recovery message box is not shown again on the next doResume.
	 */
	@Override
	public void MessageBoxOKPressed() {
		SETTINGSMANAGER.SETTINGS.ERROR_MESSAGE.reset(this);
	}

	@Override
	public void CountdownFinished() {

	}

	/**
	 * Runs when the instance ID request started in onResume succeeds, and hands the token to the
	 * messaging service for storage.
	 */
	@Override
	public void onSuccess(InstanceIdResult instanceIdResult) {

		String token = instanceIdResult.getToken();
		FirebaseMessagingService.updateToken(this, token);

	}

	@Override
	public void onFailure(Exception e) {

	}

	/**
	 * Listens for location provider and connectivity changes so the icons and the launch button
	 * follow the live state. It is registered only in doResume and removed in onPause, and the
	 * flag keeps unregister from running when resume stopped at a permission or lockdown step.
	 */
	private void registerStatusChecker() {
		IntentFilter inf = new IntentFilter();
		inf.addAction("android.location.PROVIDERS_CHANGED");
		inf.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		statuschecker = new StatusChecker();

		registerReceiver(statuschecker, inf);
		oStatusCheckerRegistered = true;

	}

	private void unregisterStatusChecker() {

		if (oStatusCheckerRegistered) {
			unregisterReceiver(statuschecker);
			oStatusCheckerRegistered = false;
		}
	}

	/**
	 * Every matching broadcast simply redraws the GPS and network status.
	 */
	private class StatusChecker extends BroadcastHandler {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateStatusIconsAndText();
		}

	}

	/**
	 * Clears the verify retry counter for a fresh activity instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		statusCheckRetryCount = 0;

		SETTINGSMANAGER.getLockDownMode(this).equals(SETTINGSMANAGER.LOCK_DOWN_MODES.KIT_KAT);

	}

	/**
	 * Asks PackageManager for the components preferred for MAIN with the HOME category, and
	 * returns true if any of them belongs to this package, meaning this app was chosen as the
	 * default home screen.
	 */
	private boolean isMyLauncherDefault() {
		final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);

		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(filter);

		final String myPackageName = getPackageName();
		List<ComponentName> activities = new ArrayList<ComponentName>();
		final PackageManager packageManager = getPackageManager();

		// You can use name of your package here as third argument
		packageManager.getPreferredActivities(filters, activities, null);

		for (ComponentName activity : activities) {
			if (myPackageName.equals(activity.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs the gate sequence on every return to the activity. A Firebase instance ID is requested
	 * only while the stored ID still equals the empty marker.
	 */
	@Override
	public void onResume() {

		super.onResume();

		String firebaseID = STATUSMANAGER.getFirebaseInstanceId(this);
		if (firebaseID.equals(STATUSMANAGER.getEmptyFirebaseId())) {
			FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this).addOnFailureListener(this);
		}

		// Registered before any early exit, because onPause unregisters it unconditionally and
		// needs a matching registration.
		registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		isDefaultLauncher = isMyLauncherDefault();
		// this determines if we are running in lockdown mode

		oLockdown = !SETTINGSMANAGER.getLockDownMode(this).equals(SETTINGSMANAGER.LOCK_DOWN_MODES.NONE);

		// Local SMS is allowed exactly when some lock-down mode is active.
		if (oLockdown) {
			STATUSMANAGER.putBoolean(this, STATUSMANAGER.STATUSES.ALLOW_LOCAL_SMS, true);
		} else {
			STATUSMANAGER.putBoolean(this, STATUSMANAGER.STATUSES.ALLOW_LOCAL_SMS, false);
		}

		Boolean proceedToPermissionCheck = true;

		// The overlay permission exists from API 23. Without it the settings screen is opened and
		// all later steps wait; when the activity resumes afterwards, onResume runs the whole
		// sequence again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {

				cdToast.setTempBottomGravity();
				cdToast.showLong(this, R.string.prompt_enable_screen_draw);

				proceedToPermissionCheck = false;
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, REQUEST_OVERLAY_PERMISSIONS);
			}
		}

		// this launches a page which checks all normal permissions
		if (proceedToPermissionCheck) {

			// doResume runs only when beginPermissionsCheck returns false and the lockdown check
			// passes. Otherwise the flow waits for the permission page result or for the lockdown
			// helper.
			if (!PermissionActivity.beginPermissionsCheck(this, REQUEST_CODE_DO_PERMISSIONS)) {

				if (passLockdownCheck()) {
					doResume();
				}

			}

		}
	}

	/**
	 * Builds the launcher screen after all gates have passed: it resets status, registers the
	 * status receiver, reads a demo VIEW intent, inflates the layout and wires the views.
	 */
	public void doResume()
	{

		STATUSMANAGER.setAppState(this, "launcher");

		reset();

		registerStatusChecker();

		// The setting is stored as text, so "true" in any letter case turns the flight mode flag
		// off on each resume.
		Boolean flightModeHack = Boolean.valueOf(SETTINGSMANAGER.SETTINGS.FLIGHT_MODE_HACK.getValue(this));

		if (flightModeHack) {
            STATUSMANAGER.setFlightMode(this, false);
        }

		oIntentID = "";
		oIsDemo = Boolean.valueOf(SETTINGSMANAGER.SETTINGS.IS_DEMO_MODE.getValue(this));

		// In demo mode a VIEW intent carries the ID and password as space-separated text. For
		// example, data reading "ABC pass1" gives ID "ABC" and stores "pass1". Fewer than two
		// tokens throws, and the toast is shown instead.
		Intent i = getIntent();
		if (i.getAction() != null) {
			if (i.getAction().equals("android.intent.action.VIEW")) {
				if (oIsDemo) {
					try {
						String[] data = HandyTools.Strings.fromUri(i.getData()).split(" ");
						oIntentID = data[0].trim();
						STATUSMANAGER.putString(this, STATUSMANAGER.STATUSES.STORED_PASSWORD, data[1].trim());
					} catch (Exception ex) {
						cdToast.showLong(this, "There was an error processing the file");
					}
				} else {
					cdToast.showLong(this, "Error");
				}

			}
		}

		oDlgBusy = new Dialog_Busy(this);
		// Every findViewById below depends on this layout. It also replaces the bare FrameLayout
		// that installCabLock may have set.
		setContentView(R.layout.activity_launchermain);
		setBackground();

		// if we have stored an error message then display the message box
		String errorMessage = SETTINGSMANAGER.SETTINGS.ERROR_MESSAGE.getValue(this);
		// "NOT_SET" is the marker meaning no error was saved; any other value is shown in a
		// recovery box whose OK clears it.
		if (!errorMessage.equals("NOT_SET")) {
			new Dialog_MsgBox_New(this, R.drawable.big_icon, (ViewGroup) findViewById(R.id.dlg_container),
					"Error Recovery", errorMessage, this).show();
		}

		// the test button is only shown in debug mode
		LinearLayout btnTest = (LinearLayout) findViewById(R.id.launcher_btnTest);
		if (!isDebug()) {
			btnTest.setVisibility(View.GONE);
		}

		// In developer editions the company button and label appear only once a company ID other
		// than the default is configured.
		if (isDeveloperEdition()) {
			String iCompanyID = SETTINGSMANAGER.get(this, SETTINGSMANAGER.SETTINGS.COMPANY_ID);
			if (!iCompanyID.equals(SETTINGSMANAGER.SETTINGS.COMPANY_ID.getDefaultValue())) {
				findViewById(R.id.launcher_btnSetCompanyId).setVisibility(View.VISIBLE);
				TextView lblCompanyID = (TextView) findViewById(R.id.lblCurrentCompanyId);
				lblCompanyID.setText(SETTINGSMANAGER.SETTINGS.COMPANY_ID.getValue(this));

			}
		}

		iBtnLaunch = (LinearLayout) findViewById(R.id.launcher_btnLaunchGalraTra);
		// The launch button starts dimmed and unclickable. It re-enables after the delay only if
		// mobile data or WiFi is present, though updateStatusIconsAndText just below may re-enable
		// it sooner.
		disableMenuItem(iBtnLaunch, 100, true);

		iLblGPS_State = (TextView) findViewById(R.id.launcher_lblGPS);
		iImgGPSState = (ImageView) findViewById(R.id.launcher_icoGPSState);

		// Four taps open the hidden menu. Taps 1–3 each start a two-second reset, so the fourth
		// tap counts only if it lands before an earlier reset clears the counter (values 0, 1, 2,
		// then 3 matches).
		iImgGPSState.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View _v) {
				if (oTouchyCount++ == 3) {
					showOverlayMenu();
					oTouchyCount = 0;
				} else {
					new TouchCountResetter().start();
				}
			}
			class TouchCountResetter extends Thread {
				@Override
				public void run() {

					try {
						Thread.sleep(2000);
						oTouchyCount = 0;
					} catch (Exception ex) {

					}

				}
			}

		});

		iLblNetworkState = (TextView) findViewById(R.id.launcher_lblNetwork);
		iImgNetworkState = (ImageView) findViewById(R.id.launcher_icoNetState);

		// Must come after the status views above are found, since it writes to them and to
		// iBtnLaunch.
		updateStatusIconsAndText();

		ImageButton iBtnNetworkState = (ImageButton) findViewById(R.id.launcher_btnWiFi_Staus);
		ImageButton iBtnGPS = (ImageButton) findViewById(R.id.launcher_btnGPS_Staus);

		// Lockdown hides the network and GPS buttons; otherwise the app manager and dialler
		// buttons are revealed.
		if (oLockdown) {
			iBtnNetworkState.setVisibility(View.GONE);
			iBtnGPS.setVisibility(View.GONE);

		} else {
			findViewById(R.id.launcher_btnManageApps).setVisibility(View.VISIBLE);
			findViewById(R.id.launcher_btnDialPhone).setVisibility(View.VISIBLE);
		}

		if (!SETTINGSMANAGER.navigationAvailable(this)) {
			findViewById(R.id.launcher_btnNavigate).setVisibility(View.GONE);
		}

		STATUSMANAGER.setStatusBarText(this, "");

		// A demo VIEW intent skips straight to setup with its ID filled in and an empty driver
		// number.
		if (!oIntentID.equals("")) {
			new Dialog_InitialSetup(this, oIntentID, "", DialogInitialSetup_GO_Pressed()).show();
		}

		// do this at the, well, END
		TextView lblVersionNumber = (TextView) findViewById(R.id.launcher_lblVersionNumber);
		String appVersion = STATUSMANAGER.getExquisiteAppVersion(this);
		String installDate = STATUSMANAGER.getInstallDate(this);

		String appInfo = "App Version: " + appVersion + "\nInstalled: " + installDate;
		lblVersionNumber.setText(appInfo);

		// Every rebuild starts with the overlay menu closed and the flag cleared.
		hideOverlayMenu();

	}

	/**
	 * Undoes both registrations made on resume. The status receiver is removed only if doResume
	 * had registered it.
	 */
	@Override
	public void onPause() {

		super.onPause();

		unregisterReceiver(onDownloadComplete);

		// Replacing the intent means the next doResume sees no VIEW action, so demo data is not
		// read a second time.
		setIntent(new Intent(this, Launcher.class));

		unregisterStatusChecker();

	}

	/**
	 * Back closes the overlay menu first. Otherwise it finishes the activity only outside lockdown
	 * and when this app is not the default home, so in those cases back does nothing.
	 */
	@Override
	public final void onBackPressed() {
		if (overlayMenuShowing) {
			hideOverlayMenu();
		} else if (!oLockdown && !isDefaultLauncher) {
			this.finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens the same overlay as the hidden tap gesture.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showOverlayMenu();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Read by onBackPressed to decide whether back should just close the menu.
	 */
	private Boolean overlayMenuShowing = false;

	/**
	 * Tapping the dimmed backdrop of the menu closes it again.
	 */
	private void showOverlayMenu() {
		overlayMenuShowing = true;

		View v = findViewById(R.id.layMenu);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideOverlayMenu();
			}
		});

		v.setVisibility(View.VISIBLE);

		v.setBackgroundResource(R.color.TransparentBlack);

	}

	private void hideOverlayMenu() {
		overlayMenuShowing = false;
		findViewById(R.id.layMenu).setVisibility(View.INVISIBLE);
	}

	/**
	 * Chooses between the password screen and a mode menu. With a debug connector, manager mode
	 * never needs a password, while engineer mode skips it only when the last engineer session
	 * falls on today's date. For example, a session stored yesterday at 23:00 compares unequal at
	 * start of day, so the password is asked.
	 */
	public void overlayMenuItemSelected(View _v) {
		hideOverlayMenu();

		Boolean needPassword = true;

		Boolean hasDebugConnector = STATUSMANAGER.getBoolean(this, STATUSMANAGER.STATUSES.HAS_DEBUG_CONNECTOR);

		if (hasDebugConnector) {
			DateTime d = new DateTime(STATUSMANAGER.getString(this, STATUSMANAGER.STATUSES.LAST_ENGINEER_SESSION))
					.withTimeAtStartOfDay();
			if (d.equals(new DateTime().withTimeAtStartOfDay()))
				needPassword = false;
		}

		String launchactivity = "";

		switch (_v.getId()) {
		case R.id.menu_option_engineer_mode:

			launchactivity = Password.REASON_ENGINEER_MODE;

			break;
		case R.id.menu_option_manager_mode:

			launchactivity = Password.REASON_MANAGER_MODE;

			if (hasDebugConnector) {
				needPassword = false;
			}

			break;
		}

		Intent i;

		if (needPassword) {
			i = new Intent(this, Password.class);
			i.putExtra(Password.EXTRA_LAUNCH_REASON, launchactivity);
		} else {
			if (launchactivity.equals(Password.REASON_MANAGER_MODE)) {
				i = new Intent(this, ManagerModeMenu.class);
			} else {
				i = new Intent(this, EngineerModeMenu.class);
			}
		}

		Globals.StartActivity(this, i);

	}

	/**
	 * Makes the item unclickable at once, then re-enables it in PauseAndRun's onPostExecute after
	 * the given delay. When the flag is set, re-enabling needs a GPRS3G or WIFI connection; NONE
	 * or NULL leaves it disabled until a status broadcast changes it.
	 */
	private void disableMenuItem(final LinearLayout _item, Integer _delay, final Boolean _onlyReenableIfInternetConnectionAvailable) {

		configMenuItem(_item, false);

		new PauseAndRun() {

			@Override
			protected void onPostExecute(Void _void) {

				Boolean reEnable = true;

				if (_onlyReenableIfInternetConnectionAvailable) {
					switch (galratraServiceDetectors.getNetworkConnectionType(Launcher.this)) {
					case GPRS3G:
					case WIFI:
						reEnable = true;
						break;
					case NONE:
					case NULL:
						reEnable = false;
						break;
					}
				}

				if (reEnable) {
					configMenuItem(_item, true);
				}

			}

		}.Start(_delay);
	}

	/**
	 * On HONEYCOMB and later, enabled items are fully opaque and disabled items drawn at 0.6
	 * alpha, while clickability follows the flag on every version.
	 */
	@SuppressLint("ObsoleteSdkInt")
	private void configMenuItem(LinearLayout _item, Boolean _clickable) {
		_item.setClickable(_clickable);

		if (_clickable) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				_item.setAlpha(1);
			} else {
				_item.setVisibility(View.INVISIBLE);
			}
		} else {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				_item.setAlpha(.6f);
			} else {
				_item.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Disables the launch button, then needs mounted external storage and no conflicting package.
	 * A default company ID opens blank setup; a call sign starting with "*" reopens setup
	 * prefilled; otherwise Dialog_Startup checks with the server using a first argument of 0.
	 */
	public void startLaunch() {

		disableMenuItem(iBtnLaunch, 10000, true);

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (STATUSMANAGER.hasConflictingPackages(this)) {
				Dialog_MsgBox d = new Dialog_MsgBox(this,
						"You still have a beta version of this application installed. This must be uninstalled before you continue. If you are unsure how to do this then please contact your Cab Despatch representative");
				d.show();
			} else {
				String iCompanyID = SETTINGSMANAGER.get(this, SETTINGSMANAGER.SETTINGS.COMPANY_ID);
				if (iCompanyID.equals(SETTINGSMANAGER.SETTINGS.COMPANY_ID.getDefaultValue())) {
					new Dialog_InitialSetup(this, "", "", DialogInitialSetup_GO_Pressed()).show();
				} else {
					String iDriverNo = SETTINGSMANAGER.get(this, SETTINGSMANAGER.SETTINGS.DRIVER_CALL_SIGN);
					// Every asterisk is stripped for the prefilled dialog, so "*123" is offered as
					// "123".
					if (iDriverNo.startsWith("*")) {
						String iDriverNo1 = iDriverNo.replace("*", "");
						new Dialog_InitialSetup(this, iCompanyID, iDriverNo1, DialogInitialSetup_GO_Pressed()).show();
					} else {
						new Dialog_Startup(this, 0, iCompanyID, iDriverNo, DialogStartup_Result()).show();
					}

				}
			}
		} else {
			new Dialog_MsgBox(this, getString(R.string.error_storage_issue)).show();
		}
	}

	public void btnLaunch_Click(View v) {
		startLaunch();
	}

	/**
	 * Runs only when a result intent came back. A refused overlay permission or a non-empty error
	 * from the permission page finishes the activity; otherwise onResume repeats the checks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {

			if (requestCode == REQUEST_OVERLAY_PERMISSIONS) {
				if (!Settings.canDrawOverlays(this)) {
					cdToast.showLong(this, this.getString(R.string.permission_failed_quit_message_screen_draw));

					this.finish();
				}
			}

			if (requestCode == REQUEST_CODE_DO_PERMISSIONS) {

				String errorMessage = data.getStringExtra(PermissionActivity.PERMISSION_REQUEST_ERROR_MESSAGE);

				if (!errorMessage.equals("")) {
					cdToast.showLong(this, errorMessage);
					this.finish();
				}

			}
		}
	}

	public void btnNavigate_Click(View v) {
		CrossFunctions.startNavigate(this);
	}

	public void btnManageApps_Click(View v) {
		Intent intentSettings = new Intent();
		intentSettings.setAction(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
		intentSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentSettings);
	}

	public void btnPhoneDialler_Click(View v) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Resets the settings with a true flag, then restarts the launch flow from the top.
	 */
	public void btnSetCompany_Click(View _v) {
		SETTINGSMANAGER.reset(this, true);
		startLaunch();
	}



	public void btnWifi_Click(View v) {

	}

	/**
	 * Opens the system location settings in a new task so GPS can be switched on.
	 */
	public void btnGPS_Click(View v) {
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Shows the lockdown failure toast and closes the launcher.
	 */
	public void cablockFatalError() {
		cdToast.showLong(this, R.string.cablock_fatal_error);
		this.finish();
	}

	/**
	 * Needed only in KIT_KAT lock-down mode; every other mode passes at once. The locker's config
	 * provider is read as key and value rows, and its "enabled" entry decides the state: 0 when
	 * the query returns no cursor, -1 when the key is absent, and 10 or 20 for false or true.
	 */
	@SuppressLint("NewApi")
	public boolean passLockdownCheck() {

		if (SETTINGSMANAGER.getLockDownMode(this).equals(SETTINGSMANAGER.LOCK_DOWN_MODES.KIT_KAT)) {

			boolean passValue = false;

			int lockerPresentState = 0;

			Cursor c = getContentResolver().query(
					Uri.parse("content://galratra.com.cablocker.ConfigProvider/anytype"), null, null, null, null);

			if (c != null) {
				HashMap<String, String> allValues = new HashMap<String, String>();
				while (c.moveToNext()) {
					allValues.put(c.getString(0), c.getString(1));
				}
				c.close();
				if (allValues.containsKey("enabled")) {

					Boolean enabled = Boolean.valueOf(allValues.get("enabled"));

					lockerPresentState = enabled ? 20 : 10;

				} else {
					lockerPresentState = -1;
				}
			}

			// State -1 is fatal, 0 offers to install the locker, and 10 launches the locker app
			// and returns false. Only 20 starts the locker service, passing the primary dark
			// colour, and returns true so doResume can run.
			if (lockerPresentState < 0) {
				cablockFatalError();
			} else if (lockerPresentState == 0) {
				installCabLock();
			} else if (lockerPresentState == 10) {
				// locker present but not enabled - start it
				try {
					startActivity(getPackageManager().getLaunchIntentForPackage("galratra.com.cablocker"));
				} catch (Exception ex) {
					cablockFatalError();
				}
			} else if (lockerPresentState == 20) {

				Intent intent = new Intent();
				intent.setClassName("galratra.com.cablocker", "galratra.com.cablocker.UiLocker");
				intent.putExtra("com.galratra.blockercolour", getResources().getColor(R.color.colorPrimaryDark));
				startService(intent);

				passValue = true;
			}

			return passValue;
		} else {
			return true;
		}

	}

	public void btnTest_Click(View v) {

		Intent i = new Intent(this, TestActivity.class);
		startActivity(i);

	}

	/**
	 * Replaces the screen with an empty frame that hosts the install dialog. Because the check
	 * returns false, doResume does not run afterwards.
	 */
	@SuppressLint("NewApi")
	private void installCabLock() {

		FrameLayout f = new FrameLayout(this);
		setContentView(f);

		new Dialog_InstallCabLock(this, f).show();

	}

	// ***** DIALOG LISTENERS

	private OnGoPressedListener DialogInitialSetup_GO_Pressed() {
		// After setup, settings are reset with a false flag before Dialog_Startup checks the
		// entered company and driver.
		return new OnGoPressedListener() {

			@Override
			public void goPressed(String _driverNo, String _companyID) {

				SETTINGSMANAGER.reset(Launcher.this, false);
				new Dialog_Startup(Launcher.this, 0, _companyID, _driverNo, DialogStartup_Result()).show();

			}

		};
	}

	/**
	 * The three strings must stay in this order, because doInBackground reads them by index.
	 */
	private void RegisterForBilling(String _companyId, String _driverNo, String _password) {
		new doActivate().execute(new String[] { _companyId, _driverNo, _password });
	}

	/**
	 * Shows the busy dialog on the UI thread, runs activation in the background and dismisses the
	 * dialog when done. Success leads to login after OK; failure only shows a message.
	 */
	class doActivate extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {

			oDlgBusy.show();

		}

		@Override
		protected Boolean doInBackground(String... arg) {

			String i_companyId = arg[0];
			String i_driverNo = arg[1];
			String i_password = arg[2];

			Boolean success = Globals.activateDevice(Launcher.this, i_companyId, i_driverNo, i_password);

			return success;

		}

		@Override
		protected void onPostExecute(Boolean success) {

            oDlgBusy.cancel();

			if (success) {

				Dialog_MsgBox dlgmsg = new Dialog_MsgBox(Launcher.this, "Device Activated",
						"Your device has been activated. Cab Despatch will now launch.", _SHOWBUTTONS.OK);

				dlgmsg.setOnButtonPressListener(new OnButtonPressListener() {

					@Override
					public void ButtonPressed(_BUTTON _button) {
						StartLoginActivity();
					}
				});

				dlgmsg.show();

			} else {

				Dialog_MsgBox dlgmsg = new Dialog_MsgBox(Launcher.this, "Device Not Activated",
						"Your device could not be activated. If this message persists please contact support",
						_SHOWBUTTONS.OK);

				dlgmsg.show();

			}

		}
	}

	/**
	 * The first check in the login chain: mock locations block launch outright. GPS is checked
	 * next unless it is enabled or demo mode is on, and the missing GPS blocks launch only when
	 * the REQUIRE_GPS setting is true.
	 */
	private void StartLoginActivity() {
		DEBUGMANAGER.Log(this, "SLI", "Start Login Activity");

		if (galratraServiceDetectors.areMockLocationsEnabled(this)) {
			Dialog_MsgBox mock = new Dialog_MsgBox(this, "Mock Locations Enabled",
					"You have mock locations enabled. You must disable this setting to run GalraTra",
					_SHOWBUTTONS.OK);
			mock.show();

		} else {

			if (!oGPSEnabled && !oIsDemo) {

				Boolean gpsRequired = SETTINGSMANAGER.SETTINGS.REQUIRE_GPS.parseBoolean(this);

				if (gpsRequired) {

					Dialog_MsgBox gps = new Dialog_MsgBox(this, "GPS Not Enabled",
							"You must have GPS enabled to launch GalraTra", _SHOWBUTTONS.OK);
					gps.show();

				} else {

					checkDataWarningVersion();
				}

			} else {
				checkDataWarningVersion();
			}
		}
	}

	/**
	 * A stored accept version above the current one is written back as the current version. The
	 * comparison still uses the value read before that write, so this run shows the warning, for
	 * example a stored 5 against a current 3.
	 */
	private void checkDataWarningVersion() {

		DEBUGMANAGER.Log(this, "SLI", "Check Data Warning Version");

		Integer currentWarningAcceptVersion = SETTINGSMANAGER.SETTINGS.DATA_WARNING_ACCEPT_VERSION.parseInteger(this);

		if (currentWarningAcceptVersion > SETTINGSMANAGER.CURRENT_DATA_WARNING_VERSION) {
			SETTINGSMANAGER.SETTINGS.DATA_WARNING_ACCEPT_VERSION.putValue(this,
					SETTINGSMANAGER.CURRENT_DATA_WARNING_VERSION);
		}

		if (currentWarningAcceptVersion.equals(SETTINGSMANAGER.CURRENT_DATA_WARNING_VERSION)) {

			reallyStartLoginActivity();

		} else {

			Dialog_DataWarning dlg = new Dialog_DataWarning(this, this);
			dlg.show();

		}

	}

	/**
	 * Resets the status store and marks the app as logged off before opening LoginActivity.
	 */
	private void reallyStartLoginActivity() {

		DEBUGMANAGER.Log(this, "SLI", "Really Start Login Activity");

		STATUSMANAGER.Reset(this);

		STATUSMANAGER.setAppState(this, "loggedoff");

		statusCheckRetryCount = 0;
		isDeveloperEdition();

		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);

	}

	/**
	 * Handles each Dialog_Startup outcome. Retries create a new listener through this same method,
	 * so the retry counter is the only state shared between attempts.
	 */
	private OnDialogResultListener DialogStartup_Result() {
		return new OnDialogResultListener() {

			@Override
			public void onResult(DialogResult _result) {

				DEBUGMANAGER.Log(Launcher.this, "DIALOG RESULT", _result.getResult().toString());

				switch (_result.getResult()) {
				// Failures to fetch or write core files stop launch and show a connectivity and
				// storage message.
				case COULD_NOT_CREATE_FOLDER:
				case COULD_NOT_GET_MESSAGES:
				case COULD_NOT_WRITE_MESSAGES:
				case COULD_NOT_GET_SETTINGS_FILE:
				case COULD_NOT_WRITE_SETTINGS_FILE:
				case COULD_NOT_GET_ZONE_FILE:
				case COULD_NOT_CREATE_SOUND_FOLDERS:
				case COULD_NOT_WRITE_ZONE_FILE:

					new Dialog_MsgBox(Launcher.this, "Could not start Cab Despatch",
							"Could not download vital files requires to start Cab Despatch Android. Please check that you have internet connectivity, and that your storage is not mounted to a computer or otherwise busy",
							_SHOWBUTTONS.OK).show();

					break;

				// Missing zone sound files are not fatal; login continues anyway.
				case COULD_NOT_CREATE_ZONE_SOUNDS_FOLDER:
				case COULD_NOT_GET_SOME_SOUND_FILES:
				case COULD_NOT_EXTRACT_ZONE_SOUNDS:
				case COULD_NOT_GET_ZONE_SOUNDS:

					StartLoginActivity();

					break;

				case STORAGE_NOT_WRITABLE:
				case STORAGE_NOT_READABLE:

					new Dialog_MsgBox(Launcher.this, "Device storage issue", getString(R.string.error_storage_issue),
							_SHOWBUTTONS.OK).show();

					break;

				// Skipped while a settings reset is pending. In lockdown the box has no listener,
				// so nothing follows it; otherwise YES starts the update and NO stays on the
				// launcher.
				case UPDATE_REQUIRED:

					if (!SETTINGSMANAGER.RESET_PENDING) {

						Dialog_MsgBox dlgupdatereq;

						if (oLockdown) {

							dlgupdatereq = new Dialog_MsgBox(Launcher.this,
									"An update is required before you can launch Cab Despatch Android. Please see the office.");

						} else {

							dlgupdatereq = new Dialog_MsgBox(Launcher.this, "Update Required",
									"This version of Cab Despatch Android can no longer be used. Would you like to update to the latest version? (choosing 'no' will return you to the launcher)",
									_SHOWBUTTONS.YESNO);

							dlgupdatereq.setOnButtonPressListener(new OnButtonPressListener() {

								@Override
								public void ButtonPressed(_BUTTON _which) {

									if (_which == _BUTTON.YES) {
										CrossFunctions.UpdateApp(Launcher.this);
									}

								}
							});
						}
						dlgupdatereq.show();


					}

					break;
				// Skipped while a reset is pending. In lockdown any button continues to login;
				// otherwise YES starts the update and NO continues to login.
				case UPDTAE_AVAILABLE:

					if (!SETTINGSMANAGER.RESET_PENDING) {
						Dialog_MsgBox dlgupdateavail;

						if (oLockdown) {

							dlgupdateavail = new Dialog_MsgBox(Launcher.this,
									"There is an update available. Please contact the office if you would like to update.");

							dlgupdateavail.setOnButtonPressListener(new OnButtonPressListener() {

								@Override
								public void ButtonPressed(_BUTTON _button) {
									StartLoginActivity();
								}
							});

						} else {

							dlgupdateavail = new Dialog_MsgBox(Launcher.this, "Update Available",
									"There is an update available. Would you like to download it now?",
									_SHOWBUTTONS.YESNO);

							dlgupdateavail.setOnButtonPressListener(new OnButtonPressListener() {

								@Override
								public void ButtonPressed(_BUTTON _button) {
									if (_button == _BUTTON.YES) {
										CrossFunctions.UpdateApp(Launcher.this);
									} else {
										StartLoginActivity();
									}
								}
							});

						}
						dlgupdateavail.show();
					}

					break;

				// Both cases share one YES/NO box whose message depends on the result. YES asks
				// for the company password and activates using the stored call sign.
				case RE_REGISTRATION_REQUIRED:
				case BILLING_VERIFICATION_REQUIRED:

					String verifymessage = "";
					if (_result.getResult() == _STARTUPDIALOGRESULT.BILLING_VERIFICATION_REQUIRED) {
						verifymessage = "This device has not yet been registered with Cab Despatch. Would you like to register it now? Registering this device will result in its use being added to your monthly bill.";
					} else {
						verifymessage = "This device has previously been registered but is not currently active, so is not being billed for. Would you like to re-activate this device and add it to your monthly bill?";
					}

					Dialog_MsgBox dlgverify = new Dialog_MsgBox(Launcher.this, "Register Device For Billing",
							verifymessage, _SHOWBUTTONS.YESNO);

					dlgverify.setOnButtonPressListener(new OnButtonPressListener() {

						@Override
						public void ButtonPressed(_BUTTON _button) {
							if (_button == _BUTTON.YES) {

								Dialog_Password dlgPassword = new Dialog_Password(Launcher.this,
										SETTINGSMANAGER.get(Launcher.this, SETTINGSMANAGER.SETTINGS.COMPANY_ID),
										"Activate Device for Billing");

								dlgPassword.setOnGoPressedListener(new Dialog_Password.OnGoPressedListener() {

									@Override
									public void goPressed(String _companyID, String _password) {
										RegisterForBilling(_companyID,
												SETTINGSMANAGER.get(Launcher.this,
														SETTINGSMANAGER.SETTINGS.DRIVER_CALL_SIGN),
												_password);
									}
								});

								dlgPassword.show();
							}

						}
					});

					dlgverify.show();

					break;

				// The post-increment allows six retries, at counts 0 through 5, each with 3000 as
				// the first dialog argument. The seventh failure sees 6 > 5, resets the counter
				// and shows the message.
				case COULD_NOT_VERIFY_DEVICE:

					if (statusCheckRetryCount++ > 5) {
						// give up and revert to normal behaviour
						statusCheckRetryCount = 0;

						new Dialog_MsgBox(Launcher.this, "Could Not Verify Device",
								"We were unable to verify your device. Please check that you have internet connectivity and try again",
								_SHOWBUTTONS.YESNO).show();

					} else {
						// The result message carries the company ID and driver number joined by
						// "~", and they are passed in that order.
						String[] cmpIdAndDriver = _result.getMessage().split("~");

						new Dialog_Startup(Launcher.this, 3000, cmpIdAndDriver[0], cmpIdAndDriver[1],
								DialogStartup_Result()).show();
					}

					break;

				case PASS:

					StartLoginActivity();

					break;

				// Any other outcome is ignored, leaving the launcher as it is.
				default:
					break;

				}
			}

		};
	}

	/**
	 * Logs a global error at error level, followed by the exception text or a placeholder line
	 * when no exception was supplied.
	 */
	private Globals.OnGlobalErrorHandler OnGlobalsError() {
		return new Globals.OnGlobalErrorHandler() {

			@Override
			public void OnError(String _error, Exception _ex) {
				DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_ERROR, "GLOBALS ERROR", _error);

				if (_ex == null) {
					DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_ERROR, "GLOBALS ERROR", "***No Exception Availabe***");
					DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_ERROR, "GLOBALS ERROR", "***************************");
				} else {
					DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_ERROR, "GLOBALS ERROR", "***Exception Follows***");
					DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_ERROR, "GLOBALS ERROR", _ex.toString());
					DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_ERROR, "GLOBALS ERROR", "***********************");
				}

			}
		};
	}

	private void reset() {
		STATUSMANAGER.Reset(this);
	}

	// receives download completion broadcasts and shows the CabLock download
	// once it has finished

	private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// -1 is used when the broadcast carries no download ID, so only a matching enqueued
			// download opens the downloads view.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);


			// Checking if the received broadcast is for our
			// enqueued download by matching download id

			if (id == Dialog_InstallCabLock.DOWNLOAD_ID) {

				Dialog_InstallCabLock.showDownloads(context);
			}
		}
	};

	/**
	 * The three update download callbacks only report the outcome in a short toast.
	 */
	@Override
	public void onUpdatePackageDownloadComplete() {
		cdToast.showShort(this, "Update Downloaded");

	}

	@Override
	public void onUpdatePackageDownloadFailed(FAIL_REASON _reason) {
		cdToast.showShort(this, "Update Failed");

	}

	@Override
	public void onUpdatePackageDownloadCancelled() {
		cdToast.showShort(this, "Update Cancelled");

	}

	/**
	 * Redraws the GPS and network status, and turns the launch button on or off to match the
	 * connection type.
	 */
	private void updateStatusIconsAndText() {

		// The assignment inside the condition stores the GPS state that StartLoginActivity later
		// reads.
		if (oGPSEnabled = galratraServiceDetectors.isGPSEnabled(this))
		{
			iLblGPS_State.setText("GPS is enabled");
			iImgGPSState.setImageResource(R.drawable.n_icogps);
		} else {
			iLblGPS_State.setText("GPS is not enabled");
			iImgGPSState.setImageResource(R.drawable.n_iconogps);
		}

		// Copies the normal text colour each time, undoing the red that the NULL case may have set
		// earlier.
		iLblNetworkState.setTextColor(iLblGPS_State.getCurrentTextColor());

		// GPRS3G and WIFI enable the launch button. NONE and NULL disable it, and NULL also shows
		// a softer message in red.
		switch (galratraServiceDetectors.getNetworkConnectionType(this))
		{
		case GPRS3G:
			iLblNetworkState.setText("You have an active mobile data connection");
			configMenuItem(iBtnLaunch, true);
			iImgNetworkState.setImageResource(R.drawable.n_ico3g);
			break;
		case WIFI:
			iLblNetworkState.setText("You have an active WiFi connection");
			iImgNetworkState.setImageResource(R.drawable.n_icowifi);
			configMenuItem(iBtnLaunch, true);
			break;
		case NONE:
			iLblNetworkState
					.setText("You do not appear to have a network connection - Cab Despatch Android may not function as expected");
			iImgNetworkState.setImageResource(R.drawable.n_icononet);
			configMenuItem(iBtnLaunch, false);
			break;
		case NULL:
			iLblNetworkState.setText("You may not have a network connection");
			iLblNetworkState.setTextColor(getResources().getColor(R.color.Red));
			iImgNetworkState.setImageResource(R.drawable.n_icononet);
			configMenuItem(iBtnLaunch, false);
			break;
		}

	}

}
