package com.galratra.driverapp.beta;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.speech.tts.TextToSpeech;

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
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's sounds and speech, as the logged-in run makes them; speech goes through SpeakService. */
@RunWith(RobolectricTestRunner.class)
public class SOUNDMANAGERTest {

	private LoggedInRun r;
	private ServiceController<SpeakService> speech;

	@After
	public void stop() {
		if (speech != null) speech.destroy();
		if (r != null) r.stop();
	}

	/** SpeakService runs as the screens start it, on a device whose speech engine speaks UK English. */
	private void startSpeech(Intent _started) {
		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		speech = Robolectric.buildService(SpeakService.class, _started).create().startCommand(0, 1);
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	private List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	private void awaitSpoken(String _text) throws InterruptedException {
		DispatchRun.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null && spoken().contains(_text));
	}

	@Test
	public void soundsAndSpeechOfALoggedInRun() throws Exception {
		r = LoggedInRun.loggedIn(SETTINGSMANAGER.SETTINGS.SPEAK_PRICES, true);
		startSpeech(r.startedService(SpeakService.class));
		assertTrue(r.playing("youarein.wav"));

		r.gpsFix(12.585, 99.95);
		DispatchRun.await(() -> STATUSMANAGER.getCurrentLocation(r.app).getPlot().getShortName().equals("2"));
		LoggedInRun.tick(6); // the GPS gives a fix at most every 5 s
		r.gpsFix(12.565, 99.95);
		awaitSpoken("South");

		r.dispatch.standIn.sendLine("PRICE_UPDATE|14.5|");
		awaitSpoken("Price amended to £14.50");

		r.dispatch.standIn.sendLine("DRIVERMESSAGE|Hello|0");
		DispatchRun.await(() -> r.playing("newmessage/newmessage1.wav"));
		LoggedInRun.tick(5);
		DriverMessage message = Robolectric.buildActivity(DriverMessage.class, r.next(DriverMessage.class)).setup().get();
		awaitSpoken("");
		message.onBackPressed(); // the driver leaves the message, which releases the screen lock
	}

	@Test
	public void sixLogoTapsWithTheDebugConnectorSayThankYou() throws Exception {
		StartApp.grantAsUser(RuntimeEnvironment.getApplication());
		PackageInfo cake = new PackageInfo();
		cake.packageName = "com.galratra.debugconnecter";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cake);
		STATUSMANAGER.setAppState(RuntimeEnvironment.getApplication(), "loggedoff");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		startSpeech(null);
		LoggedInRun.tick(100);
		DispatchRun.await(() -> STATUSMANAGER.getBoolean(login, STATUSMANAGER.STATUSES.HAS_DEBUG_CONNECTOR));

		for (int i = 0; i < 6; i++) {
			login.findViewById(R.id.frmStart_Logo).performClick();
		}
		awaitSpoken("Thank you");
		assertEquals("true", SETTINGSMANAGER.SETTINGS.THANKYOU_MODE.getValue(login));
	}
}
