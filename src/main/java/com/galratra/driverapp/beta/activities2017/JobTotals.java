/*
 * Shows the stored job totals in a plain list. onCreate asks the server for fresh totals once.
 * While the screen is resumed, a receiver for JOB_TOTALS_UPDATE redraws the list from storage.
 * Totals stored while the screen is paused are picked up by the redraw in onResume.
 */
package com.galratra.driverapp.beta.activities2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.activities.AnyActivity;

/**
 * Shows the stored job totals, asks the server for fresh ones and refreshes when they arrive
 * (JOB_TOTALS_UPDATE).
 */
public class JobTotals extends AnyActivity
{
    private ArrayAdapter<String> oAdapter;

    /**
     * The intent's contents are ignored; its arrival only signals that storage holds new totals to
     * read.
     */
    private BroadcastReceiver oReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context _context, Intent _intent)
        {
            showTotals();
        }
    };

    @Override
    public void onCreate(Bundle _savedState)
    {
        super.onCreate(_savedState);
        setContentView(R.layout.activity_job_totals);
        setBackground();

        oAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView)findViewById(R.id.list)).setAdapter(oAdapter);

        BROADCASTERS.JobTotals(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list is redrawn before the receiver is registered, so it reflects anything stored
        // while the screen was away.
        showTotals();

        IntentFilter f = new IntentFilter(BROADCASTERS.JOB_TOTALS_UPDATE);
        // From Android 13, a receiver registered at runtime must state whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(oReceiver, f, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(oReceiver, f);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // This unregister pairs with the register in onResume. Calling it without a matching
        // registration would throw IllegalArgumentException.
        unregisterReceiver(oReceiver);
    }

    private void showTotals()
    {
        // Clearing first makes each refresh replace the rows rather than add to them.
        oAdapter.clear();
        for(String t : SETTINGSMANAGER.getJobTotals(this))
        {
            // NOT_SET is the stored value before any totals have arrived
            if(!t.isEmpty() && !t.equals("NOT_SET"))
                oAdapter.add(t);
        }
    }
}
