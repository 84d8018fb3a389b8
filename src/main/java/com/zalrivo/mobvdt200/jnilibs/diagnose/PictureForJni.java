/*
 * Static native callbacks for picture paging with next and last, free buttons by btnId, and
 * escape.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class PictureForJni {
	public static native void JniPictureOnNextClick();

	public static native void JniPictureOnLastClick();

	public static native void JniPictureOnFreeButtonClick(int btnId);

	public static native void JniPictureOnEscClick();
}
