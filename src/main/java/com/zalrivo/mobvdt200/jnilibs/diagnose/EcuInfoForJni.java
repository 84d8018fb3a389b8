/*
 * Static native methods that forward EcuInfo screen events to native code: item clicks by index
 * plus OK, clear, save, print and escape.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class EcuInfoForJni {
	public static native void JniEcuInfoOnOkClick();

	public static native void JniEcuInfoOnItemClick(int index);

	public static native void JniEcuInfoOnClearClick();

	public static native void JniEcuInfoOnSaveClick();

	public static native void JniEcuInfoOnPrintClick();

	public static native void JniEcuInfoOnEscClick();
}
