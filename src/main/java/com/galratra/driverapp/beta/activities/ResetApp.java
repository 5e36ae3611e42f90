package com.galratra.driverapp.beta.activities;

import android.os.Bundle;

import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.dialogs.Dialog_MsgBox;

public class ResetApp extends AnyActivity {

    @Override
    public void onCreate(Bundle _savedState){
        super.onCreate(_savedState);

        String msgTitle = getString(R.string.reset_heading);
        String msgPrompt = getString(R.string.reset_prompt);
        // No layout is set; this activity only hosts the dialog, and every button path ends in
        // finish().
        Dialog_MsgBox d = new Dialog_MsgBox(this, msgTitle, msgPrompt, Dialog_MsgBox._SHOWBUTTONS.YESNO);
        d.setOnButtonPressListener(new Dialog_MsgBox.OnButtonPressListener() {
            @Override
            public void ButtonPressed(Dialog_MsgBox._BUTTON _button) {
                if(_button == Dialog_MsgBox._BUTTON.YES) { // if they pressed YES, reset the app

                    // first notify anybody that is interested that the app is now no longer working
                    BROADCASTERS.Quit(ResetApp.this);

                    // clear any settings that are currently saved in the app
                    SETTINGSMANAGER.reset(ResetApp.this, false);

                    // show a success message
                    String msgAllDone = getString(R.string.reset_confirm);
                    // Built on the application context rather than this activity. The activity is
                    // finished only once OK is pressed, so it stays open after the reset until
                    // then.
                    Dialog_MsgBox e = new Dialog_MsgBox(getApplicationContext(), msgAllDone, Dialog_MsgBox._SHOWBUTTONS.OK);
                    e.setOnButtonPressListener(new Dialog_MsgBox.OnButtonPressListener() {
                        @Override
                        public void ButtonPressed(Dialog_MsgBox._BUTTON _button) {
                            ResetApp.this.finish();
                        }
                    });
                    e.show();
                }else{ // otherwise finish immediately
                    ResetApp.this.finish();
                }
            }
        });
        d.show();

    }

}
