/*
 * Dialog whose dismiss reaches the base class only while showing, so a repeated dismiss does
 * nothing.
 */
package com.galratra.driverapp.beta.dialogs;

import android.app.Dialog;
import android.content.Context;

public class DissmissableDialog extends Dialog {

    public DissmissableDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        if (isShowing()){
            super.dismiss();
        }
    }
}
