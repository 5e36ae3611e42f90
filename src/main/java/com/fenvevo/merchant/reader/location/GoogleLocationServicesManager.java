/*
 * Tracks the device location through the Google Play services fused provider and checks location
 * settings, keeping the newest known fix in one field. The update callback created in the
 * constructor and the non-blocking read in updateLatestLocation write that field, and
 * getLatestLocation and hasRecentLocation read it. A boolean flag pairs start and stop so the
 * single callback is registered at most once and removed only while registered. Settings checks
 * run asynchronously and answer through the caller's listener, sometimes after a resolution dialog
 * on the given activity.
 */
package com.fenvevo.merchant.reader.location;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenvevo.android.logging.Log;

import javax.inject.Inject;

public class GoogleLocationServicesManager implements LocationManager {

    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationCallback mLocationCallback;
    private SettingsClient mSettingsClient;
    /**
     * Set while the callback is registered with the fused client.
     */
    private boolean mIsUpdating;
    private Location mLatestLocation;
    private static final long  LOCATION_SCAN_INTERVAL  = 1000 * 60 * 2;

    @Inject
    public GoogleLocationServicesManager(SettingsClient settingsClient, FusedLocationProviderClient locationProviderClient) {
        mSettingsClient = settingsClient;
        mFusedLocationProviderClient = locationProviderClient;
        setLocationCallback();
    }

    @Override
    public void areLocationServicesEnabled(final LocationStatusListener listener, final Activity activity) {
        // The check uses the same low-power, two-minute request that scanning uses, so it asks
        // whether the settings satisfy exactly that request.
        LocationSettingsRequest request =
                new LocationSettingsRequest.Builder()
                        .addLocationRequest(buildRequest())
                        .build();

        Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(request);

        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                LocationSettingsStates states = locationSettingsResponse.getLocationSettingsStates();
                // On success the listener gets the usability reported by the service, with the
                // second flag false.
                listener.onStatus(states.isLocationUsable(), false);
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                new StringBuilder("onFailure() ").append(e.getMessage());
                // Without an activity, or for an error that offers no resolution, there is nothing
                // to show, so the listener is told location is off with the second flag true.
                if (activity == null || !(e instanceof ResolvableApiException)) {
                    listener.onStatus(false, true);
                    return;
                }
                boolean mustRequestPermission = false;
                try {
                    ((ResolvableApiException) e).startResolutionForResult(activity, AndroidLocationManager.LOCATION_RESOLUTION_REQUEST_CODE);
                } catch (IntentSender.SendIntentException sendEx) {
                    Log.e("Could not show dialog " + sendEx.getMessage());
                    mustRequestPermission = true;
                } finally {
                    // Runs whether or not the dialog could be launched, so the listener is always
                    // answered false here; the second flag is true only when launching threw
                    // SendIntentException. The dialog's outcome returns to the activity later
                    // under request code 10.
                    listener.onStatus(false, mustRequestPermission);
                }
            }
        });
    }

    @Override
    public boolean hasRecentLocation() {
        updateLatestLocation();
        return (mLatestLocation != null);
    }

    @Override
    public Location getLatestLocation() {
        // Returns the cached fix without polling when one exists, unlike hasRecentLocation, which
        // always polls first.
        if (mLatestLocation != null) {
            return mLatestLocation;
        }
        return updateLatestLocation();
    }

    @Override
    public void startLocationScanning() {
        requestLocationUpdates();
    }

    @Override
    public void requestLocationUpdates() {
        // Repeated calls while updates are active return early, so the callback is never
        // registered twice.
        if (mIsUpdating) {
            return;
        }
        mIsUpdating = true;
        LocationRequest request = buildRequest();
        mFusedLocationProviderClient.requestLocationUpdates(request, mLocationCallback, null);
    }

    @Override
    public void endLocationScanning() {
        stopLocationUpdates();
    }

    /**
     * Builds a low-power location request using the scan interval
     *
     * @return request
     */
    private LocationRequest buildRequest() {
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        // Interval is 1000 * 60 * 2 ms, that is 120000 ms or two minutes.
        request.setInterval(LOCATION_SCAN_INTERVAL);
        return request;
    }

    private void stopLocationUpdates() {
        if (mIsUpdating) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            mIsUpdating = false;
        }
    }

    private Location updateLatestLocation() {

        Task<LocationAvailability> task = mFusedLocationProviderClient.getLocationAvailability();
        // Results are only read if a task has already succeeded, with no waiting; otherwise the
        // cached fix is returned unchanged.
        if (task.isSuccessful() && task.getResult().isLocationAvailable()) {
            Task<Location> taskLocation = mFusedLocationProviderClient.getLastLocation();
            if (taskLocation.isSuccessful()) {
                // Whatever the task holds replaces the cache, including a fix set earlier by the
                // callback.
                mLatestLocation = taskLocation.getResult();
            }
        }

        return mLatestLocation;
    }

    /**
     * Creates the callback that keeps the most recent location update
     */
    private void setLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null) {
                    // Keeps only the last fix of the batch; earlier ones in the same result are
                    // dropped.
                    mLatestLocation = locationResult.getLastLocation();
                    new StringBuilder("onLocationResult() = ").append(mLatestLocation);
                }
            }
        };
    }

    /**
     * Exposes the one callback instance created in the constructor, the object passed to both
     * requestLocationUpdates and removeLocationUpdates.
     */
    LocationCallback getLocationCallback() {
        return mLocationCallback;
    }
}
