/*
 * Static native callbacks for the trouble code screen: paging, save, print, clear and escape
 * clicks, free buttons, and freeze frame and help for a chosen entry. setCurrentSelected tells
 * native code which entry is current.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class TroubleCodeForJni {
	public static native void JniTroubleCodeOnFreeButtonClick(int index);

	public static native void JniTroubleCodeOnPrevClick();

	public static native void JniTroubleCodeOnNextClick();

	public static native void JniTroubleCodeOnFreezeFrameClick(int which);

	public static native void JniTroubleCodeOnSaveClick();

	public static native void JniTroubleCodeOnPrintClick();

	public static native void JniTroubleCodeOnClearDtcClick();

	public static native void JniTroubleCodeOnHelpClick(int which);

	public static native void JniTroubleCodeOnEscClick();

	public static native void setCurrentSelected(int which);
}
