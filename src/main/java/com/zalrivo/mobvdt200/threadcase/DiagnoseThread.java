/*
 * Runs one diagnosis session on its own thread. The caller fills a DiagnoseParams holder and hands
 * it to start2. run copies its values into the thread's fields and copies the chosen diagnosis
 * library into the shared running directory. It then pushes paths, versions, language, unit, entry
 * mode and VIN or history data to native code, and calls the native diagnosis loop. When that call
 * returns or throws, data logging stops, an exit broadcast goes out, vehicle info and activities
 * are cleared, and leftover .so files are deleted. The listener gets OnDiagnoseEnter only after a
 * successful copy, and OnDiagnoseExit when the session ends or the copy fails.
 */
package com.zalrivo.mobvdt200.threadcase;

import android.content.Intent;
import android.text.TextUtils;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.StreamUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.utils.Unit;
import com.zalrivo.mobvdt200.diagservice.ServiceTool;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher.DiagnoseStateListener;
import com.zalrivo.mobvdt200.jnilibs.LibInfoTool;
import com.zalrivo.mobvdt200.jnilibs.VdtPublicJniInterface;
import com.zalrivo.mobvdt200.jnilibs.datalog.DatalogForJni;
import com.zalrivo.mobvdt200.jnilibs.diagnose.DiagnoseForJni;
import com.zalrivo.mobvdt200.jnilibs.historyrecord.HistoryRecordForJni;
import com.zalrivo.mobvdt200.jnilibs.utils.LogForJni;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;
import com.zalrivo.mobvdt200.jnilibs.vin.VinForJni;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.ToastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * 执行诊断jni调用的线程
 *
 */
public class DiagnoseThread extends Thread {
	public static final String TAG = DiagnoseThread.class.getSimpleName();
	/**
	 * Library chosen for this session, taken from DiagnoseParams.getSoPath(). It stays null when
	 * the params carry no DiagSwInfo, and then copyDiagLibrary fails.
	 */
	private String soPath;
	/**
	 * Directory passed to native code as the current exe path; it is derived from soPath by
	 * DiagnoseParams.getExePath().
	 */
	private String exePath;
	private DiagnoseParams params;
	private DiagnoseStateListener callback;
	/**
	 * Native diagnosis type. It is -1 until applyParams copies it, and it is also sent as the
	 * "type" extra of both state broadcasts.
	 */
	private int diagnoseType = -1;

	private DiagSwInfo swInfo;

	private Unit unit ;// 单位

	private int enterType = 0;// 1:输入VIN号  2:历史记录
	private String vinCode;//车架号

	//历史记录
	private long   historyId;
	/**
	 * History record fields. They are copied from the params but only sent to native code when
	 * enterType is 2.
	 */
	private String historyVehicleName;
	private String historyVehicleModel;
	private String historyVehicleYear;
	private String historyVehicleEngine;
	private String historyVehicleVin;
	private String reuseValue1;
	private String reuseValue2;
	private String historyDtcCode;
	private String historyDtcName;
	private String historyDtcStatus;
	private String historyDtcSystem;
	private String historyDtcDescription;
	private String historyDtcFreezeData;

	/**
	 * Set to the app's current language in the constructor, then replaced by
	 * DiagnoseParams.getLanguage(), which may be null. configureDiagnose falls back to the current
	 * language in that case.
	 */
	private String language;//当前使用语言

	/**
	 * Caller-filled holder of everything one session needs. The library path and its directory are
	 * worked out lazily from swInfo the first time they are read.
	 */
	public static class DiagnoseParams {
		private DiagSwInfo swInfo;
		private String soPath;
		private String exePath;
		private int diagnoseType = -1;//执行jni诊断操作的类型

		private Unit unit;
		private int enterType;
		private String vinCode;

		//历史记录
		private long   historyId;
		private String historyVehicleName;
		private String historyVehicleModel;
		private String historyVehicleYear;
		private String historyVehicleEngine;
		private String historyVehicleVin;
		private String reuseValue1;
		private String reuseValue2;
		private String historyDtcCode;
		private String historyDtcName;
		private String historyDtcStatus;
		private String historyDtcSystem;
		private String historyDtcDescription;
		private String historyDtcFreezeData;
		private String historyVehicleSubModel;
		private String historyDtcActive;
		private String historyDtcSep;

		private String language;//当前使用语言

		/**
		 * Resolves and caches the path on the first call that finds swInfo set. Once the path is
		 * non-null it is never recomputed, so setting another swInfo afterwards does not change
		 * it.
		 */
		public String getSoPath() {
			if (soPath == null) {
				if (swInfo != null) {
					soPath = resolveSoPath(swInfo);
				}
			}
			return soPath;
		}

		/**
		 * Prefers the linked library under the scan directory when that path ends in .so and
		 * exists. Otherwise, only for software types 0 and 4, it builds a path inside the
		 * software's own folder. Example: scan dir /scan, linkPath v/libDiagX.so missing, selfPath
		 * /own gives /own/libDiagX.so; an empty linkPath gives /own/libDiag.so. Other types give
		 * null.
		 */
		private String resolveSoPath(DiagSwInfo swInfo) {
			String rootPath = ScanDataChecker.appScanDir;
			String defPath = rootPath + "/" + swInfo.getLinkPath();
			String resultPath = null;
			if (defPath.endsWith(".so") && FileUtils.exists(defPath)) {
				// 链接的so文件存在，直接使用
				resultPath = defPath;
			}
			String selfPath = swInfo.getSelfPath();
			if (resultPath == null) {
				if (swInfo.getType() == 0 || swInfo.getType() == 4) {
					if (!TextUtils.isEmpty(swInfo.getLinkPath())) {
						// Keeps the file name from the last "/libdiag" through ".so", matched
						// without regard to case. lastIndexOf(".so") + 3 is the index just past
						// the extension.
						resultPath = selfPath
								+ defPath.substring(defPath.toLowerCase().lastIndexOf("/libdiag"),
								defPath.toLowerCase().lastIndexOf(".so") + 3);
					} else {
						// linkPath为空,使用默认值
						resultPath = selfPath + "/libDiag.so";
					}
				}
			}
			return resultPath;
		}

		/**
		 * Returns null while soPath is null. It keeps the directory before the last
		 * "/libdiag": "/a/b/libDiag.so" gives "/a/b". Without "/libdiag", the parent directory is used.
		 */
		public String getExePath() {
			if (exePath == null && soPath != null) {
				int index = soPath.toLowerCase().lastIndexOf("/libdiag");
				exePath = index >= 0 ? soPath.substring(0, index)
						: new File(soPath).getParent();
			}
			return exePath;
		}

		public int getDiagnoseType() {
			return diagnoseType;
		}

		public void setDiagnoseType(int diagnoseType) {
			this.diagnoseType = diagnoseType;
		}

		public DiagSwInfo getSwInfo() {
			return swInfo;
		}

		public void setSwInfo(DiagSwInfo swInfo) {
			this.swInfo = swInfo;
		}

		public Unit getUnit() {
			return unit;
		}

		public void setUnit(Unit unit) {
			this.unit = unit;
		}

		public int getEnterType() {
			return enterType;
		}

		public void setEnterType(int enterType) {
			this.enterType = enterType;
		}

		public String getVinCode() {
			return vinCode;
		}

		public void setVinCode(String vinCode) {
			this.vinCode = vinCode;
		}

		public long getHistoryId() {
			return historyId;
		}

		public void setHistoryId(long historyId) {
			this.historyId = historyId;
		}

		public String getHistoryVehicleName() {
			return historyVehicleName;
		}

		public void setHistoryVehicleName(String historyVehicleName) {
			this.historyVehicleName = historyVehicleName;
		}

		public String getHistoryVehicleModel() {
			return historyVehicleModel;
		}

		public void setHistoryVehicleModel(String historyVehicleModel) {
			this.historyVehicleModel = historyVehicleModel;
		}

		public String getHistoryVehicleYear() {
			return historyVehicleYear;
		}

		public void setHistoryVehicleYear(String historyVehicleYear) {
			this.historyVehicleYear = historyVehicleYear;
		}

		public String getHistoryVehicleEngine() {
			return historyVehicleEngine;
		}

		public void setHistoryVehicleEngine(String historyVehicleEngine) {
			this.historyVehicleEngine = historyVehicleEngine;
		}

		public String getHistoryVehicleVin() {
			return historyVehicleVin;
		}

		public void setHistoryVehicleVin(String historyVehicleVin) {
			this.historyVehicleVin = historyVehicleVin;
		}

		public String getReuseValue1() {
			return reuseValue1;
		}

		public void setReuseValue1(String reuseValue1) {
			this.reuseValue1 = reuseValue1;
		}

		public String getReuseValue2() {
			return reuseValue2;
		}

		public void setReuseValue2(String reuseValue2) {
			this.reuseValue2 = reuseValue2;
		}

		public String getHistoryDtcCode() {
			return historyDtcCode;
		}

		public void setHistoryDtcCode(String historyDtcCode) {
			this.historyDtcCode = historyDtcCode;
		}

		public String getHistoryDtcName() {
			return historyDtcName;
		}

		public void setHistoryDtcName(String historyDtcName) {
			this.historyDtcName = historyDtcName;
		}

		public String getHistoryDtcStatus() {
			return historyDtcStatus;
		}

		public void setHistoryDtcStatus(String historyDtcStatus) {
			this.historyDtcStatus = historyDtcStatus;
		}

		public String getHistoryDtcSystem() {
			return historyDtcSystem;
		}

		public void setHistoryDtcSystem(String historyDtcSystem) {
			this.historyDtcSystem = historyDtcSystem;
		}

		public String getHistoryDtcDescription() {
			return historyDtcDescription;
		}

		public void setHistoryDtcDescription(String historyDtcDescription) {
			this.historyDtcDescription = historyDtcDescription;
		}

		public String getHistoryDtcFreezeData() {
			return historyDtcFreezeData;
		}

		public void setHistoryDtcFreezeData(String historyDtcFreezeData) {
			this.historyDtcFreezeData = historyDtcFreezeData;
		}

		public String getLanguage() {
			return language;
		}

		public void setLanguage(String language) {
			this.language = language;
		}

		/**
		 * Kept with the replayed record; the native history call has no slot for these three.
		 */
		public void setHistoryVehicleSubModel(String historyVehicleSubModel) {
			this.historyVehicleSubModel = historyVehicleSubModel;
		}

		public void setHistoryDtcActive(String historyDtcActive) {
			this.historyDtcActive = historyDtcActive;
		}

		public void setHistoryDtcSep(String historyDtcSep) {
			this.historyDtcSep = historyDtcSep;
		}
	}

	/**
	 * Private, so threads are only created through start2. The language read here is replaced in
	 * applyParams when the params carry software info.
	 */
	private DiagnoseThread(DiagnoseParams params, DiagnoseStateListener callback) {
		this.language = LanguageManager.getCurrentLanguage();
		this.params = params;
		this.callback = callback;
	}

	/**
	 * Creates and starts the thread at once; the params are only read later, on the new thread, in
	 * run.
	 */
	public static void start2(DiagnoseParams params, DiagnoseStateListener callback) {
		new DiagnoseThread(params, callback).start();
	}

	@Override
	public void run() {
		Thread.currentThread().setName("ZalrivoDiagnose");
		// Must come first, because the copy and configuration steps below read the fields this
		// fills.
		applyParams(params);
		Logger.debug(TAG, "DiagnoseThread  SetOption start");
		// 提高诊断线程的优先级
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		// Configuration and the native loop run only after the library was copied. A successful
		// copy also guarantees that soPath, and so swInfo, is set for configureDiagnose.
		if (!copyDiagLibrary()) {
			Logger.error(TAG, "warning , copy Diag so fail");
			// After a failed copy no enter broadcast or OnDiagnoseEnter is sent, only the exit
			// callback.
			UiManager.getInstance().finishAllActivity();
			if (callback != null) {
				callback.OnDiagnoseExit();
			}
		} else {
			// 诊断开始
			LogForJni.SetLogSwitch(true);// 开启Diag底层打印
			// Native settings are pushed before the enter broadcast and before startCallNative,
			// which uses them.
			configureDiagnose();
			sendDiagnoseState(true);
			if (callback != null) {
				callback.OnDiagnoseEnter();
			}
			try {
				// The session lasts as long as this native call. An exception from it is only
				// printed, and the shutdown steps below run either way.
				DiagnoseForJni.startCallNative();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Logger.info(TAG, "DiagnoseThread  exit diagnose");
				// 退出诊断
				// 退出时停止所有数据流记录
				DatalogForJni.JniStopAllDataLog();
				DiagBaseActivity.stopDataloggingRunning();
			}

			// 诊断结束
			sendDiagnoseState(false);
			DiagnoseForJni.JniClearVehicleInfo(); // 清除车辆信息
			UiManager.getInstance().finishAllActivity();
			// Null selects the default running directory, the same one the library was copied
			// into.
			clearStaleSoFiles(null);// 清除残留的so文件

			if (callback != null) {
				callback.OnDiagnoseExit();
			}
			Logger.info(TAG, "DiagnoseThread  SetOption end");
		}
	}


	/**
	 * 初始值配置
	 *
	 * @param p
	 */
	private void applyParams(DiagnoseParams p) {

		// With null params every field keeps its default and soPath stays null, so copyDiagLibrary
		// then reports failure.
		if (p == null) {
			Logger.error(TAG, "paras is null");
			return;
		}
		swInfo = p.getSwInfo();
		// Without software info nothing else is copied, including language, unit and enter type.
		if (swInfo == null) {
			Logger.error(TAG, "mDiagSoPath is null");
		} else {
			// getSoPath must be read before getExePath. The exe path is derived from the cached so
			// path and stays null otherwise.
			soPath = p.getSoPath();
			exePath = p.getExePath();
			diagnoseType = p.getDiagnoseType();
			unit = p.getUnit();
			enterType = p.getEnterType();
			vinCode = p.getVinCode();

			historyId = p.getHistoryId();
			historyVehicleName = p.getHistoryVehicleName();
			historyVehicleModel = p.getHistoryVehicleModel();
			historyVehicleYear = p.getHistoryVehicleYear();
			historyVehicleEngine = p.getHistoryVehicleEngine();
			historyVehicleVin = p.getHistoryVehicleVin();
			reuseValue1 = p.getReuseValue1();
			reuseValue2 = p.getReuseValue2();
			historyDtcCode = p.getHistoryDtcCode();
			historyDtcName = p.getHistoryDtcName();
			historyDtcStatus = p.getHistoryDtcStatus();
			historyDtcSystem = p.getHistoryDtcSystem();
			historyDtcDescription = p.getHistoryDtcDescription();
			historyDtcFreezeData = p.getHistoryDtcFreezeData();

			language = p.getLanguage();
		}
	}

	/**
	 * 复制libDiag.so到指定位置
	 */
	private boolean copyDiagLibrary() {
		// Order: make sure the running directory exists, clear old .so files from it, then copy
		// the selected library in as libDiag.so and confirm the copy by its size.
		boolean result = false;
		String defSoRunningPath = LibInfoTool.getInstance()
				.getDefaultSoRunningPath();
		File soRunningFile = new File(defSoRunningPath);

		if (!soRunningFile.exists()) {
			// 文件夹不存在，创建新的文件夹
			try {
				// mkdir creates only the last path element, and its result is not checked here.
				// The exists test below decides instead.
				String canonicalPath = soRunningFile.getCanonicalPath();
				soRunningFile = new File(canonicalPath);
				soRunningFile.mkdir();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		if (soRunningFile.exists()) {
			// 清除运行目录下的so文件
			clearStaleSoFiles(soRunningFile);
		} else {
			// This case throws rather than returning false, so run does not reach its failure
			// branch or the exit callback.
			throw new RuntimeException(
					"copyDiagToFileDirection fail : file dir create fail");
		}

		// params is checked again here because applyParams only logs when it is null.
		if (params == null) {
			Logger.error(TAG, "getRequestValue == null");
			result = false;
		} else if (soPath == null) {
			Logger.error(TAG, "mDiagSoPath == null");
			result = false;
		} else {
			if (!new File(soPath).exists()) {
				Logger.error(TAG, "diagFile not exist --" + soPath);
				// The toast is posted to the main thread because this method runs on the diagnosis
				// thread.
				AppUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						ToastManager.getInstance().showLongToast(
								AppUtils.getStringById(R.string.NOT_FIND_LIBDIA_LIB));
					}
				});
				result = false;
			} else {
				// 拷贝libDiag.so到运行目录
				String targetPath = defSoRunningPath + "/libDiag.so";
				File targetFile = new File(targetPath);
				if (targetFile.exists()) {
					// The old copy is removed first, so a file left from an earlier session cannot
					// pass the size check below.
					targetFile.delete();
				}
				// copyFile reports nothing back, so the copy is checked against the source length.
				copyFile(soPath, targetPath);

				// Example: a 1,048,576-byte source passes only if the target is also 1,048,576
				// bytes. A partial or empty copy returns false.
				result = targetFile.exists() && targetFile.length() == new File(soPath).length();
			}
		}
		return result;
	}

	/**
	 * 清除残留的so文件
	 *
	 * @param soRunningFile
	 */
	private void clearStaleSoFiles(File soRunningFile) {
		// Deletes each .so file directly inside the running directory. The argument only chooses
		// which directory is listed; the paths to delete are built from the default running path.
		String defSoRunningPath = LibInfoTool.getInstance()
				.getDefaultSoRunningPath();
		if (soRunningFile == null) {
			soRunningFile = new File(defSoRunningPath);
		}

		if (soRunningFile.exists()) {
			// 清除运行目录下的so文件
			FilenameFilter nameFilter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// Only names ending in ".so" (case-sensitive) are selected; other files and
					// subdirectories stay.
					if (TextUtils.isEmpty(name)) {
						return false;
					}
					return name.endsWith(".so");
				}
			};
			// list returns null when the path cannot be listed as a directory, and then nothing is
			// deleted.
			String[] files = soRunningFile.list(nameFilter);
			if (files != null && files.length > 0) {
				// Adds the separator once so each name joins as dir/name.
				if (!defSoRunningPath.endsWith("/")) {
					defSoRunningPath += "/";
				}
				for (int i = 0; i < files.length; i++) {
					String fullName = defSoRunningPath + files[i];
					FileUtils.deleteFile(fullName);
				}
			}
		}
	}

	/**
	 * 复制单个文件
	 *
	 * @param oldPath String 原文件路径
	 * @param newPath String 复制后路径
	 */
	private static void copyFile(String oldPath, String newPath) {
		// Copies in 2048-byte chunks and forces the data to storage. Any failure is only printed,
		// so callers must check the result themselves.
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			File dstFile = new File(newPath);
			// The target is created empty even when the source turns out to be missing.
			if (!dstFile.exists()) {
				boolean hasCreated = dstFile.createNewFile();
				// Only evaluated when assertions are enabled. The output stream opened below
				// creates or truncates the file anyway.
				assert hasCreated;
			}

			File srcFile = new File(oldPath);
			if (!srcFile.exists()) {
				return;
			}

			in = new FileInputStream(srcFile);
			out = new FileOutputStream(dstFile);

			byte[] buf = new byte[2048];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			out.flush();
			// sync forces the bytes to storage before the caller compares sizes and native code
			// loads the file.
			out.getFD().sync();
			// 关闭流，释放资源
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing again after the explicit closes has no further effect. These calls matter
			// when an exception skipped the explicit closes.
			StreamUtils.closeQuietly(in);
			StreamUtils.closeQuietly(out);
		}
	}

	/**
	 * 通知Diag底层进行配置。
	 */
	public void configureDiagnose() {
		// The diagnose type goes first, and the remaining settings are pushed in sequence before
		// the native loop starts. The running, scan and exe paths are passed with a trailing
		// slash.
		setDiagnoseTypeNative();
		DiagnoseForJni.JniSetDiagSoRunningPath(LibInfoTool.getInstance()
				.getDefaultSoRunningPath()
				+ "/");

		DiagnoseForJni.JniSetAppVersion(LibInfoTool.getInstance().getStdVersion());

		VciForJni.JniSetVCIVersion(DiagnoseLauncher.getVciCommVersion());
		DiagnoseForJni.JniSetCurrentCarVersion(swInfo.getVersion());//当前车型版本号
		VciForJni.JniSetVCISoftwareVersion(DiagnoseLauncher.getVciPassthruVersion());
		VciForJni.JniSetVCIFirmwareVersion(DiagnoseLauncher.getVciFirmwareVersion());
		int serviceFunctionId = ServiceTool.getFunctionId();
		DiagnoseForJni.JniSetServiceFunctionId(serviceFunctionId);
		Logger.info(TAG, "resetDiagSetting serviceFunctionId=" + serviceFunctionId);
		// ap200特有
		DiagnoseForJni.JniSetProductType("ap200_and");
		DiagnoseForJni.JniSetTpmsMgrVersion("");

		// 设置数据存放根目录
		DiagnoseForJni.JniSetCurScanPath(ScanDataChecker.appScanDir + "/");
		DiagnoseForJni.JniSetCurExePath(exePath + "/");
		Logger.info(TAG, "resetDiagSetting setExePath=" + exePath);
		// 车型文件夹
		DiagnoseForJni.JniSetCurVehicle(swInfo
				.getCarNameEnglish());
		DiagnoseForJni.JniSetCurVehicleFolder(swInfo.getSelfPath());
		//语言配置
		if (language != null) {
			DiagnoseForJni.JniSetCurLanguage(language);
		} else {
			DiagnoseForJni.JniSetCurLanguage(LanguageManager.getCurrentLanguage());
		}
		//单位设置
		DiagnoseForJni.JniSetCurUnitType(unit.toString());

		//进入诊断模式
		DiagnoseForJni.JniSetDiagEnterType(enterType);
		//vin code
		if (1 == enterType) {
			DiagnoseForJni.JniSetVinCode(vinCode);
		} else if (2 == enterType) {
			DiagnoseForJni.JniSetVinCode(vinCode);

			//历史记录设置
			HistoryRecordForJni.JniSetHistoryID((int) historyId);//当前数据索引，历史记录的id
			// Each string is converted to a native byte array. The argument order is name, model,
			// year, engine, VIN.
			HistoryRecordForJni.JniSetHistoryVehicleInfo(
					VdtPublicJniInterface.JStringToNativeByteArray(historyVehicleName),
					VdtPublicJniInterface.JStringToNativeByteArray(historyVehicleModel),
					VdtPublicJniInterface.JStringToNativeByteArray(historyVehicleYear),
					VdtPublicJniInterface.JStringToNativeByteArray(historyVehicleEngine),
					VdtPublicJniInterface.JStringToNativeByteArray(historyVehicleVin)
			);
			// DTC arguments go in the order system, code, name, status, description, freeze data,
			// which differs from the field order above.
			HistoryRecordForJni.JniSetHistoryDtc(
					VdtPublicJniInterface.JStringToNativeByteArray(historyDtcSystem),
					VdtPublicJniInterface.JStringToNativeByteArray(historyDtcCode),
					VdtPublicJniInterface.JStringToNativeByteArray(historyDtcName),
					VdtPublicJniInterface.JStringToNativeByteArray(historyDtcStatus),
					VdtPublicJniInterface.JStringToNativeByteArray(historyDtcDescription),
					VdtPublicJniInterface.JStringToNativeByteArray(historyDtcFreezeData));//设置当前历史记录DTC数据
			DiagnoseForJni.JniSetReuseValues(reuseValue1, reuseValue2);
		} else {
			DiagnoseForJni.JniSetVinCode("");
		}
	}

	/**
	 * The diagnosis and VIN native modules both receive the same type.
	 */
	private void setDiagnoseTypeNative() {
		DiagnoseForJni.JniSetDiagnoseType(diagnoseType);
		VinForJni.JniVinSetDiagnoseType(diagnoseType);
		Logger.info(TAG, "resetDiagSetting JniSetDiagnoseType=" + diagnoseType);
	}

	/**
	 * 发广播通知诊断进入或退出
	 */
	private void sendDiagnoseState(boolean entering) {
		// Receivers read the boolean "state" extra (true on enter, false on exit) and the int
		// "type" extra.
		Intent intent = new Intent("action_diagnose_state");
		intent.putExtra("state", entering);
		intent.putExtra("type", diagnoseType);
		AppUtils.sendBroadcast(intent);
	}

}
