/*
 * Shows a driver status bar with status text, a network button and spinner, a GPS button, a
 * battery icon and a mock-location warning. onViewCreated binds the views and sets their starting
 * state, so it must run before onResuming, onTick or onBroadcastReceived touch the fields.
 * onResuming refreshes the status text and network button from STATUSMANAGER. Each onTick call
 * re-reads the live connection state and mock-location flag. Broadcasts are dispatched by action
 * to refresh the text, the battery icon or the GPS button.
 */
package com.galratra.driverapp.beta.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galratra.driverapp.beta.GalraTraNetwork;
import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.galratraGPS;
import com.galratra.driverapp.beta.fragments2017.TickingFragment;
import com.galratra.driverapp.beta.services.DataService;

public class StatusBar extends TickingFragment{

	/**
	 * When true, onViewCreated paints the root view pink; it is only read there.
	 */
	private boolean debug = false;

	private TextView lblStatusBar;
	private ImageButton btnGPS;
	private ImageButton btnNetwork;
	private ImageButton btnBatteryStatus;
	private ProgressBar prgNetwork;
	private View rootView;
	private TextView lblMockLocations;
	public static final Integer AFFERMATIVE_MESSAGE_DELAY = 2000;



	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {

		if ( debug  ) {
			view.setBackgroundColor( getResources().getColor( R.color.Pink ) );
		}

		lblStatusBar = (TextView)view.findViewById( R.id.fragStatus_lblStatusBar );

		// gps button
		{
			btnGPS = (ImageButton)view.findViewById( R.id.fragStatus_btnStatusGPS );
			// Starts disabled and is enabled only by a location-update broadcast; nothing in this
			// class disables it again.
			btnGPS.setEnabled(false);
		}

		// network button
		{
			btnNetwork = (ImageButton)view.findViewById( R.id.fragStatus_btnStatusData );
			Boolean hasNetwork = STATUSMANAGER.getBoolean( getContext(), STATUSMANAGER.STATUSES.HAS_NETWORK_CONNECTION );
			// Only a starting value from the stored status; onTick later overwrites it from the
			// live connection state.
			btnNetwork.setEnabled( hasNetwork );
		}

		// battery space
		{
			btnBatteryStatus = (ImageButton) view.findViewById( R.id.fragStatus_btnBatteryStatus );
			// Hidden until a battery broadcast arrives, because only the int-state overload of
			// updateBatteryMeter makes it visible. The call below only picks the image.
			btnBatteryStatus.setVisibility( View.GONE );
		}

		prgNetwork = (ProgressBar) view.findViewById( R.id.fragStatus_prgStatusData );


		// Reads the sticky battery intent directly so an image is set before any broadcast.
		updateBatteryMeter( PowerUtil.getBatteryLevel( getContext() ), PowerUtil.isConnected( getContext() ) );

		lblMockLocations = (TextView) view.findViewById(R.id.lbl_mock_locations );


		// debug-only selection of the reported location source
		if ( STATUSMANAGER.hasDebugConnector( getContext() ) && Globals.isDebug( getContext() ) ) {
			final View grp = view.findViewById( R.id.layFixedLocations );
			grp.setVisibility( View.VISIBLE );
			final CompoundButton radFl1 = (CompoundButton)view.findViewById( R.id.btn_fixed_loc_1 );
			final CompoundButton radFl2 = (CompoundButton)view.findViewById( R.id.btn_fixed_loc_2 );
			final CompoundButton radGps = (CompoundButton)view.findViewById( R.id.btn_loc_gps );


			Integer src = SETTINGSMANAGER.SETTINGS.LOCATION_REPORT_SOURCE.parseInteger( view.getContext() );
			// Stored 1 checks the first fixed location and 2 the second; any other value,
			// including 0, checks GPS.
			switch ( src ) {
				default : {
					radGps.setChecked( true );
					break;
				}
				case 1 : {
					radFl1.setChecked( true );
					break;
				}
				case 2 : {
					radFl2.setChecked( true );
					break;
				}

			}

			// Listeners are attached after the initial setChecked, so restoring the selection
			// neither rewrites the setting nor pushes a fake location.
			radFl1.setOnCheckedChangeListener( new locationButtonListener() );
			radFl2.setOnCheckedChangeListener( new locationButtonListener() );
			radGps.setOnCheckedChangeListener( new locationButtonListener() );

		} else {
			// Outside debug the source is reset to 0, the value the listener maps to GPS.
			SETTINGSMANAGER.SETTINGS.LOCATION_REPORT_SOURCE.putValue( getContext(), "0" );
		}



	}


	private class locationButtonListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged( CompoundButton compoundButton, boolean _isChecked ) {
			// Only the newly checked button acts; unchecked callbacks are ignored, so each user
			// change writes the setting at most once.
			if ( _isChecked ) {
				Integer putVal = 0;
				if ( compoundButton.getId() == R.id.btn_fixed_loc_1 ) {
					putVal = 1;
				} else if ( compoundButton.getId() == R.id.btn_fixed_loc_2 ) {
					putVal = 2;
				} else if ( compoundButton.getId() == R.id.btn_loc_gps ) {
					putVal = 0;
				}

				SETTINGSMANAGER.SETTINGS.LOCATION_REPORT_SOURCE.putValue(compoundButton.getContext(), putVal );
				// Called after the new source is stored.
				DataService.pushFakeLocation();
			}
		}
	}

	@Override
	public void onResuming() {
		// Uses the activity's base context, so this needs the fragment to be attached.
		String status = STATUSMANAGER.getStatusBarText( getActivity().getBaseContext() );
		lblStatusBar.setText( status );

		if ( STATUSMANAGER.getBoolean( getActivity().getBaseContext(), STATUSMANAGER.STATUSES.HAS_NETWORK_CONNECTION ) ) {
			btnNetwork.setEnabled( true );
		} else {
			btnNetwork.setEnabled( false );
		}


	}

	@Override
	public void onTick() {
		// CONNECTING swaps the button for the progress spinner; the other two states show the
		// button and differ only in whether it is enabled.
		switch ( GalraTraNetwork.getConnectionStatus() ) {

			case CONNECTED:
			{
				btnNetwork.setEnabled(true);
				btnNetwork.setVisibility( View.VISIBLE );
				prgNetwork.setVisibility( View.INVISIBLE );
				break;
			}
			case CONNECTING: {
				btnNetwork.setEnabled(false);
				btnNetwork.setVisibility( View.INVISIBLE );
				prgNetwork.setVisibility( View.VISIBLE );
				break;
			}
			case DISCONNECTED: {
				btnNetwork.setEnabled(false);
				btnNetwork.setVisibility( View.VISIBLE );
				prgNetwork.setVisibility( View.INVISIBLE  );
				break;

			}
		}


		// The warning label is re-evaluated on every tick and collapses with GONE when the
		// location is not mocked.
		if ( galratraGPS.isLocationFromMockSource() ) {
			lblMockLocations.setVisibility( View.VISIBLE );
		} else {
			lblMockLocations.setVisibility( View.GONE );
		}
	}

	private void handleStatusUpdate(){
		lblStatusBar.setText( STATUSMANAGER.getStatusBarText( getContext() ) );
	}

	private void handleDataMessage( String _message ){

		if ( _message.equals( "NETWORK_ON") ) {
		}
		else if ( _message.equals( "NETWORK_OFF") ) {
		}
		else if ( _message.equals( "NETWORK_RECONNECTING" ) ) {
		}

	}

	private void handleBatteryMessage( Intent intent ) {
		// A missing level defaults to 0, which shows the critical icon, and a missing status
		// counts as not charging.
		int batLevel = intent.getIntExtra("level", 0 );
		int batStatus = intent.getIntExtra( "status", BatteryManager.BATTERY_STATUS_UNKNOWN );
		updateBatteryMeter( batLevel, batStatus );
	}

	@Override
	protected void onBroadcastReceived(Context _context, Intent _intent) {

		final String message = _intent.getStringExtra( "MESSAGE_DATA" );

		// Actions are matched by exact string; an unmatched action does nothing.
		if ( _intent.getAction().equals( "com.galratra.driverapp.release.STATUSUPDATE" ) ) {

			handleStatusUpdate();

		} else if ( _intent.getAction().equals( "com.galratra.driverapp.release.DATAMESSAGE" ) ) {

			handleDataMessage( message );

		} else if ( _intent.getAction().equals( Intent.ACTION_BATTERY_CHANGED ) ) {

			handleBatteryMessage( _intent );

		} else if ( _intent.getAction().equals( "com.galratra.driverapp.release.LOCATIONUPDATE" ) ) {

			btnGPS.setEnabled( true );


		}

	}

	@Override
	protected void onStopping() {
		// intentionally does nothing
	}

	@Override
	protected View onCreateTickingView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {

		// The inflated view is kept and returned on later calls instead of being inflated again.
		if ( rootView == null ) {
			rootView = _inflater.inflate(R.layout.fragment_statusbar, _container, false );
		}
		return rootView;
	}

	public static class PowerUtil {

		/**
		 * Passing a null receiver returns the current sticky battery intent without registering
		 * anything. Only AC and USB count as connected, so wireless charging reports false.
		 */
		public static boolean isConnected(Context context) {
			Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
		}

		public static int getBatteryLevel(Context context) {
			Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// Returns -1 when the extra is missing, which updateBatteryMeter treats as critical.
			return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		}
	}

	/**
	 * Bands are 98 and up full, 60–97 high, 40–59 medium, 10–39 low and below 10 critical, each
	 * with a charging variant. For example, 75 while charging gives the high-charge image and -1
	 * gives critical.
	 */
	public void updateBatteryMeter( int _percentage, boolean _isCharging ) {

		if ( _percentage >= 98 ) {
			if ( _isCharging ) {
				btnBatteryStatus.setImageResource( R.drawable.n_battery_full_charge );
			} else {
				btnBatteryStatus.setImageResource( R.drawable.n_battery_full );
			}
		}
		else if ( _percentage >= 60 ) {
			if ( _isCharging ) {
				btnBatteryStatus.setImageResource(R.drawable.n_battery_high_charge);
			} else {
				btnBatteryStatus.setImageResource(R.drawable.n_battery_high);
			}
		}
		else if ( _percentage >= 40 ) {
			if ( _isCharging ) {
				btnBatteryStatus.setImageResource(R.drawable.n_battery_medium_charge);
			} else {
				btnBatteryStatus.setImageResource(R.drawable.n_battery_medium);
			}
		}
		else if ( _percentage >= 10 ) {
			if ( _isCharging ) {
				btnBatteryStatus.setImageResource(R.drawable.n_battery_low_charge);
			} else {
				btnBatteryStatus.setImageResource(R.drawable.n_battery_low);
			}
		}
		else {
			if ( _isCharging ) {
				btnBatteryStatus.setImageResource(R.drawable.n_battery_critica_chargel);
			} else {
				btnBatteryStatus.setImageResource(R.drawable.n_battery_critical);
			}
		}

	}

	public void updateBatteryMeter( int _percentage, int _state ) {

		btnBatteryStatus.setVisibility( View.VISIBLE );

		boolean Charging = false;

		// Only BATTERY_STATUS_CHARGING counts as charging, so a plugged-in battery reporting full
		// shows the plain icon.
		if ( _state == BatteryManager.BATTERY_STATUS_CHARGING ) Charging = true;
		updateBatteryMeter( _percentage, Charging );
	}
}
