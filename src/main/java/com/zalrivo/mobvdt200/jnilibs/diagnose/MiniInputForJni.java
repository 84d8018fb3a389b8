/*
 * Declares the same six native input callbacks as InputForJni in a separate class, so native code
 * binds them under this class name.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class MiniInputForJni {
	public static native void JniInputOnOkClick();

	public static native void JniInputOnCancelClick();

	public static native void JniInputOnReadClick();

	public static native void JniInputOnItemSelected(int index, int strbtnind);

	public static native void JniInputOnItemSelectedOnPop(int index, int position);

	public static native void JniInputOnEditFinish(int index, byte[] bValue);
}
