/*
 * Static native callbacks for message box buttons, including a free button identified by btnId,
 * plus a timer-return event, all passed straight to native code with no Java-side handling.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class MessageBoxForJni {
	public static native void JniMessageBoxOnOkClick();

	public static native void JniMessageBoxOnYesClick();

	public static native void JniMessageBoxOnTimerReturn();

	public static native void JniMessageBoxOnNoClick();

	public static native void JniMessageBoxOnCancelClick();

	public static native void JniMessageBoxOnEscClick();

	public static native void JniMessageBoxOnFreeBtnClick(int btnId);

	public static native void JniMessageBoxOnStartClick();

}
