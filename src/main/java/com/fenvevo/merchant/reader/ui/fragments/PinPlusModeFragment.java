/*
 * Supplies the status icon and text for a PinPlusGenericConnectFragment screen, loading the icon
 * drawable from resources and returning no background drawable.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.fenvevo.merchant.reader.R;

public class PinPlusModeFragment extends PinPlusGenericConnectFragment {

    @Override
    protected Drawable getStatusImageIcon() {
        return ContextCompat.getDrawable(getContext(), R.drawable.pp_setup_mode_bt);
    }

    @Override
    protected Drawable getStatusImageBackground() {
        return null;
    }

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_pp_setup_mode_to_bt);
    }
}
