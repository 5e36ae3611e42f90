package com.galratra.driverapp.beta;

import android.view.View;

/**
 * Fades views in and out (PseudoDialog's show and dismiss).
 */
public class ViewFader {

	private static final long FADE_MILLIS = 250;

	public interface OnFadeCompleteListener {
		void OnFadeComplete();
	}

	public static void fadeIn(View _v) {
		fadeInThenFocusControl(_v, null);
	}

	/**
	 * Fades _v in and gives _focus the focus once the fade has ended.
	 */
	public static void fadeInThenFocusControl(View _v, final View _focus) {
		_v.animate().cancel();
		_v.setAlpha(0f);
		_v.setVisibility(View.VISIBLE);
		_v.animate().alpha(1f).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (_focus != null) {
					_focus.requestFocus();
				}
			}
		});
	}

	/**
	 * Fades _v out, sets it GONE, then tells the listener (which may be null).
	 */
	public static void fadeOutToGone(final View _v, final OnFadeCompleteListener _listener) {
		_v.animate().cancel();
		_v.animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
			@Override
			public void run() {
				_v.setVisibility(View.GONE);
				if (_listener != null) {
					_listener.OnFadeComplete();
				}
			}
		});
	}
}
