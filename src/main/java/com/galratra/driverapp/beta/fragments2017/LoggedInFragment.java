/*
 * Base fragment for logged-in screens that adds a settings-driven panic button and typed access to
 * the host activity. setupPanic installs either a long-press trigger or a two-tap arm-then-fire
 * listener. In the two-tap mode, the click listener and unarmPanic share the aPanicArmed flag.
 * Globals can reset that flag through the Globals.UnarmPanicListener interface.
 */
package com.galratra.driverapp.beta.fragments2017;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.activities2017.LoggedInHost;

public abstract class LoggedInFragment extends TickingFragment implements Globals.UnarmPanicListener {

    protected Dialog currentDialog;
    /**
     * True between the arming tap and either the firing tap or an unarmPanic callback.
     */
    private boolean aPanicArmed = false;

    /**
     * Hidden unless USE_PANIC. With LONG_PRESS_PANIC a long press raises the panic; otherwise the
     * first tap arms the button and a second tap while armed raises it.
     */
    protected void setupPanic(final ImageButton _btnPanic) {
        // When hidden, no listener is attached, so the armed flag never changes.
        if (!SETTINGSMANAGER.SETTINGS.USE_PANIC.parseBoolean(getContext())) {
            _btnPanic.setVisibility(View.GONE);
        } else if (SETTINGSMANAGER.SETTINGS.LONG_PRESS_PANIC.parseBoolean(getContext())) {
            _btnPanic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View _v) {
                    Globals.CrossFunctions.Panic(_v.getContext());
                    // Returning true consumes the long press, so no ordinary click is delivered
                    // afterwards.
                    return true;
                }
            });
        } else {
            _btnPanic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _v) {
                    if (aPanicArmed) {
                        // The flag is cleared before firing so that the next tap starts a new arm
                        // cycle.
                        aPanicArmed = false;
                        Globals.CrossFunctions.Panic(_v.getContext());
                    } else {
                        aPanicArmed = true;
                        // Passing this fragment as the listener lets Globals call unarmPanic to
                        // drop the armed state.
                        Globals.CrossFunctions.armPanic(_btnPanic, getActivity(), LoggedInFragment.this);
                    }
                }
            });
        }
    }

    /**
     * Resets arming without raising a panic, so the next tap only arms again.
     */
    @Override
    public void unarmPanic() {
        aPanicArmed = false;
    }

    protected void onStopping()
    {
    }

    public LoggedInHost getHostActivity()
    {
        // Throws ClassCastException if the host activity does not implement LoggedInHost.
        return (LoggedInHost)getActivity();
    }

    /**
     * No-op hook for subclasses that react to speed changes.
     */
    public void onSpeedChanged(Boolean _overSafetyPanelThreshold)
    {
    }
}
