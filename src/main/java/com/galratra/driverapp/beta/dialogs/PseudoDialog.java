/*
 * Imitates a dialog inside an existing ViewGroup: the constructor clears the container and
 * inflates a layout into it, and show and dismiss fade the container's first child in and out
 * through ViewFader. The container is made visible before a fade-in and set to GONE only after the
 * fade-out finishes, when an optional listener is told. Subclasses reach their controls through
 * findViewById and getContext, both answered by the container.
 */
package com.galratra.driverapp.beta.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galratra.driverapp.beta.ViewFader;

public class PseudoDialog {
    ViewGroup oLayBase;
    ImageButton btnBack;

    /**
     * Looks up the back button inside the inflated layout and wires it to dismiss; the id must be
     * present there, or setOnClickListener throws.
     */
    protected PseudoDialog(Context _c, ViewGroup _container, int _layoutResource, Integer _backButtonResource)
    {
        oLayBase = _container;
        // Clears whatever an earlier pseudo dialog left, so only this layout sits in the
        // container.
        _container.removeAllViewsInLayout();

        LayoutInflater inflater = LayoutInflater.from(_c);
        inflater.inflate(_layoutResource, _container, true);

        // Save the back button
        btnBack = (ImageButton)_container.findViewById(_backButtonResource);
        btnBack.setOnClickListener(btnBack_Clicked());
    }


    protected PseudoDialog(Context _c, ViewGroup _container, int _layoutResource)
    {
        oLayBase = _container;
        _container.removeAllViewsInLayout();

        LayoutInflater inflater = LayoutInflater.from(_c);
        inflater.inflate(_layoutResource, _container, true);

        // No back button on this dialog
        btnBack = null;
    }

    protected View findViewById(Integer _view)
    {
        return oLayBase.findViewById(_view);
    }

    protected Context getContext()
    {
        return oLayBase.getContext();
    }

    public void hideBackButton()
    {
        // Only valid for instances built with a back button; the other constructor leaves btnBack
        // null.
        btnBack.setVisibility(View.GONE);
    }


    public void show()
    {
        show(null);
    }

    public void show(Integer _focus)
    {
        oLayBase.setVisibility(View.VISIBLE);
        // With no focus id, the first child just fades in; otherwise the control found by that id
        // is handed to ViewFader along with the fade-in.
        if (_focus == null){
            ViewFader.fadeIn(oLayBase.getChildAt(0));
        }else{
            View v = oLayBase.findViewById(_focus);
            ViewFader.fadeInThenFocusControl(oLayBase.getChildAt(0), v);
        }
    }

    public void dismiss()
    {
        dismiss(null);
    }

    public void dismiss(final OnDissmissCompleteListener _listener)
    {
        // Translate into fade listener
        ViewFader.OnFadeCompleteListener listener = new ViewFader.OnFadeCompleteListener() {
            @Override
            public void OnFadeComplete() {
                // GONE is set only after the fade, so the container stays visible while the
                // fade-out plays.
                oLayBase.setVisibility(View.GONE);
                if (_listener != null)
                {
                    _listener.onDissmissComplete();
                }
            }
        };

        ViewFader.fadeOutToGone(oLayBase.getChildAt(0), listener);
    }

    public View.OnClickListener btnBack_Clicked(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {dismiss(null);
            }
        };
    }

    public interface OnDissmissCompleteListener
    {
        void onDissmissComplete();
    }
}
