/*
 * Declares the same eight native message box callbacks as MessageBoxForJni in a separate class, so
 * each class has its own JNI symbol names.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class MiniMessageBoxForJni {
	public static native void JniMessageBoxOnOkClick();

	public static native void JniMessageBoxOnYesClick();

	public static native void JniMessageBoxOnTimerReturn();

	public static native void JniMessageBoxOnNoClick();

	public static native void JniMessageBoxOnCancelClick();

	public static native void JniMessageBoxOnEscClick();

	public static native void JniMessageBoxOnFreeBtnClick(int btnId);

	public static native void JniMessageBoxOnStartClick();

}
