/*
 * Checks SpeakService under Robolectric: opening LoginActivity starts it, and once its
 * TextToSpeech engine reports ready it speaks what SOUNDMANAGER.say passes it, in UK English.
 * Destroying the service shuts the engine down and clears RUNNING. Starting it twice still leaves
 * a single receiver for the speak broadcast.
 */
package com.galratra.driverapp.beta.services;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.galratra.driverapp.beta.DispatchRun;
import com.galratra.driverapp.beta.SOUNDMANAGER;
import com.galratra.driverapp.beta.StartApp;
import com.galratra.driverapp.beta.activities2017.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakServiceTest {

	@Test
	public void screensStartItAndItSpeaksWhatTheAppSays() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.grantAsUser(app);
		Robolectric.buildActivity(LoginActivity.class).setup();
		// The service's start intent is taken from the shadow application, so the service below is
		// built from the very intent LoginActivity sent.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(SpeakService.class.getName(), start.getComponent().getClassName());

		// the device has UK English speech; its engine reports ready
		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		// The TextToSpeech engine is created during create or startCommand, so it is only fetched
		// as the last instance after both have run.
		ServiceController<SpeakService> s = Robolectric.buildService(SpeakService.class, start).create().startCommand(0, 1);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The init listener is called by hand with SUCCESS to act as the engine reporting ready
		// before anything is said.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		SOUNDMANAGER.say(app, "Price amended to £12.50");
		// DispatchRun.await polls for the spoken text rather than asserting straight after say.
		DispatchRun.await(() -> "Price amended to £12.50".equals(shadowOf(tts).getLastSpokenText()));
		assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());

		s.destroy();
		assertTrue(shadowOf(tts).isShutdown());
		assertFalse(SpeakService.RUNNING);
	}

	@Test
	public void aSecondStartKeepsOneReceiverSoEachMessageIsSpokenOnce() {
		Application app = RuntimeEnvironment.getApplication();
		// One service gets two start commands, with start ids 1 and 2. This checks that a repeated
		// start does not register a second receiver, which would speak each message twice.
		ServiceController<SpeakService> s = Robolectric.buildService(SpeakService.class).create().startCommand(0, 1).startCommand(0, 2);
		// The receivers for the SPEAK action are counted before destroy, while the service is
		// still running.
		int receivers = shadowOf(app).getReceiversForIntent(new Intent("com.galratra.driverapp.release.SPEAK")).size();
		s.destroy();
		assertEquals(1, receivers);
	}
}
