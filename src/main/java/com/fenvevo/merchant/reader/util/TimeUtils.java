/*
 * Formats instants as GMT timestamps, builds a four-character expiry string and renders the
 * device's current UTC offset. Every date goes through the single shared GMT_FORMAT_FULL, which is
 * fixed to GMT and the US locale, so the output does not depend on device settings.
 */
package com.fenvevo.merchant.reader.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    public static final SimpleDateFormat GMT_FORMAT_FULL;
    private static final String NEGATIVE_OFFSET_FORMAT = "GMT-%02d:%02d";
    private static final String POSITIVE_OFFSET_FORMAT = "GMT+%02d:%02d";

    static {
        // Z prints a numeric offset, which is always +0000 here because the zone is GMT.
        GMT_FORMAT_FULL = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        GMT_FORMAT_FULL.setTimeZone(TimeZone.getTimeZone("GMT"));
        GMT_FORMAT_FULL.setLenient(true);
    }

    public static String getGMTDateAndTime(long time) {
        return getGMTDateAndTime(new Date(time));
    }

    public static String getGMTDateAndTime(final Date date) {
        return GMT_FORMAT_FULL.format(date);
    }

    public static String getExpirationDate(final String expYear, final String expMonth) {
        // Each part is parsed, then zero-padded to two digits with the year first: year 7 and
        // month 3 give 0703. A non-numeric part throws NumberFormatException.
        return String.format("%02d%02d", Integer.parseInt(expYear), Integer.parseInt(expMonth));
    }

    public static String getGMT() {
        // Uses the offset at the current instant, so daylight saving is included; milliseconds are
        // divided down to whole minutes.
        final int offsetInMinutes = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60;
        // The sign comes from the total, not from the hours, so minus 30 minutes prints GMT-00:30,
        // and -330 minutes gives 5 and 30, printed as GMT-05:30.
        final int hours = Math.abs(offsetInMinutes / 60);
        final int minutes = Math.abs(offsetInMinutes % 60);
        return String.format(Locale.ENGLISH, offsetInMinutes < 0 ? NEGATIVE_OFFSET_FORMAT : POSITIVE_OFFSET_FORMAT, hours, minutes);
    }

    public static String getCurrentDateAndTime() {
        return GMT_FORMAT_FULL.format(new Date());
    }

}
