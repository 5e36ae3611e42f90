/*
 * Shows how long the driver has been on break, refreshed on each resume and each tick, and sends a
 * BREAK_END user request when End Break is pressed. The start time is kept in a static field so
 * that later instances see it. onResuming sets it only while it is zero, and onStopping resets it
 * once the app state is no longer onbreak.
 */
package com.galratra.driverapp.beta.fragments2017;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.USERREQUESTS;

/**
 * On break: the time on break against TOTAL_BREAK_MINUTES_AVAILABLE, and End Break.
 */
public class BreakFragment extends LoggedInFragment {

	/**
	 * When this break began. Static because the host makes a new fragment on each resume; cleared
	 * once the app leaves the break state.
	 */
	private static long sBreakStartMillis = 0;

	private TextView aLblBreakTime;
	private TextView aLblAvailable;

	@Override
	protected View onCreateTickingView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceData) {
		View v = _inflater.inflate(R.layout.fragment_break, _container, false);

		aLblBreakTime = (TextView)v.findViewById(R.id.break_lblTime);
		aLblAvailable = (TextView)v.findViewById(R.id.break_lblAvailable);

		v.findViewById(R.id.break_btnEnd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				// Disabled after the first press so one press sends one request; nothing in this
				// class enables it again.
				_v.setEnabled(false);
				Intent i = new Intent(BROADCASTERS.USER_REQUEST);
				i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
				i.putExtra("MESSAGE_DATA", USERREQUESTS.BREAK_END);
				// setPackage limits the broadcast to receivers inside this app.
				i.setPackage(_v.getContext().getPackageName());
				_v.getContext().sendBroadcast(i);
			}
		});

		return v;
	}

	private void showTime() {
		// Whole seconds since the break began. For example, 125000 ms elapsed gives 125 s, which
		// is shown as 2:05 below.
		long seconds = (System.currentTimeMillis() - sBreakStartMillis) / 1000;
		int available = SETTINGSMANAGER.SETTINGS.TOTAL_BREAK_MINUTES_AVAILABLE.parseInteger(getContext());

		aLblBreakTime.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
		// Turns red once the break runs past the available minutes. With 15 available the limit is
		// 900 s: 900 s (15:00) stays dark and 901 s (15:01) turns red.
		aLblBreakTime.setTextColor(seconds > available * 60L ? Color.parseColor("#C62828") : Color.parseColor("#212121"));
		aLblAvailable.setText("of " + available + " minutes available");
	}

	@Override
	public void onResuming() {
		// Zero means no break is being timed. The first resume of a break starts the clock, and
		// later resumes of that break keep the same start.
		if (sBreakStartMillis == 0) {
			sBreakStartMillis = System.currentTimeMillis();
		}
		showTime();
	}

	@Override
	protected void onStopping() {
		if (!STATUSMANAGER.getAppState(getContext()).equals("onbreak")) {
			sBreakStartMillis = 0;
		}
	}

	@Override
	public void onTick() {
		showTime();
	}

	@Override
	protected void onBroadcastReceived(Context _c, Intent _i) {
	}
}
