/*
 * Base fragment that forwards ticks and broadcasts only while resumed, and measures time since
 * resume against a seconds counter from the host TickingActivity. onResume sets the active flag,
 * records the host's seconds and then calls onResuming. onPause clears the flag before calling
 * onStopping. Callers go through onPreTick and onPreBroadcastReceived, which drop events while
 * inactive.
 */
package com.galratra.driverapp.beta.fragments2017;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.activities2017.LoggedInHost;
import com.galratra.driverapp.beta.activities2017.TickingActivity;

public abstract class TickingFragment extends Fragment {

    private boolean fActive;
    /**
     * Host seconds counter recorded at the most recent resume; it is 0 before the first resume.
     */
    int fStartSeconds = 0;

    protected boolean isActive(){
        return fActive;
    }

    /**
     * Final, so subclasses must supply their view through onCreateTickingView.
     */
    final public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceData)
    {
        return onCreateTickingView(_inflater, _container, _savedInstanceData);
    }

    abstract protected View onCreateTickingView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceData);

    public abstract void onResuming();

    public void onLocationChange() {

    }

    final public void onPause()
    {
        super.onPause();

        // Clearing the flag first means any tick arriving during onStopping is ignored.
        fActive = false;

        onStopping();
    }

    final public void onResume()
    {
        super.onResume();

        fActive = true;

        // Requires the host to be a TickingActivity; any other host throws ClassCastException
        // here.
        fStartSeconds = ((TickingActivity) getActivity()).getSeconds();

        onResuming();
    }

    abstract protected void onStopping();

    protected final void showMenu()
    {
        // Requires the host to implement LoggedInHost.
        LoggedInHost host = (LoggedInHost)getActivity();
        host.showMenu();
    }

    public abstract void onTick();

    public void onPreTick()
    {
        if (fActive) {
            onTick();
        }
    }

    /**
     * Example: resumed at host second 120 and now at 135 gives 15. Any failure, such as a detached
     * fragment or the wrong host type, yields -1.
     */
    public int getSecondsSinceResume()
    {
        try {
            TickingActivity act  = (TickingActivity) getActivity();
            return act.getSeconds() - fStartSeconds;
        }
        catch(Exception _ex)
        {
            return -1;
        }
    }

    public void onPreBroadcastReceived(Context _c, Intent _intent)
    {
        // Broadcasts follow the same rule as ticks and are discarded while paused.
        if(fActive)
        {
            onBroadcastReceived(_c, _intent);
        }
    }

    abstract protected void onBroadcastReceived(Context _c, Intent _i);

    protected boolean isDebug()
    {
        return Globals.isDebug(getContext());
    }
}
