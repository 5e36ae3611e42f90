package com.galratra.driverapp.beta.fragments2017;

import android.app.Dialog;

import com.galratra.driverapp.beta.activities2017.LoggedInHost;

public abstract class LoggedInFragment extends TickingFragment {

    protected Dialog currentDialog;

    protected void onStopping()
    {
    }

    public LoggedInHost getHostActivity()
    {
        // Throws ClassCastException unless the host is a LoggedInHost, and returns null while
        // detached.
        return (LoggedInHost)getActivity();
    }

    public void onSpeedChanged(Boolean _overSafetyPanelThreshold)
    {
    }
}
