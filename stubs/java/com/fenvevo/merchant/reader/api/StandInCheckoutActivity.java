// A plain stand-in for the card-payment service's SDK (not the real SDK): its checkout screen.
// It takes no card: it shows the payment and returns smp-result-code 1 with a TransactionInfo of
// status "FAILED" (unpaid) and the requested amount, on its button or on back.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.util.ArrayList;

public class StandInCheckoutActivity extends Activity {

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        Intent in = getIntent();
        String total = in.getStringExtra(SumUpAPI.EXTRA_TOTAL);

        StringBuilder text = new StringBuilder();
        text.append(in.getStringExtra(SumUpAPI.EXTRA_TITLE)).append('\n');
        text.append(total).append(' ').append(in.getStringExtra(SumUpAPI.EXTRA_CURRENCY)).append('\n');
        ArrayList<String> lines = in.getStringArrayListExtra(SumUpAPI.EXTRA_INFO_LINES);
        if (lines != null) {
            for (String l : lines) {
                text.append(l).append('\n');
            }
        }
        text.append("Not paid: this stand-in takes no cards");

        // The answer is set now, so back gives the same result as the button
        Intent result = new Intent();
        result.putExtra(SumUpAPI.EXTRA_RESULT_CODE, SumUpAPI.RESULT_CODE_TRANSACTION);
        result.putExtra(SumUpAPI.EXTRA_TRANSACTION_INFO,
                new TransactionInfo("FAILED", Double.valueOf(total)));
        setResult(RESULT_CANCELED, result);

        LinearLayout lay = new LinearLayout(this);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setGravity(Gravity.CENTER);
        lay.setPadding(48, 48, 48, 48);

        TextView lbl = new TextView(this);
        lbl.setTextSize(20);
        lbl.setText(text.toString());
        lay.addView(lbl);

        Button btnClose = new Button(this);
        btnClose.setText("Close");
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                finish();
            }
        });
        lay.addView(btnClose);

        setContentView(lay);
    }
}
