/*
 * Starts the launcher screen as a granted user and checks its GPS, network and version labels.
 */
package com.galratra.driverapp.beta.activities;

import android.widget.TextView;

import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void startsAndShowsGpsNetworkAndVersion() {
		StartApp.grantAsUser(RuntimeEnvironment.getApplication());
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

		assertEquals("GPS is enabled", ((TextView) launcher.findViewById(R.id.launcher_lblGPS)).getText().toString());
		assertEquals("You have an active WiFi connection",
				((TextView) launcher.findViewById(R.id.launcher_lblNetwork)).getText().toString());
		// The version is checked with contains rather than equals, so the label may hold other
		// text around the version string.
		assertTrue(((TextView) launcher.findViewById(R.id.launcher_lblVersionNumber)).getText().toString().contains("5.08p-d"));
	}
}
