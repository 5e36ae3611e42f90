/*
 * A test screen for automatic plot detection. onCreate lists every plot from
 * SETTINGSMANAGER.getPlotsAll. autoPlotClick feeds typed coordinates through
 * cdAutoPlot.getAutoPlot and shows the plot it returns, keeping that plot as the previous plot for
 * the next lookup. Two other buttons turn a plotList, either the app's own or one read from
 * zones.cfg on external storage, into SQL INSERT text and pass it to an email app.
 */
package com.galratra.driverapp.beta.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galratra.driverapp.beta.AndroidBug5497Workaround;
import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.activities2017.LoginActivity;
import com.galratra.driverapp.beta.autoplot.cdAutoPlot;
import com.galratra.driverapp.beta.cdToast;
import com.galratra.driverapp.beta.pdaLocation;
import com.galratra.driverapp.beta.plot;
import com.galratra.driverapp.beta.plotList;

import java.io.File;

public class AutoPlot extends AnyActivity {

    EditText txtLat;
    EditText txtLon;
    /**
     * Result of the last lookup, passed back into getAutoPlot as the previous plot; it is null
     * until the first click.
     */
    plot currentPlot;
    TextView lblInfo;
    /**
     * Loaded once in onCreate and shared by the plot listing and plotSQLClick.
     */
    plotList appPlotList;
    @Override
    protected void onPause() {
        super.onPause();

        // Finishing on every pause means this screen does not stay in the back stack, and
        // currentPlot starts over when the screen is opened again.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_plot);
        AndroidBug5497Workaround.assistActivity(this);
        txtLat = (EditText)findViewById(R.id.autoplot_lat
        );
        txtLon = (EditText)findViewById(R.id.autoplot_lon);
        lblInfo = (TextView)findViewById(R.id.autoplot_info);
        TextView lblAllPlots = (TextView)findViewById(R.id.autoplot_allplots);
        appPlotList = SETTINGSMANAGER.getPlotsAll(this);
        // Each plot is appended as one line in the form "short (long )".
        for (plot pl : appPlotList.getPlotAsList()) {
            lblAllPlots.append(pl.getShortName() + " (" + pl.getLongName() + " )" + "\n");
        }

    }


    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    public void btnExit_Click(View _v) {
        // stopLockTask exists only from API 21, hence the version guard before finishing.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            stopLockTask();
        }
        finish();
    }


    public void btnActivity_Click(View _v) {
        Intent i = new Intent(AutoPlot.this, LoginActivity.class);
        Globals.StartActivity(this, i);
    }

    public void autoPlotClick(View _v) {
        // Set only when both fields are non-empty; otherwise the toast at the end reports the
        // missing input.
        Boolean didSomeStuff = false;
        if (!txtLat.getText().toString().equals("") && !txtLon.getText().toString().equals("")) {
            didSomeStuff = true;
            // An entry that does not parse as a double, e.g. a lone "-" or ".", gets the same
            // toast as an empty one.
            Double lat;
            // Double.valueOf accepts forms such as "1e2" or surrounding spaces, so those pass as
            // numbers.
            Double lon;
            try {
                lat = Double.valueOf(txtLat.getText().toString());
                lon = Double.valueOf(txtLon.getText().toString());
            } catch (NumberFormatException e) {
                cdToast.showLong(this, "Try putting some values in first");
                return;
            }
            // The first lookup passes plot.errorPlot() as the previous plot, so getAutoPlot never
            // gets null there.
            if (currentPlot == null) {
                currentPlot = plot.errorPlot();
            }
            // Only the latitude and longitude come from the input; every other constructor
            // argument is a fixed value.
            pdaLocation p = new pdaLocation(this, lat, lon, 0.0, 0.0, 0L, Double.valueOf(-1), currentPlot);
            // The returned plot replaces currentPlot, so consecutive lookups are chained.
            currentPlot = cdAutoPlot.getAutoPlot(SETTINGSMANAGER.getPlotsNormal(this), SETTINGSMANAGER.getPlotsRank(this), p, currentPlot);
            // The info text reads the fields before they are cleared below; reversing the order
            // would show empty coordinates.
            String info = "Lat: " + txtLat.getText().toString() + "\n";
            info += "Lon: " + txtLon.getText().toString() + "\n";
            info += "Plot: " + currentPlot.getShortName() + " (" + currentPlot.getLongName() + ")";
            txtLat.setText("");
            txtLon.setText("");
            lblInfo.setText(info);
        }
        if (!didSomeStuff) {
            cdToast.showLong(this, "Try putting some values in first");
        }
    }

    public void plotSQLSpecialClick(View _v) {
        // Reads zones.cfg from the root of external storage; when the file is absent the click
        // does nothing and shows no message.
        File f = new File(Environment.getExternalStorageDirectory(), "zones.cfg");
        if (f.exists()){
            try{
                String path = f.getAbsolutePath();
                String s = Globals.FileTools.readFileToString(path);
                plotList p = plotList.fromString(this, s,99);
                generatePlotSQL(p);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
    public void plotSQLClick(View _v) {
       generatePlotSQL(appPlotList);
    }

    // escapes single quotes so a name can sit inside a SQL string literal
    private static String sqlQuote(String _value) {
        // Doubling each quote keeps the literal intact, so Station's Rank becomes Station''s Rank.
        return _value.replace("'", "''");
    }

    /**
     * For each plot, this writes a name comment, one tblAreas row with the short name as both Area
     * and Zone and the long name as description, then one tblPlotPolygons row per point, with
     * pnt[0] as latitude and pnt[1] as longitude.
     */
    private void generatePlotSQL(plotList p) {
        Toast.makeText(this, "Starting...", Toast.LENGTH_LONG).show();
        String vbNewLine = "\n";
        String sql = "/*Awesome Cab Despatch Power */" + vbNewLine + vbNewLine
                + vbNewLine + vbNewLine;
        for(plot pl : p.getPlotAsList()) {
            String longName = pl.getLongName();
            // The short name is used only in the comment line; the description insert still uses
            // the long name even when it is empty.
            if (longName.equals("")) {
                longName = pl.getShortName();
            }
            sql += "/*" + longName + "*/" + vbNewLine;

            String thisPlot = "INSERT INTO tblAreas(Area, Zone, AreaDescription) Values('$1','$2','$3');";
            thisPlot = thisPlot.replace("$1", sqlQuote(pl.getShortName()));
            thisPlot = thisPlot.replace("$2", sqlQuote(pl.getShortName()));
            thisPlot = thisPlot.replace("$3", sqlQuote(pl.getLongName()));
            sql += thisPlot + vbNewLine;
            sql += "/* Ploygon: */" + vbNewLine;
            for (double[] pnt : pl.getPoints()) {
                String thisPoint = "INSERT INTO tblPlotPolygons(strPlotName, dblLat, dblLon) Values('$1', '$2', '$3');";
                thisPoint = thisPoint.replace("$1", sqlQuote(pl.getShortName()));
                thisPoint = thisPoint.replace("$2", String.valueOf(pnt[0]));
                thisPoint = thisPoint.replace("$3", String.valueOf(pnt[1]));
                sql += thisPoint + vbNewLine;
            }
            sql += vbNewLine;
        }

        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps; the whole
        // script travels as the body text.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"you@youremail.address"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Log");
        intent.putExtra(Intent.EXTRA_TEXT, sql);

        startActivityForResult(intent, 300);
    }

}
