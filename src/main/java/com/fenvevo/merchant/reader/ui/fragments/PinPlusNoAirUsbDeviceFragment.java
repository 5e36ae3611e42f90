/*
 * Shows a warning status on a PinPlusGenericConnectFragment screen. It supplies a warning vector
 * icon, a circle tinted with the theme's warning color and a warning text, and adds a close button
 * layout to the parent's view.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.util.DrawableUtils;

public class PinPlusNoAirUsbDeviceFragment extends PinPlusGenericConnectFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

       // Inflating with the parent view as root attaches the close button to it, and the cast
       // requires that root to be a ViewGroup, otherwise a ClassCastException is thrown.
       getLayoutInflater(savedInstanceState).inflate(R.layout.sumup_button_close, (ViewGroup) v);
        return v;
    }

    @Override
    protected Drawable getStatusImageIcon() {
        return VectorDrawableCompat.create(getResources(), R.drawable.sumup_vector_warning, null);
    }

    @Override
    protected Drawable getStatusImageBackground() {
        return DrawableUtils.getColoredDrawable(getContext(), R.drawable.generic_circle, R.attr.sumupColorWarning);
    }

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_no_air_usb_device);
    }
}
