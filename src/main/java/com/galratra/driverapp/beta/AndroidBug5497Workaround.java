package com.galratra.driverapp.beta;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full screen window adjustResize does not shrink the layout when the soft keyboard opens
 * (Android issue 5497). This watches the visible part of the window and sizes the activity's
 * content view to it while the keyboard covers part of the screen.
 */
public class AndroidBug5497Workaround {

	private final View oChild;
	private int iUsableHeightPrevious;

	public static void assistActivity(Activity _activity) {
		new AndroidBug5497Workaround(_activity);
	}

	private AndroidBug5497Workaround(Activity _activity) {
		FrameLayout content = (FrameLayout) _activity.findViewById(android.R.id.content);
		oChild = content.getChildAt(0);
		oChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeChildIfNeeded();
			}
		});
	}

	private void resizeChildIfNeeded() {
		Rect r = new Rect();
		oChild.getWindowVisibleDisplayFrame(r);
		int usableHeight = r.bottom - r.top;

		if (usableHeight != iUsableHeightPrevious) {
			int fullHeight = oChild.getRootView().getHeight();
			int hidden = fullHeight - usableHeight;
			ViewGroup.LayoutParams params = oChild.getLayoutParams();

			// More than a quarter of the screen hidden means the keyboard is showing
			if (hidden > fullHeight / 4) {
				params.height = fullHeight - hidden;
			} else {
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}

			oChild.requestLayout();
			iUsableHeightPrevious = usableHeight;
		}
	}
}
