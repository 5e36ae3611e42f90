/*
 * Checks whether the user is logged in, then either hands over to PaymentSettingsActivity or
 * returns an error result to its caller. Injection must run in onSafeCreate before mIdentityModel
 * is read. A logged-out user gets result code 8, with the code and a message in the
 * "smp-result-code" and "smp-message" extras. A logged-in user is forwarded to
 * PaymentSettingsActivity, and this activity finishes at once.
 */
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.ui.activities.PaymentSettingsActivity;
import com.fenvevo.merchant.reader.ui.activities.SumUpReaderModuleBaseActivity;

import javax.inject.Inject;

public class LoadSumUpCardReaderSettingsActivity extends SumUpReaderModuleBaseActivity {

    @Inject
    IdentityModel mIdentityModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // Fills mIdentityModel; without this step the login check below would read a null field.
        ReaderModuleCoreState.Instance().inject(this);

        if (!mIdentityModel.isLoggedIn()) {
            Log.i("User is not logged in. Cancelling process");
            cancelAffiliatePaymentSettings(8, "Log in first before opening Payment Settings");
            return;
        }

        openPaymentSettings();
    }

    @Override
    protected boolean requiresAccessToken() {
        return false;
    }

    private void openPaymentSettings() {
        Intent settingsIntent = new Intent(LoadSumUpCardReaderSettingsActivity.this, PaymentSettingsActivity.class);
        // FORWARD_RESULT sends PaymentSettingsActivity's result to whoever started this activity,
        // which is why this one can finish straight after starting it.
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        startActivity(settingsIntent);
        finish();
    }

    /**
     * Static, so another activity can end with the same two extras; the result code serves both as
     * the activity result and as the "smp-result-code" extra.
     */
    public static void sendAffiliateResponse(Activity activity, int resultCode, String message) {
        Log.i("sendAffiliateResponse()");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("smp-result-code", resultCode);
        resultIntent.putExtra("smp-message", message);
        activity.setResult(resultCode, resultIntent);
        activity.finish();
    }

    private void cancelAffiliatePaymentSettings(int affiliateApiResultCode, String message) {
        Log.i("cancelAffiliatePaymentSettings()");

        Intent resultIntent = new Intent();
        resultIntent.putExtra("smp-result-code", affiliateApiResultCode);
        resultIntent.putExtra("smp-message", message);
        setResult(affiliateApiResultCode, resultIntent);

        finish();
    }
}
