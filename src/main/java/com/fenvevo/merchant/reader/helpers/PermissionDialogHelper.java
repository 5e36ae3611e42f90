/*
 * Shows a PermissionExplanationDialog over the given activity by handing the listener, drawable
 * and the title and message resource values straight to its constructor, then displays it at once;
 * the helper keeps no reference to the dialog.
 */
package com.fenvevo.merchant.reader.helpers;

import android.app.Activity;

import com.fenvevo.merchant.reader.ui.interfaces.PermissionExplanationDialogListener;
import com.fenvevo.merchant.reader.ui.views.PermissionExplanationDialog;

public class PermissionDialogHelper {

    public static void showPermissionExplanationDialog(
        final Activity activity,
        final PermissionExplanationDialogListener listener,
        final int drawableResId,
        final int title,
        final int message) {
        PermissionExplanationDialog explanationDialog = new PermissionExplanationDialog(activity,
                listener, drawableResId, title, message);
        explanationDialog.show();
    }
}
