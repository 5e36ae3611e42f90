/*
 * Base class for field validators: holds the default and error text colours plus shared checks for
 * required values and regex patterns. Subclasses supply isValid for a silent check and validate
 * for a check that also marks the field through setErrorMessage.
 */
package com.fenvevo.merchant.reader.validators;

import android.text.TextUtils;
import android.widget.EditText;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;

import java.util.regex.Pattern;

public abstract class Validator {
    /**
     * Read from the shared core context each time a validator is built, so ReaderModuleCoreState
     * must have a context before any validator is created.
     */
    protected final int mErrorColour = ReaderModuleCoreState.Instance().getContext().getResources().getColor(R.color.sumup_error);

    protected final int mDefaultEditTextColour;

    protected Validator(final int defaultColour) {
        mDefaultEditTextColour = defaultColour;
    }

    /**
     * An optional field passes even when empty; a required field needs at least one character.
     */
    public final boolean isValidAsRequired(final String value, final boolean isOptional) {
        return isOptional || !TextUtils.isEmpty(value);
    }

    public final boolean isValidOnPattern(final String value, final Pattern pattern) {
        // matches requires the whole value to fit the pattern, not just part of it.
        return pattern == null || pattern.matcher(value).matches();
    }

    /**
     * Valid restores the colour captured at construction and clears the error; invalid applies the
     * error colour and message.
     */
    public void setErrorMessage(final EditText editText, final boolean isValid, final String errorMessage) {
        if (isValid) {
            editText.setTextColor(mDefaultEditTextColour);
            editText.setError(null);
        } else {
            editText.setTextColor(mErrorColour);
            editText.setError(errorMessage);
        }
    }

    public abstract boolean isValid();

    public abstract boolean validate();
}
