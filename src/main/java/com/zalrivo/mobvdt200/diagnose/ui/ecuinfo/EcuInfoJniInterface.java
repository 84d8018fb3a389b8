/*
 * Holds the state of an ECU information table (title, column widths, rows, button flags and
 * captions) in static fields, and passes every change to the registered UI screen as an Android
 * Message. Each command has two forms: the String form parses a JSON parameter, calls the typed
 * form, and returns "" on success or "Exception - " plus the message on failure. Each typed form
 * updates the static state while holding DiagUtils.lock and then, if a screen is registered, sends
 * it a matching MSG_* code. Show starts and registers the screen when none is registered yet. The
 * On*Click methods pass user actions back to the native side, or to the test harness when test
 * mode is on.
 */
package com.zalrivo.mobvdt200.diagnose.ui.ecuinfo;

import android.app.Activity;
import android.os.Message;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Base;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Ecuinfo;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.diagnose.EcuInfoForJni;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EcuInfoJniInterface implements IPublicConstant {
	private static final String TAG = EcuInfoJniInterface.class.getSimpleName();
	/**
	 * Message code sent by EnableMenu: arg1 is the item-click flag, arg2 the OK flag, and obj
	 * holds the Clear flag as an Integer 1 or 0.
	 */
	public static final int MSG_BTN_STAT_CHANGE = -1;

	private static final String Init_ParaKey_vector_Int_pColWidth = "pColWidth";
	private static final String Init_ParaKey_bool_bEobd = "bEobd";

	/**
	 * Stays null until Init gets a non-null array; Uninit does not reset it.
	 */
	private static int[] s_arrColWidth = null;
	public static int[] getColWidth() {
		return s_arrColWidth;
	}

	/**
	 * Starts as "" but Uninit sets it to null, so callers of getTitle may see either.
	 */
	private static String s_strTitle = "";
	public static String getTitle() {
		return s_strTitle;
	}

	private static int s_needVisibleItem = 0;
	/**
	 * For example, with 5 rows a stored -1 gives 4; with no rows it gives -1.
	 */
	public static int getNeedVisibleItem() {
		// -1 selects the last item
		if(-1 == s_needVisibleItem)
			return getItemCount() - 1;
		else
			return s_needVisibleItem;
	}
	
	/**
	 * One table row: the name holds the row text from AddRow, the value is set only through
	 * ModifyRow column 1, and bGroup marks a group row.
	 */
	public static class ItemInfo extends DiagUtils.Name_Value_Item_Info {
		private boolean bGroup = false;
		
		public ItemInfo() {
			super("", "");
		}
		
		public ItemInfo(String strName, String strValue, boolean bGroup) {
			super(strName, strValue);
			setGroup(bGroup);
		}
		
		public boolean isGroup() {
			return bGroup;
		}
		public void setGroup(boolean bGroup) {
			this.bGroup = bGroup;
		}
	}

	/**
	 * Created on the first AddRow; Uninit empties it but keeps the list object.
	 */
	private static ArrayList<ItemInfo> s_arrItemsInfos = null;
	public static ItemInfo getItemInfo(int nIndex) {
		// A negative index, or one at or past the size, gives null.
		if(null != s_arrItemsInfos && 0 <= nIndex && nIndex < s_arrItemsInfos.size())
			return s_arrItemsInfos.get(nIndex);
		else
			return null;
	}
	/**
	 * Returns 0 before any row has been added, the same as after Uninit.
	 */
	public static int getItemCount() {
		if(null == s_arrItemsInfos)
			return 0;
		else
			return s_arrItemsInfos.size();
	}

	private static final String AddRow_ParaKey_int_nRow = "nRow";
	private static final String AddRow_ParaKey_string_strText = "strText";
	private static final String AddRow_ParaKey_bool_bGroup = "bGroup";

	private static boolean s_bEOBD = false;
	public static boolean isEobd() {
		return s_bEOBD;
	}

	private static boolean s_bCanItemClick = false;
	public static boolean canItemClick() {
		return s_bCanItemClick;
	}

	private static boolean s_bOKBtn = false;
	public static boolean isOkBtnEnable() {
		return s_bOKBtn;
	}

	private static boolean s_bClearBtn = false;
	public static boolean isClearBtnEnable() {
		return s_bClearBtn;
	}

	private static String s_strOKBtnCaption = null;
	public static String getOkBtnText() {
		return s_strOKBtnCaption;
	}
	private static String s_strClearBtnCaption = null;
	public static String getClearBtnText() {
		return s_strClearBtnCaption;
	}

	private static final String SetTitle_ParaKey_string_strTitle = "strTitle";

	private static final String Show_ParaKey_int_nNeedVisibleItem = "nNeedVisibleItem";
	public static final String Show_PARA_KEY_bool_bWait = "bWait";

	private static final String Show_PARA_KEY_bool_bEnableMenu = "bEnableMenu";
	private static final String Show_PARA_KEY_bool_bEnableMenuBtnOk = "bEnableMenuBtnOk";
	private static final String Show_PARA_KEY_bool_bEnableMenuBtnClear = "bEnableMenuBtnClear";
	private static final String Show_PARA_KEY_bool_bEnableMenuBtnSave = "bEnableMenuBtnSave";
	private static final String Show_PARA_KEY_bool_bEnableMenuBtnPrint = "bEnableMenuBtnPrint";

	private static final String SetButtonCaption_PARA_KEY_int_nBtnID = "nBtnID";
	private static final String SetButtonCaption_PARA_KEY_string_strText = "strText";

	private static final String ModifyRow_ParaKey_int_nRowIndex = "nRowIndex";
	private static final String ModifyRow_ParaKey_int_nColIndex = "nColIndex";
	private static final String ModifyRow_ParaKey_string_strText = "strText";

	/**
	 * Both "pColWidth" and "bEobd" are required; a missing key or a non-integer width throws, and
	 * the error becomes the "Exception - " result string.
	 */
	public static String Init(String strPara) {
		String strResult = "";
		try {
			Logger2.log(TAG, strPara);

			JSONObject jsonParaMain = new JSONObject(strPara);
			JSONArray jsonArrayTemp = jsonParaMain.getJSONArray(Init_ParaKey_vector_Int_pColWidth);
			int[] arrColWidth = null;
			if (jsonArrayTemp != null) {
				int len = jsonArrayTemp.length();
				arrColWidth = new int[len];
				for (int i = 0; i < len; i++) {
					arrColWidth[i] = jsonArrayTemp.getInt(i);
				}
			}
			boolean bEobd = jsonParaMain.getBoolean(Init_ParaKey_bool_bEobd);
			Init(arrColWidth, bEobd);
		} catch (Exception e) {
			e.printStackTrace();

			strResult = "Exception - " + e.getMessage();
		}
		return strResult;
	}
	/**
	 * Uninit runs first, so rows, flags, captions and the title are reset before the new widths
	 * are set, and a registered screen gets MSG_UNINIT before MSG_INIT. The widths are copied, so
	 * later changes to the caller's array do not reach s_arrColWidth. A null array leaves the
	 * previous widths in place, while the message then carries an empty list. arg1 is 1 for EOBD
	 * and 0 otherwise.
	 */
	public static void Init(int[] arrColWidth, boolean bEobd) {
		DiagUtils.lock();
		Uninit();

		if (null != arrColWidth) {
			s_arrColWidth = new int[arrColWidth.length];
			for (int i = 0; i < arrColWidth.length; ++i) {
				s_arrColWidth[i] = arrColWidth[i];
			}
		}

		s_bEOBD = bEobd;

		if (null != s_curInterface) {
			Message msg = new Message();
			msg.what = MSG_INIT;
			msg.arg1 = bEobd ? 1:0;
			ArrayList<Integer> colWidthList = new ArrayList<Integer>();
			int colCount = (null != arrColWidth) ? arrColWidth.length : 0;
			for (int i = 0; i < colCount; i++) {
				colWidthList.add(arrColWidth[i]);
			}
			msg.obj = colWidthList;
			s_curInterface.sendMessage(msg);
		}
		
		DiagUtils.unlock();
	}

	public static String Uninit(String strPara) {
		Uninit();
		return "";
	}
	/**
	 * Resets everything except the column widths, the registered screen and the scroll fields.
	 */
	public static void Uninit() {
		DiagUtils.lock();
		if(null != s_arrItemsInfos)
			s_arrItemsInfos.clear();
		s_bEOBD = false;
		s_bCanItemClick = false;
		s_bOKBtn = false;
		s_bClearBtn = false;
		s_strTitle = null;
		s_strOKBtnCaption = null;
		s_strClearBtnCaption = null;
		s_needVisibleItem = 0;
		
		if(null != s_curInterface) {
			Message msg = new Message();
			msg.what = MSG_UNINIT;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	/**
	 * Reads the "strTitle" key and applies it through SetTitle_inside.
	 */
	public static String SetTitle(String strPara) {
		String strResult = "";
		try {
			Logger2.log(TAG, strPara);
			
			JSONObject jsonParaMain = new JSONObject(strPara);
			
			String strTitle = jsonParaMain.getString(SetTitle_ParaKey_string_strTitle);
			SetTitle_inside(strTitle);
		} catch (Exception e) {
			e.printStackTrace();
			
			strResult = "Exception - " + e.getMessage();
		}
		return strResult;
	}
	/**
	 * The screen is told only when the title actually changes, so setting the same title twice
	 * sends one message. The message carries a new String rather than the stored field.
	 */
	public static void SetTitle_inside(String strTitle) {
		DiagUtils.lock();
		if(!strTitle.equals(s_strTitle)) {
			s_strTitle = strTitle;
			if(null != s_curInterface) {
				Message msg = new Message();
				msg.what = MSG_MODIFY_TITLE;
				msg.obj = new String(s_strTitle);
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	public static String AddRow(String strPara) {
		String strResult = "";
		try {
			Logger2.log(TAG, strPara);
			
			JSONObject jsonParaMain = new JSONObject(strPara);
			
			int nRow = jsonParaMain.getInt(AddRow_ParaKey_int_nRow);
			String strText = jsonParaMain.getString(AddRow_ParaKey_string_strText);
			boolean bGroup = jsonParaMain.getBoolean(AddRow_ParaKey_bool_bGroup);
			AddRow(nRow, strText, bGroup);
		} catch (Exception e) {
			e.printStackTrace();
			
			strResult = "Exception - " + e.getMessage();
		}
		return strResult;
	}
	/**
	 * nRow is not used; every row is appended to the end. The stored row and the sent row are
	 * separate ItemInfo objects, so later edits to the stored row do not change the screen's copy.
	 */
	public static void AddRow(int nRow, String strText, boolean bGroup) {
		DiagUtils.lock();
		if(null == s_arrItemsInfos)
			s_arrItemsInfos = new ArrayList<ItemInfo>();
		
		s_arrItemsInfos.add(new ItemInfo(strText, "", bGroup));
		if(null != s_curInterface) {
			Message msg = new Message();
			msg.what = MSG_ADD_ITEM;
			msg.obj = new ItemInfo(strText, "", bGroup);
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	public static String ModifyRow(String strPara) {
		String strResult = "";
		try {
			Logger2.log(TAG, strPara);
			
			JSONObject jsonParaMain = new JSONObject(strPara);
			
			int nRowIndex = jsonParaMain.getInt(ModifyRow_ParaKey_int_nRowIndex);
			int nColIndex = jsonParaMain.getInt(ModifyRow_ParaKey_int_nColIndex);
			String strText = jsonParaMain.getString(ModifyRow_ParaKey_string_strText);
			ModifyRow(nRowIndex, nColIndex, strText);
		} catch (Exception e) {
			e.printStackTrace();
			
			strResult = "Exception - " + e.getMessage();
		}
		return strResult;
	}
	/**
	 * Column 0 sets the row's name and column 1 its value. Any other column changes nothing, but
	 * MSG_MODIFY_ITEM is still sent. A row index outside the list does nothing and sends nothing.
	 * Example: with 3 rows, ModifyRow(2, 1, "12V") sets the third row's value and sends arg1=2,
	 * arg2=1 with a copy of that row.
	 */
	public static void ModifyRow(int nRowIndex, int nColIndex, String strText) {
		DiagUtils.lock();
		if(null != getItemInfo(nRowIndex)) {
			switch(nColIndex) {
			case 0:
				getItemInfo(nRowIndex).setName(strText);
				break;
			case 1:
				getItemInfo(nRowIndex).setValue(strText);
				break;
			default:
				break;
			}
			
			if(null != s_curInterface) {
				Message msg = new Message();
				msg.arg1 = nRowIndex;
				msg.arg2 = nColIndex;
				msg.what = MSG_MODIFY_ITEM;
				msg.obj = new ItemInfo(getItemInfo(nRowIndex).getName(), getItemInfo(nRowIndex).getValue(), getItemInfo(nRowIndex).isGroup());
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * Reads the "bWait" and "nNeedVisibleItem" keys; both are required.
	 */
	public static String Show(int nModuleId, String strPara) {
		String strResult = "";
		try {
			Logger2.log(TAG, strPara);
			
			JSONObject jsonParaMain = new JSONObject(strPara);
			boolean bWait = jsonParaMain.getBoolean(Show_PARA_KEY_bool_bWait);
			int needVisibleItem = jsonParaMain.getInt(Show_ParaKey_int_nNeedVisibleItem);

			Show(bWait, needVisibleItem);
		} catch (Exception e) {
			e.printStackTrace();

			strResult = "Exception - " + e.getMessage();
		}
		
		return strResult;
	}

	/**
	 * If no screen is registered, this opens function UI 4 and registers it through setThis. The
	 * screen reference is read while the lock is held, and MSG_SHOW is sent after the lock is
	 * released. needVisibleItem is stored for getNeedVisibleItem, where -1 means the last row.
	 */
	public static void Show(boolean bWait, int needVisibleItem) {
		DiagUtils.lock();
		s_needVisibleItem = needVisibleItem;
		if(null == s_curInterface) {
			BaseJavaInterface javaInterface = UiManager.getInstance().startFunctionUi(4);
			setThis(javaInterface);
	    }
		BaseJavaInterface curInterface = s_curInterface;
		DiagUtils.unlock();
		
		Message msg = new Message();
		msg.what = MSG_SHOW;
		curInterface.sendMessage(msg);
	}

	/**
	 * All five flag keys are required, even though only three of them are kept.
	 */
	public static String EnableMenu(String strPara) {
		String strResult = "";
		try {
			Logger2.log(TAG, strPara);
			
			JSONObject jsonParaMain = new JSONObject(strPara);
			boolean bEnableMenu = jsonParaMain.getBoolean(Show_PARA_KEY_bool_bEnableMenu);
			boolean bEnableMenuBtnOk = jsonParaMain.getBoolean(Show_PARA_KEY_bool_bEnableMenuBtnOk);
			boolean bEnableMenuBtnClear = jsonParaMain.getBoolean(Show_PARA_KEY_bool_bEnableMenuBtnClear);
			boolean bEnableMenuBtnSave = jsonParaMain.getBoolean(Show_PARA_KEY_bool_bEnableMenuBtnSave);
			boolean bEnableMenuBtnPrint = jsonParaMain.getBoolean(Show_PARA_KEY_bool_bEnableMenuBtnPrint);

			EnableMenu(bEnableMenu, bEnableMenuBtnOk, bEnableMenuBtnClear, bEnableMenuBtnSave, bEnableMenuBtnPrint);
		} catch (Exception e) {
			e.printStackTrace();

			strResult = "Exception - " + e.getMessage();
		}

		return strResult;
	}
	/**
	 * The save and print flags are neither stored nor included in the message. Only the
	 * item-click, OK and Clear flags change the state seen through the getters.
	 */
	public static void EnableMenu(boolean bEnableMenu, boolean bEnableMenuBtnOk, boolean bEnableMenuBtnClear, boolean bEnableMenuBtnSave, boolean bEnableMenuBtnPrint) {
		DiagUtils.lock();
		s_bCanItemClick = bEnableMenu;
		s_bOKBtn = bEnableMenuBtnOk;
		s_bClearBtn = bEnableMenuBtnClear;

		if(null != s_curInterface) {
			Message msg = new Message();
			msg.what = MSG_BTN_STAT_CHANGE;
			msg.arg1 = s_bCanItemClick ? 1:0;
			msg.arg2 = s_bOKBtn ? 1:0;
			msg.obj = s_bClearBtn ? 1:0;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	public static String SetButtonCaption(String strPara) {
		String strResult = "";
		try {
			Logger2.log(TAG, strPara);

			JSONObject jsonParaMain = new JSONObject(strPara);
			int nBtnID = jsonParaMain.getInt(SetButtonCaption_PARA_KEY_int_nBtnID);
			String strText = jsonParaMain.getString(SetButtonCaption_PARA_KEY_string_strText);

			SetButtonCaption(nBtnID, strText);
		} catch (Exception e) {
			e.printStackTrace();

			strResult = "Exception - " + e.getMessage();
		}

		return strResult;
	}
	/**
	 * Only ECUINFO_BTN_OK and ECUINFO_BTN_CLEAR are handled; any other ID leaves both captions as
	 * they are and sends nothing. Each caption is stored as its own String copy and sent as a
	 * second copy.
	 */
	public static void SetButtonCaption(int nBtnID, String strText) {
		DiagUtils.lock();
		switch(nBtnID) {
		case ECUINFO_BTN_OK:
			s_strOKBtnCaption = new String(strText);
			if(null != s_curInterface) {
				Message msg = new Message();
				msg.what = MSG_MODIFY_BUTTON;
				msg.arg1 = ECUINFO_BTN_OK;
				msg.obj = new String(strText);
				s_curInterface.sendMessage(msg);
			}
			break;
		case ECUINFO_BTN_CLEAR:
			s_strClearBtnCaption = new String(strText);
			if(null != s_curInterface) {
				Message msg = new Message();
				msg.what = MSG_MODIFY_BUTTON;
				msg.arg1 = ECUINFO_BTN_CLEAR;
				msg.obj = new String(strText);
				s_curInterface.sendMessage(msg);
			}
			break;
		default:
			break;
		}
		DiagUtils.unlock();
	}

	/**
	 * Button IDs compared against nBtnID in SetButtonCaption and sent as arg1 of
	 * MSG_MODIFY_BUTTON.
	 */
	public static final int ECUINFO_BTN_OK = 1;
	public static final int ECUINFO_BTN_CLEAR = 4;

	/**
	 * Each On*Click handler sends the event to the TestUI_Ecuinfo instance only when both the
	 * global test mode flag and the ECU-info test flag are set; otherwise it goes to the matching
	 * EcuInfoForJni native entry.
	 */
	public static void OnItemClick(int nIndex) {
		if(TestUI_Base.Global_TestMode && TestUI_Ecuinfo.isTestMode) {
			TestUI_Ecuinfo.getInstance().JniEcuInfoOnItemClick(nIndex);
		} else {
			EcuInfoForJni.JniEcuInfoOnItemClick(nIndex);
		}
	}
	public static void OnEscClick() {
		if(TestUI_Base.Global_TestMode && TestUI_Ecuinfo.isTestMode) {
			TestUI_Ecuinfo.getInstance().JniEcuInfoOnEscClick();
		} else {
			EcuInfoForJni.JniEcuInfoOnEscClick();
		}
	}
	public static void OnSaveClick() {
		if(TestUI_Base.Global_TestMode && TestUI_Ecuinfo.isTestMode) {
			TestUI_Ecuinfo.getInstance().JniEcuInfoOnSaveClick();
		} else {
			EcuInfoForJni.JniEcuInfoOnSaveClick();
		}
	}
	public static void OnPrintClick() {
		if(TestUI_Base.Global_TestMode && TestUI_Ecuinfo.isTestMode) {
			TestUI_Ecuinfo.getInstance().JniEcuInfoOnPrintClick();
		} else {
			EcuInfoForJni.JniEcuInfoOnPrintClick();
		}
	}
	public static void OnOkClick() {
		if(TestUI_Base.Global_TestMode && TestUI_Ecuinfo.isTestMode) {
			TestUI_Ecuinfo.getInstance().JniEcuInfoOnOkClick();
		} else {
			EcuInfoForJni.JniEcuInfoOnOkClick();
		}
	}
	public static void OnClearClick() {
		if(TestUI_Base.Global_TestMode && TestUI_Ecuinfo.isTestMode) {
			TestUI_Ecuinfo.getInstance().JniEcuInfoOnClearClick();
		} else {
			EcuInfoForJni.JniEcuInfoOnClearClick();
		}
	}

	/**
	 * The screen that receives update messages. While it is null, the commands only update the
	 * static state, and Show is the only method here that sets it.
	 */
	private static BaseJavaInterface s_curInterface = null;
	public static void reset() {
		s_curInterface = null;
	}
	/**
	 * Anything that is not an EcuInfoJavaInterface is ignored, and the previously registered
	 * screen stays in place.
	 */
	public static void setThis(BaseJavaInterface javaInterface) {
		if(isBaseInterfaceMatch(javaInterface)) {
			s_curInterface = (EcuInfoJavaInterface)javaInterface;
		}
	}
	private static boolean isBaseInterfaceMatch(BaseJavaInterface javaInterface) {
		if(javaInterface instanceof EcuInfoJavaInterface)
			return true;
		return false;
	}
	
	/**
	 * Closes the registered screen only when it is an Activity; it does not clear s_curInterface.
	 */
	public static void finish() {
		if(null != s_curInterface && s_curInterface instanceof Activity) {
			((Activity)s_curInterface).finish();
		}
	}
	/**
	 * Shared static values that no method in this class reads or writes, and that Uninit and reset
	 * leave unchanged.
	 */
	public static int ScrollPos = 0;
	public static int ScrollTop = 0;
}
