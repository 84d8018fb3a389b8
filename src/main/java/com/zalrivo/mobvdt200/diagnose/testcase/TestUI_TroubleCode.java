/*
 * Test harness for the trouble-code screen. A single instance, built when the class loads, passes
 * Init(int[]), Uninit, SetTitle, Show and AddButton straight to TroubleCodeJniInterface. StartTest
 * starts a background thread that sets a title and then calls Show(true) once a second until the
 * returned code equals BTN_CODE_ESC. Each time the code is BTN_CODE_ON_ESC_BTN_CLICK, it changes
 * the title. The Jni-prefixed callbacks and finish have empty bodies, so nothing in this class
 * assigns returnCode.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

import android.app.Activity;
import android.os.SystemClock;

import com.zalrivo.mobvdt200.diagnose.ui.troublecode.TroubleCodeJniInterface;

import java.io.File;

public class TestUI_TroubleCode extends TestUI_Base {
	private static final String TAG = TestUI_TroubleCode.class.getSimpleName();
	/**
	 * True only if a marker file exists on external storage when the class is first loaded; the
	 * file is not checked again later.
	 */
	public static boolean isTestMode;
	static {
		isTestMode = new File("/mnt/sdcard/DiagApScan/TestUI_TroubleCode")
				.exists();
	}

	private static TestUI_TroubleCode testInstance;
	static {
		testInstance = new TestUI_TroubleCode();
	}

	private TestUI_TroubleCode() {
	}

	public static TestUI_TroubleCode getInstance() {
		return testInstance;
	}

	private static final int BTN_CODE_ON_ESC_BTN_CLICK = -3;

	public static final String Show_PARA_KEY_bool_bWait = "bWait";
	private static final String Show_ParaKey_int_nNeedVisibleItem = "nNeedVisibleItem";

	private int mItemID;

	@Override
	public void Init() {
	}

	public void Init(int ButtonID[]) {
		TroubleCodeJniInterface.Init(ButtonID);
	}

	@Override
	public void Uninit() {
		TroubleCodeJniInterface.Uninit();
	}

	@Override
	public void SetTitle(String szTitle) {
		TroubleCodeJniInterface.SetTitle_inside(szTitle);
	}

	/**
	 * bWait is passed to the native Show, and the result is whatever the inherited returnCode
	 * holds once that call returns.
	 */
	public int Show(boolean bWait) {
		TroubleCodeJniInterface.Show(bWait);
		return this.returnCode;
	}

	public static void AddButton(String szText, boolean bDefault, boolean bEnable) {
		TroubleCodeJniInterface.AddButton(szText, bDefault, bEnable);
	}

	@Override
	public void finish() {
	}

	public static void StartTest(Activity par_ParentActivity) {
		Thread testThread = new Thread("TestUI_Diagnose") {
			@Override
			public void run() {
				TestUI_TroubleCode troubleCodeTest = TestUI_TroubleCode.getInstance();
				// This is the no-argument Init, whose body is empty here; the native Init runs
				// only through Init(int[]).
				troubleCodeTest.Init();
				troubleCodeTest.SetTitle("ActTestActivity");
				for (int i = 0; i < 10; ++i) {
				}
				while (true) {
					int nReturn = troubleCodeTest.Show(true);
					if (BTN_CODE_ESC == nReturn) {
						System.out.println("while over");
						break;
					}
					switch (nReturn) {
					case BTN_CODE_ON_ESC_BTN_CLICK:
						troubleCodeTest.SetTitle("Esc Btn Click");
					}
					SystemClock.sleep(1000);
				}
				troubleCodeTest.finish();
			}
		};
		testThread.start();
	}
	
	public void JniTroubleCodeOnEscClick() {
	}

	public void OnItemSelected(int nIndex) {
	}

	public void JniTroubleCodeOnHelpClick(int nIndex) {
	}

	public void JniTroubleCodeOnFreezeFrameClick(int nIndex) {
	}

	public void JniTroubleCodeOnClearDtcClick() {
	}

	public void JniTroubleCodeOnFreeButtonClick(int nButtonID) {
	}

	public void setCurrentSelected(int nIndex) {
	}
}
