// A plain stand-in for the card-payment service's SDK (not the real SDK): written from what the
// app's PaymentActivity calls. Keeps the stand-in's signed-in flag in the app's private
// preferences, so a sign-in lasts until the app's data is cleared.
package com.fenvevo.merchant.reader.api;

import android.content.Context;
import android.content.SharedPreferences;

public class SumUpState {

    private static final String PREFS = "card_payment_standin";
    private static final String KEY_LOGGED_IN = "logged_in";

    private static Context oContext;

    /**
     * Reads the stored sign-in; until this has run, the stand-in counts as signed out.
     */
    public static void init(Context _c) {
        oContext = _c.getApplicationContext();
        SumUpAPI.setLoggedIn(prefs().getBoolean(KEY_LOGGED_IN, false));
    }

    static void storeLoggedIn(Context _c, boolean _loggedIn) {
        oContext = _c.getApplicationContext();
        SumUpAPI.setLoggedIn(_loggedIn);
        prefs().edit().putBoolean(KEY_LOGGED_IN, _loggedIn).apply();
    }

    private static SharedPreferences prefs() {
        return oContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
