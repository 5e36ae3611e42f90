// A plain stand-in for the card-payment service's SDK (not the real SDK): its sign-in screen.
// One button signs in (no account is checked) and returns RESULT_OK; back returns
// RESULT_CANCELED still signed out.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StandInLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        LinearLayout lay = new LinearLayout(this);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setGravity(Gravity.CENTER);
        lay.setPadding(48, 48, 48, 48);

        TextView lbl = new TextView(this);
        lbl.setTextSize(20);
        lbl.setText("Card payments sign-in (stand-in)\nAffiliate key: "
                + getIntent().getStringExtra(SumUpAPI.EXTRA_AFFILIATE_KEY));
        lay.addView(lbl);

        Button btnLogin = new Button(this);
        btnLogin.setText("Log in");
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                SumUpState.storeLoggedIn(StandInLoginActivity.this, true);
                setResult(RESULT_OK);
                finish();
            }
        });
        lay.addView(btnLogin);

        setResult(RESULT_CANCELED);
        setContentView(lay);
    }
}
