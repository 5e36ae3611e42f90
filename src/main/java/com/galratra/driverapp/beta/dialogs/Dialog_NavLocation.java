/*
 * A dialog with no title and no way to cancel it, holding Back and OK buttons. Each button reports
 * CANCELLED or OK to the result listener and then dismisses.
 */
package com.galratra.driverapp.beta.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.galratra.driverapp.beta.R;

public class Dialog_NavLocation extends Dialog {
	
	public enum RESULT {
		OK,
		CANCELLED
	}
	
	private OnResultListener oListener;
	
	public Dialog_NavLocation(Context context){
    	super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancellable, so the back key can't close it without one of the two results being
		// reported.
		setCancelable(false);
		setContentView(R.layout.dialog_navlocation);
		
		ImageButton btnBack = (ImageButton)findViewById(R.id.dlg_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener has no null check, so setOnResultListener must be called before
				// either button is pressed.
				oListener.OnResult(RESULT.CANCELLED);
				dismiss();
			}
		});
		
		ImageButton btnOk = (ImageButton)findViewById(R.id.dlg_btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oListener.OnResult(RESULT.OK);
				dismiss();
			}
		});
	}

	public void setOnResultListener(OnResultListener _listener) {
		oListener = _listener;
	}
	
	public interface OnResultListener {
		void OnResult(RESULT r);
	}
}
