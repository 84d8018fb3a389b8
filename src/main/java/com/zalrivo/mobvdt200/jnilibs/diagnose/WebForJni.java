/*
 * Same parameter, result and button callbacks as WebExForJni, without an escape callback.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class WebForJni {
	
	public static native String JniOnSetParam(String strParamName, String strParamValue);
	
	public static native void JniOnResult(String strResult);
	
	public static native void JniOnBtnClick(int nIndex);

}
