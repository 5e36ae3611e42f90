package com.galratra.driverapp.beta.payment;

import android.app.Activity;
import android.content.Intent;

/**
 * A card payment provider. startPayment and processActivityResult are the calls the payment
 * screen makes; each provider does the work in the _Process methods and reports the outcome to
 * the listener (100 paid, -100 not paid, with the amount taken and a line for the history).
 */
public abstract class CreditCardHandler {

	public static final int REQUEST_SUMUP_LOGIN = 7101;
	public static final int REQUEST_SUMUP_CARD_PAYMENT = 7102;

	public interface OnCreditCardPaymentResultListener {
		void onCreditCardPaymentResult(int _result, Double _amount, String _debugData);
	}

	protected OnCreditCardPaymentResultListener oListener;

	public CreditCardHandler(OnCreditCardPaymentResultListener _listener) {
		oListener = _listener;
	}

	public abstract Boolean isReady();

	public void startPayment(Activity _activity) {
		startPayment_Process(_activity);
	}

	protected abstract void startPayment_Process(Activity _activity);

	/**
	 * A payment screen that closed without returning data counts as not paid.
	 */
	public void processActivityResult(Intent _data, int _resultCode, String _debugData) {
		if (_data == null || _data.getExtras() == null) {
			oListener.onCreditCardPaymentResult(-100, 0.0, "NOD-" + _resultCode + _debugData);
		} else {
			processActivityResult_Process(_data);
		}
	}

	public abstract void processActivityResult_Process(Intent _data);
}
