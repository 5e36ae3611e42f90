/*
 * Carries an activity, two strings and a request code from the code that posts the event to its
 * handler. The values are set only in the constructor and read through getters; there are no
 * setters.
 */
package com.fenvevo.merchant.reader.identitylib.event;

import android.app.Activity;

public class DevSetupMenuClickedEvent {

    private Activity mActivity;
    private String mUserNameField;
    private String mPasswordField;
    private int mRequestCode;

    public DevSetupMenuClickedEvent(Activity activity, String userNameField, String passwordField, int requestCode) {
        mActivity = activity;
        mUserNameField = userNameField;
        mPasswordField = passwordField;
        mRequestCode = requestCode;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getUserNameField() {
        return mUserNameField;
    }

    public String getPasswordField() {
        return mPasswordField;
    }

    public int getRequestCode() {
        return mRequestCode;
    }
}
