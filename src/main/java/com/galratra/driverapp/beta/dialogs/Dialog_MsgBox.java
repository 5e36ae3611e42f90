/*
 * A general message box with an optional title, subtitle and footnote, and either a single OK
 * button or a Yes and No pair. Every convenience constructor leads to the package-private full
 * constructor, passing empty strings for texts it does not take, and an empty string hides the
 * matching label. Each button reports its _BUTTON value to an optional listener and then
 * dismisses. show() falls back to a long toast of the message when the window can't be shown,
 * while showForReal lets that failure reach the caller.
 */
package com.galratra.driverapp.beta.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.cdToast;

public class Dialog_MsgBox extends Dialog {
	
	public enum _SHOWBUTTONS {
		OK,			//Show OK button
		YESNO,		//Show YES/NO buttons instead
	};
	
	public enum _BUTTON {
		OK,
		YES,
		NO
	};
	
	private OnButtonPressListener oButtonPressListener;
	public interface OnButtonPressListener {
		public void ButtonPressed(_BUTTON b);
	}

	/**
	 * Kept only for the toast fallback in show().
	 */
	private String oMessage;
	
	/**
	 * _title, _subtitle and _footnote must not be null because equals is called on them; pass ""
	 * to hide a label.
	 */
	Dialog_MsgBox(Context _context, int _tag, String _title, String _subtitle, String _message, String _footnote, _SHOWBUTTONS _showbuttons) {
    	// The window is built on STATUSMANAGER.CURRENT_ACTIVITY rather than _context; it can't be
    	// cancelled and has no cancel listener.
    	super(STATUSMANAGER.CURRENT_ACTIVITY, false, (OnCancelListener) null);

    	oMessage = _message;

    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// Makes the window an application panel, which sits above the application window it is
    	// attached to.
    	getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		setContentView(R.layout.dialog_msgbox);
		
		TextView lblTitle = (TextView)findViewById(R.id.dlg_msgbox_lblTitle);
		if (_title.equals("")) {
			lblTitle.setVisibility(View.GONE);
		} else {
			lblTitle.setText(_title);
		}
		
		TextView lblSubtitle = (TextView)findViewById(R.id.dlg_msgbox_lblSubTitle);
		if (_subtitle.equals("")) {
			lblSubtitle.setVisibility(View.GONE);
		} else {
			lblSubtitle.setText(_subtitle);
		}
		
		TextView lblMessage = (TextView)findViewById(R.id.dlg_msgbox_lblMessage);
		lblMessage.setText(_message);
		
		TextView lblFootnote = (TextView)findViewById(R.id.dlg_msgbox_lblFootnote);
		if (_footnote.equals("")) {
			lblFootnote.setVisibility(View.GONE);
		} else {
			lblFootnote.setText(_footnote);
		}
		
		ImageButton btnOK = (ImageButton)findViewById(R.id.dlg_msgbox_btnOk);
		// In OK mode the Yes and No row is hidden; in YESNO mode the OK button is hidden and only
		// Yes and No get listeners.
		switch(_showbuttons) {
			case OK:
				LinearLayout layoutYesNo = (LinearLayout)findViewById(R.id.dlg_msgbox_layoutYesNo);
				layoutYesNo.setVisibility(View.GONE);
				btnOK.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener is optional; the dialog closes whether or not one is set.
						if (oButtonPressListener != null) {
							oButtonPressListener.ButtonPressed(_BUTTON.OK);
						}
						dismiss();
					}
				});
				break;
		case YESNO:
			btnOK.setVisibility(View.GONE);
			ImageButton btnYes = (ImageButton)findViewById(R.id.dlg_msgbox_btnYes);
			btnYes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (oButtonPressListener != null) {
						oButtonPressListener.ButtonPressed(_BUTTON.YES);
					}
					dismiss();
				}
			});
			
			ImageButton btnNo = (ImageButton)findViewById(R.id.dlg_msgbox_btnNo);
			btnNo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (oButtonPressListener != null) {
						oButtonPressListener.ButtonPressed(_BUTTON.NO);
					}
					dismiss();
				}
			});
			break;
		}
    }
	
	public Dialog_MsgBox(Context _context, int _tag, String _title, String _subtitle, String _message, _SHOWBUTTONS _showbuttons) {
		this(_context, _tag, _title, _subtitle, _message, "", _showbuttons);
	}
	
	public Dialog_MsgBox(Context _context, int _tag, String _title, String _message, _SHOWBUTTONS _showbuttons) {
		this(_context, _tag, _title, "", _message, "", _showbuttons);
	}
	
	public Dialog_MsgBox(Context _context, int _tag, String _message, _SHOWBUTTONS _showbuttons) {
		this(_context, _tag, "", "", _message, "", _showbuttons);
	}
	
	public Dialog_MsgBox(Context _context, String _title, String _subtitle, String _message, _SHOWBUTTONS _showbuttons) {
		this(_context, -1, _title, _subtitle, _message, "", _showbuttons);
	}
	
	public Dialog_MsgBox(Context _context, String _title, String _message, _SHOWBUTTONS _showbuttons) {
		this(_context, -1, _title, "", _message, "", _showbuttons);
	}
	
	public Dialog_MsgBox(Context _context, String _message, _SHOWBUTTONS _showbuttons) {
		this(_context, -1, "", "", _message, "", _showbuttons);
	}
	
	public Dialog_MsgBox(Context _context, String _message) {
		this(_context, _message, _SHOWBUTTONS.OK);
	}
	
	/**
	 * Looks up the string through the given context and shows it with only an OK button.
	 */
	public Dialog_MsgBox(Context _context, int _messageRes) {
    	this(_context, _context.getResources().getString(_messageRes), _SHOWBUTTONS.OK);
	}
	
	public void setOnButtonPressListener(OnButtonPressListener _listener) {
		this.oButtonPressListener = _listener;
	}
	
	@Override
	public void show() {
		// fall back to a toast if the dialog can't be shown
		try {
			super.show();
		} catch(Exception e) {
			try {
				// Uses the application context so the toast does not depend on the window that
				// failed; any error here is swallowed.
				cdToast.showLong(getContext().getApplicationContext(), oMessage);
			} catch (Exception e1) {}
		}
	}
	
	/**
	 * Unlike show(), this lets any exception from showing the window reach the caller.
	 */
	public void showForReal() {
		super.show();
	}
	
}
