package com.galratra.driverapp.beta;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes leading zeros as they are typed, so "0042" becomes "42" (call signs are numbers
 * without leading zeros, as Dialog_Startup also makes them).
 */
public class NoLeadingZerosTextWatcher implements TextWatcher {

	private final EditText oEditText;

	public NoLeadingZerosTextWatcher(EditText _editText) {
		oEditText = _editText;
	}

	@Override
	public void beforeTextChanged(CharSequence _s, int _start, int _count, int _after) {
	}

	@Override
	public void onTextChanged(CharSequence _s, int _start, int _before, int _count) {
	}

	@Override
	public void afterTextChanged(Editable _s) {
		int zeros = 0;
		while (zeros < _s.length() && _s.charAt(zeros) == '0') {
			zeros++;
		}
		if (zeros > 0) {
			// Deleting calls this watcher again, which then finds nothing to remove
			_s.delete(0, zeros);
			oEditText.setSelection(_s.length());
		}
	}
}
