/*
 * Shows the panic screen with a single close button. In this class, IS_PANIC is cleared only by
 * that button, which writes the flag and then finishes.
 */
package com.galratra.driverapp.beta.activities;

import android.os.Bundle;
import android.view.View;

import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.STATUSMANAGER;

/**
 * Shown once Globals.CrossFunctions.Panic has sent the panic and set IS_PANIC. Closing it clears
 * IS_PANIC.
 */
public class PanicActivity extends AnyActivity {

    @Override
    public void onCreate(Bundle _savedState) {
        super.onCreate(_savedState);
        setContentView(R.layout.activity_panic);

        findViewById(R.id.panic_btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                // The flag is written before finish(), so it is already false by the time the
                // screen closes.
                STATUSMANAGER.putBoolean(PanicActivity.this, STATUSMANAGER.STATUSES.IS_PANIC, false);
                finish();
            }
        });
    }
}
