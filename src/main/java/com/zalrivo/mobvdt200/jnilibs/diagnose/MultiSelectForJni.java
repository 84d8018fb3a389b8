/*
 * Static native callbacks for a multi-select screen: OK, escape, focus changes and item selection,
 * each item given by index.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class MultiSelectForJni {
	public static native void JniMultiSelectOnOkClick();

	public static native void JniMultiSelectOnFocusItemChange(int index);

	public static native void JniMultiSelectOnSelItem(int index);

	public static native void JniMultiSelectOnEscClick();

}
