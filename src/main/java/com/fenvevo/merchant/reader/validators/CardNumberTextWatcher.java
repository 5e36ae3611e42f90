package com.fenvevo.merchant.reader.validators;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.fenvevo.merchant.reader.ui.CardIconUpdater;

/**
 * Keeps card input in groups of four digits separated by single spaces while the user types.
 */
public class CardNumberTextWatcher implements TextWatcher {
    private final EditText mInputField;
    private final CardIconUpdater mCardIconUpdater;
    String mPreviousText = "";
    //This variable is used to find is the key pressed is del or not
    int mKeyDeleted = 0;

    public CardNumberTextWatcher(final EditText editText, final CardIconUpdater cardIconUpdater) {
        mInputField = editText;
        mCardIconUpdater = cardIconUpdater;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        final String inputValue = mInputField.getText().toString();
        mCardIconUpdater.updateDrawableForInput(inputValue);

        /* The goal of this TextWatcher is to make the card number adhere to
         * the following pattern:   Card pattern is : [0-9]{4} [0-9]{4} [0-9]{4} [0-9]{4}
         */

        boolean validNumberFormat = true;
        /*
         * No group between spaces may hold more than four characters.
         */
        final String groups[] = mInputField.getText().toString().split(" ");

        for (int i = 0; i < groups.length; i++) {
            // if the card contains more than 4 characters in a row
            if (groups[i].length() > 4) {
                validNumberFormat = false;
                break;
            }
        }
        /*
         * If the card number is valid, then check the length.
         * Otherwise restore the previous input.
         */
        if (validNumberFormat) {
            // Records a delete-key press so the next change does not append a space.
            mInputField.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL)//the key del pressed
                    {
                        mKeyDeleted = 1;
                    }
                    return false;
                }
            });

            // A deletion inserts nothing (count 0), which also covers keyboards that send no key
            // events.
            if (mKeyDeleted == 0 && count > 0) {
                // Lengths 4, 9 and 14 mean a group was just filled (4+1=5, 9+1=10, 14+1=15), so a
                // space is appended and the cursor moved to the end. At 19 characters the split
                // yields four groups, so no trailing space is added.
                if ((mInputField.getText().length() + 1) % 5 == 0) {
                    // make sure that the maximum of consecutive whitespace is not exceeded
                    if (mInputField.getText().toString().split(" ").length <= 3) {//move the cursor to the right hand side
                        // setText re-enters onTextChanged. The new length, e.g. 5, no longer
                        // matches, so this happens only once per filled group.
                        mInputField.setText(mInputField.getText() + " ");
                        mInputField.setSelection(mInputField.getText().length());
                    }
                }

                mPreviousText = mInputField.getText().toString();
            } else {
                mPreviousText = mInputField.getText().toString();
                mKeyDeleted = 0;
            }
        } else {
            // Reverts to the last accepted text. This also re-enters onTextChanged, which accepts
            // the restored value.
            mInputField.setText(mPreviousText);
        }
    }


    @Override
    public void afterTextChanged(final Editable s) {

    }
}
