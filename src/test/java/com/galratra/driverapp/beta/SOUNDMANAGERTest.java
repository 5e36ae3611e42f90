/*
 * Checks the sounds and speech of the app as a logged-in run makes them. Sounds are checked with
 * LoggedInRun.playing. Speech is read back from Robolectric's last TextToSpeech instance and
 * polled with DispatchRun.await, because it arrives after the line or event that causes it. The
 * second test runs only the login activity, with a SpeakService it starts itself. The @After hook
 * destroys that service before it stops any run.
 */
package com.galratra.driverapp.beta;

import android.content.pm.PackageInfo;

import com.galratra.driverapp.beta.activities2017.DriverMessage;
import com.galratra.driverapp.beta.activities2017.LoginActivity;
import com.galratra.driverapp.beta.services.SpeakService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's sounds and speech, as the logged-in run makes them; speech goes through SpeakService. */
@RunWith(RobolectricTestRunner.class)
public class SOUNDMANAGERTest {

	private LoggedInRun r;
	/**
	 * Set only by the test that starts SpeakService itself.
	 */
	private ServiceController<SpeakService> speech;

	@After
	public void stop() {
		if (speech != null) speech.destroy();
		if (r != null) r.stop();
	}

	private List<String> spoken() {
		// Everything the most recent TextToSpeech instance has spoken so far.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	private void awaitSpoken(String _text) throws InterruptedException {
		// The null check comes first because no instance exists until something is spoken.
		DispatchRun.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null && spoken().contains(_text));
	}

	@Test
	public void soundsAndSpeechOfALoggedInRun() throws Exception {
		r = LoggedInRun.loggedIn(c -> SETTINGSMANAGER.SETTINGS.SPEAK_PRICES.putValue(c, true));
		LoggedInRun.speechReady();
		// Logging in plays youarein.wav.
		assertTrue(r.playing("youarein.wav"));

		// The first fix lands in plot 2. After waiting out the GPS interval, a second fix 0.02
		// degrees further south is spoken as the direction South.
		r.fixTaken(12.585, 99.95, 0);
		DispatchRun.await(() -> STATUSMANAGER.getCurrentLocation(r.app).getPlot().getShortName().equals("2"));
		LoggedInRun.tick(6); // the GPS gives a fix at most every 5 s
		r.fixTaken(12.565, 99.95, 0);
		awaitSpoken("South");

		// With SPEAK_PRICES on, a price update of 14.5 is spoken with two decimal places and a
		// pound sign.
		r.dispatch.standIn.sendLine("PRICE_UPDATE|14.5|");
		awaitSpoken("Price amended to £14.50");

		r.dispatch.standIn.sendLine("DRIVERMESSAGE|Hello|0");
		// A driver message plays the first new-message sound, then opens the DriverMessage screen,
		// which the test builds from the started intent.
		DispatchRun.await(() -> r.playing("newmessage/newmessage1.wav"));
		LoggedInRun.tick(5);
		DriverMessage message = Robolectric.buildActivity(DriverMessage.class, LoggedInRun.next(DriverMessage.class)).setup().get();
		awaitSpoken("");
		message.onBackPressed(); // the driver leaves the message, which releases the screen lock
	}

	@Test
	public void sixLogoTapsWithTheDebugConnectorSayThankYou() throws Exception {
		// The debug connector only counts as present once a package with that name is installed.
		StartApp.grantAsUser(RuntimeEnvironment.getApplication());
		PackageInfo cake = new PackageInfo();
		cake.packageName = "com.galratra.debugconnecter";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cake);
		STATUSMANAGER.setAppState(RuntimeEnvironment.getApplication(), "loggedoff");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		speech = Robolectric.buildService(SpeakService.class).create().startCommand(0, 1);
		LoggedInRun.speechReady();
		// The login screen detects the connector some time after it starts, hence the 100-second
		// tick and the await on HAS_DEBUG_CONNECTOR.
		LoggedInRun.tick(100);
		DispatchRun.await(() -> STATUSMANAGER.getBoolean(login, STATUSMANAGER.STATUSES.HAS_DEBUG_CONNECTOR));

		// Six taps on the logo with the connector present turn THANKYOU_MODE on and speak Thank
		// you.
		for (int i = 0; i < 6; i++) {
			login.findViewById(R.id.frmStart_Logo).performClick();
		}
		awaitSpoken("Thank you");
		assertEquals("true", SETTINGSMANAGER.SETTINGS.THANKYOU_MODE.getValue(login));
	}
}
