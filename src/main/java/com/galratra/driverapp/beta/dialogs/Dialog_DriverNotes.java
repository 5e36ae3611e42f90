/*
 * Collects free-text driver notes for the current job in a pseudo dialog laid over a container
 * view. The field is filled from the job's stored notes or, when those equal the marker "NOT_SET",
 * from a preset setting. The Go button is enabled only while the text is at least a minimum length
 * taken from settings. Go writes the text back into the current job through STATUSMANAGER, tells
 * the listener and then dismisses. A panic button in the same container is armed and calls the
 * shared panic routine.
 */
package com.galratra.driverapp.beta.dialogs;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.HandyTools;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.galratraJob;

public class Dialog_DriverNotes extends PseudoDialog implements Globals.UnarmPanicListener {
		
	public interface OnJobNotesEnteredListener {
		void onJobNotesEntered();
	}
	
	
	public Dialog_DriverNotes(final Activity _a, ViewGroup _container, final OnJobNotesEnteredListener _listener) {
		super(_a, _container, R.layout.dialog_drivernotes, R.id.dlgDriverNotes_btnBack);

		ImageButton btnPanic = (ImageButton)_container.findViewById(R.id.dlgPrice_btnPanic);
		Globals.CrossFunctions.armPanic(btnPanic, _a, this);
		btnPanic.setOnClickListener(btnPanic_Clicked());
		
		final ImageButton btnOK = (ImageButton)_container.findViewById(R.id.dlgDriverNotes_btnGo);

		final EditText txtNotes = (EditText)_container.findViewById(R.id.dlgDriverNotes_txtNotes);
		String notes = STATUSMANAGER.getCurrentJob(_a).getDriverNotes();
		
		// Read once when the dialog is built, so later changes to the setting don't affect an open
		// dialog.
		final Integer minChars = SETTINGSMANAGER.SETTINGS.JOB_DRIVER_NOTES_MINIMUM_SIZE.parseInteger(_a);
		
		// Added before the field is filled below, so those setText calls run this check and set
		// the Go button's state for the prefilled text.
		txtNotes.addTextChangedListener(new TextWatcher() {

		    public void onTextChanged(CharSequence s, int start, int before, int count) {}

		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    public void afterTextChanged(Editable s) {

		        // only allow the notes to be submitted once they reach the minimum length
		        if (s.length() >= minChars.intValue()) {
		            btnOK.setEnabled(true); 
		        } else {
		            btnOK.setEnabled(false);
		        }

		    }
		});
		
		if (notes.equals("NOT_SET")) {
			String realValue = SETTINGSMANAGER.SETTINGS.JOB_DRIVER_NOTES_PRESET.getValue(_a);
			// A preset of a single space counts as no preset and leaves the field empty.
			if (!realValue.equals(" ")) 
			{
				txtNotes.setText(HandyTools.Strings.parseNewLines(realValue));
				// Moves the cursor to the end of the prefilled text so typing appends to it.
				txtNotes.setSelection(txtNotes.getText().length());
			}
			
		} else {
			txtNotes.setText(HandyTools.Strings.parseNewLines(notes));
			txtNotes.setSelection(txtNotes.getText().length());
		}
		
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Fetches the job again at click time and stores it back, so the notes are saved
				// on whatever job is current then.
				galratraJob j = STATUSMANAGER.getCurrentJob(_a);
				j.setDriverNotes(txtNotes.getText().toString());
				STATUSMANAGER.setCurrentJob(_a, j);
				
				// let the calling activity know the notes have been entered
				_listener.onJobNotesEntered();
				
				dismiss();
			}
		});
		
	}

	public View.OnClickListener btnPanic_Clicked() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Globals.CrossFunctions.Panic(v.getContext());					
			}
		};
	}

	@Override
	public void unarmPanic() {
		
	}

	
}
