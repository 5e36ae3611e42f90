/*
 * Reads the stored plots into a list and shows one row per plot as "short - long" name. Any tap
 * closes the screen. A tap also broadcasts a PLOT user request carrying that plot's short name,
 * but only when the screen was started with ACTION_SEND_PLOT_UPDATE; with any other action, or
 * none, picking a plot only closes the screen.
 */
package com.galratra.driverapp.beta.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.USERREQUESTS;
import com.galratra.driverapp.beta.plot;
import com.galratra.driverapp.beta.plotList;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the plots. Opened with ACTION_SEND_PLOT_UPDATE (the menu's plot divert / destination
 * plot), the plot picked is sent to the server with PLOT.
 */
public class PlotList extends AnyActivity {

    public static final String ACTION_SEND_PLOT_UPDATE = "com.galratra.driverapp.release.SEND_PLOT_UPDATE";

    /**
     * It starts as an empty list, so when no plots are stored the adapter simply reports zero
     * rows.
     */
    private List<plot> oPlots = new ArrayList<plot>();

    @Override
    public void onCreate(Bundle _savedState) {
        super.onCreate(_savedState);
        setContentView(R.layout.activity_plot_list);
        setBackground();

        // When getPlotsNormal returns null, oPlots keeps its empty list.
        plotList plots = SETTINGSMANAGER.getPlotsNormal(this);
        if (plots != null) {
            oPlots = plots.getPlotAsList();
        }

        findViewById(R.id.plotList_btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                finish();
            }
        });

        ListView list = (ListView)findViewById(R.id.plotList_list);
        list.setAdapter(new PlotAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
                // The action is read from the starting intent at tap time. Calling equals on the
                // constant means an intent with no action compares false instead of throwing.
                if (ACTION_SEND_PLOT_UPDATE.equals(getIntent().getAction())) {
                    Intent i = new Intent(BROADCASTERS.USER_REQUEST);
                    i.putExtra("MESSAGE_TYPE", "USER_REQUEST");
                    i.putExtra("MESSAGE_DATA", USERREQUESTS.PLOT);
                    // _position can index oPlots directly because the adapter builds its rows from
                    // oPlots in the same order.
                    i.putExtra("MESSAGE_EXTRA", oPlots.get(_position).getShortName());
                    i.setPackage(getPackageName());
                    sendBroadcast(i);
                }
                finish();
            }
        });
    }

    private class PlotAdapter extends BaseAdapter {

        public int getCount() {
            return oPlots.size();
        }

        public plot getItem(int _position) {
            return oPlots.get(_position);
        }

        /**
         * The id is just the row position; no stable ids are kept.
         */
        public long getItemId(int _position) {
            return _position;
        }

        public View getView(int _position, View _convertView, ViewGroup _parent) {
            // Every call inflates a new row, and _convertView is never reused.
            View row = getLayoutInflater().inflate(R.layout.row_plot, _parent, false);
            plot p = oPlots.get(_position);
            ((TextView)row.findViewById(R.id.plotRow_label)).setText(p.getShortName() + " - " + p.getLongName());
            return row;
        }
    }
}
