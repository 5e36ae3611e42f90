package com.galratra.driverapp.beta;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls uiWork on the UI thread once every interval, the first time one interval after Start,
 * until Cancel.
 */
public abstract class LoopingPauseAndRun {

	private final Handler oHandler = new Handler(Looper.getMainLooper());
	private final long oInterval;
	private boolean oRunning = false;

	private final Runnable oLoop = new Runnable() {
		@Override
		public void run() {
			if (oRunning) {
				uiWork();
				// uiWork may have cancelled the loop
				if (oRunning) {
					oHandler.postDelayed(this, oInterval);
				}
			}
		}
	};

	public LoopingPauseAndRun(long _intervalMs) {
		oInterval = _intervalMs;
	}

	public void Start() {
		if (!oRunning) {
			oRunning = true;
			oHandler.postDelayed(oLoop, oInterval);
		}
	}

	public void Cancel() {
		oRunning = false;
		oHandler.removeCallbacks(oLoop);
	}

	public abstract void uiWork();
}
