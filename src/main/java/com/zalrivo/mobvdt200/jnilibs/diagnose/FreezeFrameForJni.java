/*
 * Static native callbacks for FreezeFrame escape, save and print clicks.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class FreezeFrameForJni {
	public static native void JniFreezeFrameOnEscClick();

	public static native void JniFreezeFrameOnSaveClick();

	public static native void JniFreezeFrameOnPrintClick();
}
