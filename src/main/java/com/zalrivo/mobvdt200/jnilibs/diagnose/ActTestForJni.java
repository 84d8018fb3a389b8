/*
 * Static native methods that pass ActTest UI events to native code: button clicks, item selection
 * by index, visible row range, and escape.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class ActTestForJni {
	public static native void JniActTestOnBtnClick(int index);

	public static native void JniActTestOnItemSelected(int index);

	public static native void JniActTestOnVisibleRangeChange(int wndStartIndex, int wndEndIndex);

	public static native void JniActTestOnEscClick();
}
