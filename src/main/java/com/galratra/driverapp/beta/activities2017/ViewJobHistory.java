/*
 * Builds one three-line string for each historical job: the pick-up, then "-> " and the
 * destination, then the price. The rows keep the order getHistoricalJobs returns and are shown in
 * a plain list with no tap handling.
 */
package com.galratra.driverapp.beta.activities2017;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galratra.driverapp.beta.JOBHISTORYMANAGER;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.activities.AnyActivity;
import com.galratra.driverapp.beta.galratraJob;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cleared jobs JOBHISTORYMANAGER keeps: pick-up, destination and price of each.
 */
public class ViewJobHistory extends AnyActivity
{
    @Override
    public void onCreate(Bundle _savedState)
    {
        super.onCreate(_savedState);
        setContentView(R.layout.activity_view_job_history);
        setBackground();

        List<String> rows = new ArrayList<String>();
        // The rows are built once in onCreate, so jobs added while the screen is open do not
        // appear until it is recreated.
        for(galratraJob j : JOBHISTORYMANAGER.getHistoricalJobs(this))
            rows.add(j.getFromAddress() + "\n-> " + j.getToAddress() + "\n" + j.getPrice());

        ListView list = (ListView)findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
