/*
 * Static native methods that forward DataStream screen events to native code: OK, save, print and
 * escape clicks, previous and next channel, help and free buttons by index, and the visible index
 * range.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class DataStreamForJni {
	public static native void JniDataStreamOnOkClick();

	public static native void JniDataStreamOnLastChannelClick();

	public static native void JniDataStreamOnNextChannelClick();

	public static native void JniDataStreamOnVisibleRangeChange(int wndStartIndex, int wndEndIndex);

	public static native void JniDataStreamOnSaveClick();

	public static native void JniDataStreamOnPrintClick();

	public static native void JniDataStreamOnHelpClick(int index);

	public static native void JniDataStreamOnFreeBtnClick(int index);

	public static native void JniDataStreamOnEscClick();
}
