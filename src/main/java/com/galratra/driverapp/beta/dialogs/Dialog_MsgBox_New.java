package com.galratra.driverapp.beta.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.driverapp.beta.R;

/**
 * A message box drawn inside a container of the current screen (a PseudoDialog) with an icon,
 * a title, the message and an OK button. OK fades it out and then tells the listener.
 */
public class Dialog_MsgBox_New extends PseudoDialog {

	public interface OnMessageBoxButtonListener {
		void MessageBoxOKPressed();

		void CountdownFinished();
	}

	private OnMessageBoxButtonListener oListener;

	public Dialog_MsgBox_New(Context _c, int _iconRes, ViewGroup _container, String _title, String _message,
			OnMessageBoxButtonListener _listener) {
		super(_c, _container, R.layout.dialog_msgbox_new);

		oListener = _listener;

		((ImageView) findViewById(R.id.dlgMsgBoxNew_imgIcon)).setImageResource(_iconRes);
		((TextView) findViewById(R.id.dlgMsgBoxNew_lblTitle)).setText(_title);
		((TextView) findViewById(R.id.dlgMsgBoxNew_lblMessage)).setText(_message);

		ImageButton btnOk = (ImageButton) findViewById(R.id.dlgMsgBoxNew_btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				dismiss(new OnDissmissCompleteListener() {

					@Override
					public void onDissmissComplete() {
						if (oListener != null) {
							oListener.MessageBoxOKPressed();
						}
					}
				});
			}
		});
	}
}
