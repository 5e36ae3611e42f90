/*
 * Shows the data warning layout and lets the OK button close it only once the user has ticked the
 * acknowledgement box. On success it stores the current data warning version in settings, tells
 * the listener and dismisses. Otherwise a message box asks the user to confirm, and when that box
 * closes the warning scrolls to its end.
 */
package com.galratra.driverapp.beta.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;

public class Dialog_DataWarning extends DissmissableDialog {
	
	private OnDataWarningConfirmCompleteListener oListener;
	
	public interface OnDataWarningConfirmCompleteListener {
		void OnConfirmComplete();
	}
	
	public Dialog_DataWarning(Context context, OnDataWarningConfirmCompleteListener _listener) {
    	super(context);
    	oListener = _listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_datawarning);
		
		// Declared final so the click listener and the nested dismiss listener can reach these
		// views.
		final ScrollView scroll = ((ScrollView)findViewById(R.id.scroll));
		final CheckBox chkUnderstood = (CheckBox)findViewById(R.id.dlg_datawarning_chkUnderstood);
		
		ImageButton btnOK = (ImageButton)findViewById(R.id.dlg_datawarning_btnOk);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//if checkbox is ticked then dismiss the dialog and return a success to our calling method
				//otherwise throw up a message
				if (chkUnderstood.isChecked()) {
					// set the accepted version setting
					SETTINGSMANAGER.SETTINGS.DATA_WARNING_ACCEPT_VERSION.putValue(v.getContext(), SETTINGSMANAGER.CURRENT_DATA_WARNING_VERSION);
					// The listener is called without a null check, so the constructor must be
					// given a non-null listener.
					oListener.OnConfirmComplete();
					dismiss();
				} else {
					Dialog_MsgBox dlg = new Dialog_MsgBox(v.getContext(), R.string.please_confirm);
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Runs only after the prompt has closed, bringing the bottom of the
							// scroll view back into sight.
							scroll.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
					dlg.show();
				}
			}
		});
	}
	
}
