/*
 * Presents a warning status with a close button on a PinPlusGenericConnectFragment screen. The
 * parent builds the view and this class appends the close button layout. The overrides supply a
 * warning vector icon, a circle drawable tinted by the theme's warning attribute, and the status
 * text.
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

public class PinPlusNoUsbCableFragment extends PinPlusGenericConnectFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The close button is attached to the returned view, so that view must be a ViewGroup.
        getLayoutInflater(savedInstanceState).inflate(R.layout.sumup_button_close, (ViewGroup) v);
        return v;
    }

    @Override
    protected Drawable getStatusImageIcon(){
        return VectorDrawableCompat.create(getResources(), R.drawable.sumup_vector_warning, null);
    }

    @Override
    protected Drawable getStatusImageBackground(){
        return DrawableUtils.getColoredDrawable(getContext(), R.drawable.generic_circle, R.attr.sumupColorWarning);
    }

    @Override
    protected String getStatusText(){
        return getString(R.string.sumup_no_usb_device);
    }
}
