/*
 * Shows a dialog with an image, a title and a message, each given as a resource id, on a
 * transparent window background. Clicking its continue button notifies the listener and then
 * dismisses the dialog.
 */
package com.fenvevo.merchant.reader.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ui.interfaces.PermissionExplanationDialogListener;

public class PermissionExplanationDialog extends Dialog {

    private PermissionExplanationDialogListener mListener;
    private int mImage;
    private int mTitle;
    private int mMessage;

    /**
     * The three ints are resource ids that are stored here and applied only in onCreate.
     */
    public PermissionExplanationDialog(Activity activity, PermissionExplanationDialogListener listener, int imageRes, int titleRes, int messageRes) {
        super(activity);
        mListener = listener;
        mImage = imageRes;
        mTitle = titleRes;
        mMessage = messageRes;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.sumup_transparent)));
        // The layout must be set before the image, title and message views are looked up and
        // filled.
        setContentView(R.layout.sumup_alert_dialog_permission_explanation);

        ((ImageView) findViewById(R.id.image_permission_explanation)).setImageResource(mImage);
        ((TextView) findViewById(R.id.title_permission_explanation)).setText(mTitle);
        ((TextView) findViewById(R.id.message_permission_explanation)).setText(mMessage);

        findViewById(R.id.continue_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is notified before dismiss. A null listener makes the click
                        // throw.
                        mListener.onPermissionContinueButtonClicked();
                        dismiss();
                    }
                });
    }
}
