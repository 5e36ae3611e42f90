/*
 * Shows the current job offer read from STATUSMANAGER and plays the offer sound on the first
 * resume of each instance. It counts down DEFAULT_MESSAGE_TIMEOUT seconds, measured against
 * getSecondsSinceResume. Accept and Reject each mark the offer as answered, disable both buttons,
 * stop the sound and broadcast the answer. If the countdown reaches zero first, JOB_TIMEOUT is
 * broadcast instead. The aAnswered and aTimedOut flags end onTick's work after either outcome, so
 * this instance broadcasts the timeout at most once.
 */
package com.galratra.driverapp.beta.fragments2017;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.HandyTools;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.SOUNDMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.USERREQUESTS;
import com.galratra.driverapp.beta.autoplot.cdAutoPlot;
import com.galratra.driverapp.beta.galratraJob;
import com.galratra.driverapp.beta.pdaLocation;
import com.galratra.driverapp.beta.plot;

/**
 * The job on offer: pickup and destination, the destination plot and fare when the settings allow,
 * Accept and Reject. Unanswered after DEFAULT_MESSAGE_TIMEOUT seconds, JOB_TIMEOUT is sent and
 * the app ends the offer.
 */
public class JobOfferFragment extends LoggedInFragment {

	private TextView aLblCountdown;
	private Button aBtnAccept;
	private Button aBtnReject;
	/**
	 * Per instance, so each new offer fragment plays the sound once.
	 */
	private boolean aSoundPlayed = false;
	private boolean aAnswered = false;
	private boolean aTimedOut = false;

	@Override
	protected View onCreateTickingView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceData) {
		View v = _inflater.inflate(R.layout.fragment_job_offer, _container, false);
		Context c = getContext();
		galratraJob j = STATUSMANAGER.getCurrentJob(c);

		((TextView)v.findViewById(R.id.jobOffer_lblFrom)).setText(j.getFromAddress());
		((TextView)v.findViewById(R.id.jobOffer_lblTo)).setText(j.getToAddress());

		TextView lblDestPlot = (TextView)v.findViewById(R.id.jobOffer_lblDestinationPlot);
		if (SETTINGSMANAGER.SETTINGS.JOB_OFFER_DESTINATION_PLOT.parseBoolean(c)) {
			lblDestPlot.setText("Destination plot: " + getDestinationPlot(c, j));
		} else {
			lblDestPlot.setVisibility(View.GONE);
		}

		TextView lblFare = (TextView)v.findViewById(R.id.jobOffer_lblFare);
		if (SETTINGSMANAGER.SETTINGS.JOB_OFFER_FARE.parseBoolean(c)) {
			String fare;
			// formatPrice is tried first; if it throws on the stored price, the raw price string
			// is shown without the pound sign.
			try {
				fare = "£" + HandyTools.Strings.formatPrice(j.getPrice());
			} catch (Exception ex) {
				fare = j.getPrice();
			}
			lblFare.setText("Fare: " + fare);
		} else {
			lblFare.setVisibility(View.GONE);
		}

		aLblCountdown = (TextView)v.findViewById(R.id.jobOffer_lblCountdown);

		aBtnAccept = (Button)v.findViewById(R.id.jobOffer_btnAccept);
		aBtnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				answered();
				BROADCASTERS.AcceptJob(_v.getContext());
			}
		});

		aBtnReject = (Button)v.findViewById(R.id.jobOffer_btnReject);
		aBtnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				answered();
				BROADCASTERS.RejectJob(_v.getContext());
			}
		});

		return v;
	}

	/**
	 * The plot the destination falls in, found from the zones as the location's plot is.
	 */
	private String getDestinationPlot(Context _c, galratraJob _j) {
		try {
			// The destination coordinates are wrapped in a pdaLocation for the plot lookup. A
			// latitude or longitude that does not parse, or any exception from the lookup, yields
			// ERROR_PLOT.
			pdaLocation p = new pdaLocation(_c, Double.valueOf(_j.getToLat()), Double.valueOf(_j.getToLon()), 0.0, 0.0, 0L, Double.valueOf(-1), plot.errorPlot());
			return cdAutoPlot.getAutoPlot(SETTINGSMANAGER.getPlotsNormal(_c), SETTINGSMANAGER.getPlotsRank(_c), p, plot.errorPlot()).getLongName();
		} catch (Exception ex) {
			return plot.ERROR_PLOT;
		}
	}

	private void answered() {
		// Set before the answer is broadcast, so a tick that comes afterwards cannot also time the
		// offer out.
		aAnswered = true;
		aBtnAccept.setEnabled(false);
		aBtnReject.setEnabled(false);
		SOUNDMANAGER.stopSound();
	}

	private int getOfferSeconds() {
		return SETTINGSMANAGER.SETTINGS.DEFAULT_MESSAGE_TIMEOUT.parseInteger(getContext());
	}

	@Override
	public void onResuming() {
		// onResuming can run more than once on the same instance; the flag limits the sound to one
		// play.
		if (!aSoundPlayed) {
			aSoundPlayed = true;
			SOUNDMANAGER.playJobOfferSound(getContext());
		}
		aLblCountdown.setText(String.valueOf(getOfferSeconds()));
	}

	@Override
	protected void onStopping() {
		// Stops the offer sound whenever the fragment stops, whether or not the offer was
		// answered.
		SOUNDMANAGER.stopSound();
	}

	@Override
	public void onTick() {
		if (aAnswered || aTimedOut) {
			return;
		}

		// With a 30 s timeout, 28 s after the resume shows 2. At 30 s or later, remaining is 0 or
		// less and the offer times out.
		int remaining = getOfferSeconds() - getSecondsSinceResume();
		if (remaining > 0) {
			aLblCountdown.setText(String.valueOf(remaining));
		} else {
			aTimedOut = true;
			aLblCountdown.setText("Offer timed out");
			// Only Accept is disabled on timeout; Reject keeps whatever state it had.
			aBtnAccept.setEnabled(false);
			SOUNDMANAGER.stopSound();

			// The same USER_REQUEST broadcast the break screen sends, carrying JOB_TIMEOUT as its
			// data and limited to this app's package.
			Intent i = new Intent(BROADCASTERS.USER_REQUEST);
			i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
			i.putExtra("MESSAGE_DATA", USERREQUESTS.JOB_TIMEOUT);
			i.setPackage(getContext().getPackageName());
			getContext().sendBroadcast(i);
		}
	}

	@Override
	protected void onBroadcastReceived(Context _c, Intent _i) {
	}
}
