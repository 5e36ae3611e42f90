/*
 * Collects a password for one company and passes it on when Go is pressed. The listener is
 * attached after construction through setOnGoPressedListener. The dialog dismisses itself before
 * the listener is called, so a press made while no listener is set only closes it.
 */
package com.galratra.driverapp.beta.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galratra.driverapp.beta.R;

/**
 * Asks for a password for the given company (billing activation). Go closes the dialog and hands
 * the company id and the password to the listener.
 */
public class Dialog_Password extends Dialog {

	public interface OnGoPressedListener {
		void goPressed(String _companyID, String _password);
	}

	/**
	 * Null until setOnGoPressedListener is called; the click handler checks for that.
	 */
	private OnGoPressedListener oListener;

	public Dialog_Password(Context _context, final String _companyId, String _title) {
		super(_context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_password);

		((TextView) findViewById(R.id.dlgPassword_lblTitle)).setText(_title);
		((TextView) findViewById(R.id.dlgPassword_lblCompanyId)).setText("Company ID: " + _companyId);

		final EditText txtPassword = (EditText) findViewById(R.id.dlgPassword_txtPassword);

		Button btnGo = (Button) findViewById(R.id.dlgPassword_btnGo);
		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				// The password goes to the listener exactly as typed, with no trimming, and an
				// empty one is passed as well.
				dismiss();
				if (oListener != null) {
					oListener.goPressed(_companyId, txtPassword.getText().toString());
				}
			}
		});
	}

	public void setOnGoPressedListener(OnGoPressedListener _listener) {
		oListener = _listener;
	}
}
