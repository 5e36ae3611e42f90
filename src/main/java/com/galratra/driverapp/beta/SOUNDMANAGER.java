package com.galratra.driverapp.beta;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The app's sounds: files under Globals.getSoundsFileLocation (fetched by Dialog_Startup) played
 * with MediaPlayer, and speech sent to SpeakService with SPEAK broadcasts. A missing or unplayable
 * file is logged and skipped.
 */
public class SOUNDMANAGER {

	private static final String DEBUG_TAG = "SOUNDMANAGER.java";

	private static MediaPlayer sPlayer;
	private static boolean sSaidSomething = false;

	public static void say(Context _c, String _text) {
		Intent i = new Intent(BROADCASTERS.SPEAK);
		i.putExtra("MESSAGE_DATA", _text);
		i.setPackage(_c.getPackageName());
		_c.sendBroadcast(i);
		sSaidSomething = true;
	}

	/**
	 * SpeakService speaks with QUEUE_FLUSH, so an empty utterance cuts off whatever it is saying.
	 * Sent only when something was said since the last stop.
	 */
	public static void stopCurrentSpeaking(Context _c) {
		if (sSaidSomething) {
			say(_c, "");
			sSaidSomething = false;
		}
	}

	public static void speakThankyou(Context _c) {
		say(_c, "Thank you");
	}

	public static void announcePrice(Context _c, String _price) {
		String price;
		try {
			price = "£" + HandyTools.Strings.formatPrice(_price);
		} catch (Exception ex) {
			price = _price;
		}
		say(_c, "Price amended to " + price);
	}

	public static void announcePlot(Context _c, plot _plot) {
		if (SETTINGSMANAGER.SETTINGS.PLOT_ANNOUNCEMENTS_ENABLED.parseBoolean(_c)) {
			say(_c, _plot.getSpeachName());
		}
	}

	public static void playNewMessageSound(Context _c) {
		playFile(pickFile(Globals.getNewMessageSoundsFileLocation(_c)));
	}

	public static void playJobOfferSound(Context _c) {
		playFile(pickFile(Globals.getJobOfferSoundsFileLocation(_c)));
	}

	public static void playYouAreInSound(Context _c) {
		playFile(new File(Globals.getSoundsFileLocation(_c) + "youarein.wav"));
	}

	public static void playWorkAvailableSound(Context _c) {
		playFile(new File(Globals.getSoundsFileLocation(_c) + "workavail.wav"));
	}

	public static void stopSound() {
		if (sPlayer != null) {
			try {
				sPlayer.stop();
			} catch (Exception ex) {
			}
			sPlayer.release();
			sPlayer = null;
		}
	}

	/**
	 * Any file in the folder (the driver adds job offer sounds through SoundChooser), or null when
	 * it holds none.
	 */
	private static File pickFile(String _folder) {
		List<File> files = new ArrayList<File>();
		File[] entries = new File(_folder).listFiles();
		if (entries != null) {
			for (File f : entries) {
				if (f.isFile()) {
					files.add(f);
				}
			}
		}

		if (files.size() == 0) {
			DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN, DEBUG_TAG, "No sound file in " + _folder);
			return null;
		}

		return files.get(new Random().nextInt(files.size()));
	}

	private static void playFile(File _f) {
		if (_f == null) {
			return;
		}

		if (!_f.isFile()) {
			DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN, DEBUG_TAG, "Sound file missing: " + _f.getAbsolutePath());
			return;
		}

		stopSound();

		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(_f.getAbsolutePath());
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer _mp) {
					if (sPlayer == _mp) {
						sPlayer = null;
					}
					_mp.release();
				}
			});
			mp.prepare();
			mp.start();
			sPlayer = mp;
		} catch (Exception ex) {
			mp.release();
			DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN, DEBUG_TAG, "Cannot play " + _f.getAbsolutePath() + ": " + ex.toString());
		}
	}
}
