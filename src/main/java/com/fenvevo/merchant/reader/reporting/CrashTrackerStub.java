package com.fenvevo.merchant.reader.reporting;

import javax.inject.Inject;

/**
 * This class is a stub implementation for {@link CrashTracker}
 */
public class CrashTrackerStub implements CrashTracker {

    @Inject
    public CrashTrackerStub() {
    }

    /**
     * Calls are discarded, so nothing reaches a crash reporting service.
     */
    @Override
    public void setUserIdentifier(String identifier) {

    }

    @Override
    public void logException(Exception exception) {

    }
}
