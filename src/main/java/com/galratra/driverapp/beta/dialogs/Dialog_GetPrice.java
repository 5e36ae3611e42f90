/*
 * Asks for the fare of the current job in a pseudo dialog, starting from the job's stored price.
 * When surcharges apply, each edit parses the text again, asks galratraJob for the surcharge, and
 * shows the total together with a surcharge prompt when one is due. Go accepts the fare only if it
 * parses as a number, and passes it to the OnFareSetListener once the dismiss has completed.
 * setOnFareSetListener must therefore be called before Go is pressed.
 */
package com.galratra.driverapp.beta.dialogs;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.HandyTools;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.galratraJob;
import com.galratra.driverapp.beta.cdToast;

public class Dialog_GetPrice extends PseudoDialog implements Globals.UnarmPanicListener {
	
	EditText oTxtInputFare;
	/**
	 * These label and prompt fields are assigned only when surcharges apply and stay null
	 * otherwise; only the surcharge watcher reads them.
	 */
	TextView oLblTotalFare, oLblPrompt;
	String oSurchargePrompt;
	OnFareSetListener oListener;
	Context context;
	
	public interface OnFareSetListener {
		public void onFareSet(Double _fare);
	}
	
	public Dialog_GetPrice(Activity _a, ViewGroup _base, Boolean _applySurcharges) {
		super(_a, _base, R.layout.dialog_price, R.id.dlgPrice_btnBack);
		
		context = _a;

		ImageButton btnPanic = (ImageButton)_base.findViewById(R.id.dlgPrice_btnPanic);
		Globals.CrossFunctions.armPanic(btnPanic, _a, this);
		btnPanic.setOnClickListener(btnPanic_Clicked());
		
		oTxtInputFare = ((EditText)(_base.findViewById(R.id.dlgPrice_txtFare)));
		oTxtInputFare.setVisibility(View.VISIBLE); 
		oTxtInputFare.setText(STATUSMANAGER.getCurrentJob(_a).getPrice());
		
		// _applySurcharges is a Boolean that gets unboxed here, so it must not be null.
		if (_applySurcharges) {
			oLblTotalFare = ((TextView)(_base.findViewById(R.id.dlgPrice_lblTotalFare)));
			oLblTotalFare.setVisibility(View.VISIBLE); 
			oSurchargePrompt = _a.getString(R.string.surcharge_prompt);
			oLblPrompt = ((TextView)(_base.findViewById(R.id.dlgPrice_lblSurchargePrompt)));
			// Added after the price was set above, so the prefilled value does not fill the total
			// label; it updates from the first edit onward.
			oTxtInputFare.addTextChangedListener(txtInputFare_TextWatcher());
		}
		
		ImageButton btnGo = (ImageButton)_base.findViewById(R.id.dlgPrice_btnGo);	
		btnGo.setOnClickListener(btnGo_Clicked());

	}

	public void setOnFareSetListener(OnFareSetListener _listener) {
		oListener = _listener;
	}

	public View.OnClickListener btnGo_Clicked() {
		
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the pound sign is stripped. A rest that does not parse as a double, whether
				// empty, "." or "12,50", is refused.
				String fare = oTxtInputFare.getText().toString().replace("£","");
				Double fareValue = null;
				try {
					// For example, "£12.50" becomes "12.50" and parses to 12.5.
					fareValue = Double.valueOf(fare);
				} catch (NumberFormatException e) { }
				
				if (fareValue == null) {
					cdToast.showShort(v.getContext(), R.string.please_input_fare);
				} else {
					final Double farefinal = fareValue;
					// Focus is cleared and the field made unfocusable so it can't take input while
					// the dialog is closing.
					oTxtInputFare.clearFocus();
					oTxtInputFare.setFocusable(false);
					dismiss(new PseudoDialog.OnDissmissCompleteListener() {
						
						@Override
						public void onDissmissComplete() {
							// oListener has no null check, so it must be set before the user taps
							// Go.
							oListener.onFareSet(farefinal);
						}
					});
				}
				
			}
		};
	}

	public View.OnClickListener btnPanic_Clicked() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Globals.CrossFunctions.Panic(v.getContext());					
			}
		};
	}
	
	public TextWatcher txtInputFare_TextWatcher() {
		return new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
		    		// The text is parsed without stripping "£", so any pound sign, or text that
		    		// isn't a number, ends in the catch below and leaves both labels unchanged.
		    		Double baseFare = Double.valueOf(s.toString());
		    	
		    		Double surcharge = galratraJob.calculateSurcharge(context, baseFare);
		    	
		    		// With a base of 10 and a surcharge of 1.5, "$s" in the prompt becomes the
		    		// formatted 1.5 and the total shows "£" plus the formatted 11.5; a surcharge
		    		// of 0 hides the prompt.
		    		if (surcharge > 0) {
		    			oLblPrompt.setText(oSurchargePrompt.replace("$s", HandyTools.Strings.formatPrice(String.valueOf(surcharge))));
		    			oLblPrompt.setVisibility(View.VISIBLE);
		    		} else {
		    			oLblPrompt.setVisibility(View.GONE);
		    		}
		    	
		    		oLblTotalFare.setText("£" + HandyTools.Strings.formatPrice(String.valueOf(baseFare.doubleValue() + surcharge.doubleValue())));
				} catch (Exception e) { }
	    	}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		};
	}
	
	@Override
	public void unarmPanic() {
		
	}

	
}
