/*
 * Bridges a native diagnostic engine and a data-stream screen. Each String entry point parses a
 * JSON object, passes the typed fields to an overload of the same name, and returns "" on success
 * or "Exception - " plus the message on any failure. The overloads keep shared static state: item
 * rows, buttons, title, OK button and flags. When a screen is registered they also post Android
 * Messages to it, using negative codes for per-item and OK changes and 1001 to 1012 otherwise.
 * Show creates the screen through UiManager if none is registered, and the On*Click methods send
 * user actions back to a test harness or to DataStreamForJni.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream;

import android.app.Activity;
import android.os.Message;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Base;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_DataStream;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.DataStreamInfo;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.diagnose.DataStreamForJni;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class DataStreamJniInterface implements IPublicConstant {

	private static final String TAG = DataStreamJniInterface.class
			.getSimpleName();
	/**
	 * Time in ms when the last SetUnit or SetRef call ended. Both methods read it to keep at least
	 * 10 ms between calls, so one method's call also delays the other's.
	 */
	public static long timeOfCallUnit = 0;

	/**
	 * Page kinds held in pageType. Uninit resets it to PAGE_DS, AddButton switches it to
	 * PAGE_ACTTEST, and SetPageType accepts only values from 0 to PAGE_COUNT - 1.
	 */
	public final static int PAGE_DS = 0;
	public final static int PAGE_ACTTEST = 1;
	public final static int PAGE_COUNT = 2;
	private static int pageType = PAGE_DS;

	/**
	 * Column indexes sent as arg2 of per-item messages. ALL_COL is used by SetItemInfoEx, where
	 * one change can affect every column.
	 */
	public final static int NAME_COL = 0;
	public final static int VALUE_COL = 1;
	public final static int UNIT_COL = 2;
	public final static int ALL_COL = -1;

	/**
	 * One data-stream row. The constructor fills the paired En and Me value, unit and reference
	 * strings, the bounds, base, flags, unit type and precision. The Us fields are set only
	 * through their own setters, so they stay null or 0 until SetUsUnit, SetUsValue, SetUsRef or
	 * SetUsMinMax is called.
	 */
	public static class ItemInfo extends DiagUtils.Name_Item_Info {

		private String strEnValue;
		private String strMeValue;
		private String strEnUnit;
		private String strMeUnit;
		private String strEnRef;
		private String strMeRef;
		private double dEnMin;
		private double dEnMax;
		private double dMeMin;
		private double dMeMax;
		private int nBase;
		private boolean digitFlag;
		private boolean helpFlag;
		private int unitType = 0;
		private int precision = 0; // 小数点有效位数

		private double dUsMax;
		private double dUsMin;
		private String strUsValue;
		private String strUsRef;
		private String strUsUnit;

		public int getPrecision() {
			return precision;
		}

		public void setPrecision(int precision) {
			this.precision = precision;
		}

		public int getUnitType() {
			return unitType;
		}

		public void setUnitType(int unitType) {
			this.unitType = unitType;
		}

		/**
		 * The parameters take the references before the units and the minimums before the
		 * maximums. AddItem's own parameter order puts units first, so it reorders them when it
		 * calls this constructor.
		 */
		public ItemInfo(String name, String enValue, String meValue,
				String enRef, String meRef, String enUnit, String meUnit,
				double enMin, double meMin, double enMax, double meMax,
				int base, boolean isDigit, boolean needHelp, int unitType,
				int precision) {
			super(name);
			setEnValue(enValue);
			setMeValue(meValue);
			setEnUnit(enUnit);
			setMeUnit(meUnit);
			setMeRef(meRef);
			setEnRef(enRef);
			setEnMax(enMax);
			setMeMax(meMax);
			setEnMin(enMin);
			setMeMin(meMin);
			setBase(base);
			setDigitFlag(isDigit);
			setHelp(needHelp);
			setUnitType(unitType);
			setPrecision(precision);
		}

		public void setEnValue(String enValue) {
			// new String on a null argument throws NullPointerException, so every En and Me value,
			// unit and reference passed here or to the constructor must be non-null.
			strEnValue = new String(enValue);
		}

		public String getEnValue() {
			return strEnValue;
		}

		public void setMeValue(String meValue) {
			strMeValue = new String(meValue);
		}

		public String getMeValue() {
			return strMeValue;
		}

		public void setEnUnit(String enUnit) {
			strEnUnit = new String(enUnit);
		}

		public String getEnUnit() {
			return strEnUnit;
		}

		public void setMeUnit(String meUnit) {
			strMeUnit = new String(meUnit);
		}

		public String getMeUnit() {
			return strMeUnit;
		}

		public void setEnRef(String enRef) {
			strEnRef = new String(enRef);
		}

		public String getEnRef() {
			return strEnRef;
		}

		public void setMeRef(String meRef) {
			strMeRef = new String(meRef);
		}

		public String getMeRef() {
			return strMeRef;
		}

		public double getEnMin() {
			return dEnMin;
		}

		public void setEnMin(double d) {
			dEnMin = d;
		}

		public double getEnMax() {
			return dEnMax;
		}

		public void setEnMax(double d) {
			dEnMax = d;
		}

		public double getMeMin() {
			return dMeMin;
		}

		public void setMeMin(double d) {
			dMeMin = d;
		}

		public double getMeMax() {
			return dMeMax;
		}

		public void setMeMax(double d) {
			dMeMax = d;
		}

		public int getBase() {
			return nBase;
		}

		public void setBase(int n) {
			nBase = n;
		}

		public boolean isDigit() {
			return digitFlag;
		}

		public void setDigitFlag(boolean b) {
			digitFlag = b;
		}

		public boolean needHelp() {
			return helpFlag;
		}

		public void setHelp(boolean b) {
			helpFlag = b;
		}

		public double getUsMin() {
			return dUsMin;
		}

		public void setUsMin(double dUsMin) {
			this.dUsMin = dUsMin;
		}

		public double getUsMax() {
			return dUsMax;
		}

		public void setUsMax(double dUsMax) {
			this.dUsMax = dUsMax;
		}

		public String getUsValue() {
			return strUsValue;
		}

		/**
		 * Unlike the En and Me setters, the Us setters store the reference as given, so null is
		 * accepted.
		 */
		public void setUsValue(String strUsValue) {
			this.strUsValue = strUsValue;
		}

		public String getUsUnit() {
			return strUsUnit;
		}

		public void setUsUnit(String strUsUnit) {
			this.strUsUnit = strUsUnit;
		}

		public String getUsRef() {
			return strUsRef;
		}

		public void setUsRef(String strUsRef) {
			this.strUsRef = strUsRef;
		}

		/**
		 * Gives only the two values, the two units and the unit type; references, bounds and flags
		 * are left out.
		 */
		public String toString() {
			StringBuilder mString = new StringBuilder();

			mString.append("strEnValue:" + strEnValue)
					.append(" strMeValue:" + strMeValue)
					.append(" strEnUnit:" + strEnUnit)
					.append(" strMeUnit:" + strMeUnit)
					.append(" unitType:" + unitType);

			return mString.toString();
		}
	}

	/**
	 * JSON key that Show(int, String) reads. It is passed on to Show(boolean).
	 */
	public static final String SHOW_PARA_KEY_bool_bWAIT = "bWait";

	private static final String AddButton_PARA_KEY_string_strBtnCapton = "strBtnCapton";
	private static final String AddButton_PARA_KEY_bool_bEnable = "bEnable";
	private static final String AddButton_PARA_KEY_bool_bLock = "bLock";

	private static final String SetButtonCaption_PARA_KEY_int_nBtnId = "nBtnId";
	private static final String SetButtonCaption_PARA_KEY_string_strBtnCapton = "strBtnCapton";

	public static final String QueryItemVisible_PARA_KEY_int_nItem = "nItem";
	/**
	 * Codes for per-item and OK-button messages. arg1 carries the item index, arg2 a column
	 * constant, and obj the stored ItemInfo object itself, so the receiver sees later changes made
	 * to that row.
	 */
	public static final int MSG_SET_UNIT = -1;
	public static final int MSG_SET_VALUE = -2;
	public static final int MSG_SET_ITEM_INFO = -3;
	public static final int MSG_SET_OK = -4;
	public static final int MSG_ENABLE_REF_COL = -1;
	public static final String SetOkBtnText_PARA_KEY_string_strText = "strText";

	public static final int MSG_SHOW_FREEZE = -5;
	public static final int MSG_DTC = -6;

	/**
	 * Created on the first AddButton and emptied by Uninit. A button's index is its position in
	 * add order, and changes to the list are made while holding the DiagUtils lock.
	 */
	private static ArrayList<DiagUtils.Button_Info> s_arrButton_Infos = null;
	private static boolean s_bEscEnable = true;
	/**
	 * Held by AddItem, SetItemInfoEx, SetValue, SetUnit and SetRef while they change a row and
	 * post its message.
	 */
	private static Lock s_lock = new ReentrantLock();
	/**
	 * Init sets this to true. Show sets it to false only on the call that creates the screen.
	 */
	private static boolean s_bNewDataStream = true;
	/**
	 * A private copy of the widths passed to Init, or null when none were given.
	 */
	private static int[] s_arrColWidth = null;
	private static boolean s_bRefColEnable = false;
	private static boolean s_bVW = false;
	private static boolean s_bLockFirstRow = true;
	/**
	 * Rows in add order. The list position is the nItem index that every per-item setter uses.
	 */
	public static ArrayList<ItemInfo> s_arrItemsInfos = new ArrayList<DataStreamJniInterface.ItemInfo>();
	private static boolean s_isOKButtonEnabled = false;
	/**
	 * Starts as null and becomes "" after Uninit. EnableOkBtn copies it with new String, so it
	 * must be non-null before EnableOkBtn is called while a screen is registered.
	 */
	private static String s_strOKButtonText = null;
	private static String s_strTitle = null;
	private static boolean s_bDtcEraseRecordingStatus = false;
	/**
	 * The registered screen. While it is null, setters still store their state but post no
	 * messages.
	 */
	private static BaseJavaInterface s_curInterface = null;

	/**
	 * Public wrappers around s_lock. The item setters take the same lock, so anyone holding it
	 * from outside blocks them.
	 */
	public static void lock() {
		if (s_lock != null) {
			s_lock.lock();
		}
	}

	/**
	 * Returns false at once instead of blocking when another thread holds the lock.
	 */
	public static boolean tryLock() {
		if (s_lock != null) {
			return s_lock.tryLock();
		}
		return false;
	}

	/**
	 * ReentrantLock.unlock throws IllegalMonitorStateException if the calling thread does not hold
	 * the lock.
	 */
	public static void unlock() {
		if (s_lock != null) {
			s_lock.unlock();
		}
	}

	public static boolean isNewDataStrean() {
		return s_bNewDataStream;
	}

	public static int[] getColWidth() {
		return s_arrColWidth;
	}

	public static boolean isRefColEnable() {
		return s_bRefColEnable;
	}

	public static boolean isVW() {
		return s_bVW;
	}

	public static ItemInfo getItemInfo(int n) {
		// Negative indexes and indexes at or past the end return null.
		if (s_arrItemsInfos == null || n < 0 || n >= s_arrItemsInfos.size()) {
			return null;
		}

		return s_arrItemsInfos.get(n);
	}

	public static int getItemCount() {
		if (s_arrItemsInfos == null) {
			return 0;
		}

		return s_arrItemsInfos.size();
	}

	public static boolean isOKButtonEnabled() {
		return s_isOKButtonEnabled;
	}

	public static String getOKButtonText() {
		return s_strOKButtonText;
	}

	public static String getTitle() {
		return s_strTitle;
	}

	public static boolean isDtcEraseRecording() {
		return s_bDtcEraseRecordingStatus;
	}

	private static final String Init_ParaKey_bool_bVW = "bVM";

	/**
	 * Reads the flag under the key "bVM" and always passes null widths. For example, {"bVM":true}
	 * leads to Init(null, true) and returns "", while a missing key makes getBoolean throw and the
	 * method returns the exception text.
	 */
	public static String Init(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			Init(null, jsonObject.getBoolean(Init_ParaKey_bool_bVW));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * Calls Uninit first, so a registered screen receives 1002 and then 1001. Widths are copied
	 * element by element, so later changes to the caller's array have no effect. Message 1001
	 * carries the VW flag in arg1 and the widths as a list in obj; the list is empty when no
	 * widths were given.
	 */
	public static void Init(int[] nColWidthArr, boolean bVW) {
		Uninit();

		s_bNewDataStream = true;

		s_bVW = bVW;

		if (null != nColWidthArr) {
			s_arrColWidth = new int[nColWidthArr.length];
			for (int i = 0; i < nColWidthArr.length; ++i) {
				s_arrColWidth[i] = nColWidthArr[i];
			}
		}

		if (s_curInterface != null) {
			final Message temp = Message.obtain();
			temp.what = 1001;
			temp.arg1 = s_bVW ? 1 : 0;
			ArrayList<Integer> arrList = new ArrayList<Integer>();
			if (null != nColWidthArr) {
				for (int nColWidth : nColWidthArr) {
					arrList.add(nColWidth);
				}
			}
			temp.obj = arrList;
			s_curInterface.sendMessage(temp);
		}
	}

	/**
	 * Ignores its argument and always returns "".
	 */
	public static String Uninit(String strJsonPara) {
		Uninit();

		return "";
	}

	/**
	 * Resets state before posting 1002, so a screen that reads the getters while handling the
	 * message sees cleared values. It leaves s_curInterface, s_bEscEnable and s_bNewDataStream
	 * unchanged.
	 */
	public static void Uninit() {
		if (s_arrItemsInfos != null) {
			s_arrItemsInfos.clear();
		}

		pageType = PAGE_DS;

		s_bLockFirstRow = true;

		s_bRefColEnable = false;

		s_bVW = false;

		s_strTitle = null;
		s_isOKButtonEnabled = false;
		s_strOKButtonText = "";
		s_arrItemsInfos.clear();
		s_arrColWidth = null;
		s_bDtcEraseRecordingStatus = false;
		if (s_arrButton_Infos != null) {
			s_arrButton_Infos.clear();
		}

		if (s_curInterface != null) {
			final Message temp = Message.obtain();
			temp.what = 1002;
			s_curInterface.sendMessage(temp);
		}
	}

	private static final String SetTitle_ParaKey_string_strTitle = "strTitle";

	public static String SetTitle(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			SetTitle_inside(jsonObject
					.getString(SetTitle_ParaKey_string_strTitle));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * Posts 1003 with a copy of the title only when the title changes. A null strTitle throws,
	 * because equals is called on it.
	 */
	public static void SetTitle_inside(String strTitle) {
		if (false == strTitle.equals(s_strTitle)) {
			s_strTitle = strTitle;
			if (s_curInterface != null) {
				final Message temp = Message.obtain();
				temp.what = 1003;
				temp.obj = new String(s_strTitle);
				s_curInterface.sendMessage(temp);
			}
		}
	}

	private static final String AddItem_ParaKey_string_strName = "strName";
	private static final String AddItem_ParaKey_string_strEnValue = "strEnValue";
	private static final String AddItem_ParaKey_string_strMeValue = "strMeValue";
	private static final String AddItem_ParaKey_string_strEnUnit = "strEnUnit";
	private static final String AddItem_ParaKey_string_strMeUnit = "strMeUnit";
	private static final String AddItem_ParaKey_string_strEnRef = "strEnRef";
	private static final String AddItem_ParaKey_string_strMeRef = "strMeRef";

	/**
	 * All seven keys are required; a missing one makes getString throw, and the row is not added.
	 */
	public static String AddItem(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			AddItem(jsonObject.getString(AddItem_ParaKey_string_strName),
					jsonObject.getString(AddItem_ParaKey_string_strEnValue),
					jsonObject.getString(AddItem_ParaKey_string_strMeValue),
					jsonObject.getString(AddItem_ParaKey_string_strEnUnit),
					jsonObject.getString(AddItem_ParaKey_string_strMeUnit),
					jsonObject.getString(AddItem_ParaKey_string_strEnRef),
					jsonObject.getString(AddItem_ParaKey_string_strMeRef));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * The new row's index equals the item count before the call. Bounds start at 0, base at 10,
	 * both flags at false and unit type at 0. The 1007 message carries the stored object, not a
	 * copy.
	 */
	public static void AddItem(String strName, String strEnValue,
			String strMeValue, String strEnUnit, String strMeUnit,
			String strEnRef, String strMeRef) {
		lock();
		if (null == s_arrItemsInfos) {
			s_arrItemsInfos = new ArrayList<ItemInfo>();
		}
		
		// Precision here comes from the En value only, while SetValue later takes the larger of
		// the En and Me results.
		final int nPrecision = DiagUtils.getDigitPrecision(strEnValue);
		ItemInfo iti = new ItemInfo(strName, strEnValue, strMeValue, strEnRef,
				strMeRef, strEnUnit, strMeUnit, 0, 0, 0, 0, 10, false, false,
				0, nPrecision);
		s_arrItemsInfos.add(iti);
		if (s_curInterface != null) {
			final Message temp = Message.obtain();
			temp.what = 1007;
			temp.obj = iti;
			s_curInterface.sendMessage(temp);
		}
		unlock();
	}

	private static final String SetItemInfoEx_ParaKey_int_nItem = "nItem";
	private static final String SetItemInfoEx_ParaKey_bool_bDigit = "bDigit";
	private static final String SetItemInfoEx_ParaKey_double_dEnMin = "dEnMin";
	private static final String SetItemInfoEx_ParaKey_double_dMeMin = "dMeMin";
	private static final String SetItemInfoEx_ParaKey_double_dEnMax = "dEnMax";
	private static final String SetItemInfoEx_ParaKey_double_dMeMax = "dMeMax";
	private static final String SetItemInfoEx_ParaKey_int_nBase = "nBase";
	private static final String SetItemInfoEx_ParaKey_bool_bHelp = "bHelp";
	private static final String SetItemInfoEx_ParaKey_int_nUnitType = "nUnitType";

	public static String SetItemInfoEx(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			SetItemInfoEx(jsonObject.getInt(SetItemInfoEx_ParaKey_int_nItem),
					jsonObject.getBoolean(SetItemInfoEx_ParaKey_bool_bDigit),
					jsonObject.getDouble(SetItemInfoEx_ParaKey_double_dEnMin),
					jsonObject.getDouble(SetItemInfoEx_ParaKey_double_dMeMin),
					jsonObject.getDouble(SetItemInfoEx_ParaKey_double_dEnMax),
					jsonObject.getDouble(SetItemInfoEx_ParaKey_double_dMeMax),
					jsonObject.getInt(SetItemInfoEx_ParaKey_int_nBase),
					jsonObject.getBoolean(SetItemInfoEx_ParaKey_bool_bHelp),
					jsonObject.getInt(SetItemInfoEx_ParaKey_int_nUnitType));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * An index outside 0 to count-1 is ignored and no message is sent. Values, units, references
	 * and precision are not touched here.
	 */
	public static void SetItemInfoEx(int nItem, boolean bDigit, double dEnMin,
			double dMeMin, double dEnMax, double dMeMax, int nBase,
			boolean bHelp, int unitType) {
		lock();
		ItemInfo iti = getItemInfo(nItem);
		if (null != iti) {
			iti.setDigitFlag(bDigit);
			iti.setEnMin(dEnMin);
			iti.setMeMin(dMeMin);
			iti.setEnMax(dEnMax);
			iti.setMeMax(dMeMax);
			iti.setUnitType(unitType);
			iti.setBase(nBase);
			iti.setHelp(bHelp);
			if (s_curInterface != null) {
				final Message temp = Message.obtain();
				temp.what = MSG_SET_ITEM_INFO;
				temp.arg1 = nItem;
				temp.arg2 = ALL_COL;
				temp.obj = iti;
				s_curInterface.sendMessage(temp);
			}
		}
		unlock();
	}

	private static final String SetValue_ParaKey_int_nItem = "nItem";
	private static final String SetValue_ParaKey_int_nUnitType = "nUnitType";
	private static final String SetValue_ParaKey_string_strEnValue = "strEnValue";
	private static final String SetValue_ParaKey_string_strMeValue = "strMeValue";

	public static String SetValue(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			SetValue(jsonObject.getInt(SetValue_ParaKey_int_nItem),
					jsonObject.getString(SetValue_ParaKey_string_strEnValue),
					jsonObject.getString(SetValue_ParaKey_string_strMeValue),
					jsonObject.getInt(SetValue_ParaKey_int_nUnitType));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	public static void SetValue(int nItem, String strEnValue,
			String strMeValue, int unitType) {
		lock();
		ItemInfo iti = getItemInfo(nItem);
		if (null != iti) {
			// Taking the maximum lets whichever of the two value strings gives the higher
			// getDigitPrecision result set the row's precision.
			final int nPrecision = Math.max(DiagUtils.getDigitPrecision(strEnValue), DiagUtils.getDigitPrecision(strMeValue));
			iti.setUnitType(unitType);
			iti.setEnValue(strEnValue);
			iti.setMeValue(strMeValue);
			iti.setPrecision(nPrecision);
			if (null != s_curInterface) {
				final Message temp = Message.obtain();
				temp.what = MSG_SET_VALUE;
				temp.arg1 = nItem;
				temp.arg2 = VALUE_COL;
				temp.obj = iti;
				s_curInterface.sendMessage(temp);
			}
		}
		unlock();
	}

	private static final String EnableRefCol_ParaKey_bool_bEnable = "bEnable";

	public static String EnableRefCol(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			EnableRefCol(jsonObject.getBoolean(EnableRefCol_ParaKey_bool_bEnable));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	public static void EnableRefCol(boolean bEnable) {
		s_bRefColEnable = bEnable;
	}

	private static final String SetUnit_ParaKey_int_nItem = "nItem";
	private static final String SetUnit_ParaKey_string_strEnUnit = "strEnUnit";
	private static final String SetUnit_ParaKey_string_strMeUnit = "strMeUnit";

	public static String SetUnit(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			SetUnit(jsonObject.getInt(SetUnit_ParaKey_int_nItem),
					jsonObject.getString(SetUnit_ParaKey_string_strEnUnit),
					jsonObject.getString(SetUnit_ParaKey_string_strMeUnit));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * A null En unit skips the update. The delay below runs after unlock, so other setters are not
	 * blocked while this call sleeps.
	 */
	public static void SetUnit(int nItem, String strEnUnit, String strMeUnit) {
		lock();

		ItemInfo iti = getItemInfo(nItem);
		if (null != iti && null != strEnUnit) {
			iti.setEnUnit(strEnUnit);
			iti.setMeUnit(strMeUnit);
			if (s_curInterface != null) {
				final Message temp = Message.obtain();
				temp.what = MSG_SET_UNIT;
				temp.arg1 = nItem;
				temp.arg2 = UNIT_COL;
				temp.obj = iti;
				s_curInterface.sendMessage(temp);
			}
		}
		unlock();

		// keep at least 10 ms between successive calls
		long lTime = System.currentTimeMillis() - timeOfCallUnit;
		// For example, if the last call ended at 1000 ms and this one reaches this line at 1004
		// ms, lTime is 4 and the thread sleeps 6 ms. If the clock moved backwards, lTime is
		// negative and the sleep is longer than 10 ms.
		if (lTime < 10) {
			try {
				Thread.sleep(10 - lTime);
			} catch (InterruptedException e) {
				// An interrupt only stops the sleep early; it is printed and the method goes on to
				// record the time.
				e.printStackTrace();
			}
		}
		// The time is recorded after any sleep, so the next call measures its 10 ms from the end
		// of this one.
		timeOfCallUnit = System.currentTimeMillis();
	}

	private static final String SetRef_ParaKey_int_nItem = "nItem";
	private static final String SetRef_ParaKey_string_strEnRef = "strEnRef";
	private static final String SetRef_ParaKey_string_strMeRef = "strMeRef";

	public static String SetRef(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			SetRef(jsonObject.getInt(SetRef_ParaKey_int_nItem),
					jsonObject.getString(SetRef_ParaKey_string_strEnRef),
					jsonObject.getString(SetRef_ParaKey_string_strMeRef));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * The update is skipped when the new En reference equals the stored one, so a change to the Me
	 * reference alone is dropped. The change goes to the DataStreamInfo singleton rather than
	 * being posted as a message.
	 */
	public static void SetRef(int nItem, String strEnRef, String strMeRef) {
		lock();
		ItemInfo iti = getItemInfo(nItem);
		if (null != iti && null != strEnRef
				&& !strEnRef.equals(iti.getEnRef())) {
			iti.setEnRef(strEnRef);
			iti.setMeRef(strMeRef);
			DataStreamInfo.getInstance().SetRef(nItem, strEnRef, strMeRef);
		}
		unlock();

		long lTime = System.currentTimeMillis() - timeOfCallUnit;
		if (lTime < 10) {
			try {
				Thread.sleep(10 - lTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		timeOfCallUnit = System.currentTimeMillis();
	}

	/**
	 * nPageType is not used, so the stored page type stays unchanged.
	 */
	public static String Show(int nPageType, String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			Show(jsonObject.getBoolean(SHOW_PARA_KEY_bool_bWAIT));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * The first call stores whatever startFunctionUi(5) returns as the registered screen. Later
	 * calls only post 1011 to the existing screen.
	 */
	public static void Show(boolean bWait) {
		if (s_curInterface == null) {
			s_curInterface = UiManager
					.getInstance()
					.startFunctionUi(5);
			s_bNewDataStream = false;
		} else {
			final Message temp = Message.obtain();
			temp.what = 1011;
			s_curInterface.sendMessage(temp);
		}
	}

	/**
	 * Replies with a JSON object whose "type" field is the Boolean return-type name and whose
	 * "data" field is the visibility.
	 */
	public static String QueryItemVisible(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			boolean bVisible = QueryItemVisible(jsonObject
					.getInt(QueryItemVisible_PARA_KEY_int_nItem));
			JSONObject mJSONObject = new JSONObject();
			mJSONObject.put("type", JsonReturnType.Boolean.toString());
			mJSONObject.put("data", bVisible);
			Logger2.log(TAG, mJSONObject.toString());
			return mJSONObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * With no registered screen, only indexes 0 to 8 count as visible: 8 gives true, while 9 and
	 * -1 give false. The cast expects a DataStreamJavaInterface; setThis enforces that type, but
	 * Show stores the UiManager result unchecked.
	 */
	public static boolean QueryItemVisible(int nItem) {
		if (s_curInterface != null) {
			return ((DataStreamJavaInterface)s_curInterface).isItemVisible(nItem);
		}

		return nItem > -1 && nItem < 9;
	}

	public static final String EnableOkBtn_PARA_KEY_bool_bEnable = "bEnable";

	public static String EnableOkBtn(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			EnableOkBtn(jsonObject
					.getBoolean(EnableOkBtn_PARA_KEY_bool_bEnable));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * Posts only when the state changes. The message carries both the enabled state and a copy of
	 * the current text, so one message updates the whole button.
	 */
	public static void EnableOkBtn(boolean bEnable) {
		if (s_isOKButtonEnabled != bEnable) {
			s_isOKButtonEnabled = bEnable;
			if (null != s_curInterface) {
				final Message temp = Message.obtain();
				temp.what = MSG_SET_OK;
				temp.arg1 = s_isOKButtonEnabled ? 1 : 0;
				temp.obj = new String(s_strOKButtonText);
				s_curInterface.sendMessage(temp);
			}
		}
	}

	public static String SetOkBtnText(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			SetOkBtnText_Inside(jsonObject
					.getString(SetOkBtnText_PARA_KEY_string_strText));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * Sends the same MSG_SET_OK message as EnableOkBtn, with the current enabled state. The first
	 * call always stores the text, because the stored text starts as null.
	 */
	public static void SetOkBtnText_Inside(String strText) {
		if (s_strOKButtonText == null || !s_strOKButtonText.equals(strText)) {
			s_strOKButtonText = strText;
			if (s_curInterface != null) {
				final Message temp = Message.obtain();
				temp.what = MSG_SET_OK;
				temp.arg1 = s_isOKButtonEnabled ? 1 : 0;
				temp.obj = new String(s_strOKButtonText);
				s_curInterface.sendMessage(temp);
			}
		}
	}

	private static final String EnableDtcEraseRecording_PARA_KEY_bool_bEnable = "bEnable";

	public static String EnableDtcEraseRecording(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			EnableDtcEraseRecording(jsonObject
					.getBoolean(EnableDtcEraseRecording_PARA_KEY_bool_bEnable));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * Only stores the flag, which isDtcEraseRecording returns; nothing is posted.
	 */
	public static void EnableDtcEraseRecording(boolean bEnable) {
		s_bDtcEraseRecordingStatus = bEnable;
	}

	private static final String SetDTC_PARA_KEY_int_nDtc = "nDtc";

	public static String SetDTC(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			SetDTC(jsonObject.getInt(SetDTC_PARA_KEY_int_nDtc));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	public static void SetDTC(int nDtc) {

	}

	private static final String SetUsUnit_PARA_KEY_int_nItem = "nItem";
	private static final String SetUsUnit_PARA_KEY_string_strUsUnit = "strUsUnit";

	public static String SetUsUnit(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			SetUsUnit(jsonObject.getInt(SetUsUnit_PARA_KEY_int_nItem),
					jsonObject.getString(SetUsUnit_PARA_KEY_string_strUsUnit));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * This method and the other Us setters below take no lock and post no message. An out-of-range
	 * index is ignored.
	 */
	public static void SetUsUnit(int nItem, String strUsUnit) {
		ItemInfo iti = getItemInfo(nItem);
		if (null != iti) {
			iti.setUsUnit(strUsUnit);
		}
	}

	private static final String SetUsValue_PARA_KEY_int_nItem = "nItem";
	private static final String SetUsValue_PARA_KEY_string_strUsValue = "strUsValue";

	public static String SetUsValue(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			SetUsValue(jsonObject.getInt(SetUsValue_PARA_KEY_int_nItem),
					jsonObject.getString(SetUsValue_PARA_KEY_string_strUsValue));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	public static void SetUsValue(int nItem, String strUsValue) {
		ItemInfo iti = getItemInfo(nItem);
		if (null != iti) {
			iti.setUsValue(strUsValue);
		}
	}

	private static final String SetUsRef_PARA_KEY_int_nItem = "nItem";
	private static final String SetUsRef_PARA_KEY_string_strUsRef = "strUsRef";

	public static String SetUsRef(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			SetUsRef(jsonObject.getInt(SetUsRef_PARA_KEY_int_nItem),
					jsonObject.getString(SetUsRef_PARA_KEY_string_strUsRef));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	public static void SetUsRef(int nItem, String strUsRef) {
		ItemInfo iti = getItemInfo(nItem);
		if (null != iti) {
			iti.setUsRef(strUsRef);
		}
	}

	private static final String SetUsMinMax_PARA_KEY_int_nItem = "nItem";
	private static final String SetUsMinMax_PARA_KEY_double_dUsMin = "dUsMin";
	private static final String SetUsMinMax_PARA_KEY_double_dUsMax = "dUsMax";

	public static String SetUsMinMax(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			SetUsMinMax(jsonObject.getInt(SetUsMinMax_PARA_KEY_int_nItem),
					jsonObject.getDouble(SetUsMinMax_PARA_KEY_double_dUsMin),
					jsonObject.getDouble(SetUsMinMax_PARA_KEY_double_dUsMax));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * Both bounds are stored as given; nothing checks that the minimum is not above the maximum.
	 */
	public static void SetUsMinMax(int nItem, double dUsMin, double dUsMax) {
		ItemInfo iti = getItemInfo(nItem);
		if (null != iti) {
			iti.setUsMax(dUsMax);
			iti.setUsMin(dUsMin);
		}
	}

	public static int getPageType() {
		return pageType;
	}

	/**
	 * Only the upper bound is checked, so a negative nButton reaches ArrayList.get and throws
	 * IndexOutOfBoundsException; callers must pass a value of 0 or more.
	 */
	public static DiagUtils.Button_Info getButton_Info(int nButton) {
		if (s_arrButton_Infos == null || nButton >= s_arrButton_Infos.size()) {
			return null;
		}

		return s_arrButton_Infos.get(nButton);
	}

	public static int getButtonCount() {
		if (s_arrButton_Infos == null) {
			return 0;
		}

		return s_arrButton_Infos.size();
	}

	public static boolean isEscEnable() {
		return s_bEscEnable;
	}

	/**
	 * bLock is optional and defaults to false; the caption and bEnable keys are required.
	 */
	public static String AddButton(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			AddButton(jsonObject.getString(AddButton_PARA_KEY_string_strBtnCapton),
					jsonObject.getBoolean(AddButton_PARA_KEY_bool_bEnable),
					jsonObject.has(AddButton_PARA_KEY_bool_bLock)?jsonObject.getBoolean(AddButton_PARA_KEY_bool_bLock):false);
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * Any call switches the page to PAGE_ACTTEST. The stored button records the lock flag, but the
	 * 1004 message carries a separate three-argument Button_Info built without it.
	 */
	public static void AddButton(String strBtnCapton, boolean bEnable, boolean bLocked) {
		pageType = PAGE_ACTTEST;

		DiagUtils.Button_Info oButton_Info = null;

		DiagUtils.lock();

		if (null == s_arrButton_Infos) {
			s_arrButton_Infos = new ArrayList<DiagUtils.Button_Info>();
		}

		oButton_Info = new DiagUtils.Button_Info(strBtnCapton, bEnable, true, bLocked);
		s_arrButton_Infos.add(oButton_Info);
		if (null != s_curInterface) {
			final Message temp = Message.obtain();
			temp.what = 1004;
			temp.obj = new DiagUtils.Button_Info(strBtnCapton, bEnable, true);
			s_curInterface.sendMessage(temp);
		}

		DiagUtils.unlock();
	}

	public static String SetButtonCaption(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			SetButtonCaption(
					jsonObject.getInt(SetButtonCaption_PARA_KEY_int_nBtnId),
					jsonObject
							.getString(SetButtonCaption_PARA_KEY_string_strBtnCapton));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * Acts only for ids from 0 to count-1 and for a non-null caption that differs from the current
	 * one. Message 1005 carries the id in arg1 and a new Button_Info with the caption and enabled
	 * state, not the stored object.
	 */
	public static void SetButtonCaption(final int nBtnId,
			final String strBtnCaption) {
		DiagUtils.lock();
		if (-1 < nBtnId && nBtnId < getButtonCount() && null != strBtnCaption
				&& !strBtnCaption.equals(getButton_Info(nBtnId).getCaption())) {

			getButton_Info(nBtnId).setCaption(new String(strBtnCaption));

			if (null != s_curInterface) {
				final Message temp = Message.obtain();
				temp.what = 1005;
				temp.arg1 = nBtnId;
				temp.obj = new DiagUtils.Button_Info(getButton_Info(nBtnId).getCaption(),
						getButton_Info(nBtnId).isEnable(), true);
				s_curInterface.sendMessage(temp);
			}
		}
		DiagUtils.unlock();
	}

	private static final String SetButtonEnable_PARA_KEY_int_nBtnId = "nBtnId";
	private static final String SetButtonEnable_PARA_KEY_bool_bEnable = "bEnable";

	public static String SetButtonEnable(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			SetButtonEnable(
					jsonObject.getInt(SetButtonEnable_PARA_KEY_int_nBtnId),
					jsonObject.getBoolean(SetButtonEnable_PARA_KEY_bool_bEnable));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * Shares code 1005 with SetButtonCaption, so the receiver gets the full caption and enabled
	 * state either way. It posts only when the enabled state actually changes.
	 */
	public static void SetButtonEnable(final int nBtnId, final boolean bEnable) {
		DiagUtils.lock();
		if (-1 < nBtnId && nBtnId < getButtonCount()
				&& bEnable != getButton_Info(nBtnId).isEnable()) {

			getButton_Info(nBtnId).setEnable(bEnable);

			if (null != s_curInterface) {
				final Message temp = Message.obtain();
				temp.what = 1005;
				temp.arg1 = nBtnId;
				temp.obj = new DiagUtils.Button_Info(getButton_Info(nBtnId).getCaption(),
						getButton_Info(nBtnId).isEnable(), true);
				s_curInterface.sendMessage(temp);
			}
		}
		DiagUtils.unlock();
	}

	private static final String EnableEsc_PARA_KEY_bool_bEnable = "bEnable";

	public static String EnableEsc(String strJsonPara) {
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonObject = new JSONObject(strJsonPara);
			EnableEsc(jsonObject.getBoolean(EnableEsc_PARA_KEY_bool_bEnable));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * Unlike the caption and enable setters, this posts 1012 on every call, even when the value is
	 * unchanged.
	 */
	public static void EnableEsc(boolean bEnable) {
		DiagUtils.lock();
		s_bEscEnable = bEnable;
		if (null != s_curInterface) {
			final Message temp = Message.obtain();
			temp.what = 1012;
			temp.arg1 = s_bEscEnable ? 1 : 0;
			s_curInterface.sendMessage(temp);
		}
		DiagUtils.unlock();
	}

	/**
	 * Ignores its argument and always returns "".
	 */
	public static String SetPageType(String strJsonPara) {
		return "";
	}

	/**
	 * Only 0 and 1 are accepted; any other value leaves the page type unchanged.
	 */
	public static void SetPageType(int nPageType) {
		if (nPageType < 0 || nPageType >= PAGE_COUNT) {
			return;
		}

		DataStreamJniInterface.pageType = nPageType;
	}
	
	/**
	 * Forgets the screen so that the next Show creates a new one. All stored rows, buttons and
	 * flags are kept.
	 */
	public static void reset() {
		s_curInterface = null;
	}
	
	/**
	 * Any object that is not a DataStreamJavaInterface is ignored, and the previous registration
	 * stays in place.
	 */
	public static void setThis(BaseJavaInterface thisInterface) {
		if (isBaseInterfaceMatch(thisInterface)) {
			s_curInterface = (DataStreamJavaInterface) thisInterface;
		}
	}
	
	private static boolean isBaseInterfaceMatch(BaseJavaInterface thisInterface) {
		return (thisInterface instanceof DataStreamJavaInterface);
	}

	/**
	 * Closes the screen only if the registered object is an Activity. s_curInterface is not
	 * cleared here; reset does that.
	 */
	public static void finish() {
		if(s_curInterface!=null)
		{
			if(s_curInterface instanceof Activity)
			{
				((Activity)s_curInterface).finish();
			}
		}
	}
	
	/**
	 * Every click handler below uses the test harness only when both the global and the
	 * data-stream test-mode flags are set; otherwise it calls DataStreamForJni.
	 */
	public static void OnEscClick() {
        if (TestUI_Base.Global_TestMode && TestUI_DataStream.isTestMode) {
            TestUI_DataStream.getInstance().JniDataStreamOnEscClick();
        } else {
        	DataStreamForJni.JniDataStreamOnEscClick();
        }
    }

	public static void OnHelpClick(int nIndex) {
        if (TestUI_Base.Global_TestMode && TestUI_DataStream.isTestMode) {
            TestUI_DataStream.getInstance().JniDataStreamOnHelpClick(nIndex);
        } else {
            DataStreamForJni.JniDataStreamOnHelpClick(nIndex);
        }
	}

	public static void OnNextChannelClick() {
        if (TestUI_Base.Global_TestMode && TestUI_DataStream.isTestMode) {
            TestUI_DataStream.getInstance().JniDataStreamOnNextChannelClick();
        } else {
            DataStreamForJni.JniDataStreamOnNextChannelClick();
        }
	}

	public static void OnLastChannelClick() {
        if (TestUI_Base.Global_TestMode && TestUI_DataStream.isTestMode) {
            TestUI_DataStream.getInstance().JniDataStreamOnLastChannelClick();
        } else {
            DataStreamForJni.JniDataStreamOnLastChannelClick();
        }
	}

	public static void OnOkClick() {
        if (TestUI_Base.Global_TestMode && TestUI_DataStream.isTestMode) {
            TestUI_DataStream.getInstance().JniDataStreamOnOkClick();
        } else {
            DataStreamForJni.JniDataStreamOnOkClick();
        }
	}

    /**
     * nIndex is passed through unchanged; for buttons added by AddButton it matches their add
     * order.
     */
    public static void OnBtnClick(int nIndex) {
        if (TestUI_Base.Global_TestMode && TestUI_DataStream.isTestMode) {
            TestUI_DataStream.getInstance().JniDataStreamOnFreeBtnClick(nIndex);
        } else {
            DataStreamForJni.JniDataStreamOnFreeBtnClick(nIndex);
        }
    }
}
