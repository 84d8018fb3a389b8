package com.zalrivo.basewidget.progressbar.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.annotation.Size;

/**
 * A fallback pre-Lollipop path animator.
 * <p>
 * Samples a path into two separate arrays of x and y coordinates
 * and animates both properties with them.
 */
class LegacyPathAnimator {

	/**
	 * Returns a {@link android.animation.ObjectAnimator} that animates two float properties
	 * with values sampled from the provided Path.
	 *
	 * @param target The object whose properties are to be animated.
	 * @param xPropertyName The name of the x coordinate property to animate along the path.
	 * @param yPropertyName The name of the y coordinate property to animate along the path.
	 * @param path The <code>Path</code> to animate values along.
	 */
	public static ObjectAnimator createPathAnimator(Object target, String xPropertyName, String yPropertyName, Path path) {

		// Create the x/y arrays
		int NUM_POINTS = 201;
		// Both arrays must hold exactly 201 entries, because samplePath always writes indices 0 to
		// 200 whatever NUM_POINTS is.
		float[] xCoordinates = new float[NUM_POINTS];
		float[] yCoordinates = new float[NUM_POINTS];
		samplePath(path, xCoordinates, yCoordinates);

		// Create a PropertyValuesHolder for both the X & Y coordinates.
		return ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat(xPropertyName, xCoordinates), PropertyValuesHolder.ofFloat(yPropertyName, yCoordinates));
	}

	/**
	 * Samples a Path at 201 evenly spaced points and saves the results into separate arrays of x and y points.
	 *
	 * @param path Path
	 * @param xCoords x-coordinates to use in creating the animator
	 * @param yCoords y-coordinates to use in creating the animator
	 */
	private static void samplePath(Path path, @Size(201L) float[] xCoords, @Size(201L) float[] yCoords) {

		// forceClosed is false, so an open path is not joined back to its start. PathMeasure
		// measures only the first contour, so later contours are ignored.
		PathMeasure measure = new PathMeasure(path, false);
		float length = measure.getLength();
		float[] pos = new float[2];

		for (int i = 0; i < 201; ++i) {
			// Position of the point at this distance from the start of the path
			measure.getPosTan(i * length / 200.0F, pos, null); // null for don't need tan
			xCoords[i] = pos[0];
			yCoords[i] = pos[1];
		}
	}

}
