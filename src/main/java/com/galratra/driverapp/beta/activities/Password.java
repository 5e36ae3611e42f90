package com.galratra.driverapp.beta.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.cdToast;

import org.joda.time.DateTime;

/**
 * Asks for the stored password (set by the demo file the launcher reads) before the manager or
 * engineer menu opens; EXTRA_LAUNCH_REASON says which. With no password stored nothing opens.
 * A right password records today as the last engineer session.
 */
public class Password extends AnyActivity {

	public static final String EXTRA_LAUNCH_REASON = "LAUNCH_REASON";
	public static final String REASON_ENGINEER_MODE = "ENGINEER_MODE";
	public static final String REASON_MANAGER_MODE = "MANAGER_MODE";

	private String oLaunchReason;
	private EditText oTxtPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		setBackground();

		oLaunchReason = getIntent().getStringExtra(EXTRA_LAUNCH_REASON);
		if (oLaunchReason == null) {
			oLaunchReason = "";
		}

		// Any reason other than manager mode opens the engineer menu, as the launcher does
		((TextView) findViewById(R.id.password_lblTitle)).setText(
				oLaunchReason.equals(REASON_MANAGER_MODE) ? "Manager Mode" : "Engineer Mode");

		oTxtPassword = (EditText) findViewById(R.id.password_txtPassword);
	}

	public void btnGo_Click(View _v) {
		String entered = oTxtPassword.getText().toString().trim();

		if (!STATUSMANAGER.STATUSES.STORED_PASSWORD.isSet(this)
				|| !entered.equals(STATUSMANAGER.getString(this, STATUSMANAGER.STATUSES.STORED_PASSWORD))) {
			cdToast.showShort(this, "Incorrect password");
			oTxtPassword.setText("");
			return;
		}

		STATUSMANAGER.putString(this, STATUSMANAGER.STATUSES.LAST_ENGINEER_SESSION, new DateTime().toString());

		Intent i;
		if (oLaunchReason.equals(REASON_MANAGER_MODE)) {
			i = new Intent(this, ManagerModeMenu.class);
		} else {
			i = new Intent(this, EngineerModeMenu.class);
		}
		Globals.StartActivity(this, i);
		finish();
	}

	public void btnCancel_Click(View _v) {
		finish();
	}
}
