/*
 * Test harness for the WebEx screen. A single instance, built when the class loads, hands an
 * inline HTML test page to WebExJniInterface.InitEx and passes SetTitle and Show to the same
 * native class. StartTest starts a background thread that initialises, sets a title, then calls
 * Show once a second until the returned code equals BTN_CODE_ESC. It changes the title when the
 * code is BTN_CODE_ON_ESC_BTN_CLICK. Uninit, finish, the three-argument Init and the JniActTest
 * callbacks have empty bodies.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

import android.app.Activity;
import android.os.SystemClock;

import com.zalrivo.mobvdt200.diagnose.ui.webex.WebExJniInterface;

import java.io.File;

public class TestUI_WebExTest extends TestUI_Base {

	private static final String TAG = TestUI_WebExTest.class.getSimpleName();
	/**
	 * True only if a marker file exists on external storage when the class is first loaded; it is
	 * not checked again later.
	 */
	public static boolean isTestMode;
	static {
		isTestMode = new File("/mnt/sdcard/DiagApScan/TestUI_WebExTest")
				.exists();
	}

	private static TestUI_WebExTest testInstance;
	static {
		testInstance = new TestUI_WebExTest();
	}

	private TestUI_WebExTest() {
	}

	public static TestUI_WebExTest getInstance() {
		return testInstance;
	}

	private static final int BTN_CODE_ON_ESC_BTN_CLICK = -3;

	public static final String Show_PARA_KEY_bool_bWait = "bWait";
	private static final String Show_ParaKey_int_nNeedVisibleItem = "nNeedVisibleItem";

	private int mItemID;

	@Override
	public void Init() {
		// The markup is enclosed in literal double quotes, and each attribute quote is written as
		// a backslash followed by a quote, so the native side receives one quoted string with
		// escaped inner quotes, not raw HTML. The page loads a script from external storage, and
		// the buttons' onclick handlers name functions that this markup does not itself define.
		String szCmd = 
				"\"<html><head>"
						+ "test page"
						+ "</head>"
						+ "<script type=\\\"text/javascript\\\" src=\\\"file:///mnt/sdcard/DiagApScan/vehicle/USA/test/js/defined.js\\\"></script>"
						+ "\t<body>"
						+ "\t<p id=\\\"id_pTemp\\\"> test </p>"
						+ "\t<p id=\\\"id_p1\\\">My First Paragraph</p>"
						+ "\t<form name=\\\"input\\\" action=\\\"html_form_action.php\\\" method=\\\"get\\\">"
						+ "\t\tUsername: <input name=\\\"input_user\\\" id=\\\"id_text\\\" type=\\\"text\\\"><br><br>"
						+ "\t\tPassword: <input name=\\\"input_pwd\\\" id=\\\"id_password\\\" type=\\\"password\\\"><br><br>"
						+ "\t\t<input name=\\\"input_submit\\\" type=\\\"submit\\\" value=\\\"Submit\\\">"
						+ "\t</form><br> "
						+ "\t\t<button name=\\\"btn_1\\\" onclick=\\\"BtnClick1()\\\" type=\\\"button\\\">button1</button>"
						+ "\t<button name=\\\"btn_new\\\" onclick=\\\"BtnClick_NewWindow()\\\" type=\\\"button\\\">NewWnd</button>"
						+ "\t<button name=\\\"btn_delete\\\" onclick=\\\"BtnClick_DeleteWindow()\\\" type=\\\"button\\\">DeleteWnd</button>"
						+ "\t<button name=\\\"btn_test\\\" onclick=\\\"BtnClick_CallJS1()\\\" type=\\\"button\\\">CallJS1</button>"
						+ "\t<button name=\\\"btn_loaddata\\\" onclick=\\\"BtnClick_CallJS2()\\\" type=\\\"button\\\">CallJS2</button>"
						+ "</body>" + "</html>\"";
		WebExJniInterface.InitEx(szCmd);
	}

	public void Init(int ButtonID[], boolean par_bNaviBar,
			boolean par_bEscButton) {

	}

	@Override
	public void Uninit() {

	}

	@Override
	public void SetTitle(String szTitle) {
		WebExJniInterface.SetTitle_inside(szTitle);
	}

	public int Show(boolean bWait) {
		// bWait is not forwarded: the native Show always receives 0. The result is the inherited
		// returnCode as it stands after that call.
		WebExJniInterface.Show(0);
		return this.returnCode;
	}

	@Override
	public void finish() {

	}

	public static void StartTest(Activity par_ParentActivity) {
		Thread webThread = new Thread("TestUI_Diagnose") {
			@Override
			public void run() {
				TestUI_WebExTest webTest = TestUI_WebExTest.getInstance();
				webTest.Init();
				webTest.SetTitle("WebExActivity");
				while (true) {
					int nReturn = webTest.Show(true);
					if (BTN_CODE_ESC == nReturn) {
						System.out.println("while over");
						break;
					}
					switch (nReturn) {
					case BTN_CODE_ON_ESC_BTN_CLICK:
						webTest.SetTitle("Esc Btn Click");
					}
					SystemClock.sleep(1000);
				}
				webTest.finish();
			}
		};
		webThread.start();
	}

	public void JniActTestOnBtnClick(int nIndex) {
	}

	public void JniActTestOnEscClick() {
	}

	public void JniActTestOnItemSelected(int nIndex) {
	}

	public void JniActTestOnVisibleRangeChange(int nFirstVisibleItemIndex,
			int nLastVisibleItemIndex) {
	}
}
