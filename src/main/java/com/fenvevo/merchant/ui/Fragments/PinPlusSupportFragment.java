/*
 * Shows the connection-failed screen of the card reader setup flow, built on
 * PinPlusSetupStatusFragment, which calls the getters and click handlers overridden here. The
 * status text includes the support phone number from the injected UserModel. The left button
 * starts a dial action, and the right button resets the fragment counter and retries in the
 * current connection mode. For PINPLUS_GMX readers it also adds a button that switches between
 * cable and Bluetooth Smart through the host PinPlusSetupActivity.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;
import com.fenvevo.merchant.util.OSUtils;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

import javax.inject.Inject;

public class PinPlusSupportFragment extends PinPlusSetupStatusFragment {

    @Inject
    UserModel mUserModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injecting here fills mUserModel before the view is built, since getStatusText reads it.
        CoreState.Instance().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base view must be a ViewGroup, because the close button is appended to it.
        getLayoutInflater(savedInstanceState).inflate(R.layout.button_close, (ViewGroup) view);
        if (getReaderType() == ReaderType.PINPLUS_GMX) {
            LayoutInflater.from(getActivity()).inflate(R.layout.button_switch_mode, (ViewGroup) view);
            final TextView switchModeView = (TextView) view.findViewById(R.id.switch_mode);
            // The label offers the other mode: cable when the reader is currently on Bluetooth
            // Smart, otherwise Bluetooth.
            switchModeView.setText(
                    (getCurrentMode() == ConnectionMode.BLUETOOTH_SMART)
                            ? R.string.sumup_pp_setup_try_cable
                            : R.string.sumup_pp_setup_try_bluetooth
            );
            // The host must be a PinPlusSetupActivity, or the cast in the click handler fails.
            switchModeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PinPlusSetupActivity) getActivity()).switchGmxConnectionMode();
                }
            });
        }

        return view;
    }

    @Override
    protected int getStatusImageResource() {
        return R.drawable.sumup_setup_support;
    }

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_pp_setup_connection_failed, mUserModel.getUserVisibleSupportPhoneNumber());
    }

    @Override
    protected int getLeftButtonText() {
        return getPhoneButtonTextOrDisable(getActivity());
    }

    @Override
    protected void handleLeftButtonClick() {
        OSUtils.startIntentDialAction(getActivity());
    }

    @Override
    protected int getLeftButtonLayout() {
        return R.layout.button_setup_tertiary;
    }

    @Override
    protected int getRightButtonText() {
        return R.string.pp_btn_fw_retry;
    }

    @Override
    protected void handleRightButtonClick() {
        // Resets the base class counter before retrying in the current mode.
        resetFragmentCounter();
        attemptConnection(getCurrentMode());
    }
}
