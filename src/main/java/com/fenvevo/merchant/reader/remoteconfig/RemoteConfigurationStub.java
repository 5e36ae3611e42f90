/*
 * No-op RemoteConfiguration: fetch does nothing and each lookup ignores its identifier, returning
 * false for booleans and null for strings, longs and doubles.
 */
package com.fenvevo.merchant.reader.remoteconfig;

import javax.inject.Inject;

public class RemoteConfigurationStub implements RemoteConfiguration {

    @Inject
    RemoteConfigurationStub() {
    }

    @Override
    public void fetch(long cacheExpirationSeconds) {
    }

    @Override
    public boolean boolForIdentifier(final String identifier) {
        return false;
    }

    @Override
    public String stringForIdentifier(final String identifier) {
        return null;
    }

    /**
     * Boxed Long and Double return types let these lookups return null, so callers that unbox the
     * result need a null check.
     */
    @Override
    public Long longForIdentifier(final String identifier) {
        return null;
    }

    @Override
    public Double doubleForIdentifier(final String identifier) {
        return null;
    }
}
