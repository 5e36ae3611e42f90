// A plain stand-in for the card-payment service's SDK (not the real SDK): written from what the
// app's SumUpHandler calls. Sign-in opens StandInLoginActivity; a checkout opens
// StandInCheckoutActivity, which takes no card and always answers unpaid (status "FAILED").
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Map;

public class SumUpAPI {

    /** Result extras, as the app's SumUpHandler reads them. */
    public static final String EXTRA_RESULT_CODE = "smp-result-code";
    public static final String EXTRA_TRANSACTION_INFO = "tx-info";
    /** smp-result-code of a checkout that carries its TransactionInfo. */
    public static final int RESULT_CODE_TRANSACTION = 1;

    static final String EXTRA_AFFILIATE_KEY = "standin-affiliate-key";
    static final String EXTRA_TOTAL = "standin-total";
    static final String EXTRA_CURRENCY = "standin-currency";
    static final String EXTRA_TITLE = "standin-title";
    static final String EXTRA_INFO_LINES = "standin-info";

    private static boolean oLoggedIn = false;

    public static boolean isLoggedIn() {
        return oLoggedIn;
    }

    static void setLoggedIn(boolean _loggedIn) {
        oLoggedIn = _loggedIn;
    }

    public static void openLoginActivity(Activity _activity, SumUpLogin _login, int _requestCode) {
        Intent i = new Intent(_activity, StandInLoginActivity.class);
        i.putExtra(EXTRA_AFFILIATE_KEY, _login.getAffiliateKey());
        _activity.startActivityForResult(i, _requestCode);
    }

    public static void checkout(Activity _activity, SumUpPayment _payment, int _requestCode) {
        ArrayList<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> e : _payment.getAdditionalInfo().entrySet()) {
            lines.add(e.getKey() + ": " + e.getValue());
        }

        Intent i = new Intent(_activity, StandInCheckoutActivity.class);
        i.putExtra(EXTRA_TOTAL, _payment.getTotal().toPlainString());
        i.putExtra(EXTRA_CURRENCY, _payment.getCurrency().name());
        i.putExtra(EXTRA_TITLE, _payment.getTitle());
        i.putStringArrayListExtra(EXTRA_INFO_LINES, lines);
        _activity.startActivityForResult(i, _requestCode);
    }
}
