/*
 * Shows a manager screen that ties a set of checkboxes to stored settings and offers buttons that
 * open other screens or web pages. onResume reads each setting into its checkbox every time the
 * screen comes back to the front. It also attaches change listeners that write new values back
 * through SETTINGS. The isResuming field is true only during that loading pass, so listeners that
 * test it skip the writes caused by the code's own setChecked calls. Two options put a yes/no
 * warning between the user's tap and the save, and undo the tap when the user declines or the save
 * fails.
 */
package com.galratra.driverapp.beta.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER.SETTINGS;
import com.galratra.driverapp.beta.activities2017.ComposeMessage;
import com.galratra.driverapp.beta.cdToast;
import com.galratra.driverapp.beta.dialogs.Dialog_MsgBox;

public class ManagerModeMenu extends AnyActivity {

    /**
     * True only while onResume loads stored values into the checkboxes; setChecked fires
     * onCheckedChanged whenever the state actually changes, so listeners that test this flag
     * ignore those changes.
     */
    private Boolean isResuming = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_mode_menu);

        setBackground();
    }

    /**
     * Returns true without inflating any items, so this activity adds no entries to the options
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; every other item goes to the superclass.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();

        isResuming = true;

        CheckBox chkFairMeter = (CheckBox) findViewById(R.id.managerMode_chkFairMeter);
        // Checked for any stored meter type other than "0" (e.g. "1" shows checked, "0"
        // unchecked); the box is disabled, so it only displays the value and never writes it.
        chkFairMeter.setChecked(!Boolean.valueOf(SETTINGS.METER_TYPE.getValue(ManagerModeMenu.this).equals("0")));
        chkFairMeter.setEnabled(false);

        // FLIGHT MODE HACK SETTING
        CheckBox chkFlightModeHack = (CheckBox) findViewById(R.id.managerMode_chkFlightHack);
        // The listener is attached before the setChecked call below, so the load itself triggers
        // it, and isResuming stops that call from saving the value just read. The value is stored
        // as the string "true" or "false"; Boolean.valueOf reads it back, and any other or missing
        // value shows as unchecked.
        chkFlightModeHack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isResuming) SETTINGS.FLIGHT_MODE_HACK.putValue(buttonView.getContext(), String.valueOf(isChecked));
            }
        });
        chkFlightModeHack.setChecked(Boolean.valueOf(SETTINGS.FLIGHT_MODE_HACK.getValue(ManagerModeMenu.this)));

        //REQUIRE GPS SETTING
        CheckBox chkRequireGPS = (CheckBox) findViewById(R.id.managerMode_chkRequireGps);
        chkRequireGPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isResuming) SETTINGS.REQUIRE_GPS.putValue(buttonView.getContext(), String.valueOf(isChecked));
            }
        });
        chkRequireGPS.setChecked(Boolean.valueOf(SETTINGS.REQUIRE_GPS.getValue(ManagerModeMenu.this)));


        //REQUIRE MOBILE DATA
        CheckBox chkRequireMobileData = (CheckBox)findViewById(R.id.managerMode_chkRequireMobileData);
        chkRequireMobileData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the boxes above, this setting is saved through a boolean overload and
                // read back with parseBoolean rather than by string conversion.
                if(!isResuming) SETTINGS.REQUIRE_MOBILE_DATA.putValue(ManagerModeMenu.this, isChecked);
            }
        });
        chkRequireMobileData.setChecked(SETTINGS.REQUIRE_MOBILE_DATA.parseBoolean(ManagerModeMenu.this));


        //USE ALERNATIVE LOCATION PROVIDERS
        CheckBox chkUseAlternativeLocationProviders = (CheckBox) findViewById(R.id.managerMode_chkAlternativeLocationProviders);
        chkUseAlternativeLocationProviders.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if(!isResuming) {
                    if(isChecked){
                        // Ticking saves nothing yet: the box already shows checked, but "true" is
                        // stored only after YES and a successful put. On NO, or when putValue
                        // returns false, setChecked(false) re-enters this listener with isChecked
                        // false (isResuming is false by then), takes the else branch and stores
                        // "false".
                        Dialog_MsgBox warn = new Dialog_MsgBox(buttonView.getContext(), "This option may be unstable on some devices. Are you sure you wish to continue", Dialog_MsgBox._SHOWBUTTONS.YESNO);
                        warn.setOnButtonPressListener(new Dialog_MsgBox.OnButtonPressListener() {
                            @Override
                            public void ButtonPressed(Dialog_MsgBox._BUTTON _button) {
                                if(_button.equals(Dialog_MsgBox._BUTTON.YES)){
                                    if(!SETTINGS.USE_ALTERNATIVE_LOCATION_PROVIDERS.putValue(buttonView.getContext(), String.valueOf(true))){
                                        cdToast.showShort(ManagerModeMenu.this, "Could not save setting");
                                        buttonView.setChecked(false);
                                    }
                                }else{
                                    buttonView.setChecked(false);
                                }
                            }
                        });
                        warn.show();
                    }else{
                        // Unticking needs no confirmation and saves "false" at once.
                        SETTINGS.USE_ALTERNATIVE_LOCATION_PROVIDERS.putValue(buttonView.getContext(), String.valueOf(false));
                    }
                }
            }
        });
        Boolean useAltLoc = Boolean.valueOf(SETTINGS.USE_ALTERNATIVE_LOCATION_PROVIDERS.getValue(ManagerModeMenu.this));
        chkUseAlternativeLocationProviders.setChecked(useAltLoc);


        //ENFORCE MINIMUM DISTANCE/TIME BETWEEN LOCATION EVENTS
        CheckBox chkEnforceMinimumMovementDistance = (CheckBox) findViewById(R.id.managerMode_chkEnforceMovementAmountLimits);
        chkEnforceMinimumMovementDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

                if(!isResuming) {
                    // The reverse of the option above: enabling saves at once, while disabling
                    // asks first.
                    if (isChecked) {
                        SETTINGS.ENFORCE_MINIMUM_MOVEMENT_CRITERIA.putValue(buttonView.getContext(), String.valueOf(true));
                    } else {

                        // WARN USER ABOUT THIS
                        Dialog_MsgBox warn = new Dialog_MsgBox(getApplicationContext(), "Disabling this option may be unstable on some devices. Are you sure you wish to continue", Dialog_MsgBox._SHOWBUTTONS.YESNO);
                        warn.setOnButtonPressListener(new Dialog_MsgBox.OnButtonPressListener() {
                            @Override
                            public void ButtonPressed(Dialog_MsgBox._BUTTON _button) {
                                if(_button.equals(Dialog_MsgBox._BUTTON.YES)){
                                    if (!SETTINGS.ENFORCE_MINIMUM_MOVEMENT_CRITERIA.putValue(buttonView.getContext(), String.valueOf(false))) {
                                        cdToast.showShort(ManagerModeMenu.this, "Could not save setting");
                                        buttonView.setChecked(true);
                                    }
                                }else{
                                    buttonView.setChecked(true);
                                }
                            }
                        });
                        warn.show();
                    }
                }
            }
        });
        Boolean enforceMinDist = Boolean.valueOf(SETTINGS.ENFORCE_MINIMUM_MOVEMENT_CRITERIA.getValue(ManagerModeMenu.this));
        chkEnforceMinimumMovementDistance.setChecked(enforceMinDist);


        //SIGNAL R
        CheckBox chkSignalR = (CheckBox)findViewById(R.id.managerMode_chkSignalR);
        // The stored value is applied before the listener is attached, so loading cannot trigger a
        // save and this listener needs no isResuming test; every later toggle saves immediately.
        chkSignalR.setChecked(SETTINGS.PREFER_SIGNAL_R.parseBoolean(ManagerModeMenu.this));
        chkSignalR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SETTINGS.PREFER_SIGNAL_R.putValue(ManagerModeMenu.this, isChecked);
            }
        });

        // From here on every checkbox change comes from the user. Each onResume attaches fresh
        // listeners, which replace the previous ones on the same views.
        isResuming = false;// reset this flag

    }

    public void btnUpdate_Click(View v){
        Globals.CrossFunctions.UpdateApp(this);
    }

    public void btnGoogle_Click(View v){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.google.com"));
        // Wrapping the view intent in a chooser makes the app picker appear every time, even when
        // a default browser is set.
        startActivity(Intent.createChooser(i, "Visit Google With..."));
    }

    public void btnLog_Click(View v){
        Intent i = new Intent(v.getContext(), ComposeMessage.class);
        // The action string tells ComposeMessage which kind of message to open, here the debug
        // data type.
        i.setAction(ComposeMessage._MESSAGE_TYPE.DEBUG_DATA);
        startActivity(i);
    }

    public void btnMusic_Click(View v){
        Intent i = new Intent(ManagerModeMenu.this, SoundChooser.class);
        // Opens the sound list in the mode that shows sounds already copied into the app's folder.
        i.putExtra(SoundChooser.EXTRA_LAUNCH_REASON, SoundChooser.LAUNCH_REASON_BROWSE_CURRENT_TRACKS);
        startActivity(i);
    }

    public void btnReset_Click(View v){
        Intent i = new Intent(this, ResetApp.class);
        startActivity(i);
    }

    public void btnLockWebsites_Click(View v){

        String prompt = "When you click the tick icon, you will be prompted to select an app to launch websites with. Select 'Cab Despatch Android' ";

        // Devices newer than Ice Cream Sandwich get wording about the 'Always' button; older ones
        // get the default-box wording.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            prompt += "and press the 'Always' button";
        }
        else
        {
            prompt += "and tick the box which indicates that the app should be used by default.";
        }

        Dialog_MsgBox d= new Dialog_MsgBox(this, prompt);
        // Any button press launches the plain view intent without a chooser, so the platform's own
        // app picker, which can set a default handler, appears when none is set yet.
        d.setOnButtonPressListener(new Dialog_MsgBox.OnButtonPressListener() {
            @Override
            public void ButtonPressed(Dialog_MsgBox._BUTTON _button) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.google.com"));
                startActivity(i);
            }
        });
        d.show();

    }

}
