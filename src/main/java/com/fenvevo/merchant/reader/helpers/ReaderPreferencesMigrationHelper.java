package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.reader.core.model.Reader;

import javax.inject.Inject;

/**
 * Responsible for migrating legacy reader preferences into the current reader preference.
 */
public class ReaderPreferencesMigrationHelper {

    /**
     * Not final, so that either constructor can assign it; only the constructors do.
     */
    private ReaderPreferencesManager mReaderPreferencesManager;

    @Inject
    public ReaderPreferencesMigrationHelper() {
        mReaderPreferencesManager = new ReaderPreferencesManager();
    }

    /**
     * Alternative constructor taking the preferences manager to use
     * @param readerPreferencesManager the reader preferences manager
     */
    public ReaderPreferencesMigrationHelper(final ReaderPreferencesManager readerPreferencesManager) {
        mReaderPreferencesManager = readerPreferencesManager;
    }

    /**
     * @return whether a legacy reader address is stored
     */
    public boolean shouldDoMigration() {
        String value = mReaderPreferencesManager.getReaderAddressLegacy();

        // Only null counts as absent, so an empty stored address still triggers migration.
        return value != null;
    }

    /**
     * Stores the legacy settings as the current reader and clears them
     */
    public void doMigration() {

        // All legacy values are read before anything is written, because clearing afterwards would
        // remove them; the two null Reader fields stay unset.
        Reader.Type legacyType = mReaderPreferencesManager.getReaderTypeLegacy();
        String legacyAddress = mReaderPreferencesManager.getReaderAddressLegacy();
        String legacyName = mReaderPreferencesManager.getReaderNameLegacy();
        boolean legacyIsWubleReader = mReaderPreferencesManager.getPinPlusIsWubleReader();
        boolean legacyIsCSRReader = mReaderPreferencesManager.getPinPlusIsPinCSRReader();

        // set values
        mReaderPreferencesManager.setReader(new Reader(
            legacyType,
            legacyAddress,
            legacyName,
            null,
            null,
            legacyIsWubleReader,
            legacyIsCSRReader
        ));

        // delete legacy values
        clearLegacyPreferences();
    }

    /**
     * Clear all reader legacy settings
     */
    private void clearLegacyPreferences() {
        // Runs only after setReader returns, so if storing throws, the legacy values remain and
        // shouldDoMigration still returns true.
        mReaderPreferencesManager.clearReaderLegacyPreferences();
    }
}
