/*
 * Speaks text that arrives by broadcast, using the platform text-to-speech engine. onStartCommand
 * creates the engine and registers MessageHandler for the SPEAK and SPEAKNOSIGNAL actions. onInit
 * sets canSpeak once UK English is accepted. A SPEAK broadcast passes its MESSAGE_DATA to speak,
 * which polls canSpeak on a new thread.
 */
package com.galratra.driverapp.beta.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class SpeakService extends Service implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {

	protected TextToSpeech speaker;
	protected MessageHandler oMessageHandler;

	/**
	 * Set only by onInit after the language is accepted. It is reset on every start, so each new
	 * engine must initialise again.
	 */
	private boolean canSpeak = false;

	/**
	 * Static flag other code can read: true from onStartCommand until onDestroy.
	 */
	public static boolean RUNNING = false;

	// Waits up to about ten seconds for the speech engine to become ready, then speaks.
	private void speak(final String _speak) {

		class SpeakWhenReady extends Thread {

			@Override
			public void run() {

				// The loop makes eleven checks one second apart. If the engine is still not ready
				// after the last check, the text is dropped.
				for (int x = 0; x <= 10; x++) {
					// Any exception, such as an interrupted sleep, is ignored and uses up one
					// attempt.
					try {
						if (canSpeak) {

							// QUEUE_FLUSH cuts off any utterance still playing, so the newest
							// message wins.
							speaker.speak(_speak, TextToSpeech.QUEUE_FLUSH, null);

							return;
						} else {
							sleep(1000);
						}

					} catch (Exception e) {
					}
				}

			}

		}

		new SpeakWhenReady().start();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		RUNNING = true;

		canSpeak = false;
		// A second start releases the engine and the receiver of the first.
		if (speaker != null) {
			speaker.stop();
			speaker.shutdown();
			unregisterReceiver(oMessageHandler);
		}
		speaker = new TextToSpeech(this, this);

		// One receiver instance handles both actions, so a single unregister call removes both.
		registerReceiver(oMessageHandler = new MessageHandler(), new IntentFilter(
				"com.galratra.driverapp.release.SPEAK"));
		registerReceiver(oMessageHandler, new IntentFilter(
				"com.galratra.driverapp.release.SPEAKNOSIGNAL"));

		// The system may recreate the service after killing it, which runs this method again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (speaker != null) {
			speaker.stop();
			speaker.shutdown();
		}
		// Guarded because unregistering a receiver that is not registered throws, for example when
		// no start preceded the destroy.
		try {
			unregisterReceiver(oMessageHandler);
		} catch (Exception e) {

		}
		;

		RUNNING = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onInit(int status) {

		// check for successful instantiation
		if (status == TextToSpeech.SUCCESS) {
			// Missing data or unsupported UK English leaves canSpeak false, so every later speak
			// request times out.
			int result = speaker.setLanguage(Locale.UK);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// Text to speech will not be accessible due to language
				// missing data.
			} else {

				canSpeak = true;
			}
		} else {
			// Text to speech will not be accessible due to initialisation
			// failure.
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {

	}

	private class MessageHandler extends BroadcastReceiver {

		@Override
		public void onReceive(Context _context, Intent _intent) {

			String action = _intent.getAction();

			if (action.equals("com.galratra.driverapp.release.SPEAK")) {
				String say = _intent.getStringExtra("MESSAGE_DATA");

				speak(say);
			}

			if (action.equals("com.galratra.driverapp.release.SPEAKNOSIGNAL")) {

			}
		}

	}
}
