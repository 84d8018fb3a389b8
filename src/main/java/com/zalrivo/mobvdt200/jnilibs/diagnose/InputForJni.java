/*
 * Static native methods that report input screen events to native code, including an edited value
 * passed as a byte array with its field index.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class InputForJni {
	public static native void JniInputOnOkClick();

	public static native void JniInputOnCancelClick();

	public static native void JniInputOnReadClick();

	public static native void JniInputOnItemSelected(int index, int strbtnind);

	public static native void JniInputOnItemSelectedOnPop(int index, int position);

	public static native void JniInputOnEditFinish(int index, byte[] bValue);
}
