package com.zalrivo.basewidget.progressbar.util;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.os.Build;

/**
 * 版本兼容的PathObjectAnimator
 *
 * The {@link #createPathAnimator(Object, String, String, Path)} method
 * should be used instead of the version provided by the framework to maintain compatibility with 
 * pre-Lollipop devices.
 */
public class ObjectAnimatorCompat {

	/**
	 * Constructs and returns an ObjectAnimator that animates two float properties along the
	 * specified {@link Path}. The first name is the x-component property name and the second
	 * is the y-component property name.
	 *
	 * <code>
	 *     ObjectAnimator anim = ObjectAnimatorCompat.createPathAnimator(myView, "positionX",
	 *         "positionY", path);
	 *     anim.start();
	 * </code>
	 *
	 * @param target The object whose properties are to be animated.
	 * @param xPropertyName The name of the x coordinate property to animate along the path.
	 * @param yPropertyName The name of the y coordinate property to animate along the path.
	 * @param path The <code>Path</code> to animate values along.
	 */
	public static ObjectAnimator createPathAnimator(Object target, String xPropertyName,
													String yPropertyName, Path path) {
		// Use Lollipop/API 21's path animator if available
		if (Build.VERSION.SDK_INT >= 21) {
			// ObjectAnimator.ofFloat with a Path exists only from API 21. It follows the path
			// itself, so no sample arrays are built.
			return LollipopPathAnimator.createPathAnimator(target, xPropertyName, yPropertyName, path);
		} else {
			// Below API 21 the path is replaced by a fixed set of sampled points. Curves are
			// followed only as closely as those samples allow.
			return LegacyPathAnimator.createPathAnimator(target, xPropertyName, yPropertyName, path);
		}
	}
}
