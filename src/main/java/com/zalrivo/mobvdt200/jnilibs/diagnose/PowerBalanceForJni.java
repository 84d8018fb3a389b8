/*
 * Static native callbacks for PowerBalance button clicks by index and escape.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class PowerBalanceForJni {
	public static native void JniPowerBalanceOnBtnClick(int index);

	public static native void JniPowerBalanceOnEscClick();
}
