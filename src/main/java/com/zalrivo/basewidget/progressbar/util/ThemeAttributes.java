/*
 * Reads one attribute of the given context's theme as a colour or a float, falling back to the
 * supplied default when the theme does not set it.
 */
package com.zalrivo.basewidget.progressbar.util;

import android.content.Context;
import android.content.res.TypedArray;

public class ThemeAttributes {

	// Reads a colour attribute from the context's theme.
	public static int getThemeColor(int res, int defaultValue, Context context) {
		TypedArray typedArray = context.obtainStyledAttributes(new int[] { res });
		try {
			return typedArray.getColor(0, defaultValue);
		} finally {
			// Recycling in finally frees the TypedArray even when the read throws.
			typedArray.recycle();
		}
	}

	public static float getThemeFloat(int res, float defaultValue, Context context) {
		TypedArray typedArray = context.obtainStyledAttributes(new int[] { res });
		try {
			return typedArray.getFloat(0, defaultValue);
		} finally {
			typedArray.recycle();
		}
	}
}
