package com.galratra.driverapp.beta.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.cdToast;

/**
 * Asks for the company id and driver number the first time the app is launched (or when the
 * launcher asks again). Go needs both; the dialog then closes and hands them to the listener.
 */
public class Dialog_InitialSetup extends Dialog {

	public interface OnGoPressedListener {
		void goPressed(String _driverNo, String _companyID);
	}

	private EditText oTxtCompanyId, oTxtDriverNo;
	private OnGoPressedListener oListener;

	public Dialog_InitialSetup(Context _context, String _companyId, String _driverNo, OnGoPressedListener _listener) {
		super(_context);

		oListener = _listener;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_initialsetup);

		oTxtCompanyId = (EditText) findViewById(R.id.dlgInitialSetup_txtCompanyId);
		oTxtDriverNo = (EditText) findViewById(R.id.dlgInitialSetup_txtDriverNo);
		oTxtCompanyId.setText(_companyId);
		oTxtDriverNo.setText(_driverNo);

		Button btnGo = (Button) findViewById(R.id.dlgInitialSetup_btnGo);
		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				String companyId = oTxtCompanyId.getText().toString().trim();
				String driverNo = oTxtDriverNo.getText().toString().trim();

				if (companyId.equals("") || driverNo.equals("")) {
					cdToast.showShort(getContext(), "Please enter your company ID and driver number");
				} else {
					dismiss();
					oListener.goPressed(driverNo, companyId);
				}
			}
		});
	}
}
