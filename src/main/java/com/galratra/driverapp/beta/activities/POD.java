/*
 * Takes the receiver's name from a text box and, on send, issues POD with it and then broadcasts
 * the user request that ends the current job. Back finishes without sending either. A blank name
 * sends nothing and keeps the screen open with a toast, so the ending request is only issued once
 * a name has gone with POD.
 */
package com.galratra.driverapp.beta.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.USERREQUESTS;
import com.galratra.driverapp.beta.cdToast;

/**
 * Proof of delivery, opened when a job that is not cash is cleared: the name of whoever took the
 * passenger or goods is sent with POD, then the clear that was held back for it.
 */
public class POD extends AnyActivity {

    private EditText oTxtName;

    @Override
    public void onCreate(Bundle _savedState) {
        super.onCreate(_savedState);
        setContentView(R.layout.activity_pod);
        setBackground();

        oTxtName = (EditText)findViewById(R.id.pod_txtName);

        findViewById(R.id.pod_btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                finish();
            }
        });

        findViewById(R.id.pod_btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                // Trimming first means a name made only of spaces counts as empty and is refused.
                String name = oTxtName.getText().toString().trim();
                if (name.isEmpty()) {
                    cdToast.showShort(POD.this, "Please enter a name");
                } else {
                    BROADCASTERS.POD(POD.this, name);

                    Intent i = new Intent(BROADCASTERS.USER_REQUEST);
                    i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
                    // The request follows the current job's kind: a flag-down is ended with
                    // STOP_FLAGDOWN and any other job with SET_CLEAR.
                    i.putExtra("MESSAGE_DATA", STATUSMANAGER.getCurrentJob(POD.this).isFlagDown() ? USERREQUESTS.STOP_FLAGDOWN : USERREQUESTS.SET_CLEAR);
                    // Setting the package limits the broadcast to receivers in this app.
                    i.setPackage(getPackageName());
                    sendBroadcast(i);

                    // The keyboard is hidden before finish() so it does not stay up over the
                    // screen underneath.
                    hideKeyboard();
                    finish();
                }
            }
        });
    }
}
