/*
 * Carries the activity passed at construction to the event's handler; there is no setter.
 */
package com.fenvevo.merchant.reader.identitylib.event;

import android.app.Activity;

public class PasswordForgottenEvent {

    private Activity mActivity;

    public PasswordForgottenEvent(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
