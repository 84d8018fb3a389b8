/*
 * Bridges data logging between Java and native code. The start, stop and add-info wrappers forward
 * to native methods. When a log file is finished, onDataLoggingFinish checks that it exists and,
 * for a non-silent recording, builds a DataloggingCarInfo from DiagSwInfo, vehicle fields read
 * back through DiagnoseForJni and VCI details from DiagnoseLauncher. It then opens the
 * new-datalogging dialog on the main thread. startDataLoggingDeal and stopDataLoggingDeal map
 * directly to DiagUtils.lock and DiagUtils.unlock.
 */
package com.zalrivo.mobvdt200.jnilibs.datalog;

import com.zalrivo.common.util.DeviceInfo;
import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.bean.DataloggingCarInfo;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingDialogHelper;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.jnilibs.VdtPublicJniInterface;
import com.zalrivo.mobvdt200.jnilibs.diagnose.DiagnoseForJni;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class DatalogForJni {

	private static final String TAG = "DatalogForJni";

	public static boolean startDataLogging() {
		return JniStartDataLogging();
	}

	public static boolean stopDataLogging() {
		return JniStopDataLogging();
	}

	public static boolean addDataLoggingInfo(String strName) {
		// The name crosses JNI as a native byte array, not as a Java String.
		byte[] nameBytes = VdtPublicJniInterface.JStringToNativeByteArray(strName);
		return JniAddDataLoggingInfo(nameBytes);
	}

	public static native void JniSetDataLogging(boolean bDataLoggingInProcess);

	public static native boolean JniStartDataLogging();

	public static native boolean JniStopDataLogging();

	public static native boolean JniAddDataLoggingInfo(byte[] strName);

	public static native void JniStopAllDataLog();

	/***
	 * Handles a finished data logging file as a non-silent recording.
	 * 
	 * @param strDataFile
	 *            path of the data logging file
	 */
	public static void onDataLoggingFinish(final String strDataFile) {
		Logger.info(TAG, "onDataLoggingFinish strDataFile=" + strDataFile);
		// Passes bSlience as false, so the random title and reason strings are never read by the
		// branch that runs.
		onDataLoggingFinish(strDataFile, false, "Slience Title " + UUID.randomUUID().toString(), "Slience Reason " + UUID.randomUUID().toString());
	}

	/***
	 * Handles a finished data logging file if it exists.
	 * 
	 * @param strDataFile
	 */
	public static void onDataLoggingFinish(String strDataFile, boolean bSlience, String strTitle, String strReason) {
		Logger.info(TAG, "onDataLoggingFinish strDataFile=" + strDataFile + "/bSlience=" + bSlience + "/strTitle=" + strTitle + "/strReason=" + strReason);
		// A missing file is skipped with only the log line above; neither branch runs.
		if (FileUtils.exists(strDataFile)) {
			if (bSlience) {
				// 静默
				dealSlienceDataLogging(strDataFile, strTitle, strReason);
			} else {
				// 非静默
				dealUserDataLogging(strDataFile);
			}
		}
	}

	/**
	 * Make, folder name, version and type are set only when the launcher returns a DiagSwInfo.
	 * Model, sub-model, VIN, year and engine always come from native getters.
	 */
	private static void dealUserDataLogging(String strDataFile) {
		final DataloggingCarInfo carInfo = new DataloggingCarInfo();
		DiagSwInfo swInfo = DiagnoseLauncher.getInstance().getDiagSwInfo();
		if (swInfo != null) {
			carInfo.setCarFolderName(swInfo.getVehicleFolderName());
			carInfo.setDiagVersion(swInfo.getVersion());
			carInfo.setDiagDataType(String.valueOf(swInfo.getType()));
		}
		carInfo.setAttachPath(strDataFile);
		carInfo.setStrEngine(DiagnoseForJni.JniGetVehicleEngine());
		if (swInfo != null) {
			carInfo.setStrMake(swInfo.getCarNameWithCurrentLg());
		}
		carInfo.setStrModel(DiagnoseForJni.JniGetVehicleModel());
		carInfo.setStrSubModel(DiagnoseForJni.JniGetVehicleSubModel());
		carInfo.setStrVinCode(DiagnoseForJni.JniGetVinCode());
		carInfo.setStrYear(DiagnoseForJni.JniGetVehicleYear());
		carInfo.setDataloggingType("0");
		// Joins the three VCI versions with " & ", so values A, B and C give "A & B & C".
		carInfo.setVciVersion(DiagnoseLauncher.getVciFirmwareVersion() + " & " + DiagnoseLauncher.getVciPassthruVersion() + " & " + DiagnoseLauncher.getVciCommVersion());
		carInfo.setVciType(DiagnoseLauncher.getVciName());
		carInfo.setVciConnectType(DiagnoseLauncher.getVciCommModel());

		carInfo.setStdVersion(DeviceInfo.getVersionName(MobVdtApplication.getAppContext()));

		// The default title is the current local time; 14:05:09 becomes "_14-05-09" after the date
		// part. Locale.US keeps the digits ASCII whatever the device locale.
		carInfo.setDefTitle(new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date(System.currentTimeMillis())));
		// The dialog is opened on the main thread, and carInfo is final so the Runnable can
		// capture it. mCurrentActivity is read when the Runnable runs, not when it is posted.
		AppUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				DataloggingDialogHelper.getInstance(UiManager.getInstance().mCurrentActivity).openNewDatalogging(carInfo);
			}
		});
	}

	private static void dealSlienceDataLogging(String pDataFile, String strTitle, String strReason) {

	}

	public static void startDataLoggingDeal() {
		DiagUtils.lock();
	}

	public static void stopDataLoggingDeal() {
		DiagUtils.unlock();
	}

}
