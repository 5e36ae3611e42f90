/*
 * Forwards exceptions and user identifiers to Crashlytics, and lets static callers set a small
 * fixed set of custom keys. Each static setter checks the key against a whitelist of constants
 * before sending and throws IllegalStateException for any other key. A new key therefore needs
 * both a constant and a case in the matching setter.
 */
package com.fenvevo.merchant.reader.reporting;

import com.crashlytics.android.Crashlytics;

import javax.inject.Inject;

/**
 * This class is a wrapper around {@link Crashlytics}
 */
public class CrashlyticsHelper implements CrashTracker {

    /**
     * Only these three names pass the setter checks: count and result_count are accepted by the
     * int setter, and is_cancelled by the boolean setter.
     */
    public static final String CUSTOM_KEY_COUNT = "count";
    public static final String CUSTOM_KEY_IS_CANCELLED = "is_cancelled";
    public static final String CUSTOM_KEY_RESULT_COUNT = "result_count";

    @Inject
    public CrashlyticsHelper() {
    }

    @Override
    public void setUserIdentifier(String identifier) {
        Crashlytics.setUserIdentifier(identifier);
    }

    @Override
    public void logException(Exception exception) {
        Crashlytics.logException(exception);
    }

    /**
     * Set custom key on Crashlytics
     *
     * @param key   key
     * @param value value
     */
    public static void setCustomKeyIntValue(final String key, final int value) {
        // A switch on a null String throws NullPointerException, so a null key fails here before
        // the whitelist check.
        switch (key) {
            case CUSTOM_KEY_COUNT:
            case CUSTOM_KEY_RESULT_COUNT:
                break;
            default:
                throw new IllegalStateException("Invalid Crashlytics custom key with int value: " + key
                        + ". Do NOT add another key without public discussion, there is a limit of 64 keys and they cannot be deleted");
        }
        new StringBuilder("Sending Crashlytics custom key: ").append(key).append(" with value: ").append(value);
        Crashlytics.setInt(key, value);
    }

    /**
     * Set custom key on Crashlytics
     *
     * @param key   key
     * @param value value
     */
    public static void setCustomKeyBooleanValue(final String key, final boolean value) {
        // Only is_cancelled is accepted here, so passing CUSTOM_KEY_COUNT to this setter throws
        // even though the int setter accepts it.
        switch (key) {
            case CUSTOM_KEY_IS_CANCELLED:
                break;
            default:
                throw new IllegalStateException("Invalid Crashlytics custom key with boolean value: " + key
                        + ". Do NOT add another key without public discussion, there is a limit of 64 keys and they cannot be deleted");
        }
        new StringBuilder("Sending Crashlytics custom key: ").append(key).append(" with value: ").append(value);
        Crashlytics.setBool(key, value);
    }
}
