/*
 * Keeps a static model of an action-test screen and relays every change to an attached UI. String
 * entry points take JSON text, parse it and call typed overloads. Under DiagUtils.lock, those
 * overloads update the model (title, rows, buttons, column widths, selection and flags) and, when
 * an interface is attached, post an android.os.Message carrying a copy of the change. Show starts
 * the UI through UiManager when none is attached; the UI registers itself with setThis and reads
 * the model through the static getters. The On... callbacks route user events back to
 * TestUI_ActTest in test mode, or else to ActTestForJni.
 */
package com.zalrivo.mobvdt200.diagnose.ui.acttest;

import android.app.Activity;
import android.os.Message;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_ActTest;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Base;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.diagnose.utils.Unit;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.diagnose.ActTestForJni;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static, so this class models one action-test screen at a time; the MSG_ codes not
 * declared here come through IPublicConstant.
 */
public class ActTestJniInterface implements IPublicConstant {
	private final static String TAG = ActTestJniInterface.class.getSimpleName();

	/**
	 * Copy of the column widths given to Init or SetColWidth; null until set and again after
	 * Uninit, and NeedResetColWidth compares new widths against it.
	 */
	private static int[] s_arrColWidth = null;
	/**
	 * Reset to 0 by Uninit; otherwise it is only read and written through getCurrentPos and
	 * setCurrentPos, which this class never calls itself.
	 */
	private static int currentPos = 0;
	/**
	 * Set by EnableItemClick without posting a message, so the UI must read it through
	 * getEnableItemClick; Uninit does not reset it.
	 */
	private static boolean isEnableItemClick = true;
	/**
	 * Set by OnEscClick and OnBtnClick and cleared only by Show, so after one Esc or button click,
	 * further clicks of either kind are dropped until the next Show.
	 */
	private static boolean requesting = false;
	public static int[] getColWidth() {
		return s_arrColWidth;
	}

	/**
	 * Uninit sets this to null, so getTitle may return null between Uninit and the next SetTitle.
	 */
	private static String s_strTitle = "";

	public static String getTitle() {
		return s_strTitle;
	}

	/**
	 * Changed only by EnableEsc; Uninit leaves it as it was.
	 */
	private static boolean s_bEscEnable = true;

	public static boolean isEscEnable() {
		return s_bEscEnable;
	}

	/**
	 * One table row holding a value and a unit for each of the three unit systems; getValue and
	 * getUnit choose by the launcher's current unit on every call, so a unit change shows up
	 * without rebuilding rows.
	 */
	public static class ItemInfo extends DiagUtils.Name_Value_Unit_Item_Info {
		public ItemInfo() {
			super("", "", "");
			bTitle = false;
		}

		/**
		 * Sets the base value and unit for the current unit, then stores all six strings; because
		 * each setter copies with new String, a null for any of the six throws
		 * NullPointerException.
		 */
		public ItemInfo(String name, String strEnValue, String strMeValue, String strUsValue, String strEnUnit, String strMeUnit,
						String strUsUnit, boolean title) {
			this.setName(name);
			Unit unit = DiagnoseLauncher.getInstance().getUnit();
			if (unit == Unit.English) {
				this.setValue(strEnValue);
				this.setUnit(strEnUnit);
			} else if (unit == Unit.Metric) {
				this.setValue(strMeValue);
				this.setUnit(strMeUnit);
			} else if (unit == Unit.American) {
				this.setValue(strUsValue);
				this.setUnit(strUsUnit);
			}
			this.setEnUnit(new String(strEnUnit));
			this.setMeUnit(new String(strMeUnit));
			this.setUsUnit(new String(strUsUnit));
			this.setEnValue(new String(strEnValue));
			this.setMeValue(new String(strMeValue));
			this.setUsValue(new String(strUsValue));
			this.setTitle(title);
		}

		/**
		 * The no-argument constructor also sets this to false, so rows are non-title unless told
		 * otherwise.
		 */
		private boolean bTitle = false;

		public boolean isTitle() {
			return bTitle;
		}

		public void setTitle(boolean title) {
			bTitle = title;
		}

		private String strEnValue;

		public String getEnValue() {
			return strEnValue;
		}

		/**
		 * Copies the text; a null argument throws NullPointerException, and the same holds for the
		 * five setters below.
		 */
		public void setEnValue(String strValue) {
			strEnValue = new String(strValue);
		}

		private String strMeValue;

		public String getMeValue() {
			return strMeValue;
		}

		public void setMeValue(String strValue) {
			strMeValue = new String(strValue);
		}

		private String strUsValue;

		public String getUsValue() {
			return strUsValue;
		}

		public void setUsValue(String strValue) {
			strUsValue = new String(strValue);
		}

		private String strEnUnit;

		public String getEnUnit() {
			return strEnUnit;
		}

		public void setEnUnit(String strUnit) {
			strEnUnit = new String(strUnit);
		}

		private String strMeUnit;

		public String getMeUnit() {
			return strMeUnit;
		}

		public void setMeUnit(String strUnit) {
			strMeUnit = new String(strUnit);
		}

		private String strUsUnit;

		public String getUsUnit() {
			return strUsUnit;
		}

		public void setUsUnit(String strUnit) {
			strUsUnit = new String(strUnit);
		}

		/**
		 * A shallow copy: the clone refers to the same String objects as the original.
		 */
		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		/**
		 * Picks the stored unit for the current system; for example, with Metric current it
		 * returns strMeUnit. The "Unkown unit" literal is returned only when the unit matches none
		 * of the three cases.
		 */
		@Override
		public String getUnit() {
			String strUnit = "Unkown unit";
			Unit unit = DiagnoseLauncher.getInstance().getUnit();
			switch (unit) {
				case English:
					strUnit = strEnUnit;
					break;
				case Metric:
					strUnit = strMeUnit;
					break;
				case American:
					strUnit = strUsUnit;
					break;
				default:
					break;
			}
			return strUnit;
		}

		/**
		 * Same selection as getUnit but over values, falling back to "0" when the unit matches
		 * none of the three cases.
		 */
		@Override
		public String getValue() {
			String value = "0";
			Unit unit = DiagnoseLauncher.getInstance().getUnit();
			switch (unit) {
				case English:
					value = strEnValue;
					break;
				case Metric:
					value = strMeValue;
					break;
				case American:
					value = strUsValue;
					break;
				default:
					break;
			}
			return value;
		}
	}

	/**
	 * Rows in display order. The list is created on the first AddItem and then only cleared by
	 * Uninit, never set back to null; its index is the row index used by ModifyItem and DelItem.
	 */
	private static ArrayList<ItemInfo> s_arrItemsInfos = null;

	/**
	 * Returns null for any index outside 0..size-1 and before the first AddItem.
	 */
	public static ItemInfo getItemInfo(int nitem) {
		if (s_arrItemsInfos != null && nitem >= 0 && nitem < s_arrItemsInfos.size()) {
			return s_arrItemsInfos.get(nitem);
		} else {
			return null;
		}
	}

	public static int getItemCount() {
		return (s_arrItemsInfos == null) ? 0 : s_arrItemsInfos.size();
	}

	private static int s_nCurSelIndex = 0;

	public static int getCurSelItem() {
		return s_nCurSelIndex;
	}

	public static boolean getEnableItemClick() {
		return isEnableItemClick;
	}

	private static ArrayList<DiagUtils.Button_Info> s_arrButton_Infos = null;

	/**
	 * Only the upper bound is checked here, so callers must pass a non-negative index;
	 * SetButtonCaption and SetButtonEnable check -1 < nBtnID before calling.
	 */
	public static DiagUtils.Button_Info getButton_Info(int nButton) {
		if (s_arrButton_Infos != null && nButton < s_arrButton_Infos.size()) {
			return s_arrButton_Infos.get(nButton);
		} else {
			return null;
		}
	}

	public static int getButtonCount() {
		return s_arrButton_Infos == null ? 0 : s_arrButton_Infos.size();
	}

	private static boolean s_bVW = false;

	public static boolean isVW() {
		return s_bVW;
	}

	private static boolean s_bLockFirstRow = true;

	public static boolean isLockFirstRow() {
		return s_bLockFirstRow;
	}

	/**
	 * Key read by Show(int, String) from its JSON parameter.
	 */
	public static final String SHOW_PARA_KEY_bool_bWAIT = "bWait";

	/**
	 * Message codes defined in this class, posted by ShowEnd, SetLockFirstItem, SetColWidth and
	 * SetCurSelItem respectively.
	 */
	public static final int MSG_SHOW_END = -2;
	public static final int MSG_SET_LOCK_FIRST_ROW = -1;
	public static final int MSG_SET_COL_WIDTH = -3;
	public static final int MSG_SET_CUR_SEL_ITEM = -4;
	// ActTestForJava函数调用的参数Key列表
	/* Init的参数Key */
	private static final String Init_ParaKey_bool_bVW = "bVM";
	/**
	 * JSON keys must match these strings exactly; the VW flag, for instance, is read from the key
	 * "bVM".
	 */
	private static final String Init_ParaKey_vector_Int_pColWidth = "pColWidth";
	private static final String Init_ParaKey_bool_bShowUnitAllways = "bShowUnitAllways";

	/* SetTitle的参数Key */
	private static final String SetTitle_ParaKey_string_strTitle = "strTitle";

	/* AddItem的参数Key */
	private static final String AddItem_ParaKey_string_strName = "strName";
	/**
	 * All eight AddItem keys must be present, since org.json getString and getBoolean throw
	 * JSONException for a missing key, which the wrapper turns into an "Exception - " reply.
	 */
	private static final String AddItem_ParaKey_string_strEnValue = "strEnValue";
	private static final String AddItem_ParaKey_string_strMeValue = "strMeValue";
	private static final String AddItem_ParaKey_string_strUsValue = "strUsValue";
	private static final String AddItem_ParaKey_string_strEnUnit = "strEnUnit";
	private static final String AddItem_ParaKey_string_strMeUnit = "strMeUnit";
	private static final String AddItem_ParaKey_string_strUsUnit = "strUsUnit";
	private static final String AddItem_ParaKey_bool_bTitle = "bTitle";

	/* ModifyItem的参数Key */
	private static final String ModifyItem_ParaKey_int_nRowIndex = "nRowIndex";
	/**
	 * The same three value strings are reused for the name, the values or the units, depending on
	 * nColIndex in ModifyItem.
	 */
	private static final String ModifyItem_ParaKey_int_nColIndex = "nColIndex";
	private static final String ModifyItem_ParaKey_string_strEnValue = "strEnValue";
	private static final String ModifyItem_ParaKey_string_strMeValue = "strMeValue";
	private static final String ModifyItem_ParaKey_string_strUsValue = "strUsValue";

	/* SetCurSelItem的参数Key */
	private static final String SetCurSelItem_ParaKey_int_nItem = "nItem";

	/* EnableItemClick的参数Key */
	private static final String EnableItemClick_ParaKey_bool_bEnable = "bEnable";

	/* DelItem的参数Key */
	private static final String DelItem_ParaKey_int_nItem = "nItem";

	/* SetLockFirstItem的参数Key */
	private static final String SetLockFirstItem_ParaKey_bool_bLock = "bLock";

	/* QueryItemVisible的参数Key */
	private static final String QueryItemVisible_ParaKey_int_nItem = "nItem";

	/* AddButton的参数Key */
	public static final String AddButton_ParaKey_string_strText = "strText";
	/**
	 * Button keys for AddButton; AddButton_Ex reads the same text and enable keys plus "m_bLock".
	 */
	public static final String AddButton_ParaKey_bool_bEnable = "bEnable";

	/* AddButton_EX的参数Key */
	public static final String AddButton_Ex_ParaKey_string_strText = "strText";
	public static final String AddButton_Ex_ParaKey_bool_bEnable = "bEnable";
	public static final String AddButton_Ex_ParaKey_bool_bLock = "m_bLock";

	/* SetButtonCaption的参数Key */
	public static final String SetButtonCaption_ParaKey_int_nBtnID = "nBtnID";
	public static final String SetButtonCaption_ParaKey_string_strText = "strText";

	/* SetButtonEnable的参数Key */
	public static final String SetButtonEnable_ParaKey_int_nBtnID = "nBtnID";
	public static final String SetButtonEnable_ParaKey_bool_bEnable = "bEnable";

	/* EnableEsc的参数Key */
	private static final String EnableEsc_ParaKey_bool_bEnable = "bEnable";

	/* SetColWidth的参数Key */
	private static final String SetColWidth_ParaKey_vector_Int_vctColPercent = "vctColPercent";

	// ActTestForJava函数调用列表
	public static String Init(String strPara) {
		// Every JSON wrapper follows this pattern: it returns an empty string on success, or
		// "Exception - " plus the message for any parse or call failure. Example input:
		// {"pColWidth":[30,40,30],"bVM":false,"bShowUnitAllways":true}.
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			// getJSONArray throws when the key is missing or not an array, so a missing
			// "pColWidth" fails the whole call.
			JSONArray jsonArry = jsonObj.getJSONArray(Init_ParaKey_vector_Int_pColWidth);
			int[] colwidth = null;
			if (jsonArry != null) {
				int len = jsonArry.length();
				colwidth = new int[len];
				for (int i = 0; i < len; i++) {
					colwidth[i] = jsonArry.getInt(i);
				}
			}
			Init(colwidth, jsonObj.getBoolean(Init_ParaKey_bool_bVW), jsonObj.getBoolean(Init_ParaKey_bool_bShowUnitAllways));
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * Calls Uninit first, so every earlier row, button, title, selection and width is dropped and
	 * MSG_UNINIT is posted ahead of MSG_INIT. If pColWidth is null, s_arrColWidth stays null as
	 * Uninit left it.
	 */
	public static void Init(int[] pColWidth, boolean bVM, boolean bShowUnitAllways) {
		DiagUtils.lock();
		Uninit();
		s_bVW = bVM;
		if (pColWidth != null) {
			s_arrColWidth = new int[pColWidth.length];
			for (int i = 0; i < pColWidth.length; i++) {
				s_arrColWidth[i] = pColWidth[i];
			}
		}
		// arg1 and arg2 carry the two flags as 1 or 0, and obj carries a fresh Integer list, so
		// the UI never holds the caller's array.
		if (s_curInterface != null) {
			Message msg = Message.obtain();
			msg.what = MSG_INIT;
			msg.arg1 = bVM ? 1 : 0;
			msg.arg2 = bShowUnitAllways ? 1 : 0;
			ArrayList<Integer> colWidthList = new ArrayList<Integer>();
			for (int i = 0, length = (pColWidth != null) ? pColWidth.length : 0; i < length; i++) {
				colWidthList.add(pColWidth[i]);
			}
			msg.obj = colWidthList;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	/**
	 * The parameter text is ignored.
	 */
	public static String Uninit(String strPara) {
		Uninit();
		return "";
	}

	/**
	 * Clears the rows and buttons and resets selection, first-row lock, VW flag, title, widths and
	 * position. The Esc flag, item-click flag, requesting flag and attached interface are left
	 * unchanged.
	 */
	public static void Uninit() {
		DiagUtils.lock();
		if (s_arrButton_Infos != null) {
			s_arrButton_Infos.clear();
		}
		if (s_arrItemsInfos != null) {
			s_arrItemsInfos.clear();
		}
		s_nCurSelIndex = 0;
		s_bLockFirstRow = true;
		s_bVW = false;
		s_strTitle = null;
		s_arrColWidth = null;
		currentPos = 0;
		if (s_curInterface != null) {
			Message msg = Message.obtain();
			msg.what = MSG_UNINIT;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	public static String SetTitle(String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			SetTitle_inside(jsonObj.getString(SetTitle_ParaKey_string_strTitle));
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * Posts MSG_MODIFY_TITLE only when the text differs from the stored title. After Uninit the
	 * stored title is null, so the first title always posts. A null strTitle throws at equals.
	 */
	public static void SetTitle_inside(String strTitle) {
		DiagUtils.lock();
		if (!strTitle.equals(s_strTitle)) {
			s_strTitle = strTitle;
			if (s_curInterface != null) {
				Message msg = Message.obtain();
				msg.what = MSG_MODIFY_TITLE;
				msg.obj = new String(s_strTitle);
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	public static String AddItem(String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			AddItem(jsonObj.getString(AddItem_ParaKey_string_strName),
					jsonObj.getString(AddItem_ParaKey_string_strEnValue),
					jsonObj.getString(AddItem_ParaKey_string_strMeValue),
					jsonObj.getString(AddItem_ParaKey_string_strUsValue),
					jsonObj.getString(AddItem_ParaKey_string_strEnUnit),
					jsonObj.getString(AddItem_ParaKey_string_strMeUnit),
					jsonObj.getString(AddItem_ParaKey_string_strUsUnit),
					jsonObj.getBoolean(AddItem_ParaKey_bool_bTitle));
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * Builds two separate ItemInfo objects: one kept in the model and one sent in MSG_ADD_ITEM, so
	 * the UI's row never shares an object with the model's row.
	 */
	public static void AddItem(String strName, String strEnValue, String strMeValue, String strUsValue, String strEnUnit,
							   String strMeUnit, String strUsUnit, boolean bTitle) {
		DiagUtils.lock();
		if (s_arrItemsInfos == null) {
			s_arrItemsInfos = new ArrayList<ItemInfo>();
		}
		s_arrItemsInfos.add(new ItemInfo(strName, strEnValue, strMeValue, strUsValue, strEnUnit, strMeUnit, strUsUnit, bTitle));
		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_ADD_ITEM;
			msg.obj = new ItemInfo(strName, strEnValue, strMeValue, strUsValue, strEnUnit, strMeUnit, strUsUnit, bTitle);
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	public static String ModifyItem(String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			ModifyItem(jsonObj.getInt(ModifyItem_ParaKey_int_nRowIndex), jsonObj.getInt(ModifyItem_ParaKey_int_nColIndex),
					jsonObj.getString(ModifyItem_ParaKey_string_strEnValue),
					jsonObj.getString(ModifyItem_ParaKey_string_strMeValue),
					jsonObj.getString(ModifyItem_ParaKey_string_strUsValue));
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * nColIndex 0 renames the row using strEnValue only; 1 sets the three values; 2 sets the three
	 * units. Any other column changes nothing but still posts. For example, ModifyItem(2, 1, "68",
	 * "20", "68") sets row 2's values and posts arg1=2, arg2=1. A row outside range does nothing
	 * and posts nothing.
	 */
	public static void ModifyItem(int nRowIndex, int nColIndex, String strEnValue, String strMeValue, String strUsValue) {
		DiagUtils.lock();
		if (getItemInfo(nRowIndex) != null) {
			switch (nColIndex) {
				case 0:
					getItemInfo(nRowIndex).setName(strEnValue);
					break;
				case 1:
					getItemInfo(nRowIndex).setEnValue(strEnValue);
					getItemInfo(nRowIndex).setMeValue(strMeValue);
					getItemInfo(nRowIndex).setUsValue(strUsValue);
					break;
				case 2:
					getItemInfo(nRowIndex).setEnUnit(strEnValue);
					getItemInfo(nRowIndex).setMeUnit(strMeValue);
					getItemInfo(nRowIndex).setUsUnit(strUsValue);
					break;
				default:
					break;
			}
			if (s_curInterface != null) {
				Message msg = new Message();
				msg.what = MSG_MODIFY_ITEM;
				msg.arg1 = nRowIndex;
				msg.arg2 = nColIndex;
				// The posted row is a fresh snapshot built from the row after the change, so it
				// reflects every field and not just the modified column.
				msg.obj = new ItemInfo(getItemInfo(nRowIndex).getName(), getItemInfo(nRowIndex).getEnValue(), getItemInfo(nRowIndex)
						.getMeValue(), getItemInfo(nRowIndex).getUsValue(), getItemInfo(nRowIndex).getEnUnit(), getItemInfo(nRowIndex)
						.getMeUnit(), getItemInfo(nRowIndex).getUsUnit(), getItemInfo(nRowIndex).isTitle());
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	public static String SetCurSelItem(String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			SetCurSelItem(jsonObj.getInt(SetCurSelItem_ParaKey_int_nItem));
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * The stored index changes only for -1..count-1, but the message is posted with the raw value
	 * either way. For example, with 3 rows, SetCurSelItem(5) keeps the old index yet still sends
	 * arg1=5.
	 */
	public static void SetCurSelItem(int nItem) {
		DiagUtils.lock();
		if (-1 <= nItem && nItem < getItemCount()) {
			s_nCurSelIndex = nItem;
		}
		if (s_curInterface != null) {
			Message msg = Message.obtain();
			msg.what = MSG_SET_CUR_SEL_ITEM;
			msg.arg1 = nItem;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	public static String EnableItemClick(String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			EnableItemClick(jsonObj.getBoolean(EnableItemClick_ParaKey_bool_bEnable));
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * Stores the flag only; no message is posted.
	 */
	public static void EnableItemClick(boolean bEnable) {
		DiagUtils.lock();
		isEnableItemClick = bEnable;
		DiagUtils.unlock();
	}

	public static String DelItem(String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			DelItem(jsonObj.getInt(DelItem_ParaKey_int_nItem));
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * Removes the row only when the index is in range, but always posts MSG_DELETE_ITEM with the
	 * raw index. Later rows shift down, so deleting row 1 of 4 turns the old row 3 into row 2 for
	 * ModifyItem.
	 */
	public static void DelItem(int nItem) {
		DiagUtils.lock();
		if (-1 < nItem && nItem < getItemCount()) {
			s_arrItemsInfos.remove(nItem);
		}
		if (s_curInterface != null) {
			Message msg = Message.obtain();
			msg.what = MSG_DELETE_ITEM;
			msg.arg1 = nItem;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	public static String SetLockFirstItem(String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			SetLockFirstItem(jsonObj.getBoolean(SetLockFirstItem_ParaKey_bool_bLock));
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * Posts even when the value is unchanged; arg1 is 1 for locked and 0 for unlocked.
	 */
	public static void SetLockFirstItem(boolean bLock) {
		DiagUtils.lock();
		s_bLockFirstRow = bLock;
		if (s_curInterface != null) {
			Message msg = Message.obtain();
			msg.what = MSG_SET_LOCK_FIRST_ROW;
			msg.arg1 = s_bLockFirstRow ? 1 : 0;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	/**
	 * Unlike the other wrappers, this one returns JSON text on success, for example
	 * {"type":"Boolean","data":true}, where type is the JsonReturnType.Boolean name.
	 */
	public static String QueryItemVisible(String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			boolean bVisible = ActTestJniInterface.QueryItemVisible(
					jsonObj.getInt(QueryItemVisible_ParaKey_int_nItem));
			jsonObj = new JSONObject();
			jsonObj.put("type", JsonReturnType.Boolean.toString());
			jsonObj.put("data", bVisible);
			strReturn = jsonObj.toString();
			Logger2.log(TAG, "QueryItemVisible = " + strReturn);
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * With a UI attached, the answer comes from ActTestJavaInterface.QueryItemVisible while the
	 * lock is held. Without one, only existing rows 0..4 count as visible; for example, with 3
	 * rows, indices 0–2 give true and 3 gives false.
	 */
	public static boolean QueryItemVisible(int i) {
		DiagUtils.lock();
		boolean bVisible = false;
		if (s_curInterface != null) {
			bVisible = ((ActTestJavaInterface) s_curInterface).QueryItemVisible(i);
		} else if (-1 < i && i < getItemCount() && i < 5) {
			bVisible = true;
		}
		DiagUtils.unlock();
		return bVisible;
	}

	/**
	 * nFunID is ignored; only the wait flag is read from the JSON.
	 */
	public static String Show(int nFunID, String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			Show(jsonObj.getBoolean(SHOW_PARA_KEY_bool_bWAIT));
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * Clearing requesting lets clicks through again. With no UI attached, it starts one with
	 * startFunctionUi(2) and stores the result; the new UI reads the model through the getters.
	 * With a UI attached, it copies the reference and releases the lock before sending MSG_SHOW.
	 */
	public static void Show(boolean bWAIT) {
		DiagUtils.lock();
		requesting = false;
		if (s_curInterface == null) {
			s_curInterface = UiManager.getInstance().startFunctionUi(2);
			DiagUtils.unlock();
		} else {
			BaseJavaInterface curInterface = s_curInterface;
			DiagUtils.unlock();
			Message msg = Message.obtain();
			msg.what = MSG_SHOW;
			curInterface.sendMessage(msg);
		}
	}

	public static String ShowEnd(String strPara) {
		ShowEnd();
		return "";
	}

	/**
	 * Posts MSG_SHOW_END (-2) only when a UI is attached; the model is unchanged.
	 */
	public static void ShowEnd() {
		DiagUtils.lock();
		if (s_curInterface != null) {
			Message msg = Message.obtain();
			msg.what = MSG_SHOW_END;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	public static String AddButton(String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			AddButton(jsonObj.getString(AddButton_ParaKey_string_strText), jsonObj.getBoolean(AddButton_ParaKey_bool_bEnable));
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * As with AddItem, separate Button_Info objects go into the model and into MSG_ADD_BUTTON; the
	 * third constructor argument is always true here.
	 */
	public static void AddButton(String strText, boolean bEnable) {
		DiagUtils.lock();
		if (s_arrButton_Infos == null) {
			s_arrButton_Infos = new ArrayList<DiagUtils.Button_Info>();
		}
		s_arrButton_Infos.add(new DiagUtils.Button_Info(strText, bEnable, true));
		if (s_curInterface != null) {
			Message msg = Message.obtain();
			msg.what = MSG_ADD_BUTTON;
			msg.obj = new DiagUtils.Button_Info(strText, bEnable, true);
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	public static String AddButton_Ex(String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			AddButton(jsonObj.getString(AddButton_Ex_ParaKey_string_strText),
					jsonObj.getBoolean(AddButton_Ex_ParaKey_bool_bEnable),jsonObj.getBoolean(AddButton_Ex_ParaKey_bool_bLock));
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * Same as the two-argument AddButton, but also passes bLock to both Button_Info copies;
	 * AddButton_Ex reaches this overload.
	 */
	public static void AddButton(String strText, boolean bEnable,boolean bLock) {
		DiagUtils.lock();
		if (s_arrButton_Infos == null) {
			s_arrButton_Infos = new ArrayList<DiagUtils.Button_Info>();
		}
		s_arrButton_Infos.add(new DiagUtils.Button_Info(strText, bEnable, true,bLock));
		if (s_curInterface != null) {
			Message msg = Message.obtain();
			msg.what = MSG_ADD_BUTTON;
			msg.obj = new DiagUtils.Button_Info(strText, bEnable, true,bLock);
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	public static String SetButtonCaption(String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			SetButtonCaption(jsonObj.getInt(SetButtonCaption_ParaKey_int_nBtnID),
					jsonObj.getString(SetButtonCaption_ParaKey_string_strText));
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * Acts only when the index is in range and the text is non-null and differs from the current
	 * caption. The posted copy is built from the caption and enabled state with the three-argument
	 * constructor.
	 */
	public static void SetButtonCaption(int nBtnID, String strText) {
		DiagUtils.lock();
		if (-1 < nBtnID && nBtnID < getButtonCount() && strText != null && !strText.equals(getButton_Info(nBtnID).getCaption())) {
			getButton_Info(nBtnID).setCaption(new String(strText));
			if (s_curInterface != null) {
				Message msg = Message.obtain();
				msg.what = MSG_MODIFY_BUTTON;
				msg.arg1 = nBtnID;
				msg.obj = new DiagUtils.Button_Info(getButton_Info(nBtnID).getCaption(), getButton_Info(nBtnID).isEnable(), true);
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	public static String SetButtonEnable(String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			SetButtonEnable(jsonObj.getInt(SetButtonEnable_ParaKey_int_nBtnID),
					jsonObj.getBoolean(SetButtonEnable_ParaKey_bool_bEnable));
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * Acts only when the index is in range and the enabled state actually changes, then posts
	 * MSG_MODIFY_BUTTON with arg1 set to the button index.
	 */
	public static void SetButtonEnable(int nBtnID, boolean bEnable) {
		DiagUtils.lock();
		if (-1 < nBtnID && nBtnID < getButtonCount() && bEnable != getButton_Info(nBtnID).isEnable()) {
			getButton_Info(nBtnID).setEnable(bEnable);
			if (s_curInterface != null) {
				Message msg = Message.obtain();
				msg.what = MSG_MODIFY_BUTTON;
				msg.arg1 = nBtnID;
				msg.obj = new DiagUtils.Button_Info(getButton_Info(nBtnID).getCaption(), getButton_Info(nBtnID).isEnable(), true);
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	public static String EnableEsc(String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			EnableEsc(jsonObj.getBoolean(EnableEsc_ParaKey_bool_bEnable));
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * Posts MSG_ENABLE_ESC even when the value is unchanged, with arg1 set to 1 or 0.
	 */
	public static void EnableEsc(boolean bEnable) {
		DiagUtils.lock();
		s_bEscEnable = bEnable;
		if (s_curInterface != null) {
			Message msg = Message.obtain();
			msg.what = MSG_ENABLE_ESC;
			msg.arg1 = s_bEscEnable ? 1 : 0;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	/**
	 * Returns true when the new widths are non-null and differ from the stored ones in length or
	 * in any element. For example, with [30,70] stored, [30,70] gives false, while [40,60] or
	 * [30,70,0] gives true. A null argument always gives false.
	 */
	private static boolean NeedResetColWidth(int[] pColWidth) {
		if (pColWidth != null) {
			if (s_arrColWidth == null || pColWidth.length != s_arrColWidth.length) {
				return true;
			}
			for (int i = 0; i < pColWidth.length; i++) {
				if (s_arrColWidth[i] != pColWidth[i]) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Example input: {"vctColPercent":[40,60]}. A missing key throws and is reported as "Exception
	 * - ".
	 */
	public static String SetColWidth(String strPara) {
		String strReturn = "";
		JSONObject jsonObj = null;
		try {
			Logger2.log(TAG, strPara);
			jsonObj = new JSONObject(strPara);
			JSONArray jsonArry = jsonObj.getJSONArray(SetColWidth_ParaKey_vector_Int_vctColPercent);
			int[] colwidth = null;
			if (jsonArry != null) {
				int len = jsonArry.length();
				colwidth = new int[len];
				for (int i = 0; i < len; i++) {
					colwidth[i] = jsonArry.getInt(i);
				}
			}
			SetColWidth(colwidth);
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "Exception - " + e.getMessage();
		}
		return strReturn;
	}

	/**
	 * Replaces the widths and posts a fresh Integer list only when NeedResetColWidth says they
	 * changed, so a null or identical array is a no-op. Unlike Init, nothing else is reset.
	 */
	public static void SetColWidth(int[] vctColPercent) {
		DiagUtils.lock();
		if (NeedResetColWidth(vctColPercent)) {
			s_arrColWidth = new int[vctColPercent.length];
			for (int i = 0; i < vctColPercent.length; i++) {
				s_arrColWidth[i] = vctColPercent[i];
			}
			if (s_curInterface != null) {
				Message msg = Message.obtain();
				msg.what = MSG_SET_COL_WIDTH;
				ArrayList<Integer> colWidthList = new ArrayList<Integer>();
				for (int i = 0, length = vctColPercent.length; i < length; i++) {
					colWidthList.add(vctColPercent[i]);
				}
				msg.obj = colWidthList;
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * Position value held for the UI; this class only resets it, in Uninit.
	 */
	public static int getCurrentPos() {
		return currentPos;
	}

	public static void setCurrentPos(int currentPos) {
		ActTestJniInterface.currentPos = currentPos;
	}

	/**
	 * Both TestUI_Base.Global_TestMode and TestUI_ActTest.isTestMode must be true to route to the
	 * test UI; otherwise the visible row range goes to ActTestForJni.
	 */
	public static void OnVisibleRangeChange(int nStartRow, int nEndRow) {
		if (TestUI_Base.Global_TestMode && TestUI_ActTest.isTestMode) {
			TestUI_ActTest.getInstance().JniActTestOnVisibleRangeChange(nStartRow, nEndRow);
		} else {
			ActTestForJni.JniActTestOnVisibleRangeChange(nStartRow, nEndRow);
		}
	}

	/**
	 * Updates the selection directly, without the lock or a range check, before forwarding the
	 * index.
	 */
	public static void OnItemSelected(int nItem) {
		ActTestJniInterface.s_nCurSelIndex = nItem;
		if (TestUI_Base.Global_TestMode && TestUI_ActTest.isTestMode) {
			TestUI_ActTest.getInstance().JniActTestOnItemSelected(nItem);
		} else {
			ActTestForJni.JniActTestOnItemSelected(nItem);
		}
	}

	/**
	 * Only the first click after Show gets through; requesting is shared with OnBtnClick, so an
	 * Esc also blocks buttons until Show runs again.
	 */
	public static void OnEscClick() {
		if(!requesting){
			requesting = true;
			if (TestUI_Base.Global_TestMode && TestUI_ActTest.isTestMode) {
				TestUI_ActTest.getInstance().JniActTestOnEscClick();
			} else {
				ActTestForJni.JniActTestOnEscClick();
			}
		}
	}

	/**
	 * Same gating as OnEscClick; the button index is forwarded unchanged.
	 */
	public static void OnBtnClick(int nBtn) {
		if(!requesting){
			requesting = true;
			if (TestUI_Base.Global_TestMode && TestUI_ActTest.isTestMode) {
				TestUI_ActTest.getInstance().JniActTestOnBtnClick(nBtn);
			} else {
				ActTestForJni.JniActTestOnBtnClick(nBtn);
			}
		}
	}

	/**
	 * The attached UI; while it is null, the typed methods only update the static model and post
	 * nothing.
	 */
	private static BaseJavaInterface s_curInterface = null;

	/**
	 * Detaches the UI without touching the model, so a later Show starts a new UI that reads the
	 * current state.
	 */
	public static void reset() {
		s_curInterface = null;
	}

	/**
	 * Stores the argument only when it is an ActTestJavaInterface; any other interface is ignored
	 * and the previous one stays attached.
	 */
	public static void setThis(BaseJavaInterface activity) {
		if (isBaseInterfaceMatch(activity)) {
			s_curInterface = (ActTestJavaInterface) activity;
		}
	}

	private static boolean isBaseInterfaceMatch(BaseJavaInterface act) {
		return act instanceof ActTestJavaInterface;
	}

	/**
	 * Finishes the attached interface only when it is an Activity, and leaves s_curInterface set;
	 * reset clears it.
	 */
	public static void finish() {
		if (s_curInterface != null) {
			if (s_curInterface instanceof Activity) {
				Activity act = (Activity) s_curInterface;
				act.finish();
			}
		}
	}
}
