/*
 * Exercises the scan-select screen through ScanSelectJniInterface using one shared instance. Only
 * Uninit and Show reach the interface; Init, SetTitle, finish and every handler have empty bodies,
 * so Show returns the inherited returnCode untouched by this class. StartTest's thread calls
 * Show(true) repeatedly until it returns BTN_CODE_ESC.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

import android.app.Activity;

import com.zalrivo.mobvdt200.diagnose.ui.autoscan.ScanSelectJniInterface;

import java.io.File;

public class TestUI_Scanselect extends TestUI_Base {
	/**
	 * A literal rather than getSimpleName, but equal to the class name, so the test-mode file is
	 * named after the class as in the sibling tests.
	 */
	private static final String TAG = "TestUI_Scanselect";

	private static final int BTN_CODE_ON_ESC_BTN_CLICK = -3;

	/**
	 * Evaluated once at class load.
	 */
	public static boolean isTestMode = new File("/mnt/sdcard/DiagApScan/"
			+ TAG).exists();

	private TestUI_Scanselect() {
	}

	private static TestUI_Scanselect testInstance = new TestUI_Scanselect();

	private int mItemID;

	public static TestUI_Scanselect getInstance() {
		return testInstance;
	}

	/**
	 * Empty, as is SetTitle, so StartTest's calls to them reach no interface.
	 */
	@Override
	public void Init() {
	}

	@Override
	public void Uninit() {
		ScanSelectJniInterface.Uninit();
	}

	@Override
	public void SetTitle(String strCaption) {
	}

	public static final String Show_PARA_KEY_bool_bWait = "bWait";
	private static final String Show_ParaKey_int_nNeedVisibleItem = "nNeedVisibleItem";

	public int Show(boolean bWait) {
		ScanSelectJniInterface.Show(bWait);
		return returnCode;
	}

	public void JniScanSelectOnSelItem(int nItemID) {

	}
	
	public void JniScanSelectOnItemSelect(int nItemID) {

	}
	
	public void JniScanSelectOnReportClick() {

	}
	
	
	public void JniScanSelectOnSaveClick() {

	}
	
	public void JniScanSelectOnDspDtcClick() {

	}
	
	public void JniScanSelectOnEraseClick() {

	}
	
	public void JniScanSelectOnOkClick() {

	}
	
	
	public void JniScanSelectOnResumeClick() {

	}
	
	public void JniScanSelectOnPauseClick() {

	}
	
	
	
	public void JniScanSelectOnEscClick() {

	}
	
	/**
	 * JNI回调自定义按钮点击函数
	 * 
	 * @param ucBtnReturnCode
	 *            按钮返回代码
	 */
	public void JniScanSelectOnBtnClick(int ucBtnReturnCode) {

	}

	
	

	public void finish() {

	}

	public static void StartTest(Activity activity) {
		new Thread("TestUI_Diagnose") {
			public void run() {
				TestUI_Scanselect mscanSelect = TestUI_Scanselect.getInstance();
				mscanSelect.Init();
				mscanSelect.SetTitle("ScanSelectActivity");

				int ret;
				// No sleep and no dispatch: each pass calls Show(true) again immediately, and only
				// BTN_CODE_ESC ends the loop.
				do {
					ret = mscanSelect.Show(true);
					if (BTN_CODE_ESC == ret) {
						break;
					}

				} while (true);
				System.out.println("while over");
				mscanSelect.finish();
			}
		}.start();
	}
	

}
