/*
 * Shows the settings layout with a back button and a touch listener on its flipper, and closes
 * itself whenever it is paused or the back key is pressed.
 */
package com.galratra.driverapp.beta.activities2017;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.activities.AnyActivity;

public class Settings extends AnyActivity  {

    @Override
    public void onCreate (Bundle _savedState){
        super.onCreate(_savedState);

        setContentView(R.layout.activity_settings);

        setBackground();

        ImageButton btnBack = findViewById(R.id.frmSettings_btnBack);

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        ViewFlipper flip = findViewById(R.id.frmSettings_flip);
        flip.setOnTouchListener(Globals.FlipperTouch());
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the default back handling.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause means that leaving the screen by any route ends this activity, so
        // coming back to it needs a new launch.
        finish();
    }


}
