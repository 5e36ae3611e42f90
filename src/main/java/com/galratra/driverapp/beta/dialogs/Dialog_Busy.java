/*
 * A plain untitled dialog that only shows the busy layout; it sets up no buttons or listeners of
 * its own.
 */
package com.galratra.driverapp.beta.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.galratra.driverapp.beta.R;

public class Dialog_Busy extends Dialog {
	
	public Dialog_Busy(Context _context) {
    	super(_context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_busy);

    }
	
}
