/*
 * Checks one EditText against a server-supplied Validation: a required rule, a regex and, for the
 * LUHN type, a Luhn checksum on the number with spaces removed. A listener added in the
 * constructor re-checks a separate while-typing pattern after each edit and stores the result in
 * mValidWhenTyping, which both isValid and validate require. isValid only reports a result, while
 * validate also updates the field's colour and error text.
 */
package com.fenvevo.merchant.reader.validators;

import android.text.Editable;
import android.widget.EditText;

import com.fenvevo.merchant.reader.serverdriven.model.Validation;
import com.fenvevo.merchant.reader.util.StringUtils;
import com.fenvevo.merchant.reader.util.Utils;

public class FieldValidator extends Validator {
    private final EditText mField;
    /**
     * Starts true, so a field with no while-typing regex is never blocked by it.
     */
    private boolean mValidWhenTyping = true;

    private final Validation mValidation;

    public FieldValidator(final EditText field, final Validation validation) {
        super(field.getCurrentTextColor());
        mField = field;
        mValidation = validation;

        addValidationWhileTyping();
    }

    @Override
    public boolean isValid() {
        boolean isValid;

        String value = prepareForValidation(mField.getText().toString());
        // Unlike validate, this runs no Luhn check, so a LUHN field with a wrong checksum can
        // still report true.
        isValid = mValidWhenTyping && isValidAsRequired(value, mValidation.isOptional()) && isValidOnPattern(value, mValidation.getRegexPattern());

        return isValid;
    }

    @Override
    public boolean validate() {
        boolean isValid = true;

        String value = prepareForValidation(mField.getText().toString());
        // When the while-typing check has failed, its error stays on the field and false is
        // returned without running the other checks.
        if (mValidWhenTyping) {
            isValid = isValidAsRequired(value, mValidation.isOptional()) && isValidOnPattern(value, mValidation.getRegexPattern());
            if (isValid && requiresLuhnValidation()) {
                isValid = Utils.LuhnCheck.isValid(value);
            }
            setErrorMessage(mField, isValid, mValidation.getErrorMessage());
        }

        return mValidWhenTyping && isValid;
    }

    private void addValidationWhileTyping() {
        // The listener is added only when a while-typing regex exists; a null pattern counts as a
        // match in isValidOnPattern.
        if (mValidation.getRegexDuringTyping() != null) {
            mField.addTextChangedListener(new Utils.AfterTextChangedOnlyTextWatcher() {
                @Override
                public void afterTextChanged(final Editable s) {
                    final String value = prepareForValidation(s.toString());
                    mValidWhenTyping = isValidOnPattern(value, mValidation.getRegexWhileTypingPattern());
                    setErrorMessage(mField, mValidWhenTyping, mValidation.getErrorDuringTyping());
                }
            });
        }
    }

    private String prepareForValidation(String value) {
        // Spaces are stripped only for LUHN fields, for example 4111 1111 becomes 41111111, so
        // grouped card numbers still match the patterns and the checksum.
        if (requiresLuhnValidation()) {
            return StringUtils.removeWhiteSpaces(value);
        }
        return value;
    }

    private boolean requiresLuhnValidation() {
        return Validation.Type.LUHN.equals(mValidation.getType());
    }
}
