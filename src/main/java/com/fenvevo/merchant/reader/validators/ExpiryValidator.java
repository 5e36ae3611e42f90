/*
 * Validates a month field and a year field as a single expiry date. Each field may have its own
 * FieldValidator. When both pass, or are absent, the date is checked against the current month
 * through ValidationUtils.isExpired. The one error message is then set or cleared on both fields
 * together.
 */
package com.fenvevo.merchant.reader.validators;

import android.widget.EditText;

import com.fenvevo.merchant.reader.util.ValidationUtils;

import java.util.Calendar;

public class ExpiryValidator extends Validator {
    private final EditText mMonth;

    private final EditText mYear;
    private final String mErrorMessage;

    private FieldValidator mMonthValidator;

    private FieldValidator mYearValidator;

    /**
     * With no field validators, only the not-expired check applies.
     */
    public ExpiryValidator(final EditText month, final EditText year, final String errMessage) {
        super(month.getCurrentTextColor());
        mMonth = month;
        mYear = year;
        mErrorMessage = errMessage;
    }

    /**
     * Both validators are cast to FieldValidator, so passing any other Validator subclass throws
     * ClassCastException.
     */
    public ExpiryValidator(final Validator monthValidator, final EditText month, final Validator yearValidator, final EditText year, final String errMessage) {
        this(month, year, errMessage);
        mMonthValidator = (FieldValidator) monthValidator;
        mYearValidator = (FieldValidator) yearValidator;
    }

    @Override
    public boolean isValid() {
        return (isMonthValid() && isYearValid());
    }

    @Override
    public boolean validate() {
        // Short-circuits: if the month fails, validateYear is not called, so the year field's
        // error display is not refreshed in that pass.
        final boolean monthYearValid = (validateMonth() && validateYear());
        final boolean validExpiryDate = isValidExpiryDate();
        // The shared expiry error is shown only when both fields pass on their own, so it never
        // replaces a field-specific message.
        if (monthYearValid) {
            setErrorMessage(mMonth, validExpiryDate, mErrorMessage);
            setErrorMessage(mYear, validExpiryDate, mErrorMessage);
        }

        return monthYearValid && validExpiryDate;
    }

    private boolean validateYear() {
        return mYearValidator == null || mYearValidator.validate();
    }

    private boolean isYearValid() {
        return mYearValidator == null || mYearValidator.isValid();
    }

    private boolean validateMonth() {
        return mMonthValidator == null || mMonthValidator.validate();
    }

    private boolean isMonthValid() {
        return mMonthValidator == null || mMonthValidator.isValid();
    }

    private boolean isValidExpiryDate() {
        String month = mMonth.getText().toString();
        String year = mYear.getText().toString();
        try {
            // The year is read as two digits within the current century; empty or non-numeric text
            // is treated as invalid through the catch.
            boolean expired = ValidationUtils.isExpired(Calendar.getInstance(), Integer.valueOf(month), Integer.valueOf(year));
            return !expired;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
