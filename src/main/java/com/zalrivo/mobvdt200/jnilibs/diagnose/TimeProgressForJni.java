/*
 * Static native callbacks for OK, escape and position changes, with the position passed as a long.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class TimeProgressForJni {
	public static native void JniTimeProgressOnOkClicked();

	public static native void JniTimeProgressOnPosChanged(long nPos);

	public static native void JniTimeProgressOnEscClicked();
}
