package com.galratra.driverapp.beta.activities2017;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.DEBUGMANAGER;
import com.galratra.driverapp.beta.PauseAndRun;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.activities.AnyActivity;
import com.galratra.driverapp.beta.galratraJob;
import com.galratra.driverapp.beta.cdToast;
import com.galratra.driverapp.beta.payment.CreditCardHandler;
import com.galratra.driverapp.beta.payment.SumUpHandler;
import com.fenvevo.merchant.reader.api.SumUpState;

/**
 * Takes one card payment for the current job. The fare and handler are static, so they outlive a
 * recreated instance until reset clears them.
 */
public class PaymentActivity extends AnyActivity implements CreditCardHandler.OnCreditCardPaymentResultListener, View.OnClickListener {

    private ProgressBar progress;
    private TextView text;
    private View btnBack;

    /**
     * -1 means no fare is recorded. Launch sets it and reset restores it.
     */
    private static Double pre_fee_fare = -1.0;
    private static CreditCardHandler payment;

    @Override
    protected void onCreated() {
        super.onCreated();
        // SumUp is initialised before onResume can create a handler.
        SumUpState.init(this);

        setContentView(R.layout.activity_payment);

        text = findViewById(R.id.text);
        progress = findViewById(R.id.progress);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the first resume after a reset creates a handler and starts a payment, unless a
        // result reached this instance first and created it. Later resumes, such as returning from
        // the SumUp screens, reuse the handler and do not start a second payment.
        if (payment == null) {
            payment = new SumUpHandler(this);

            new doStartPayment().Start(1500);
        }
    }


    /**
     * The result is logged to history and the activity closes 3 seconds later, whatever the
     * result.
     */
    @Override
    public void onCreditCardPaymentResult(int _result, Double _amount, String _debugData) {

        // log the result
        String logData = "Payment ended with the following response:  " + _debugData;
        BROADCASTERS.HistoryStringMessage(this, logData );
        new showResult(logData).Start(0);

        class delayfinish extends PauseAndRun {

            @Override
            protected void onPostExecute(Void _void) {
                try {
                    finish();
                } catch (Exception _ex) {
                    // nothing to do, just keep the app from crashing
                    DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_ERROR, "P/MNT", _ex.toString() );
                }
            }
        }

        // wait 3 seconds, then finish
        new delayfinish().Start(3000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result can reach a recreated instance before its onResume creates the handler.
        if (payment == null) {
            payment = new SumUpHandler(this);
        }

        if (requestCode == CreditCardHandler.REQUEST_SUMUP_LOGIN) {

            if(payment.isReady()) {

                new doStartPayment().Start(1500);

                // The start toast shows only in debug mode, but the login error toast always
                // shows.
                cdToast.setTempBottomGravity();if (isDebug())cdToast.showLong(this,"Starting payment...");

            }else
            {
                // inform user
                cdToast.setTempBottomGravity();cdToast.showLong(this,  "Could not start payment", "Login Error");
            }
        }
        // returning from the card payment: process the result
        else if (requestCode == CreditCardHandler.REQUEST_SUMUP_CARD_PAYMENT) {
                payment.processActivityResult(data, resultCode,  "");
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because _context need not be an activity.
     */
    public static void Launch(Context _context){

        // what's the job fare?
        galratraJob job = STATUSMANAGER.getCurrentJob(_context);

        pre_fee_fare = Double.valueOf(job.getPrice());

        Intent i = new Intent(_context, PaymentActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(i);
    }

    @Override
    protected void onDestroying(){
        super.onDestroying();
        reset();
    }

    private void reset(){
        pre_fee_fare = -1.0;
        payment = null;
    }

    @Override
    public void onClick(View v) {

        onBackPressed();
    }

    /**
     * Uses the static handler, so it does nothing once reset has cleared it.
     */
    private class doStartPayment extends PauseAndRun{
        @Override
        protected void onPostExecute(Void _void) {
            if (payment != null) {
                payment.startPayment(PaymentActivity.this);
            }
        }
    }

    private class showResult extends PauseAndRun{

        public String DisplayMessage;

        public showResult(String _message){
            DisplayMessage = _message;
        }

        @Override
        protected void onPostExecute(Void _void) {
            progress.setVisibility(View.GONE);
            text.setText(DisplayMessage);
            text.setVisibility(View.VISIBLE);
        }
    }
}
