/*
 * Hosts the signed-in driver screens: it picks one of several fragments for the main area from the
 * app state string that STATUSMANAGER returns, and it passes ticks, broadcasts and activity
 * results on to that fragment and to the status bar. doStatusCheck maps the state to a
 * FRAGMENT_OPTION and calls switchFragment when that option changes or when a rebuild is forced.
 * It runs from onResumeFragments (forced), from every tick (forced only on the first tick after a
 * resume) and from the resume button. For the launcher or logged-off states it finishes the
 * activity instead. onResume and onPause keep a static pause flag that other code can read through
 * isPaused.
 */
package com.galratra.driverapp.beta.activities2017;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.PauseAndRun;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.activities.ErrorActivity;
import com.galratra.driverapp.beta.galratraJob;
import com.galratra.driverapp.beta.fragments.StatusBar;
import com.galratra.driverapp.beta.fragments2017.BreakFragment;
import com.galratra.driverapp.beta.fragments2017.DriverScreenFragment;
import com.galratra.driverapp.beta.fragments2017.JobOfferFragment;
import com.galratra.driverapp.beta.fragments2017.JobScreenFragment;
import com.galratra.driverapp.beta.fragments2017.LoggedInFragment;
import com.galratra.driverapp.beta.fragments2017.WaitingTimeFragment;
import com.galratra.driverapp.beta.payment.CreditCardHandler;

import java.util.HashMap;

public class LoggedInHost extends MenuActivity implements View.OnClickListener {

	public static final String DEBUG_TAG = "LoggedInHost.java";
	@Override protected String getDebugTag() { return DEBUG_TAG; }

	private static int FRAG_TAG = 1;
	/**
	 * Option currently on screen; null until the first switchFragment, and compared against the
	 * mapped state to decide whether to replace the fragment.
	 */
	private FRAGMENT_OPTION aCurrentFragment;
	/**
	 * Instance shown for aCurrentFragment; it receives ticks, broadcasts and activity results.
	 */
	private LoggedInFragment aCurrentFragmentObject;
	private StatusBar oStatusBar;

    private CreditCardHandler aCreditCardHandler;
	
	public static Boolean isPaused() {
		// Before any onResume has run, the flag is unset and is reported as paused.
		if (sIsPaused == null) {
			sIsPaused = true;
		}
		
		return sIsPaused;
	}
	
	private static Boolean sIsPaused;

    public void setCreditCardHandler(CreditCardHandler _cardHandler) {
        aCreditCardHandler = _cardHandler;
    }

    public CreditCardHandler getCreditCardHandler() {
        return aCreditCardHandler;
    }
	
    public enum FRAGMENT_OPTION {
		NULL,
		DRIVER_SCREEN,
		BREAK_SCREEN,
		JOB_OFFER,
		JOB_SCREEN,
		WAITING_TIME
	}

	private View aResumeContainer;
	private Button aBtnResume;
	private ProgressBar aProgressPaused;
	
	@Override
	 public void onClick(View v) {
		 if (v.getId() == R.id.btnResumeApp) {
			 btnResume_Click();
		 }
	 }
	
	private void btnResume_Click(){
		// Hides the button, forces the fragment to be rebuilt even if the state is unchanged and
		// forces the ticker on. It then files a reportable error carrying the current fragment,
		// the pause flag and the lock down mode.
		aBtnResume.setVisibility(View.INVISIBLE);
		doStatusCheck(true);	
		forceActivateTicker();  
		
		HashMap<String, String> errorDetails = new HashMap<String, String>();
		errorDetails = addGenericErrorDetails(errorDetails);
		ErrorActivity.genericReportableError("Button Resume Click", errorDetails);
	}
	
	@Override
	protected void showDriverMessage() {
		// Driver messages are not opened while a job offer is on screen.
		if (aCurrentFragment != FRAGMENT_OPTION.JOB_OFFER) { 
			Intent i = new Intent(this, DriverMessage.class);
			startActivity(i);
		}
	}
	
	private ViewGroup aMenuBackground;

	/**
	 * The menu's job button asks for the price the clear needs: the job screen asks it.
	 */
	@Override
	public void onItemSelected(String _tag) {
		super.onItemSelected(_tag);
		if (_tag.equals(Globals.MENU_TAGS.GET_PRICE) && aCurrentFragmentObject instanceof JobScreenFragment) {
			((JobScreenFragment)aCurrentFragmentObject).requestPrice();
		}
	}
	
	@Override
	public void showMenu() {
		showMenu(aMenuBackground, true);	
	};

	/**
	 * Returns false only when this activity has finished (launcher or logged off), so callers skip
	 * ticking the fragment. Any state not listed keeps the current fragment, or none before the
	 * first. With _forceSwitch, an unchanged fragment is still replaced by a new instance.
	 */
	private boolean doStatusCheck(Boolean _forceSwitch) {
		String appStatus = STATUSMANAGER.getAppState(this);
		FRAGMENT_OPTION newFragment = aCurrentFragment;
		
		// In the "paused" state none of the checks below run, so the screen stays as it is and the
		// activity is never sent to the launcher or to login from here.
		if (!appStatus.equals("paused")) {
			if (appStatus.equals("launcher")) {
				finish();
				return false;
			}
			
			if (appStatus.equals("loggedoff")) {
				Intent i = new Intent(this, LoginActivity.class);
				startActivity(i);
				finish();
				return false;
			}
			
			if (appStatus.equals("loggedon")) {
				newFragment = FRAGMENT_OPTION.DRIVER_SCREEN;
			}
			else if (appStatus.equals("onbreak")) {
				newFragment = FRAGMENT_OPTION.BREAK_SCREEN;
			}
			else if (appStatus.equals("waitingtime")) {
				newFragment = FRAGMENT_OPTION.WAITING_TIME;
			}
			else if (appStatus.equals("onjob")) {
				newFragment = assessOnJobFragment();
			}
		}
		
		if (newFragment == aCurrentFragment) {
			// newFragment can be null only before the first switch, while the state is paused or
			// unmapped; this check keeps a forced call from reaching the enum switch in
			// switchFragment with null.
			if (_forceSwitch && newFragment != null) {
				switchFragment(newFragment);
			}
		}
		else {
			switchFragment(newFragment);
		}
		
		return true;
	}

	private FRAGMENT_OPTION assessOnJobFragment() {
		FRAGMENT_OPTION retVal = FRAGMENT_OPTION.NULL;
		galratraJob j = STATUSMANAGER.getCurrentJob(this);
		
		// An offer that is auto-accepted keeps the driver screen instead of showing the offer; any
		// status other than UNDER_OFFER shows the job screen, so NULL is never returned.
		switch (j.getJobStatus()) {
			case UNDER_OFFER:
				if (j.isAutoAccept()) {
					retVal=FRAGMENT_OPTION.DRIVER_SCREEN;
				}
				else {
					retVal=FRAGMENT_OPTION.JOB_OFFER;
				}
				break;
		default:
			retVal = FRAGMENT_OPTION.JOB_SCREEN;
		}
		
		return retVal;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_logged_in_host);

		// The status bar is a fragment declared in the layout; it may be absent, so every use
		// checks it for null.
		oStatusBar = (StatusBar) getSupportFragmentManager()
				.findFragmentById(R.id.status_bar_logged_in);

		aResumeContainer = findViewById(R.id.container);
		aBtnResume = (Button)findViewById(R.id.btnResumeApp);
		aProgressPaused = (ProgressBar)findViewById(R.id.progress);
		aBtnResume.setOnClickListener(this);
		// Makes the first tick rebuild the fragment.
		aFirstTickSincePause = true;
		aMenuBackground = (ViewGroup)findViewById(R.id.menuBackground);
		
		class containerShower extends PauseAndRun {
			@Override
			protected void onPostExecute(Void _void) {
				if (aResumeContainer != null) {
					aResumeContainer.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// Two delayed tasks stagger the resume UI: the container appears after 1500, and the
		// button is enabled with its spinner hidden after 5000.
		new containerShower().Start(1500);
		
		class buttonEnabler extends PauseAndRun {
		       
	        @Override
	        protected void onPostExecute(Void _void)
	        {
				if (aBtnResume != null) {
					aBtnResume.setEnabled(true);
					aProgressPaused.setVisibility(View.INVISIBLE);
				}
	        }
		}
		
		new buttonEnabler().Start(5000);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Relies on a current fragment already having been set by onResumeFragments.
		aCurrentFragmentObject.onActivityResult(requestCode, resultCode, data);
	}

	
	private Boolean aFirstTickSincePause;
	@Override
	protected void onTick(long _millis) {
		super.onTick(_millis);
		
		// onPreTick runs only if the activity was not finished and a fragment exists; the status
		// bar ticks either way.
		if (doStatusCheck(aFirstTickSincePause)) {
			if (aCurrentFragment != null) {
				aCurrentFragmentObject.onPreTick();
			}
		}
		
		if (oStatusBar != null) {
			oStatusBar.onTick();
		}
        // Cleared after the first tick, so later ticks switch fragments only when the mapped state
        // changes.
        aFirstTickSincePause = false;
	}

	@Override
	protected void onNetworkStateChange(Boolean _connected) {
		
	}

	@Override
	protected void onBroadcastReceived(Context _context, Intent _intent) {
		aCurrentFragmentObject.onPreBroadcastReceived(_context, _intent);
		
		if (oStatusBar != null) {
			oStatusBar.onPreBroadcastReceived(_context, _intent);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Marks the next tick as the first one since the pause, so that tick rebuilds the screen.
        aFirstTickSincePause = true;
		sIsPaused = false;
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Each time the fragments resume, the screen is rebuilt from the current state.
		doStatusCheck(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
 	    
 	    
 	    sIsPaused = true;
	}
	
	private void switchFragment(FRAGMENT_OPTION _fragment) {
		
		// The resume button and spinner are removed once a switch is attempted, including the
		// failing case below.
		aBtnResume.setVisibility(View.GONE);
		aProgressPaused.setVisibility(View.GONE);
		
		LoggedInFragment frag = null;

		switch (_fragment) {
		case DRIVER_SCREEN:
			frag = new DriverScreenFragment();
			break;
		case BREAK_SCREEN:
			frag = new BreakFragment();
			break;
		case JOB_OFFER:
			frag = new JobOfferFragment();
			break;
		case JOB_SCREEN:
			frag = new JobScreenFragment();
			break;
		case WAITING_TIME:
			frag = new WaitingTimeFragment();
			break;
		default:
		}
		// NULL has no case, so it yields no fragment; the error is reported and the activity
		// finishes.
		if (frag == null) {
			HashMap<String, String> errorDetails = new HashMap<String, String>();
			errorDetails.put("DATA FragmentOption", _fragment.toString());
			errorDetails = addGenericErrorDetails(errorDetails);
			ErrorActivity.genericReportableError("Null fragment - finishing activity", errorDetails);
			finish();
		}
		else {
			aCurrentFragment = _fragment;
			
			FragmentManager fragmentManager =  getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			
			fragmentTransaction.replace(R.id.fragMain, frag);
			// Allowing state loss lets a switch that is triggered by a tick or a broadcast after
			// state has been saved still go through.
			fragmentTransaction.commitAllowingStateLoss();
			
			aCurrentFragmentObject = frag;
			// The fragment is retained across configuration changes.
			frag.setRetainInstance(true);
		}
	}
	
	
	private HashMap<String, String> addGenericErrorDetails(HashMap<String, String> _input){
		// Mutates the map in place and returns the same map, adding three diagnostic entries.
		_input.put("DATA Current Fragment", (aCurrentFragment == null) ? "NULL" : aCurrentFragment.toString());
		_input.put("DATA ActivityPaused", String.valueOf(LoggedInHost.isPaused()));
		_input.put("DATA Lock Down Mode", SETTINGSMANAGER.getLockDownMode(this));
		return _input;
	}

	@Override
	public void onLogEvent(String _data) {
		
	}

}
