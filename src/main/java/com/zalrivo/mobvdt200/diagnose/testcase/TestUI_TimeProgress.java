/*
 * Exercises the time progress bar through TimeProgressJniInterface using one shared instance. Each
 * setup method forwards one call, and every handler has an empty body, so Show returns the
 * inherited returnCode untouched by this class. StartTest's thread initialises with the default
 * time, sets the title, and polls Show once a second until it returns BTN_CODE_ESC.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

import android.app.Activity;
import android.os.SystemClock;

import com.zalrivo.mobvdt200.diagnose.ui.timeprogress.TimeProgressJniInterface;

import java.io.File;

// 数据区显示时间进度条
public class TestUI_TimeProgress extends TestUI_Base {
	private static final String TAG = TestUI_TimeProgress.class.getSimpleName();

	private static final int BTN_CODE_ON_ESC_BTN_CLICK = -3;

	/**
	 * Evaluated once at class load; TAG is the class's simple name.
	 */
	public static boolean isTestMode = new File("/mnt/sdcard/DiagApScan/"
			+ TAG).exists();

	private TestUI_TimeProgress() {
	}

	private static TestUI_TimeProgress testInstance = new TestUI_TimeProgress();

	private int mItemID;

	public static TestUI_TimeProgress getInstance() {
		return testInstance;
	}

	@Override
	public void Init() {

		// Same as Init(10); StartTest uses this default.
		TimeProgressJniInterface.Init(10);

	}

	public void Init(int nTime) {

		TimeProgressJniInterface.Init(nTime);
	}

	@Override
	public void Uninit() {
		TimeProgressJniInterface.Uninit();
	}

	@Override
	public void SetTitle(String strCaption) {
		TimeProgressJniInterface.SetTitle_inside(strCaption);
	}

	public static final String Show_PARA_KEY_bool_bWait = "bWait";
	private static final String Show_ParaKey_int_nNeedVisibleItem = "nNeedVisibleItem";

	public int Show() {
		TimeProgressJniInterface.Show();
		return returnCode;
	}
	
	public void JniTimeProgressOnOkClicked() {

	}
	public void JniTimeProgressOnEscClicked() {

	}
	
	/**
	 * Receives the position as a long, unlike the int parameters elsewhere.
	 */
	public void JniTimeProgressOnPosChanged(long nPos) {

	}



	public void finish() {

	}

	public static void StartTest(Activity activity) {
		new Thread("TestUI_Diagnose") {
			public void run() {
				TestUI_TimeProgress mTimeProgress = TestUI_TimeProgress
						.getInstance();
				mTimeProgress.Init();

				mTimeProgress.SetTitle("TimeProgressActivity");

				int ret;
				do {
					ret = mTimeProgress.Show();
					if (BTN_CODE_ESC == ret) {
						break;
					}

					// Code -3 retitles the screen; any other code is ignored until the next pass
					// after the one-second sleep.
					switch (ret) {
					case BTN_CODE_ON_ESC_BTN_CLICK:
						mTimeProgress.SetTitle("Esc Btn Click");
						break;

					default:
						break;
					}
					SystemClock.sleep(1000);

				} while (true);
				System.out.println("while over");
				mTimeProgress.finish();
			}
		}.start();
	}
}
