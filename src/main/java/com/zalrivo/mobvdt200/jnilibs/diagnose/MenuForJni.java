/*
 * Static native callbacks that forward menu item clicks by index, special, video-help and escape
 * clicks, and the disclaimer OK or cancel choice.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class MenuForJni {
	public static native void JniMenuOnItemClick(int index);

	public static native void JniMenuOnSpecialClick();

	public static native void JniMenuOnVideoHelpClick();

	public static native void JniMenuOnEscClick();
	
	public static native void JniOnDisclaimerOk();
	
	public static native void JniOnDisclaimerCancel();
}
