/*
 * Login screen. Each onResume builds the form from settings: pin fields shown or hidden, a demo
 * overlay, and an info label with the version, driver number, device, company and data mode. It
 * also wires the login, menu and logo buttons and starts a new inactivity timer. The login button
 * broadcasts a login through BROADCASTERS, either after storing pin details or straight away. The
 * TimeOut thread counts down five minutes and is restarted by each button interaction. If the
 * driver is still not logged in when it expires, it broadcasts a quit; onPause cancels it.
 */
package com.galratra.driverapp.beta.activities2017;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.driverapp.beta.AndroidBug5497Workaround;
import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.NoLeadingZerosTextWatcher;
import com.galratra.driverapp.beta.PauseAndRun;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.SOUNDMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.activities.Launcher;
import com.galratra.driverapp.beta.dialogs.Dialog_MsgBox;
import com.galratra.driverapp.beta.fragments.StatusBar;
import com.galratra.driverapp.beta.services.DataService;

public class LoginActivity extends MenuActivity {

	private EditText oTxtDriverNo;
	private EditText oTxtVehicleNo;
	private EditText oTxtPinNo;
	private ImageButton oBtnLogin;
	private boolean oUsePinLogin;
	
	/**
	 * Counts taps on the logo; the count is cleared by a two-second reset thread or when the sixth
	 * tap triggers the action.
	 */
	private int oTouchyCount = 0;

	// 5 mins
	private final int oTimeoutMins = 5; 
	/**
	 * When true, the timer writes the remaining milliseconds into the status bar text every
	 * second.
	 */
	private Boolean oDebugTimeout = false;
	
	@Override protected String getDebugTag() { return "LoginActivity.java"; }
	
	/**
	 * Returns a Runnable that sets the visibility. A positive _preDelay applies it from a
	 * PauseAndRun started with that delay; zero or a negative value applies it at once.
	 */
	public Runnable SetViewVisibility(final View _v, final int _visibility, final int _preDelay){
		return new Runnable() {
			
			@Override
			public void run() {
				if (_preDelay > 0) {
					class giveItTime extends PauseAndRun {
				         	             		       
				        @Override
				        protected void onPostExecute(Void _void) {
							_v.setVisibility(_visibility);
				        }
					}
					  
					new giveItTime().Start(_preDelay);

				}
				else {
					_v.setVisibility(_visibility);
				}
			}
		};
	}
	
	
	@Override 
	protected void showDriverMessage() {
		Intent i = new Intent(this, DriverMessage.class);
		startActivity(i);
	}
	
	@Override
	protected void onNetworkStateChange(Boolean _connected) {
	
	}
	
	@Override
	protected void onBroadcastReceived(Context _context, Intent _intent) {
		if (oStatusBar != null) {
			oStatusBar.onPreBroadcastReceived(_context, _intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels the countdown; onResume creates a fresh timer, so each foreground period gets
		// the full five minutes.
		oTimeOut.finish();
        
	}

	@Override
	public void onLogEvent(String _data) {
		
	}
	@Override 
	protected void onTick(long _millis) {
		super.onTick(_millis);
		
		if (oStatusBar != null) {
			oStatusBar.onTick();
		}		
	}

	private ViewGroup aMenuBackground;
	
	private StatusBar oStatusBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The bug handler is registered before super.onCreate runs.
		Globals.registerBugHandler(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_compat);

		oStatusBar = (StatusBar) getSupportFragmentManager()
				.findFragmentById(R.id.status_bar_login);

		
		aMenuBackground = (ViewGroup)findViewById(R.id.menuBackground);
		
		setBackground();
		AndroidBug5497Workaround.assistActivity(this);

		
	}
	
	@Override
	public void onItemSelected(String _tag){
		super.onItemSelected(_tag);
		
		// The "_EXIT" menu tag returns to Launcher and closes this screen.
		if (_tag.equals("_EXIT")){
			Intent i = new Intent(this, Launcher.class);
			startActivity(i);
			finish();
		}
	}
	
	private TimeOut oTimeOut;
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The timer starts before the launcher check, so even when this screen finishes
		// immediately, the pause that follows cancels it.
		oTimeOut = new TimeOut();
		oTimeOut.start();
		
		if (STATUSMANAGER.getAppState(this).equals("launcher")) {
			finish();
			return;
		}

				
		
		ImageView imgDemoMode = (ImageView)findViewById(R.id.frmStart_demoOverlay);
		
		Boolean demoMode = Boolean.valueOf(SETTINGSMANAGER.SETTINGS.IS_DEMO_MODE.getValue(this));
		
		if (demoMode) {
			imgDemoMode.setVisibility(View.VISIBLE);
			// Demo mode stores call sign "199", which the info label below then shows when pin
			// login is off.
			SETTINGSMANAGER.SETTINGS.DRIVER_CALL_SIGN.putValue(this, "199");
		}
		else {
			imgDemoMode.setVisibility(View.INVISIBLE);
		}

		ImageView imgLogo = (ImageView)findViewById(R.id.frmStart_Logo);
		
		imgLogo.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v){
    			Boolean hasCake = STATUSMANAGER.getBoolean(LoginActivity.this, STATUSMANAGER.STATUSES.HAS_DEBUG_CONNECTOR);
    			if (hasCake) {
    				// Post-increment compares the old value. Taps one to five raise the count from
    				// 0 to 5, and the sixth tap sees 5, which speaks, turns on thank-you mode and
    				// resets the count. Each earlier tap starts a thread that zeroes the count
    				// 2000 ms later, so all six taps must land within about two seconds of the
    				// first. This works only while the debug-connector status is true.
    				if (oTouchyCount++ == 5) {
	    				
	    				SOUNDMANAGER.speakThankyou(LoginActivity.this);
	    				
	    				SETTINGSMANAGER.SETTINGS.THANKYOU_MODE.putValue(LoginActivity.this, String.valueOf(true));
	    				oTouchyCount = 0;
	    			}
	    			else {
	    				class TouchCountResetter extends Thread {
	    					@Override
	    					public void run() {
	    						try {
									Thread.sleep(2000);
									oTouchyCount = 0;
								} catch (Exception e) {
								}
	    					}
	    				}
	    				
	    				new TouchCountResetter().start();
	    			}
    			}

    		}
    	});
		
		
		oUsePinLogin = Boolean.valueOf(SETTINGSMANAGER.SETTINGS.USE_PIN_LOGIN.getValue(this));
		oTxtDriverNo = (EditText)findViewById(R.id.frmStart_txtDriverNo);
		oTxtDriverNo.addTextChangedListener(new NoLeadingZerosTextWatcher(oTxtDriverNo));
		
		oTxtVehicleNo = (EditText)findViewById(R.id.frmStart_txtVehicleNo);
		oTxtPinNo = (EditText)findViewById(R.id.frmStart_txtPinNo);
		oBtnLogin = (ImageButton)findViewById(R.id.frmStart_btnLogin);
		
		oBtnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Any login tap restarts the five-minute countdown.
				onInteraction();
				
				// A pending reset blocks login with a message box, and the button stays visible.
				if (SETTINGSMANAGER.RESET_PENDING) {
					Dialog_MsgBox diagMsgBox = new Dialog_MsgBox(LoginActivity.this,
							"You need to reset your device before logging in");
					diagMsgBox.show();	
				} else {				
		
					// The button is hidden while a login is sent; in pin mode an empty driver
					// number shows it again and sends nothing.
					v.setVisibility(View.INVISIBLE);
					
					
					if (oUsePinLogin) {
						String drvNo = oTxtDriverNo.getText().toString();
						String vNo = oTxtVehicleNo.getText().toString();
						String pinNo = oTxtPinNo.getText().toString();
						
						if (drvNo.equals("")) {
							v.setVisibility(View.VISIBLE);
						}
						else {
							// Pin mode stores the driver, vehicle and pin text before broadcasting
							// with true; the vehicle and pin may be empty.
							STATUSMANAGER.configPinLogin(LoginActivity.this, drvNo,vNo,pinNo);
							BROADCASTERS.Login(LoginActivity.this, true);
						}
					}
					else {
						BROADCASTERS.Login(LoginActivity.this, false);
					}

				}
			}
		});
		
		ImageButton btnMenu = (ImageButton)findViewById(R.id.frmStart_btnMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onInteraction();
				
				showMenu();				
			}
		});
		
		if (STATUSMANAGER.getBoolean(this, STATUSMANAGER.STATUSES.HAS_NETWORK_CONNECTION)) {
			oBtnLogin.setVisibility(View.VISIBLE);
		}
		else {
			oBtnLogin.setVisibility(View.INVISIBLE);
		}
		oBtnLogin.setVisibility(View.VISIBLE);
		
		TextView lblInfo = (TextView)findViewById(R.id.frmStart_lblInfo);
		
		TelephonyManager telephonyManager = ((TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE));
		
		String IMEI = "";
		String description = "";
		
		try {
			telephonyManager.getLine1Number();
			telephonyManager.getNetworkOperatorName();
			description = Build.MANUFACTURER + " " + Build.MODEL;
		} catch (SecurityException e) {
			
		}

		
		String appVersion = STATUSMANAGER.getExquisiteAppVersion(this);
		
		String appInfo = "App Version: " + appVersion;
		
		// Data mode "01w" marks the version with a trailing "*".
		if (SETTINGSMANAGER.SETTINGS.DATA_MODE.getValue(this).equals("01w")){
			appInfo += "*";
		}
		
		if (!oUsePinLogin) {
			appInfo += "\nDriver Number: " + SETTINGSMANAGER.get(this, SETTINGSMANAGER.SETTINGS.DRIVER_CALL_SIGN);
		}
		
		appInfo += "\n\n" + description + "\nDevice ID: " + IMEI + "\n\n" + SETTINGSMANAGER.get(this, SETTINGSMANAGER.SETTINGS.COMPANY_NAME);
		
		String signalRHost = SETTINGSMANAGER.getSignalRHost(this);
		Boolean fireData = SETTINGSMANAGER.SETTINGS.FIRE_DATA.parseBoolean(this);
		
		// Debug builds show the SignalR host or, when it is "NOT_SET", a FIREDATA or IPDATA prefix
		// with the IP address and port, appended without a newline. Other builds show only a
		// summary: "NOT_SET" gives TCP Data whatever FIRE_DATA holds.
		if (Globals.isDebug(this)) {
			if (signalRHost.equals("NOT_SET")) {
				appInfo += fireData ? "FIREDATA - " : "IPDATA - ";
				appInfo += SETTINGSMANAGER.SETTINGS.IP_ADDRESS.getValue(this);
				appInfo += ":";
				appInfo += SETTINGSMANAGER.SETTINGS.PORT_NO.getValue(this);
			}
			else {
				appInfo += signalRHost;
			}
		}
		else {
			if (signalRHost.equals("NOT_SET")) {
				appInfo += "\nTCP Data";		
			}
			else if (fireData) {
				appInfo += "\nFire Data";
			}
			else {
				appInfo += "\nProxy Data";
			}

		}
		
		lblInfo.setText(appInfo);
		
		View layPinLogin = findViewById(R.id.frmStart_layoutPinLogin);
		
		if (oUsePinLogin) {
			layPinLogin.setVisibility(View.VISIBLE);
		}
		else {
			layPinLogin.setVisibility(View.GONE);
		}
		
		DataService.checkOutstandingDriverMessages(this);
	}

	@Override
	public void showMenu() {
		showMenu(aMenuBackground, false);	
	};

	/**
	 * Inactivity countdown run on its own thread. It ticks once a second until the remaining time
	 * reaches zero; it then broadcasts a quit unless it was cancelled or the driver has logged in.
	 */
	private class TimeOut extends Thread {
		
		/**
		 * Volatile because Reset and finish write from the UI thread while run reads on the
		 * worker.
		 */
		volatile int oTimeRemaining;
		volatile Boolean cancelled;
		
		public TimeOut() {
			cancelled = false;
			Reset();
		}
		@Override
		public void run() {
			Boolean active = true;
			while (active) {
				try {
					
					Thread.sleep(1000);
					
					// For example, 300000 ms takes 300 one-second passes; a Reset partway through
					// restarts from 300000.
					oTimeRemaining -= 1000;
					
					if (oTimeRemaining <= 0) {
						active = false;

						// finish zeroes the time and sets cancelled, so the loop ends on its next
						// wake without quitting.
						if (!cancelled) {
							if (!STATUSMANAGER.isLoggedIn(LoginActivity.this)){
								BROADCASTERS.Quit(LoginActivity.this);
							}
						}
					}
					else {
						if (oDebugTimeout) {
							STATUSMANAGER.setStatusBarText(LoginActivity.this, String.valueOf(oTimeRemaining));
				
						}
					}
				} catch (InterruptedException e) {
					// An interrupt does not stop the loop; the countdown continues.
					e.printStackTrace();
				}
			}
			
		}

		public void finish() {
			cancelled = true;
			oTimeRemaining = 0;
		}
		
		public void Reset() {
			// 5 minutes × 60 × 1000 = 300000 ms.
			oTimeRemaining = oTimeoutMins * 60 * 1000;
		}

	}

	private void onInteraction(){
		oTimeOut.Reset();
	}

	
}
