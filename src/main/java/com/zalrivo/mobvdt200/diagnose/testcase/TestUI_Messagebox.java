/*
 * Drives the message box screen through MessageBoxJniInterface using one shared instance whose
 * methods each forward one call. Handler methods map Start, Yes, No, OK, Cancel, free-button and
 * timer events to distinct negative codes in the inherited returnCode, and a free-button click
 * also stores its index in mFreeBtnID. StartTest runs a thread that sets the title, text, colour,
 * busy state and message type and adds ten free buttons, then loops on show(true) once a second,
 * printing each code and using the free-button index to exercise one call per button until Esc
 * ends the loop and finish is forwarded.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

import android.app.Activity;
import android.os.SystemClock;

import com.zalrivo.mobvdt200.diagnose.ui.messagebox.MessageBoxJniInterface;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

// messagebox界面
public class TestUI_Messagebox extends TestUI_Base {

	private TestUI_Messagebox() {

	}

	private static TestUI_Messagebox testInstance = new TestUI_Messagebox();

	public static TestUI_Messagebox getInstance() {
		return testInstance;
	}

	/**
	 * Evaluated once at class load: true only if a file named after this class exists in the
	 * DiagApScan folder.
	 */
	public static boolean isTestMode = new File("/mnt/sdcard/DiagApScan/TestUI_Messagebox").exists();

	@Override
	public void Init() {
		MessageBoxJniInterface.Init();
	}

	@Override
	public void Uninit() {
		MessageBoxJniInterface.Uninit();
	}

	@Override
	public void SetTitle(String strCaption) {
		MessageBoxJniInterface.SetTitle_inside(strCaption);
	}

	/**
	 * 
	 * @param strContext
	 *            界面中的文本
	 * @param bAlign
	 *            对齐方式
	 * @param bScroll
	 *            是否使用滚动条
	 */
	public void SetContext(String strContext, int bAlign, int bScroll) {
		MessageBoxJniInterface.SetContext(strContext,  bAlign,
				bScroll);
	}

	/**
	 * This and the button methods below are static, so they need no instance; StartTest's calls
	 * through mMessage resolve to the same static calls.
	 */
	public static void SetContextColor(int nColor) {
		MessageBoxJniInterface.SetContextColor(nColor);
	}

	/**
	 * @param nMsgType
	 *            信息类型
	 */
	public void SetMsgType(int nMsgType) {
		MessageBoxJniInterface.SetMsgType(nMsgType);
	}

	/**
	 * 设置标准按钮的标签
	 * 
	 * @param nIndex
	 *            对应的按钮
	 * @param strCaption
	 *            标签
	 */
	public void SetStaticButtonCaption(int nIndex, String strCaption) {
		MessageBoxJniInterface.SetStaticButtonCaption(nIndex, strCaption);
	}

	/**
	 * 
	 * @param bBusy
	 *            是否为忙状态
	 */
	public void SetBusy(boolean bBusy) {
		MessageBoxJniInterface.SetBusy(bBusy);
	}

	/**
	 * 
	 * @param nInterval
	 *            自动关闭界面的时间间隔
	 */
	public void SetAutoClose(int nInterval) {
		MessageBoxJniInterface.SetAutoClose(nInterval);
	}

	/**
	 * 
	 * @param nPercent
	 *            进度条的当前位置
	 * @param nFlag
	 *            进度标志
	 */
	public void SetPercent(int nPercent, int nFlag) {
		MessageBoxJniInterface.SetPercent(nPercent, nFlag);
	}

	public static void AddButton(String strCaption) {
		MessageBoxJniInterface.AddButton_inside(strCaption);
	}

	public static void AddSpecialTypeBtn(int ncaptiontype, String strbtntype) {
		MessageBoxJniInterface.AddSpecialTypeBtn(ncaptiontype, strbtntype);
	}

	public static void SetBtnCaption(int nIndex, String strCaption) {
		MessageBoxJniInterface.SetBtnCaption(nIndex, strCaption);
	}

	public static void SetBtnEnable(int nIndex, boolean bEnable) {
		MessageBoxJniInterface.SetBtnEnable(nIndex, bEnable);
	}

	public static void SetBtnVisible(int nIndex, boolean bVisible) {
		MessageBoxJniInterface.SetBtnVisible(nIndex, bVisible);
	}

	public static void ClearAllBtn() {
		MessageBoxJniInterface.ClearAllBtn();
	}

	public void OnEscClick() {
		returnCode = BTN_CODE_ESC;
	}

	/**
	 * Nothing in this class resets returnCode, so each call returns the last handler's code until
	 * another handler replaces it, and the loop handles that code again on the next pass.
	 */
	public int show(boolean bWait) {
		MessageBoxJniInterface.Show(bWait);
		return returnCode;
	}

	public void finish() {
		MessageBoxJniInterface.finish();
	}

	/**
	 * Each handler below writes one of these distinct codes; Esc uses the inherited BTN_CODE_ESC,
	 * written by OnEscClick.
	 */
	private static final int BTN_CODE_START = -3;
	private static final int BTN_CODE_YES = -4;
	private static final int BTN_CODE_NO = -5;
	private static final int BTN_CODE_OK = -6;
	private static final int BTN_CODE_CANCEL = -7;
	private static final int BTN_CODE_FREE_BTN_CLICK = -8;
	private static final int BTN_CODE_TIMER_RETURN = -9;
	/**
	 * Only meaningful while returnCode is BTN_CODE_FREE_BTN_CLICK; it holds the index passed to
	 * the last free-button handler.
	 */
	private int mFreeBtnID;

	public void JniMessageBoxOnStartClick() {
		returnCode = BTN_CODE_START;
	}

	public void JniMessageBoxOnYesClick() {
		returnCode = BTN_CODE_YES;
	}

	public void JniMessageBoxOnNoClick() {
		returnCode = BTN_CODE_NO;
	}

	public void JniMessageBoxOnOkClick() {
		returnCode = BTN_CODE_OK;
	}

	public void JniMessageBoxOnCancelClick() {
		returnCode = BTN_CODE_CANCEL;
	}

	public void JniMessageBoxOnFreeBtnClick(int nBtnindex) {
		// The index is written before the code, so the loop sees the matching index once it reads
		// the code.
		mFreeBtnID = nBtnindex;
		returnCode = BTN_CODE_FREE_BTN_CLICK;
	}

	public void JniMessageBoxOnTimerReturn() {
		returnCode = BTN_CODE_TIMER_RETURN;
	}
	
	public static int times=0;
	
	public static String string="*";
	/**
	 * Starting value for the progress test: button 8 adds 3 before each SetPercent call, so clicks
	 * send 13, then 16, then 19. Being static, it keeps counting if StartTest runs again in the
	 * same process.
	 */
	public static int staticProgress=10;

	public static void StartTest(Activity activity) {
		// Runs the sleeping show loop off the caller's thread.
		new Thread("TestUI") {
			@Override
			public void run() {
				JSONObject mParas = new JSONObject();
				try {
					mParas.put("bAlign", null);
					mParas.put("2", "B");
					mParas.put("3", "C");
					mParas.put("4", "D");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				mParas.toString();
				int nRet;
				TestUI_Messagebox mMessage = TestUI_Messagebox.getInstance();
				/* Init */
				mMessage.Init();
				/* SetTitle */
				mMessage.SetTitle("MessageBoxActivity");
				/* SetContext */
				mMessage.SetContext(
						"This is a MessageBox Demo ,wofdafajdfajfakfdafjalkfj",
						0, 1);
				/* SetContextColor */
				mMessage.SetContextColor(0xff);
				/* SetStaticButtonCaption */
				mMessage.SetStaticButtonCaption(2, "NNOO");

				// All setup, including adding the ten buttons the switch treats as indices 0 to 9,
				// happens before the first show.
				mMessage.SetBusy(true);

				mMessage.AddButton("SetContext");
				mMessage.AddButton("SetContextColor");
				mMessage.AddButton("SetStaticBtnCaption");
				mMessage.AddButton("SetBusy true");
				mMessage.AddButton("SetBusy false");
				mMessage.AddButton("ChangeSetBusy false - FALSE");
				mMessage.AddButton("ADD button");
				mMessage.AddButton("AutoClose");
				mMessage.AddButton("SetPercent");
				mMessage.AddButton("SetMsgType");
				mMessage.SetMsgType(3);

				/* Show */
				while (true) {
					nRet = mMessage.show(true);
					if (BTN_CODE_ESC == nRet) {
						break;
					}
					switch (nRet) {
					case BTN_CODE_START:
						System.out.println("BTN_CODE_START");
						break;

					case BTN_CODE_YES:
						System.out.println("BTN_CODE_YES");
						mMessage.SetTitle("BTN_CODE_YES");
						break;

					case BTN_CODE_NO:

						System.out.println("BTN_CODE_NO");
						mMessage.SetTitle("BTN_CODE_NO");
						break;

					case BTN_CODE_OK:
						System.out.println("BTN_CODE_OK");
						break;

					case BTN_CODE_CANCEL:
						System.out.println("BTN_CODE_CANCEL");
						break;

					case BTN_CODE_FREE_BTN_CLICK:
						// The index follows the order the ten buttons were added, so 0 is
						// SetContext and 9 is SetMsgType.
						switch (mMessage.mFreeBtnID) {
						case 0:
							
							mMessage.SetContext("这是修改后的文本", 255, 1);
							break;

						case 1:
							mMessage.SetContextColor(0xff00);
							break;

						case 2:
							mMessage.SetStaticButtonCaption(2, "NO");
							break;

						case 3:
							mMessage.SetBusy(true);
							break;

						case 4:
							mMessage.SetBusy(false);
							break;

						case 5:
							// Button 5 recaptions button 4, the one added as "SetBusy false".
							mMessage.SetBtnCaption(4, "SetBusy FALSE");
							break;

						case 6:
							// Any button beyond the first ten falls to the default case and only
							// reaches the mFreeBtnID print.
							TestUI_Messagebox.AddButton("New Button");
							break;
						
						case 7:
							mMessage.SetAutoClose(5000);
							break;
							
						case 8:
							mMessage.SetPercent(staticProgress+=3, 0);
							break;
							
						case 9:
							mMessage.SetMsgType(12);
							break;
							
						default:
							break;
						}
						
						System.out.println("mFreeBtnID= " + mMessage.mFreeBtnID);

						/* 自定义 */
						break;
					case BTN_CODE_TIMER_RETURN:
						System.out.println("BTN_CODE_TIMER_RETURN");
						/* 自定义 */
						break;

					default:
						// Any other code, including whatever returnCode held before a handler ran,
						// is printed as a number.
						System.out.println("Btn [" + nRet + "] is Clicked");
						break;
					}

					SystemClock.sleep(1000);

				}
				System.out.println("while over");

				mMessage.finish();
			}

		}.start();
	}
}
