package com.fenvevo.merchant.reader.location;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Keeps the best fix seen from the platform providers. Scanning is armed by startLocationScanning
 * and ends either after enough updates arrive or after a delayed stop message.
 */
public class AndroidLocationManager implements LocationListener, LocationManager {

    public static final int LOCATION_RESOLUTION_REQUEST_CODE = 10;
    /**
     * 120000 ms. It is both the update interval passed to each provider and the age window used in
     * isBetterLocation.
     */
    static final long LOCATION_SCAN_INTERVAL = 1000 * 60 * 2; // 2 minutes
    /**
     * endLocationScanning waits this long before removing updates, so a startLocationScanning call
     * within 3 s cancels the stop and keeps the current registration.
     */
    private static final long END_SCANNING_GRACE_PERIOD = 3000; //wait 3seconds before stop updates
    private final LocationManagerHandler mHandler;
    private static final int MSG_ID_STOP = 0;
    private android.location.LocationManager mLocationManager;
    private Location mLatestLocation;
    private int mLocationUpdateCount;
    private final AtomicBoolean mLocationScanningEnabled;

    @Inject
    public AndroidLocationManager(android.location.LocationManager locationManager) {
        this.mLocationManager = locationManager;

        this.mLocationScanningEnabled = new AtomicBoolean(false);

        // Seeds mLatestLocation from cached fixes so hasRecentLocation can be true before any scan
        // has run.
        fetchBestLastKnownLocation();
        String.format("Starting up with initial location: %s", mLatestLocation);

        this.mHandler = new LocationManagerHandler(this);
    }

    @Override
    public void areLocationServicesEnabled(LocationStatusListener listener, Activity activity) {
        // The activity is ignored and no resolution dialog is shown; the second flag is always
        // true here.
        listener.onStatus(!getEnabledProviders().isEmpty(), true);
    }

    @Override
    public boolean hasRecentLocation() {
        fetchBestLastKnownLocation();
        return mLatestLocation != null;
    }

    @Override
    public Location getLatestLocation() {
        return fetchBestLastKnownLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        String.format("Location changed! %s", location);

        if (isBetterLocation(location, mLatestLocation)) {
            mLatestLocation = location;
        }

        // Counts updates across all providers. Updates are removed once the count exceeds the
        // enabled-provider count, e.g. with 2 providers they stop on the third update, and with
        // none they stop on the first.
        mLocationUpdateCount++;
        int providerCount = getEnabledProviders().size();

        if (mLocationUpdateCount > providerCount) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Unused
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Unused
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Unused
    }

    @Override
    public void startLocationScanning() {
        // Cancels any pending delayed stop even when scanning is already on, so a quick restart is
        // not cut short.
        mHandler.removeMessages(MSG_ID_STOP);
        // getAndSet makes a repeated start a no-op; only the false-to-true change registers
        // listeners.
        if (mLocationScanningEnabled.getAndSet(true)) {
            return;
        }
        requestLocationUpdates();
    }

    @Override
    public void requestLocationUpdates() {
        // Callers must go through startLocationScanning first, otherwise this throws.
        if (!mLocationScanningEnabled.get()) {
            throw new IllegalStateException("Location scanning was not started");
        }

        // Reset so the stop threshold in onLocationChanged counts only updates from this
        // registration.
        mLocationUpdateCount = 0;

        for (String provider : getEnabledProviders()) {
            String.format("> provider: %s", provider);
            // A minimum distance of 0 means only the interval limits updates.
            mLocationManager.requestLocationUpdates(provider, LOCATION_SCAN_INTERVAL, 0, this);
        }
    }

    @Override
    public void endLocationScanning() {
        mHandler.sendEmptyMessageDelayed(MSG_ID_STOP, END_SCANNING_GRACE_PERIOD);
    }

    private void stopLocationUpdates() {
        mLocationManager.removeUpdates(this);
        // Clearing the flag lets the next startLocationScanning register again.
        mLocationScanningEnabled.set(false);
    }

    private Location fetchBestLastKnownLocation() {
        // Disabled providers are included because their cached fixes can still be compared.
        for (String provider : getAllProviders()) {
            Location lastKnownLocation = mLocationManager.getLastKnownLocation(provider);

            if (lastKnownLocation != null) {
                if (isBetterLocation(lastKnownLocation, mLatestLocation)) {
                    mLatestLocation = lastKnownLocation;
                }
            }
        }

        return mLatestLocation;
    }

    private List<String> getEnabledProviders() {
        return getProviders(true);
    }

    private List<String> getAllProviders() {
        return getProviders(false);
    }

    private List<String> getProviders(boolean onlyEnabled) {
        List<String> providers = mLocationManager.getProviders(onlyEnabled);
        // A null list from the platform is treated as no providers.
        if (providers == null) {
            return Collections.emptyList();
        } else {
            // A lone passive provider counts as no provider
            if (providers.size() == 1 && providers.get(0).equals("passive")) {
                return Collections.emptyList();
            }

            return providers;
        }
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param newLocation         The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    private static boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        final long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        // Fixes more than two minutes apart are decided on time alone; within that window accuracy
        // and provider decide.
        final boolean isSignificantlyNewer = timeDelta > LOCATION_SCAN_INTERVAL;
        final boolean isSignificantlyOlder = timeDelta < -LOCATION_SCAN_INTERVAL;
        final boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved.
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // A newer fix from the same provider is still rejected if it is more than 200 worse.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = currentBestLocation.getProvider().equals(newLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }

        return false;
    }

    private static class LocationManagerHandler extends Handler {

        /**
         * The weak reference keeps pending stop messages from holding the manager; if it has been
         * collected, the message is dropped.
         */
        private WeakReference<AndroidLocationManager> mAndroidLocationManagerRef;

        LocationManagerHandler(AndroidLocationManager locationManager) {
            mAndroidLocationManagerRef = new WeakReference<>(locationManager);
        }

        @Override
        public void handleMessage(Message msg) {
            AndroidLocationManager manager = mAndroidLocationManagerRef.get();
            if (manager == null) {
                return;
            }

            switch (msg.what) {
                case MSG_ID_STOP:
                    manager.stopLocationUpdates();
                    break;
            }
        }
    }
}
