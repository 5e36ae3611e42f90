/*
 * Checks and requests runtime permissions for camera, location and external storage. Each public
 * request method picks an image and two string resources and passes them to a private
 * requestPermission, which always shows an explanation dialog first. When the user presses
 * continue, it either asks the system for the permission or opens the app's settings page. The
 * choice between those rests on the system rationale answer and on a can-ask flag kept in
 * IdentityPreferencesManager. setCanAskPermission writes that flag and getCanAskPermission reads
 * it.
 */
package com.fenvevo.merchant.reader.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.helpers.PermissionDialogHelper;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.ui.interfaces.PermissionExplanationDialogListener;

/**
 * Helper methods for permissions
 */
public class PermissionUtils {
    // region Camera

    public static boolean hasCameraPermission(Context context) {
        // Reports only whether CAMERA is granted now; it says nothing about whether asking again
        // would bring up a system prompt.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fragment variant: the request goes through fragment.requestPermissions, so the result is
     * delivered to the fragment's onRequestPermissionsResult under requestCode.
     */
    public static void requestCameraPermission(final Fragment fragment, final int requestCode) {

        final String permissionType = Manifest.permission.CAMERA;
        int image = R.drawable.vector_permission_camera_explanation;
        int title = R.string.sumup_verification_camera_permission_request_title;
        int message = R.string.sumup_camera_permission_request_text;

        requestPermission(fragment, requestCode, permissionType, image, title, message);
    }

    /**
     * Activity variant with the same dialog resources; the result arrives at the activity under
     * requestCode.
     */
    public static void requestCameraPermission(final Activity activity, final int requestCode) {
        final String permissionType = Manifest.permission.CAMERA;
        int image = R.drawable.vector_permission_camera_explanation;
        int title = R.string.sumup_verification_camera_permission_request_title;
        int message = R.string.sumup_camera_permission_request_text;

        requestPermission(activity, requestCode, permissionType, image, title, message);
    }

    // endregion

    // region Location

    public static boolean hasLocationPermissions(Context context) {
        // Both coarse and fine must be granted; a missing coarse grant returns false before fine
        // is looked up.
        int coarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        int fineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return fineLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Precondition: at least one of the two location permissions must still be missing, or this
     * throws. Only the first missing type is passed on, but on Android O and later
     * requestPermission widens it to both.
     */
    public static void requestLocationPermissions(final Activity activity, final int requestCode) {
        final String permissionType;
        final int image = R.drawable.vector_permission_location_explanation;
        final int title = R.string.sumup_location_permission_request_title;
        final int message = R.string.sumup_location_permission_request_text;

        // Coarse location is requested first, fine location only once coarse is granted
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionType = Manifest.permission.ACCESS_COARSE_LOCATION;
            requestPermission(activity, requestCode, permissionType, image, title, message);
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionType = Manifest.permission.ACCESS_FINE_LOCATION;
            requestPermission(activity, requestCode, permissionType, image, title, message);
        } else {
            // Callers are expected to check hasLocationPermissions first; asking with both already
            // granted is treated as a programming error.
            throw new IllegalStateException("Permission already granted, should not have been requested");
        }
    }

    // endregion

    // region Storage

    public static boolean hasWriteExternalStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static void requestWriteExternalStoragePermission(final Activity activity, final int requestCode) {
        final String permissionType = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int image = R.drawable.vector_permission_storage_explanation;
        final int title = R.string.sumup_label_external_storage;
        final int message = R.string.sumup_external_storage_permission_request_text;

        requestPermission(activity, requestCode, permissionType, image, title, message);
    }

    /**
     * Defers the real request until the dialog's continue button is pressed, so nothing is asked
     * of the system if the user leaves the dialog another way.
     */
    private static void requestPermission(final Activity activity, final int requestCode, final String permissionType,
                                          final int image, final int title, final int message) {
        PermissionDialogHelper.showPermissionExplanationDialog(activity, new PermissionExplanationDialogListener() {
            @Override
            public void onPermissionContinueButtonClicked() {
                // shouldShowRequestPermissionRationale is false both before the first request and
                // after the user chose not to be asked again, so the stored flag tells these
                // apart. If either value is true a system prompt is requested; otherwise the user
                // is sent to settings to grant the permission by hand.
                if (canShowExplanation(activity, permissionType) || getCanAskPermission(permissionType)) {
                    String[] permissions = new String[]{permissionType};
                    // From Android O, holding one permission of a group no longer grants the rest,
                    // so fine and coarse are requested together; for example, a call for
                    // ACCESS_COARSE_LOCATION asks for both.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissionType
                            .equals(Manifest.permission.ACCESS_COARSE_LOCATION))) {
                        permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    }
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                } else {
                    PermissionUtils.startSettingsActivity(activity);
                }
            }
        }, image, title, message);
    }

    // endregion

    private static void requestPermission(final Fragment fragment, final int requestCode, final String permissionType,
                                          final int image, final int title, final int message) {
        // Same flow as the activity version, but without the Android O location widening, and the
        // request goes through the fragment.
        PermissionDialogHelper.showPermissionExplanationDialog(fragment.getActivity(), new PermissionExplanationDialogListener() {
            @Override
            public void onPermissionContinueButtonClicked() {
                if (canShowExplanation(fragment.getActivity(), permissionType) || getCanAskPermission(permissionType)) {
                    fragment.requestPermissions(new String[]{permissionType}, requestCode);
                } else {
                    PermissionUtils.startSettingsActivity(fragment.getActivity());
                }
            }
        }, image, title, message);
    }

    /**
     * Opens this app's details page in system settings, using a package URI built from the
     * activity's package name. A missing settings activity is only logged, so callers get no
     * signal that nothing opened.
     */
    public static void startSettingsActivity(final Activity activity) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.e("Could not start Settings app.", e);
        }
    }

    /**
     * Saves the current rationale answer as the can-ask flag that getCanAskPermission later reads;
     * for fine location, the coarse answer is what gets saved.
     */
    public static void setCanAskPermission(final Activity activity, final String permissionType) {
        boolean canAskPermission = canShowExplanation(activity, permissionType);
        ReaderModuleCoreState.Instance().get(IdentityPreferencesManager.class).setCanAskPermission(permissionType, canAskPermission);
    }

    private static Boolean getCanAskPermission(final String permissionType) {
        return ReaderModuleCoreState.Instance().get(IdentityPreferencesManager.class).canAskPermission(permissionType);
    }

    /**
     * Fine location is looked up as coarse, so both location types share one rationale answer.
     */
    private static Boolean canShowExplanation(Activity activity, String permissionType) {
        if (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionType = Manifest.permission.ACCESS_COARSE_LOCATION;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionType);
    }
}
