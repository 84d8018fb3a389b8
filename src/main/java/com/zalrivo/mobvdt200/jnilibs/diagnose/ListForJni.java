/*
 * Static native callbacks for list selections, button and quick-entrance clicks by index, and
 * escape.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class ListForJni {
	public static native void JniOnItemSelected(int index);

	public static native void JniOnBtnClick(int index);

	public static native void JniOnQuickEntranceClick(int index);

	public static native void JniOnEscClick();
}
