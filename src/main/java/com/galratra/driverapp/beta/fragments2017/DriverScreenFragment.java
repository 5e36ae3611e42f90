/*
 * Builds the driver's main screen and turns its buttons into broadcasts: rank on, rank off, a bid
 * for the current plot with the code "B", and a future jobs request when SHOW_FUTURE_JOBS is on.
 * The plot label is read from the stored current location on resume and on each LOCATION_UPDATED
 * broadcast. The cars/work and future jobs texts arrive only by broadcast and are held in static
 * fields, so a later instance can show them on resume. onTick does nothing on this screen.
 */
package com.galratra.driverapp.beta.fragments2017;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.HandyTools;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.plot;

/**
 * The logged-on screen: current plot, rank on/off, bid, the cars and work per plot and future
 * jobs the server sends, the menu and panic buttons.
 */
public class DriverScreenFragment extends LoggedInFragment {

	/**
	 * The last cars/work and future jobs texts, kept for the next instance (the host makes a new
	 * fragment on each resume).
	 */
	private static String sCarsWork = "";
	private static String sFutureJobs = "";

	private TextView aLblPlot;
	private TextView aLblCarsWork;
	private TextView aLblFutureJobs;

	@Override
	protected View onCreateTickingView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceData) {
		View v = _inflater.inflate(R.layout.fragment_driver_screen, _container, false);

		aLblPlot = (TextView)v.findViewById(R.id.drvScreen_lblPlot);
		aLblCarsWork = (TextView)v.findViewById(R.id.drvScreen_lblCarsWork);
		aLblFutureJobs = (TextView)v.findViewById(R.id.drvScreen_lblFutureJobs);

		v.findViewById(R.id.drvScreen_btnOnRank).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				BROADCASTERS.onRank(_v.getContext());
			}
		});

		v.findViewById(R.id.drvScreen_btnOffRank).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				BROADCASTERS.offRank(_v.getContext());
			}
		});

		v.findViewById(R.id.drvScreen_btnBid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				// The bid is made for the plot of the last stored location and sent by its short
				// name, while the plot label shows the long name.
				plot p = STATUSMANAGER.getCurrentLocation(_v.getContext()).getPlot();
				BROADCASTERS.Bid(_v.getContext(), p.getShortName(), "B");
			}
		});

		Button btnFutureJobs = (Button)v.findViewById(R.id.drvScreen_btnFutureJobs);
		// With the setting off, both the button and its label are hidden, so no future jobs
		// request can be sent from here. Incoming future jobs text is still stored but cannot be
		// seen.
		if (SETTINGSMANAGER.SETTINGS.SHOW_FUTURE_JOBS.parseBoolean(getContext())) {
			btnFutureJobs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _v) {
					BROADCASTERS.FutureJobs(_v.getContext());
				}
			});
		} else {
			btnFutureJobs.setVisibility(View.GONE);
			aLblFutureJobs.setVisibility(View.GONE);
		}

		v.findViewById(R.id.drvScreen_btnMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				showMenu();
			}
		});

		// Panic handling comes from LoggedInFragment's setupPanic, which the job screen uses too.
		setupPanic((ImageButton)v.findViewById(R.id.drvScreen_btnPanic));

		return v;
	}

	@Override
	public void onResuming() {
		showPlot();
		// Restores the texts received while an earlier instance was showing; both start as empty
		// strings.
		aLblCarsWork.setText(sCarsWork);
		aLblFutureJobs.setText(sFutureJobs);
	}

	private void showPlot() {
		aLblPlot.setText(STATUSMANAGER.getCurrentLocation(getContext()).getPlot().getLongName());
	}

	@Override
	public void onLocationChange() {
		showPlot();
	}

	@Override
	protected void onBroadcastReceived(Context _c, Intent _i) {
		String action = _i.getAction();

		if (BROADCASTERS.LOCATION_UPDATED.equals(action)) {
			onLocationChange();
		} else if (BROADCASTERS.CARS_WORK_UPDATE.equals(action)) {
			// Stored before it is shown so the text outlives this instance.
			sCarsWork = readData(_i);
			aLblCarsWork.setText(sCarsWork);
		} else if (BROADCASTERS.FUTURE_JOBS_UPDATE.equals(action)) {
			sFutureJobs = readData(_i);
			aLblFutureJobs.setText(sFutureJobs);
		}
	}

	private String readData(Intent _i) {
		// A missing MESSAGE_DATA extra gives an empty text, which clears the label. Any other
		// value goes through HandyTools.Strings.parseNewLines before it is shown.
		String data = _i.getStringExtra("MESSAGE_DATA");
		return (data == null) ? "" : HandyTools.Strings.parseNewLines(data);
	}

	@Override
	public void onTick() {
	}
}
