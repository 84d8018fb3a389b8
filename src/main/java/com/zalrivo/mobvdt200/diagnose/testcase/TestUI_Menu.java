/*
 * Drives the diagnostic menu screen through MenuJniInterface: one shared instance forwards each
 * setup call (init, title, items, selection, special and Esc buttons) to the matching static
 * interface method. The Jni handler methods turn user actions into negative codes in the inherited
 * returnCode field, and an item click also records the clicked index in mItemID. StartTest runs a
 * thread that builds a thirteen-item menu and then polls Show once a second, using the clicked
 * index to pick which menu call to exercise until Esc ends the loop.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

import android.app.Activity;
import android.os.SystemClock;

import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuJniInterface;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

//菜单界面
public class TestUI_Menu extends TestUI_Base {
	/**
	 * Evaluated once, when the class loads: true only if a file named after this class exists in
	 * the DiagApScan folder, so creating it later has no effect until the process restarts.
	 */
	public static boolean isTestMode = new File("/mnt/sdcard/DiagApScan/TestUI_Menu").exists();

	private TestUI_Menu() {
	}

	private static TestUI_Menu testInstance = new TestUI_Menu();

	public static TestUI_Menu getInstance() {
		return testInstance;
	}

	@Override
	public void Init() {	
		// Passes false for both bEnableSpecialBtn and bEnableEsc, the same values StartTest passes
		// explicitly.
		MenuJniInterface.Init(false,false);
	}
	
	public void Init(boolean bEnableSpecialBtn ,boolean bEnableEsc) {

		MenuJniInterface.Init(bEnableSpecialBtn ,bEnableEsc);
	}

	@Override
	public void Uninit() {
		MenuJniInterface.Uninit();
	}

	@Override
	public void SetTitle(String strCaption) {
		MenuJniInterface.SetTitle_inside(strCaption);
	}

	public static final String AddItem_PARA_KEY_string_strItem = "strItem";
	public static final String AddItem_PARA_KEY_string_strItemIcon = "strItemIcon";
	public static final String AddItem_PARA_KEY_string_strDescription = "strDescription";
	public static final String AddItem_PARA_KEY_bool_bBeenSelected = "bBeenSelected";

	/**
	 * 
	 * @param strCallItem
	 *            : 传入自定义调用项目的串
	 * @param strItemIcon
	 *            : 菜单项目图标
	 * @param strDescription
	 *            : 调用项目串下面的说明
	 * @param bBeenSelected
	 *            : 是否被选中
	 */
	public void AddItem(String strCallItem, String strItemIcon,
			String strDescription, boolean bBeenSelected) {
		MenuJniInterface.AddItem(strCallItem, strItemIcon, strDescription, bBeenSelected);
	}

	/**
	 * 
	 * @param nIndex
	 *            : 第nIndex项
	 * @param strCallItem
	 *            :将第nIndex项修改为strCallItem
	 * @param bBeenSelected
	 *            :设定该项是否为选中状态
	 */
	public void ModifyItem(int nIndex,
			String strCallItem, boolean bBeenSelected) {
		MenuJniInterface.ModifyItem(nIndex, strCallItem, bBeenSelected);
	}

	/**
	 * 删除项
	 * 
	 * @param nIndex
	 *            删除第nIndex项
	 */
	public void DelItem(int nIndex) {
		MenuJniInterface.DelItem(nIndex);
	}

	public void SetCurSelectItem(int nIndex) {
		MenuJniInterface.SetCurSelectItem(nIndex);
	}

	public void SetSpecialBtn(boolean bEnable, String strCaption) {
		MenuJniInterface.SetSpecialBtn(bEnable, strCaption);
	}

	public void EnableEsc(boolean bEnable) {
		MenuJniInterface.EnableEsc(bEnable);
	}
	
	public void ShowEsc(boolean bShow){
		MenuJniInterface.ShowEsc(bShow);
	}

	/**
	 * The result is whatever a Jni callback last stored in returnCode. Show does not clear it;
	 * the StartTest loop does after each call.
	 */
	public int Show(boolean bWait, int nFocusItem) {
		MenuJniInterface.Show(bWait, nFocusItem);
		return returnCode;
	}

	public void finish() {
	}

	/**
	 * These numbers are private to this class; the sibling test classes reuse them for other
	 * buttons (-3 is Start in the message box), so a code only means something to the class whose
	 * handler set it.
	 */
	private static final int BTN_CODE_FREE_BTN_CLICK = -3;
	private static final int BTN_CODE_SPEC = -4;
	
	private static final int BTN_CODE_DIS_OK = -5;
	private static final int BTN_CODE_DIS_CANCEL = -6;
	
	/**
	 * Only meaningful while returnCode is BTN_CODE_FREE_BTN_CLICK; it keeps the last clicked index
	 * after the loop resets the code.
	 */
	private int mItemID;
	public void JniMenuOnItemClick(int nItemID) {
		// The index is stored before the code, so the loop, which tests the code and then reads
		// mItemID, finds the index of this click.
		this.mItemID = nItemID;
		returnCode = BTN_CODE_FREE_BTN_CLICK;
	}

	public void JniMenuOnEscClick() {
		returnCode = BTN_CODE_ESC;
	}

	public void JniMenuOnSpecialClick() {
		returnCode = BTN_CODE_SPEC;
	}

	public void JniOnDisclaimerCancel(){
		returnCode=BTN_CODE_DIS_CANCEL;
	}
	
	public void JniOnDisclaimerOk(){
		returnCode=BTN_CODE_DIS_OK;
	}
	public static void StartTest(Activity activity) {
		// Runs the sleeping poll loop off the caller's thread.
		new Thread("TestUI_Diagnose") {
			public void run() {
				JSONObject mParas = new JSONObject();
				try {
					mParas.put("bWait", true);
					mParas.put("nFocusItem", "12");
					mParas.put(AddItem_PARA_KEY_string_strDescription, "C");
					mParas.put(AddItem_PARA_KEY_bool_bBeenSelected, true);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				mParas.toString();

				TestUI_Menu mMenu = TestUI_Menu.getInstance();
				// Init comes before any item is added; the switch below treats the items as
				// indices 0 to 12 in the order they are added here.
				mMenu.Init(false,false);
				mMenu.SetTitle("MenuActivity");

				mMenu.AddItem("updateTitle", "Icon", "this is Item1",false);
				
				mMenu.AddItem("AddItem", "Icon", "this is Item2",false);

				mMenu.AddItem("ModifyItem", "Icon", null,false);
				mMenu.AddItem("DelItem", "Icon", "this is Item4",true);
				mMenu.AddItem("SetCurSelectItem", "Icon", "this is Item5",false);
				mMenu.AddItem("SetSpecialBtn true", "Icon", "this is Item6",false);
				mMenu.AddItem("SetSpecialBtn false", "Icon", "this is Item7",false);
				
				mMenu.AddItem("EnableEsc false", "Icon", "this is Item8",false);
				mMenu.AddItem("EnableEsc true", "Icon", "this is Item9",false);
				mMenu.AddItem("ShowEsc true", "Icon", "this is Item 10",false);
				mMenu.AddItem("ShowEsc false", "Icon", "this is Item 11",false);
				
				mMenu.AddItem("To MessageBox", "Icon", "this is Item 12",false);
				
				mMenu.AddItem("Item 13-last", "Icon", "this is Item 13",true);

				int nRet;
				do {

					nRet = mMenu.Show(false, 1);
					// Reset right after reading so one click is handled once; without it the same
					// code would be dispatched again on every one-second pass.
					mMenu.returnCode = BTN_CODE_DEFAULT;
					if (BTN_CODE_ESC == nRet) {
						break;
					}

					switch (nRet) {
					case BTN_CODE_FREE_BTN_CLICK:

						switch (mMenu.mItemID) {
						case 0:
							mMenu.SetTitle("updateTitle");
							break;

						case 1:
							mMenu.AddItem("我是新添加的", "Icon", "this is Item 13",true);
							break;

						case 2:
							mMenu.ModifyItem(2, "我被修改了", true);
							break;

						case 3:
							// Index 13 is one past the thirteen initial items, so this targets an
							// item added by clicking item 1.
							mMenu.DelItem(13);
							break;

						case 4:
							mMenu.SetCurSelectItem(12);
							break;

						case 5:
							mMenu.SetSpecialBtn(true, "我是特殊按钮");
							break;

						case 6:
							mMenu.SetSpecialBtn(false, "我被修改了");
							break;

						case 7:
							mMenu.EnableEsc(false);
							break;
							
						case 8:
							mMenu.EnableEsc(true);
							break;
							
						case 9:
							mMenu.ShowEsc(true);
							break;

						case 10:
							mMenu.ShowEsc(false);
							break;
						case 11:
							TestUI_Messagebox mMessage = TestUI_Messagebox
									.getInstance();
							// The message box test starts its own thread and does not read its
							// activity argument, so null is accepted.
							mMessage.StartTest(null);
							// Returning ends this thread at once, skipping the "while over" print
							// and finish, while the message box test carries on.
							return;
	
						default:
							break;
						}
						break;

					default:
						break;
					}
					SystemClock.sleep(1000);

				} while (true);
				System.out.println("while over");
				mMenu.finish();
			}
		}.start();
	}
}
