/*
 * Static native callbacks for the ScanSelect screen: escape, OK, pause, resume, save, erase,
 * DspDtc and report clicks, plus three index-based events for selecting items and clicking
 * buttons.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class ScanSelectForJni {
	public static native void JniScanSelectOnEscClick();

	public static native void JniScanSelectOnOkClick();

	public static native void JniScanSelectOnPauseClick();

	public static native void JniScanSelectOnResumeClick();

	public static native void JniScanSelectOnSaveClick();

	public static native void JniScanSelectOnEraseClick();

	public static native void JniScanSelectOnDspDtcClick();

	public static native void JniScanSelectOnReportClick();

	public static native void JniScanSelectOnSelItem(int index);

	public static native void JniScanSelectOnItemSelect(int index);

	public static native void JniScanSelectOnBtnClick(int index);
}
