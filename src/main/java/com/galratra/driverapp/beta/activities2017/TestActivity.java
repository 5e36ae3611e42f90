/*
 * Displays the test layout and accepts card-payment results without acting on them.
 */
package com.galratra.driverapp.beta.activities2017;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.activities.AnyActivity;
import com.galratra.driverapp.beta.payment.CreditCardHandler;

public class TestActivity extends AnyActivity implements CreditCardHandler.OnCreditCardPaymentResultListener {

    CreditCardHandler payment;

    /**
     * The empty body means a payment result reaching this activity changes nothing.
     */
    @Override
    public void onCreditCardPaymentResult(int _result, Double _amount, String _debugData) {

    }

    @Override
    public void onCreate (Bundle _savedState){
        super.onCreate(_savedState);

        // The views can be looked up only after the layout is set; before that, findViewById finds
        // none of them.
        setContentView(R.layout.activity_test);

        TextView  lbl = findViewById(R.id.frmTest_lblTest);
        EditText txtTest = findViewById(R.id.frmTest_txtTest1);
        EditText txtTest2 = findViewById(R.id.frmTest_txtTest2);
        EditText txtTest3 = findViewById(R.id.frmTest_txtTest3);
        EditText txtTest4 = findViewById(R.id.frmTest_txtTest4);
    }
}
