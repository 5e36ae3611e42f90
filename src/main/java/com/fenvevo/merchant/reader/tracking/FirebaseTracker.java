/*
 * Limits a FirebaseAnalytics subclass to a fixed set of user property keys and event names, and
 * checks each one before passing it to the parent implementation. Any other name throws before
 * anything is sent, so adding one means adding a case here. The remaining AnalyticsTracker methods
 * come from the parent class.
 */
package com.fenvevo.merchant.reader.tracking;

import android.content.Context;
import android.os.Bundle;

import com.fenvevo.analyticskit.FirebaseAnalytics;

/**
 * This class is a wrapper around {@link FirebaseAnalytics}
 */
public class FirebaseTracker extends FirebaseAnalytics implements AnalyticsTracker {

    public FirebaseTracker(Context context) {
        super(context);
    }

    @Override
    public void setUserProperty(String key, String value) {
        // An unknown key raises IllegalStateException, while trackEvent raises
        // IllegalArgumentException for an unknown name, so a caller that catches one type misses
        // the other. A null key throws NullPointerException.
        switch (key) {
            case "country_code":
            case "currency_code":
            case "mcc":
            case "products_count":
                break;
            default:
                throw new IllegalStateException("Invalid Firebase user property: " + key
                        + ". Do NOT add another property without public discussion, there is limit of 25 properties and they cannot be deleted");
        }
        new StringBuilder("Sending Firebase user property: ").append(key).append(" with value: ").append(value);
        super.setUserProperty(key, value);
    }

    @Override
    public void trackEvent(String eventName, Bundle params) {
        // For example, "reader_setup" falls through to break and reaches super.trackEvent, while
        // any name not listed throws before sending; a null name throws NullPointerException.
        switch (eventName) {
            case "air_bluetooth_reset":
            case "reader_checkout":
            case "reader_compatibility":
            case "reader_monitoring":
            case "reader_setup":
            case "reader_troubleshooting":
            case "app_monitoring":
                break;
            default:
                throw new IllegalArgumentException("Invalid Firebase event name: " + eventName
                        + ". Do NOT add another event without public discussion, number of events are limited and they cannot be deleted");
        }
        super.trackEvent(eventName, params);
    }
}
