/*
 * Declares the JNI entry points that configure and drive the native diagnosis engine. Setters push
 * app version, language, vehicle folder, paths and diagnose type into native state.
 * JniStartDiagnose launches a function in a diagnosis library, and the getters read back vehicle
 * identity. All are static except SetOption, which is reached through the shared instance field.
 */
package com.zalrivo.mobvdt200.jnilibs.diagnose;

public class DiagnoseForJni {

	/**
	 * Single shared receiver for the instance native method SetOption; startCallNative calls
	 * through it.
	 */
	public static DiagnoseForJni instance = new DiagnoseForJni();

	public static native void JniSetAppVersion(String pVersion);

	public static native void JniSetReuseValues(String lanName, String lanPath);

	public static native void JniSetCurLanguage(String lanPath);

	public static native void JniSetCurVehicleFolder(String folderName);

	public static native void JniSetCurUnitType(String type);

	public static native void JniSetCurrentCarVersion(String currentSmin);

	public static native void JniSetTpmsMgrVersion(String name);

	public static native void JniSetProductType(String type);

	public static native void JniSetServiceFunctionId(int funcId);
	
	public static native void JniSetCVExpertFunctionId(int funcId);

	public static native void JniSetCurScanPath(String scanPath);

	public static native void JniSetDiagEnterType(int busId);

	public static native void JniSetDiagnoseType(int type);

	public static native void JniSetDiagSoRunningPath(String fDir);

	public static native void JniSetDiagSysActiveState(boolean bActive);

	public static native void JniSetCurExePath(String fDir);

	public static native void JniSetVinCode(String strVinCode);

	public static native void JniStartDiagnose(String strDiagLibPath, String strDiagFunName, String strDiagFunParam);

	/**
	 * The only non-static native here, so native code receives this object rather than the class
	 * as its receiver.
	 */
	public native int SetOption(int nEventID);

	public static native void JniStopScanThread();

	public static native void JniClearVehicleInfo();

	public static native void JniSetCurVehicle(String log);

	// ========================================
	// diagnose info
	public static native String JniGetVinCode();

	public static native String JniGetVehicleMake();

	public static native String JniGetVehicleModel();

	public static native String JniGetVehicleYear();

	public static native String JniGetVehicleSubModel();

	public static native String JniGetVehicleEngine();

	public static native String JniGetDiagnosePath();

	/**
	 * Calls SetOption with event ID 0 and returns its native result unchanged.
	 */
	public static int startCallNative() {
		return instance.SetOption(0);
	}
}
