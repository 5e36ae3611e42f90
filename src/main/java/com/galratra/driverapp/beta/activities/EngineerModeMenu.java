package com.galratra.driverapp.beta.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.activities2017.DataMonitorActivity;

/**
 * The engineer's screens: AutoPlot (which plot a position falls in) and the data monitor (the
 * lines to and from the dispatch server).
 */
public class EngineerModeMenu extends AnyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_engineer_mode_menu);

		setBackground();
	}

	public void btnAutoPlot_Click(View _v) {
		Globals.StartActivity(this, new Intent(this, AutoPlot.class));
	}

	public void btnDataMonitor_Click(View _v) {
		Globals.StartActivity(this, new Intent(this, DataMonitorActivity.class));
	}
}
