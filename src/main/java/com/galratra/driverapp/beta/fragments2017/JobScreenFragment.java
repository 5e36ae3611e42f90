/*
 * Shows the current job from STATUSMANAGER and maps its status to the job button's image, caption
 * and enabled state, and to whether the card payment button shows. showJob redraws the whole
 * screen and records the status it drew in aShownStatus. onResuming and the JOB_AMEND,
 * PRICE_UPDATED and JOB_STATUS_UPDATE broadcasts always redraw. onTick redraws only when the
 * stored job's status differs from the one shown. Job button presses go to Globals.CrossFunctions,
 * and the result decides whether a price or notes dialog opens; those dialogs and the fare
 * confirmation are drawn inside aDialogContainer.
 */
package com.galratra.driverapp.beta.fragments2017;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.HandyTools;
import com.galratra.driverapp.beta.JobButtonPressResult;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.activities2017.PaymentActivity;
import com.galratra.driverapp.beta.dialogs.Dialog_DriverNotes;
import com.galratra.driverapp.beta.dialogs.Dialog_GetPrice;
import com.galratra.driverapp.beta.galratraJob;

/**
 * The current job: its status, pickup, destination and fare, the job button (STP, POB, STC,
 * clear) with the price, notes and POD steps the clear may need, card payment for a job that is
 * not cash, the menu and panic buttons.
 */
public class JobScreenFragment extends LoggedInFragment {

	private TextView aLblStatus;
	private TextView aLblFrom;
	private TextView aLblTo;
	private TextView aLblFare;
	private ImageButton aBtnJob;
	private TextView aLblJobButton;
	private Button aBtnPay;
	private ViewGroup aDialogContainer;
	/**
	 * The status drawn by the last showJob, compared in onTick to notice changes. It is null until
	 * showJob first runs.
	 */
	private galratraJob.JOB_STATUS aShownStatus;

	@Override
	protected View onCreateTickingView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceData) {
		View v = _inflater.inflate(R.layout.fragment_job_screen, _container, false);
		Context c = getContext();

		aLblStatus = (TextView)v.findViewById(R.id.jobScreen_lblStatus);
		aLblFrom = (TextView)v.findViewById(R.id.jobScreen_lblFrom);
		aLblTo = (TextView)v.findViewById(R.id.jobScreen_lblTo);
		aLblFare = (TextView)v.findViewById(R.id.jobScreen_lblFare);

		// Both sizes come from the settings in DIP and are applied below as SP: one to the status
		// and the three headings, the other to the from, to and fare labels.
		int heading = SETTINGSMANAGER.TextTools.getTextSizeDIP(c, SETTINGSMANAGER.TextTools.SIZE.JOB_SCREEN_HEADING);
		int detail = SETTINGSMANAGER.TextTools.getTextSizeDIP(c, SETTINGSMANAGER.TextTools.SIZE.JOB_SCREEN_DETAIL);
		for (int id : new int[]{R.id.jobScreen_lblStatus, R.id.jobScreen_lblFromHeading, R.id.jobScreen_lblToHeading, R.id.jobScreen_lblFareHeading}) {
			((TextView)v.findViewById(id)).setTextSize(TypedValue.COMPLEX_UNIT_SP, heading);
		}
		for (TextView t : new TextView[]{aLblFrom, aLblTo, aLblFare}) {
			t.setTextSize(TypedValue.COMPLEX_UNIT_SP, detail);
		}

		aDialogContainer = (ViewGroup)v.findViewById(R.id.jobScreen_dialogContainer);

		aBtnJob = (ImageButton)v.findViewById(R.id.jobScreen_btnJob);
		aLblJobButton = (TextView)v.findViewById(R.id.jobScreen_lblJobButton);
		aBtnJob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				jobButtonPressed(_v);
			}
		});

		aBtnPay = (Button)v.findViewById(R.id.jobScreen_btnPay);
		aBtnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				startPayment();
			}
		});

		v.findViewById(R.id.jobScreen_btnMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				showMenu();
			}
		});

		setupPanic((ImageButton)v.findViewById(R.id.jobScreen_btnPanic));

		return v;
	}

	/**
	 * The clear may first need a price (cash jobs) or the driver's notes; a POD screen is opened by
	 * jobButtonPressed itself. Once the notes are in, the driver presses clear again.
	 */
	private void jobButtonPressed(View _v) {
		final Activity a = getActivity();
		JobButtonPressResult res = Globals.CrossFunctions.jobButtonPressed(_v);
		// The action code is compared with the codes of newly built RequestPrice and
		// RequestDriverNotes results. Any other action needs nothing more from this screen.
		int action = res.getAction().intValue();

		if (action == JobButtonPressResult.RequestPrice().getAction().intValue()) {
			requestPrice();
		} else if (action == JobButtonPressResult.RequestDriverNotes().getAction().intValue()) {
			// The listener is empty, so nothing is redrawn when the notes are entered.
			new Dialog_DriverNotes(a, aDialogContainer, new Dialog_DriverNotes.OnJobNotesEnteredListener() {
				@Override
				public void onJobNotesEntered() {
				}
			}).show();
		}
	}

	/**
	 * The price the clear of a cash job needs (also asked for by the menu's job button).
	 */
	public void requestPrice() {
		final Activity a = getActivity();
		// The window and current focus are passed along with the container. Once the price is
		// updated, showJob redraws the screen so the fare label shows the new price.
		Globals.CrossFunctions.startSimplePriceRequest(a, aDialogContainer, a.getWindow(), a.getCurrentFocus(), new Globals.CrossFunctions.OnPriceUpdatedListener() {
			@Override
			public void onPriceUpdated() {
				showJob();
			}
		});
	}

	/**
	 * With price amending allowed the driver confirms the fare (shown with the card surcharge)
	 * before the payment starts.
	 */
	private void startPayment() {
		final Activity a = getActivity();
		if (SETTINGSMANAGER.CreditCardPayment.priceAmendAvailable(a)) {
			Dialog_GetPrice dlg = new Dialog_GetPrice(a, aDialogContainer, true);
			dlg.setOnFareSetListener(new Dialog_GetPrice.OnFareSetListener() {
				@Override
				public void onFareSet(Double _fare) {
					// The confirmed fare is written to the stored job and broadcast before the
					// payment screen launches. String.valueOf turns a Double such as 12.5 into
					// "12.5" for both.
					galratraJob j = STATUSMANAGER.getCurrentJob(a);
					j.updatePrice(String.valueOf(_fare));
					STATUSMANAGER.setCurrentJob(a, j);
					BROADCASTERS.setJobPrice(a, String.valueOf(_fare));
					showJob();
					PaymentActivity.Launch(a);
				}
			});
			dlg.show(R.id.dlgPrice_txtFare);
		} else {
			PaymentActivity.Launch(a);
		}
	}

	private void showJob() {
		Context c = getContext();
		galratraJob j = STATUSMANAGER.getCurrentJob(c);
		galratraJob.JOB_STATUS status = j.getJobStatus();
		aShownStatus = status;

		aLblFrom.setText(j.getFromAddress());
		aLblTo.setText(j.getToAddress());

		String fare;
		// As in the offer screen, a price that formatPrice rejects is shown raw, without the pound
		// sign.
		try {
			fare = "£" + HandyTools.Strings.formatPrice(j.getPrice());
		} catch (Exception ex) {
			fare = j.getPrice();
		}
		aLblFare.setText(fare + (j.isCash() ? " (Cash)" : " (Account)"));

		String statusText;
		// Defaults are the clear image, no caption and enabled. ACCEPTING and REJECTING keep the
		// clear image but disable the button, and so does any status not listed here.
		int image = R.drawable.btn_jclear;
		String buttonText = "";
		boolean buttonEnabled = true;
		switch (status) {
			case ACCEPTING:
				statusText = "Accepting job";
				buttonEnabled = false;
				break;
			case REJECTING:
				statusText = "Rejecting job";
				buttonEnabled = false;
				break;
			case ON_ROUTE:
				statusText = "On route to pickup";
				image = R.drawable.btn_jstp;
				buttonText = "Text Back";
				break;
			case STP:
				statusText = "At pickup";
				image = R.drawable.btn_jpob;
				buttonText = "POB";
				// With anti-cheat on, POB is enabled only when canPOB allows it; with it off, the
				// button is always enabled at STP.
				if (SETTINGSMANAGER.SETTINGS.USE_ANTICHEAT.parseBoolean(c)) {
					buttonEnabled = j.canPOB(c, true);
				}
				break;
			case POB:
				statusText = "Passenger on board";
				image = R.drawable.n_stc_invert;
				buttonText = "STC";
				break;
			case STC:
				statusText = "Soon to clear";
				buttonText = "Clear";
				break;
			default:
				statusText = status.toString();
				buttonEnabled = false;
		}

		aLblStatus.setText(statusText);
		aBtnJob.setImageResource(image);
		aBtnJob.setEnabled(buttonEnabled);
		// A disabled button is also dimmed to 30% opacity so the driver can see it is inactive.
		aBtnJob.setAlpha(buttonEnabled ? 1.0f : 0.3f);
		aLblJobButton.setText(buttonText);

		// Card payment is offered only for a job that is not cash, with card payment enabled, at
		// POB or STC. For example, an account job at STP hides the button, and so does a cash job
		// at POB.
		boolean canPay = !j.isCash() && SETTINGSMANAGER.CreditCardPayment.isEnabled(c)
				&& (status == galratraJob.JOB_STATUS.POB || status == galratraJob.JOB_STATUS.STC);
		aBtnPay.setVisibility(canPay ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResuming() {
		showJob();
	}

	@Override
	public void onTick() {
		// The stored status is read on every tick, but only a change since the last draw triggers
		// a full redraw.
		if (STATUSMANAGER.getCurrentJob(getContext()).getJobStatus() != aShownStatus) {
			showJob();
		}
	}

	@Override
	protected void onBroadcastReceived(Context _c, Intent _i) {
		String action = _i.getAction();
		// All three broadcasts lead to the same full redraw from the stored job; any other action
		// is ignored.
		if (BROADCASTERS.JOB_AMEND.equals(action) || BROADCASTERS.PRICE_UPDATED.equals(action)
				|| BROADCASTERS.JOB_STATUS_UPDATE.equals(action)) {
			showJob();
		}
	}
}
