/*
 * Logs in to the card reader service or takes a card payment for the current job, then turns the
 * returned intent into a result for the listener. startPayment_Process checks isReady. If the
 * driver is logged in, it builds a payment from the job's price plus surcharge and starts checkout
 * under REQUEST_SUMUP_CARD_PAYMENT. If not, it opens the login screen under REQUEST_SUMUP_LOGIN.
 * processActivityResult_Process reports 100 with the charged amount on success, or -100 with zero
 * and a status tag on failure.
 */
package com.galratra.driverapp.beta.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.galratraJob;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.math.BigDecimal;

public class SumUpHandler extends CreditCardHandler	{
	
	SumUpPayment payment;

	/**
	 * Any exception from the login check counts as not ready, so startPayment_Process falls back
	 * to the login flow.
	 */
	@Override
	public Boolean isReady() {
		try	{
			return SumUpAPI.isLoggedIn();
		}
		catch(Exception ce)	{
			return false;
		}
	}

	/**
	 * Used only to build the login request when isReady returns false.
	 */
	private String oAffiliateKey = "YOUR_SUMUP_AFFILIATE_KEY";

	public SumUpHandler(OnCreditCardPaymentResultListener _listener) {
		super(_listener);
	}

	
	@Override
	protected void startPayment_Process(Activity activity) {
		
		galratraJob job = STATUSMANAGER.getCurrentJob(activity);
		
		if(isReady())	{

			// The amount is always charged in GBP, whatever the job: the fare and its card surcharge.
			Double fare = Double.valueOf(job.getPrice());
			SumUpPayment payment = SumUpPayment.builder()
					.total(BigDecimal.valueOf(fare + galratraJob.calculateSurcharge(activity, fare)))
					.currency(SumUpPayment.Currency.GBP)
					.title("Taxi Ride")
					.addAdditionalInfo("From", job.getFromAddress())
					.addAdditionalInfo("To", job.getToAddress())
					.build();

			// The outcome comes back later as an activity result under this request code.
			SumUpAPI.checkout(activity, payment, REQUEST_SUMUP_CARD_PAYMENT);
		}
		else	{
			
			// This branch only opens the login screen, and no checkout starts in this call.
			SumUpLogin sumupLogin = SumUpLogin.builder(oAffiliateKey).build();
			SumUpAPI.openLoginActivity(activity, sumupLogin, REQUEST_SUMUP_LOGIN);
			
		}
	}


	@Override
	public void processActivityResult_Process(Intent data) {
		
		Bundle extra = data.getExtras();
		int paymentResultCode = extra.getInt("smp-result-code");
		Double noAmount = 0.0;
        	// Only result code 1 carries transaction info. Any other code is reported as "PRC-"
        	// plus the number, so code 2 gives "PRC-2".
        	if (paymentResultCode == 1) {
				TransactionInfo paymentTansactionInfo = extra.getParcelable("tx-info");
				// The status must equal "SUCCESSFUL" exactly. Anything else is a failure tagged
				// "PTI-" plus the status.
				if(paymentTansactionInfo.getStatus().equals("SUCCESSFUL"))	{
					oListener.onCreditCardPaymentResult(100,paymentTansactionInfo.getAmount(),"PTI-" + paymentTansactionInfo.getStatus());
				}
				else	{
					oListener.onCreditCardPaymentResult(-100,noAmount,"PTI-" + paymentTansactionInfo.getStatus());
				}
			} else {
				oListener.onCreditCardPaymentResult(-100,noAmount,"PRC-" + paymentResultCode);
			}
	}
}
