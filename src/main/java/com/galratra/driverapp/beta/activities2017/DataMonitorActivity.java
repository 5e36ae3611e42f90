/*
 * Debug screen that lists data-traffic log lines. It keeps DataActivity's ticks, receiver and
 * data-service checks but ignores driver messages, network changes and other broadcasts, and puts
 * each onLogEvent line at the top of a list.
 */
package com.galratra.driverapp.beta.activities2017;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.driverapp.beta.R;

import java.util.ArrayList;

public class DataMonitorActivity extends DataActivity
{

    /**
     * Created in onCreate, and every log line from the base class's ticks is added through it.
     */
    private SuperAwesomeAdapter aAdapter;

    @Override
    public void onCreate(Bundle _savledInstance)
    {
        super.onCreate(_savledInstance);
        setContentView(R.layout.activity_datamonitor);
        aAdapter = new SuperAwesomeAdapter();
        ListView v = (ListView)findViewById(R.id.list);
        v.setAdapter(aAdapter);
    }

    @Override
    protected String getDebugTag()
    {
        return "DataMonitorActivity";
    }

    @Override
    protected void showDriverMessage()
    {
        //NO MESSAGES NEED DISPLAYING, THIS IS DEBUG ACTIVITY
    }

    @Override
    protected void onNetworkStateChange(Boolean _state)
    {
        //NETWORK STATE CHANGES ARE NOT HANDLED HERE
    }

    @Override
    protected void onBroadcastReceived(Context _context, Intent _intent)
    {

    }

    @Override
    public void onLogEvent(String _data)
    {
        // Each log line becomes a new row at the top of the list.
        aAdapter.addItem(_data);
    }

    private class SuperAwesomeAdapter extends BaseAdapter
    {
        private ArrayList<String> oItems = new ArrayList<String>();

        public void addItem(String _item)
        {
            // Inserting at index 0 keeps the newest line first; notifyDataSetChanged makes the
            // list redraw.
            oItems.add(0,_item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return oItems.size();
        }

        @Override
        public String getItem(int i)
        {
            return oItems.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The position is used as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // A new TextView is built for every row.
            TextView t = new TextView(DataMonitorActivity.this);
            t.setText(getItem(i));
            return t;
        }
    }
}
