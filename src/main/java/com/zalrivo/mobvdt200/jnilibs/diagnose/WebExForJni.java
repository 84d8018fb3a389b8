/*
 * JniOnSetParam sends a name-value pair and returns a native String, while results, button indexes
 * and escape go one way.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class WebExForJni {
	
	public static native String JniOnSetParam(String strParamName, String strParamValue);
	
	public static native void JniOnResult(String strResult);
	
	public static native void JniOnBtnClick(int nIndex);
	
	public static native void JniOnEscClick();
}
