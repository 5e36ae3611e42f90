/*
 * Shows how long the driver has waited, as minutes and seconds refreshed on each tick, with a
 * button that asks the data service to end waiting time. The start moment sits in a static field,
 * so a new fragment instance keeps counting: onResuming sets it only while it is zero, and
 * onStopping clears it once the app state is no longer "waitingtime".
 */
package com.galratra.driverapp.beta.fragments2017;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.USERREQUESTS;

/**
 * Waiting time: the time waited so far, and End Waiting Time.
 */
public class WaitingTimeFragment extends LoggedInFragment {

	/**
	 * When the waiting began. Static because the host makes a new fragment on each resume; cleared
	 * once the app leaves the waiting time state.
	 */
	private static long sWaitingStartMillis = 0;

	private TextView aLblWaitingTime;

	@Override
	protected View onCreateTickingView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceData) {
		View v = _inflater.inflate(R.layout.fragment_waiting_time, _container, false);

		aLblWaitingTime = (TextView)v.findViewById(R.id.waiting_lblTime);

		v.findViewById(R.id.waiting_btnEnd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				// Disabled at once so repeated taps send only one end request.
				_v.setEnabled(false);
				Intent i = new Intent(BROADCASTERS.USER_REQUEST);
				i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
				i.putExtra("MESSAGE_DATA", USERREQUESTS.WAITING_TIME_END);
				// The package limits the broadcast to this app's own receivers.
				i.setPackage(_v.getContext().getPackageName());
				_v.getContext().sendBroadcast(i);
			}
		});

		return v;
	}

	private void showTime() {
		long seconds = (System.currentTimeMillis() - sWaitingStartMillis) / 1000;
		// Integer seconds split into minutes and padded seconds, e.g. 125 s gives 125 / 60 = 2 and
		// 125 % 60 = 5, shown as "2:05".
		aLblWaitingTime.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
	}

	@Override
	public void onResuming() {
		if (sWaitingStartMillis == 0) {
			sWaitingStartMillis = System.currentTimeMillis();
		}
		showTime();
	}

	@Override
	protected void onStopping() {
		// While the state is still "waitingtime" the start is kept, so a stop and resume carries
		// on the same count.
		if (!STATUSMANAGER.getAppState(getContext()).equals("waitingtime")) {
			sWaitingStartMillis = 0;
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
