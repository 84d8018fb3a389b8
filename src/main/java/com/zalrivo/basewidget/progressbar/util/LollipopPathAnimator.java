package com.zalrivo.basewidget.progressbar.util;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Path;

/**
 * A wrapper for the path animation added in API 21.
 */
@TargetApi(21)
class LollipopPathAnimator {

	/**
	 * Returns a {@link android.animation.ObjectAnimator} that animates two float properties along the
	 * specified {@link Path}.
	 *
	 * @param target The object whose properties are to be animated.
	 * @param xPropertyName The name of the x coordinate property to animate along the path.
	 * @param yPropertyName The name of the y coordinate property to animate along the path.
	 * @param path The <code>Path</code> to animate values along.
	 */
	public static ObjectAnimator createPathAnimator(Object target, String xPropertyName, String yPropertyName, Path path) {
		// The framework reads x and y straight from the path, so the motion follows curves exactly
		// instead of through samples.
		return ObjectAnimator.ofFloat(target, xPropertyName, yPropertyName, path);
	}
}
