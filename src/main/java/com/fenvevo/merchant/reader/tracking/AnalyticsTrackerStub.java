/*
 * No-op AnalyticsTracker: each method ignores its arguments, so enabling, user ids, user
 * properties, screen changes and events are all dropped without error. Unlike FirebaseTracker, it
 * does not check property keys or event names.
 */
package com.fenvevo.merchant.reader.tracking;

import android.app.Activity;
import android.os.Bundle;

import javax.inject.Inject;

/**
 * This class is a stub implementation for {@link AnalyticsTracker}
 */
public class AnalyticsTrackerStub implements AnalyticsTracker {

    @Inject
    public AnalyticsTrackerStub() {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void setUserID(String identifier) {
    }

    @Override
    public void setUserProperty(String key, String value) {
    }

    @Override
    public void setCurrentScreen(Activity activity, String screenName) {
    }

    @Override
    public void trackEvent(String eventName, Bundle params) {
    }
}
