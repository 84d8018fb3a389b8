/*
 * Exercises the multi-select list through MultiSelectJniInterface using one shared instance. Every
 * handler method has an empty body, so returnCode is never changed by this class and Show simply
 * returns the inherited value after forwarding its arguments. StartTest's thread titles the
 * screen, adds ten checkbox items and polls Show(true, 9) once a second until it returns
 * BTN_CODE_ESC.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

import android.app.Activity;
import android.os.SystemClock;

import com.zalrivo.mobvdt200.diagnose.ui.multiselect.MultiSelectJniInterface;

import java.io.File;

// 多项选择菜单
public class TestUI_MultiSelect extends TestUI_Base {
	private static final String TAG = TestUI_MultiSelect.class.getSimpleName();

	private static final int BTN_CODE_ON_ESC_BTN_CLICK = -3;

	/**
	 * Evaluated once at class load; TAG is the class's simple name, so this is true only if a file
	 * with that name exists in the DiagApScan folder.
	 */
	public static boolean isTestMode = new File("/mnt/sdcard/DiagApScan/"
			+ TAG).exists();

	private TestUI_MultiSelect() {
	}

	private static TestUI_MultiSelect testInstance = new TestUI_MultiSelect();

	private int mItemID;

	public static TestUI_MultiSelect getInstance() {
		return testInstance;
	}


	
	@Override
	public void Init() {
		
	}
	
	public void Init(int nMaxTextLen, boolean bShowDisalbeIcon, boolean bSmallPicture) {
		MultiSelectJniInterface.Init(nMaxTextLen,  bShowDisalbeIcon,
				bSmallPicture);
	}

	@Override
	public void Uninit() {
		MultiSelectJniInterface.Uninit();
	}

	@Override
	public void SetTitle(String strCaption) {
		MultiSelectJniInterface.SetTitle_inside(strCaption);
	}

	public static final String Show_PARA_KEY_bool_bWait = "bWait";
	private static final String Show_ParaKey_int_nNeedVisibleItem = "nNeedVisibleItem";

	public int Show(boolean bWait, int nNeedVisibleItem) {
		MultiSelectJniInterface.Show(bWait, nNeedVisibleItem);
		return returnCode;
	}

	/**
	 * Static, so the instance call in StartTest resolves to this same static call.
	 */
	public static void AddItem(String strString, boolean bShowCheckBox) {
		MultiSelectJniInterface.AddItem(strString, bShowCheckBox);
	}

	public void finish() {

	}

	public void JniFreezeFrameOnEscClick() {

	}
	
	public void JniMultiSelectOnFocusItemChange(int nFocusItem) {

	}

	public void JniMultiSelectOnSelItem(int nItemID) {

	}

	public void  JniMultiSelectOnEscClick() {

	}

	public void JniMultiSelectOnOkClick() {

	}


	public static void StartTest(Activity activity) {
		new Thread("TestUI_Diagnose") {
			public void run() {
				TestUI_MultiSelect mMultiSelect = TestUI_MultiSelect
						.getInstance();
				mMultiSelect.Init();

				mMultiSelect.SetTitle("ActTestActivity");

				for (int i = 0; i < 10; i++) {
					mMultiSelect.AddItem("名称" + i, true);
				}
				int ret;
				do {
					// Only BTN_CODE_ESC stops the loop; code -3 retitles the screen and any other
					// code is ignored.
					ret = mMultiSelect.Show(true, 9);
					if (BTN_CODE_ESC == ret) {
						break;
					}

					switch (ret) {
					case BTN_CODE_ON_ESC_BTN_CLICK:
						mMultiSelect.SetTitle("Esc Btn Click");
						break;

					default:
						break;
					}
					SystemClock.sleep(1000);

				} while (true);
				System.out.println("while over");
				mMultiSelect.finish();
			}
		}.start();
	}
}
