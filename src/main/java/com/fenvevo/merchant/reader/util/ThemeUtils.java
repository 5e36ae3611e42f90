/*
 * Resolves a colour attribute against the library theme layered over the given context, and throws
 * when the theme gives the attribute no value.
 */
package com.fenvevo.merchant.reader.util;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.appcompat.view.ContextThemeWrapper;

import com.fenvevo.merchant.reader.R;

public class ThemeUtils {
    private static final int RESOURCE_NOT_FOUND = -1;

    public static int getColorFromThemeAttribute(final int colorAttr, final Context context) {
        // The wrapper applies the library style on top of the caller's theme, so the attribute can
        // resolve even if the host theme does not define it.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.SumUpTheme);
        TypedArray typedArray = wrapper.obtainStyledAttributes(new int[]{colorAttr});

        int color = typedArray.getColor(0, RESOURCE_NOT_FOUND);
        // Opaque white is also -1, so only a missing value counts as not found.
        if (color == RESOURCE_NOT_FOUND && !typedArray.hasValue(0)) {
            // The TypedArray is recycled on both the error path and the normal path.
            typedArray.recycle();
            throw new IllegalStateException("Unable to selected color in current theme");
        }

        typedArray.recycle();
        return color;
    }
}
