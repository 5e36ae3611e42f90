package com.fenvevo.merchant.reader.util;

import java.util.Calendar;

public class ValidationUtils {


    /**
     * Checks whether the expiry month and two-digit year lie before the current month.
     */
    public static boolean isExpired(final Calendar currentCalendarInstance, int expirationMonth, int expirationYear) {
        int currentYear = currentCalendarInstance.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; adding 1 matches the 1–12 expiry month. The current month
        // itself still counts as not expired.
        int currentMonth = currentCalendarInstance.get(Calendar.MONTH) + 1;
        // Places the two-digit year in the current century: during any year 2000–2099, 29 becomes
        // 2029.
        expirationYear = (currentYear / 100 * 100) + expirationYear;
        return expirationYear < currentYear || expirationYear == currentYear && expirationMonth < currentMonth;
    }

}
