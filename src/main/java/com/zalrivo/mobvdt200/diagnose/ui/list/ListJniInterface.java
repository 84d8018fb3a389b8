/*
 * Backs a diagnostic list screen: a native or test caller builds the list by calling these static
 * methods, and the screen is told about each change through Android Messages. Each String entry
 * point parses a JSON parameter object and calls its typed overload. It returns "" on success, or
 * "Exception - " plus the message when parsing or the call throws. The typed overloads change
 * shared static state (column widths, rows, title, custom buttons, esc button) between
 * DiagUtils.lock and unlock, then post a Message to s_curInterface when one is registered. Init,
 * which runs Uninit first, resets the state and creates the esc button that SetEscBtn and
 * EnableEsc read. Show registers the screen, and the On* methods send user actions back to the
 * caller.
 */
package com.zalrivo.mobvdt200.diagnose.ui.list;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Base;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_List;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.diagnose.ListForJni;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The MSG_ codes used below that this class does not declare, such as MSG_INIT, MSG_SHOW and
 * MSG_ADD_ITEM, are inherited from IPublicConstant.
 */
public class ListJniInterface implements IPublicConstant {

	/**
	 * Message.what values for list-only events. Each is negative and differs from the others, so a
	 * new code added here needs its own distinct value.
	 */
	public static final int MSG_SET_LOCK_FIRST_ROW = -1;
	public static final int MSG_SHOW_END = -2;
	public static final int MSG_SET_ESC = -3;
	public static final int MSG_ENABLE_ITEM_QUICK_ENTRANCE = -4;
	public static final int MSG_ENABLE_ITEM_SELECT = -5;
	public static final int MSG_SET_ITEM_CENTER_GRAVITY = -6;
	public static final int MSG_SET_ITEM_HEIGHT = -7;

	/**
	 * * 
	 * 
	 * api发送来的命令
	 * 
	 */
	private static final String TAG = ListJniInterface.class.getSimpleName();

	/**
	 * The row store. AddRow creates it on first use. Copies and cell edits synchronize on this
	 * list's own monitor, and changes also happen under DiagUtils.lock.
	 */
	private static ArrayList<ListItemRow> s_arrItemsInfos = null;

	/**
	 * Uninit sets this to null, not "". SetTitle_inside calls equals on the incoming title, so a
	 * stored null still compares as different.
	 */
	private static String s_strTitle = "";
	private static boolean s_bLockFirstRow = false;
	/**
	 * -1 means no focus row has been reported. Only setFocusItem writes it, and Uninit resets it
	 * to -1.
	 */
	private static int focusItem = -1;
	private static int firstVisibleItem = 0;
	/**
	 * Init sets this to true. Any EnableItemSelect call with bEnable true sets it to false, and it
	 * stays false until the next Init.
	 */
	private static boolean isOriginList = true;
	/**
	 * Start time of the last Show that sent MSG_SHOW. Show uses it for the 200 ms filter, and
	 * Uninit resets it to 0.
	 */
	private static long prevTimeEnterShow = 0;
	/**
	 * Holds the waiting flag of the last Show that got past the 200 ms filter. Uninit resets it to
	 * true.
	 */
	private static boolean bWait = true;
	/**
	 * Holds only the positive widths given to Init. The same list object is sent as msg.obj with
	 * MSG_INIT, so a later Uninit clears the instance the receiver holds.
	 */
	private static ArrayList<Integer> colWidth;
	private static int s_colCount = 0;

	/**
	 * Replaced with a new object on every change rather than edited in place. Uninit creates the
	 * first one.
	 */
	private static DiagUtils.Button_Info s_escBtnInfo;// esc按钮信息
	private static ArrayList<DiagUtils.Button_Info> s_arrButton_Infos = null;// 自定义按钮信息列表
	/**
	 * The screen that receives messages. Every mutator skips posting while this is null, but still
	 * records the change, so the screen can read it later through the getters.
	 */
	private static BaseJavaInterface s_curInterface = null;

	public static String getTitle() {
		return s_strTitle;
	}

	public static int getColCount() {
		return s_colCount;
	}

	public static ArrayList<Integer> getColWidth() {
		return colWidth;
	}

	/**
	 * Copies the row references under the list's monitor and returns the copy. An empty list comes
	 * back if no row was ever added. The rows themselves are shared, so later ModifyRow edits show
	 * through the copy.
	 */
	public static ArrayList<ListItemRow> getItemInfos() {
		ArrayList<ListItemRow> arrItem = new ArrayList<ListItemRow>();
		if (s_arrItemsInfos != null) {
			synchronized (s_arrItemsInfos) {
				arrItem.addAll(s_arrItemsInfos);
			}
		}
		return arrItem;
	}

	/**
	 * Same snapshot approach as getItemInfos. The Button_Info objects are shared, so
	 * SetButtonCaption and the other setters change what a caller already holds.
	 */
	public static ArrayList<DiagUtils.Button_Info> getButtonInfos() {
		ArrayList<DiagUtils.Button_Info> arrButton = new ArrayList<DiagUtils.Button_Info>();
		if (s_arrButton_Infos != null) {
			synchronized (s_arrButton_Infos) {
				arrButton.addAll(s_arrButton_Infos);
			}
		}
		return arrButton;
	}

	/**
	 * Returns null for any index outside 0..count-1. With 3 rows, nRow 3 or -1 gives null, and
	 * every caller treats that null as a no-op.
	 */
	private static ListItemRow getListItemInfo(int nRow) {
		ListItemRow listItemInfo = null;
		if (nRow > -1 && nRow < getItemCount()) {
			listItemInfo = s_arrItemsInfos.get(nRow);
		}
		return listItemInfo;
	}

	private static int getItemCount() {
		int count = 0;
		if (s_arrItemsInfos != null) {
			count = s_arrItemsInfos.size();
		}
		return count;
	}

	/**
	 * Does no bounds check. Every caller first checks nBtnID against getButtonCount.
	 */
	private static DiagUtils.Button_Info getButton_Info(int index) {
		return s_arrButton_Infos.get(index);
	}

	private static int getButtonCount() {
		int count = 0;
		if (s_arrButton_Infos != null) {
			count = s_arrButton_Infos.size();
		}
		return count;
	}

	public static boolean isLockFirstRow() {
		return s_bLockFirstRow;
	}

	public static boolean isOriginList() {
		return isOriginList;
	}

	public static DiagUtils.Button_Info getEscBtnInfo() {
		return s_escBtnInfo;
	}

	/**
	 * --------------------列表初始化,设置每列的宽度------------------<br>
	 * arrColWidth : 每列的宽度
	 */
	private static final String Init_ParaKey_vector_Int_pColWidth = "pColWidth";

	/**
	 * getJSONArray throws when "pColWidth" is missing or not an array. That exception lands in the
	 * catch and comes back as the error string.
	 */
	public static String Init(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);
			JSONArray pColWidth = jsonPara
					.getJSONArray(Init_ParaKey_vector_Int_pColWidth);// 每列的宽度
			int[] arrColWidth = null;
			if (pColWidth != null) {
				int nItemCount = pColWidth.length();
				arrColWidth = new int[nItemCount];
				for (int i = 0; i < nItemCount; ++i) {
					arrColWidth[i] = pColWidth.getInt(i);
				}
			}

			Init(arrColWidth);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * Rebuilds the column layout. It clears everything through Uninit, keeps only the positive
	 * widths, records their count, and posts MSG_INIT. Example: [120, 0, -1, 80] gives colWidth
	 * [120, 80] and s_colCount 2. arrColWidth must not be null, because its length is logged
	 * first.
	 */
	public static void Init(int[] arrColWidth) {
		Logger.log(TAG, "Init arrColWidth.length=" + arrColWidth.length);

		DiagUtils.lock();

		// Clearing first means old rows, buttons and widths never mix with the new layout. The
		// colWidth list is reused after this clear instead of being reallocated.
		Uninit();

		if (colWidth == null) {
			colWidth = new ArrayList<Integer>();
		}
		for (int nColWidth : arrColWidth) {
			if (nColWidth > 0) {
				colWidth.add(nColWidth);
			}
		}
		colWidth.trimToSize();
		// AddRow sizes each new row with this count, so rows added after this call start with
		// s_colCount empty cells.
		s_colCount = colWidth.size();

		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_INIT;
			msg.obj = colWidth;
			s_curInterface.sendMessage(msg);
		}

		isOriginList = true;
		DiagUtils.unlock();
	}

	public static String Uninit(String strJsonPara) {
		Uninit();
		return "";
	}

	/**
	 * Resets rows, buttons, widths, title, focus, first-visible row, Show timestamp and wait flag,
	 * then posts MSG_UNINIT. It leaves s_colCount, isOriginList and s_curInterface unchanged.
	 */
	public static void Uninit() {
		Logger.log(TAG, "Uninit");
		DiagUtils.lock();

		if (s_arrButton_Infos != null) {
			synchronized (s_arrButton_Infos) {
				s_arrButton_Infos.clear();
			}
		}
		if (s_arrItemsInfos != null) {
			synchronized (s_arrItemsInfos) {
				s_arrItemsInfos.clear();
			}
		}
		if (colWidth != null) {
			colWidth.clear();
		}
		s_strTitle = null;
		s_bLockFirstRow = false;
		focusItem = -1;
		firstVisibleItem = 0;
		prevTimeEnterShow = 0;
		bWait = true;
		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_UNINIT;
			s_curInterface.sendMessage(msg);
		}

		// Default esc button: empty caption, enabled, visible. SetEscBtn and EnableEsc read
		// s_escBtnInfo without a null check, so Uninit or Init must run before either of them.
		s_escBtnInfo = new DiagUtils.Button_Info("", true, true);
		DiagUtils.unlock();
	}

	/**
	 * --------------------设置标题------------------<br>
	 * strTitle : 标题
	 */
	private static final String SetTitle_ParaKey_string_strTitle = "strTitle";

	public static String SetTitle(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			String strTitle = jsonPara.getString(SetTitle_ParaKey_string_strTitle);// 标题
			SetTitle_inside(strTitle);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * Posts MSG_MODIFY_TITLE only when the title actually changes, and sends a new String rather
	 * than the stored reference. strTitle must not be null, because equals is called on it.
	 */
	public static void SetTitle_inside(String strTitle) {
		Logger.log(TAG, "updateTitle strTitle=" + strTitle);
		DiagUtils.lock();

		if (!strTitle.equals(s_strTitle)) {
			s_strTitle = strTitle;
			if (s_curInterface != null) {
				Message msg = new Message();
				msg.what = MSG_MODIFY_TITLE;
				msg.obj = new String(s_strTitle);
				s_curInterface.sendMessage(msg);
			}

		}
		DiagUtils.unlock();
	}

	/**
	 * --------------------添加行--------------------------<br>
	 * strJsonPara：<br>
	 * nRow : int,行号<br>
	 * strText : string,要更新显示的新字符串<br>
	 * clrFore : int,前景色,如果为0xffffffff则前景色采用默认，即黑色<br>
	 * clrBack : int,背景色,如果为0xffffffff则背景色颜色采用默认，即灰色
	 * 
	 */
	private static final String AddRow_ParaKey_int_nRow = "nRow";
	private static final String AddRow_ParaKey_string_strText = "strText";
	private static final String AddRow_ParaKey_long_clrFore = "clrFore";
	private static final String AddRow_ParaKey_long_clrBack = "clrBack";

	/**
	 * nRow is parsed and passed on, but the typed AddRow only logs it and always appends at the
	 * end. The colors are read as longs and cast to int.
	 */
	public static String AddRow(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			int nRow = jsonPara.getInt(AddRow_ParaKey_int_nRow);// 行号
			String strText = jsonPara.getString(AddRow_ParaKey_string_strText);// 文本
			// The cast keeps the low 32 bits. For example, clrFore 4294967295 becomes -1, which is
			// the 0xffffffff default marker tested in AddRow.
			int nfColor = (int) jsonPara.getLong(AddRow_ParaKey_long_clrFore);// 前景色
			int nbColor = (int) jsonPara.getLong(AddRow_ParaKey_long_clrBack);// 背景色
			AddRow(nRow, strText, nfColor, nbColor);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 
	 * @param nRow
	 *            行数
	 * @param strText
	 *            文本
	 * @param nfColor
	 *            前景色，如果为0xffffffff则前景色采用默认，即黑色
	 * @param nbColor
	 *            背景色，如果为0xffffffff则背景色颜色采用默认，即灰色
	 */
	public static void AddRow(int nRow, String strText, int nfColor, int nbColor) {
		// Builds a row with one empty slot per current column, puts strText in cell 0, appends the
		// row, and posts MSG_ADD_ITEM.
		Logger.log(TAG, "AddRow nRow=" + nRow + "/strText=" + strText
				+ "/clrFore=" + nfColor + "/clrBack=" + nbColor);
		DiagUtils.lock();
		if (s_arrItemsInfos == null) {
			s_arrItemsInfos = new ArrayList<ListItemRow>();
		}
		ListItemRow listItemInfo = new ListItemRow(getColCount());

		// 0xffffffff is -1 as an int. It is left as -1 so setCell can recognise it as "use
		// default". Any other value goes through DiagUtils.CPlusPlusColorConvert first.
		if (nfColor != 0xffffffff) {
			nfColor = DiagUtils.CPlusPlusColorConvert(nfColor);
		}

		if (nbColor != 0xffffffff) {
			nbColor = DiagUtils.CPlusPlusColorConvert(nbColor);
		}
		// When both colors are -1, setCell stores a text-only cell. When only one is -1, the cell
		// keeps that -1, and ListCell's getters later swap it for a fixed default.
		listItemInfo.setCell(0, strText, nfColor, nbColor);
		synchronized (s_arrItemsInfos) {
			s_arrItemsInfos.add(listItemInfo);
		}
		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_ADD_ITEM;
			// The message carries the same row object that is stored in s_arrItemsInfos, not a
			// copy.
			msg.obj = listItemInfo;
			s_curInterface.sendMessage(msg);
		}

		DiagUtils.unlock();
	}

	/**
	 * --------------------更新行--------------------------<br>
	 * strJsonPara：<br>
	 * nRow : int,要更新的行号<br>
	 * nColIndex : int,要更新的列号<br>
	 * strText : string,要更新显示的新字符串<br>
	 * clrFore : int,前景色,如果为0xffffffff则前景色采用默认，即黑色<br>
	 * clrBack : int,背景色,如果为0xffffffff则背景色颜色采用默认，即灰色
	 * 
	 */
	private static final String ModifyRow_ParaKey_int_nRow = "nRowIndex";
	private static final String ModifyRow_ParaKey_int_nColIndex = "nColIndex";
	private static final String ModifyRow_ParaKey_string_strText = "strText";
	private static final String ModifyRow_ParaKey_long_clrFore = "clrFore";
	private static final String ModifyRow_ParaKey_long_clrBack = "clrBack";

	/**
	 * The row key here is "nRowIndex", whereas AddRow reads "nRow".
	 */
	public static String ModifyRow(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			int nRow = jsonPara.getInt(ModifyRow_ParaKey_int_nRow);
			int nColIndex = jsonPara.getInt(ModifyRow_ParaKey_int_nColIndex);
			String strText = jsonPara
					.getString(ModifyRow_ParaKey_string_strText);
			int nfColor = (int) jsonPara.getLong(ModifyRow_ParaKey_long_clrFore);
			int nbColor = (int) jsonPara.getLong(ModifyRow_ParaKey_long_clrBack);
			ModifyRow(nRow, nColIndex, strText, nfColor, nbColor);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 
	 * @param nRow
	 *            行数
	 * @param nColIndex
	 *            列号
	 * @param strText
	 *            文本
	 * @param nfColor
	 *            前景色，如果为0xffffffff则前景色采用默认，即黑色
	 * @param nbColor
	 *            背景色，如果为0xffffffff则背景色颜色采用默认，即灰色
	 */
	public static void ModifyRow(int nRow, int nColIndex, String strText,
			int nfColor, int nbColor) {
		// An index outside the current rows does nothing and posts nothing. Otherwise the cell is
		// replaced, and MSG_MODIFY_ITEM carries the row in arg1 and the column in arg2.
		Logger.log(TAG, "ModifyRow nRow=" + nRow + "/nColIndex=" + nColIndex
				+ "/strText=" + strText + "/clrFore=" + nfColor + "/clrBack="
				+ nbColor);
		DiagUtils.lock();
		ListItemRow listItemInfo = getListItemInfo(nRow);
		if (listItemInfo != null) {
			if (nfColor != 0xffffffff)
				nfColor = DiagUtils.CPlusPlusColorConvert(nfColor);
			if (nbColor != 0xffffffff)
				nbColor = DiagUtils.CPlusPlusColorConvert(nbColor);
			synchronized (s_arrItemsInfos) {
				// setCell can grow the row. On a 2-cell row, nColIndex 4 adds cells 2 and 3 with
				// empty text, then adds the new cell at index 4.
				listItemInfo.setCell(nColIndex, strText, nfColor, nbColor);
			}
			if (s_curInterface != null) {
				Message msg = new Message();
				msg.what = MSG_MODIFY_ITEM;
				msg.arg1 = nRow;
				msg.arg2 = nColIndex;
				if (listItemInfo != null) {
					msg.obj = listItemInfo;
				} else {
					return;
				}
				s_curInterface.sendMessage(msg);
			}
		}

		DiagUtils.unlock();
	}

	/**
	 * 开启/关闭列表项的快捷项入口 --------------------敲快捷键点击事件------------------<br>
	 * strJsonPara：<br>
	 * nRow : int,行号<br>
	 * bEnable : bool,开/关
	 */
	private static final String EnableItemQuickEntrance_ParaKey_int_nRow = "nRow";
	private static final String EnableItemQuickEntrance_ParaKey_bool_bEnable = "bEnable";

	public static String EnableItemQuickEntrance(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			int nRow = jsonPara.getInt(EnableItemQuickEntrance_ParaKey_int_nRow);
			boolean bEnable = jsonPara
					.getBoolean(EnableItemQuickEntrance_ParaKey_bool_bEnable);

			EnableItemQuickEntrance(nRow, bEnable);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 
	 * @param nRow
	 *            行号
	 * @param bEnable
	 *            开/关
	 */
	public static void EnableItemQuickEntrance(int nRow, boolean bEnable) {
		// Posts only when the flag actually flips. MSG_ENABLE_ITEM_QUICK_ENTRANCE carries no row
		// index, so the receiver gets no hint of which row changed.
		Logger.log(TAG, "EnableItemQuickEntrance nRow=" + nRow + "/bEnable="
				+ bEnable);
		DiagUtils.lock();
		ListItemRow listItemInfo = getListItemInfo(nRow);
		if (listItemInfo != null
				&& listItemInfo.isQuickEntranceEnable() != bEnable) {

			listItemInfo.enableQuickEntrance(bEnable);
			if (s_curInterface != null) {
				Message msg = new Message();
				msg.what = MSG_ENABLE_ITEM_QUICK_ENTRANCE;
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * 开/关Item的select功能 --------------------敲Item的select功能------------------<br>
	 * strJsonPara：<br>
	 * nRow : int,行号<br>
	 * bEnable : bool,开/关
	 */
	private static final String EnableItemSelect_ParaKey_int_nRow = "nRow";
	private static final String EnableItemSelect_ParaKey_bool_bEnable = "bEnable";

	public static String EnableItemSelect(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			int nRow = jsonPara.getInt(EnableItemSelect_ParaKey_int_nRow);
			boolean bEnable = jsonPara.getBoolean(EnableItemSelect_ParaKey_bool_bEnable);

			EnableItemSelect(nRow, bEnable);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 开/关Item的select功能
	 */
	public static void EnableItemSelect(int nRow, boolean bEnable) {
		// Same change-only pattern as EnableItemQuickEntrance, with MSG_ENABLE_ITEM_SELECT.
		Logger.log(TAG, "EnableItemSelect nRow=" + nRow + "/bEnable=" + bEnable);
		DiagUtils.lock();

		ListItemRow listItemInfo = getListItemInfo(nRow);

		if (listItemInfo != null && listItemInfo.isSelectEnable() != bEnable) {

			listItemInfo.enableselect(bEnable);
			if (s_curInterface != null) {
				Message msg = new Message();
				msg.what = MSG_ENABLE_ITEM_SELECT;

				s_curInterface.sendMessage(msg);

			}

		}

		// This runs whether or not nRow was valid or the flag changed. Any enabling call marks the
		// list as no longer the original one.
		if (bEnable == true) {

			isOriginList = false;

		}

		DiagUtils.unlock();
	}

	/**
	 * 开/关Item的CheckBox的Visible功能 --------------------checkBox的visible功能------------------<br>
	 * strJsonPara：<br>
	 * nRow : int,行号<br>
	 * bVisible : bool,开/关
	 */
	private static final String SetItemCheckBoxVisible_ParaKey_int_nRow = "nRow";
	private static final String SetItemCheckBoxVisible_ParaKey_bool_bVisible = "bVisible";

	public static String SetItemCheckBoxVisible(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			int nRow = jsonPara.getInt(SetItemCheckBoxVisible_ParaKey_int_nRow);
			boolean bVisible = jsonPara
					.getBoolean(SetItemCheckBoxVisible_ParaKey_bool_bVisible);

			setItemSelectCheckBoxVisible(nRow, bVisible);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 
	 * @param nRow
	 *            行号
	 * @param visiable
	 *            开/关
	 */
	public static void setItemSelectCheckBoxVisible(int nRow, boolean visiable) {
		// Only stores the flag. No message is posted and nothing is logged, so the screen sees the
		// change only when it next reads the rows.
		DiagUtils.lock();
		ListItemRow listItemInfo = getListItemInfo(nRow);
		if (null != listItemInfo
				&& listItemInfo.isItemSelectCheckBoxVisible() != visiable) {
			listItemInfo.setItemSelectCheckBoxVisible(visiable);
		}

		DiagUtils.unlock();
	}

	/**
	 * 开/关列表中每个条目的文本对齐方式： 居中对齐/靠左对齐--------------------文字居中对齐------------------<br>
	 * strJsonPara：<br>
	 * nRow : int,行号<br>
	 * bCenter : bool,居中/靠左
	 */
	private static final String SetItemTextCenter_ParaKey_int_nRow = "nRow";
	private static final String SetItemTextCenter_ParaKey_bool_bCenter = "bCenter";

	public static String SetItemTextCenter(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			int nRow = jsonPara.getInt(SetItemTextCenter_ParaKey_int_nRow);
			boolean bCenter = jsonPara
					.getBoolean(SetItemTextCenter_ParaKey_bool_bCenter);

			SetItemTextCenter(nRow, bCenter);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 开/关列表中每个条目的文本对齐方式： 居中对齐/靠左对齐
	 * 
	 * @param nRow
	 * @param centerGravity
	 *            居中/靠左
	 */
	public static void SetItemTextCenter(int nRow, boolean centerGravity) {
		// Changes alignment only when it differs from the row's current value, and then posts
		// MSG_SET_ITEM_CENTER_GRAVITY without a row index.
		Logger.log(TAG, "setItemCenterGravity nRow=" + nRow + "/centerGravity=" + centerGravity);
		DiagUtils.lock();
		ListItemRow listItemInfo = getListItemInfo(nRow);

		if (listItemInfo != null
				&& listItemInfo.isCenterGravity() != centerGravity) {
			listItemInfo.setCenterGravity(centerGravity);
			if (s_curInterface != null) {
				Message msg = new Message();
				msg.what = MSG_SET_ITEM_CENTER_GRAVITY;
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();

	}

	/**
	 * 设置Item高度
	 */
	private static final String SetItemHeight_ParaKey_int_nRow = "nRow";
	private static final String SetItemHeight_ParaKey_int_nHeight = "nHeight";

	public static String SetItemHeight(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			int nRow = jsonPara.getInt(SetItemHeight_ParaKey_int_nRow);
			int nHeight = jsonPara.getInt(SetItemHeight_ParaKey_int_nHeight);

			setItemHeight(nRow, nHeight);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 设置Item高度
	 * 
	 * @param nRow
	 *            行号
	 * @param height
	 *            行高
	 */
	public static void setItemHeight(int nRow, int height) {
		// Rows start with height -1. The new height is stored, and MSG_SET_ITEM_HEIGHT is posted,
		// only when it differs from the current one.
		Logger.log(TAG, "setItemHeight nRow=" + nRow + "/height=" + height);
		DiagUtils.lock();
		ListItemRow listItemInfo = getListItemInfo(nRow);
		if (listItemInfo != null && listItemInfo.getHeight() != height) {
			listItemInfo.setHeight(height);
			if (s_curInterface != null) {
				Message msg = new Message();
				msg.what = MSG_SET_ITEM_HEIGHT;
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * --------------------删除一行--------------------------<br>
	 * strJsonPara：<br>
	 * nRowIndex : int,要删除的行号
	 * 
	 */
	private static final String DeleteRow_ParaKey_int_nRow = "nRowIndex";

	/**
	 * Reads the row from the key "nRowIndex", the same key ModifyRow uses.
	 */
	public static String DeleteRow(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			int nRow = jsonPara.getInt(DeleteRow_ParaKey_int_nRow);
			DeleteRow(nRow);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 
	 * @param nRow
	 *            索引
	 */
	public static void DeleteRow(int nRow) {
		// Removes the row only when the index is in range, and later rows shift down: deleting 1
		// from [A, B, C] leaves [A, C] with C at index 1. MSG_DELETE_ITEM is posted with the raw
		// index either way, even when nothing was removed.
		Logger.log(TAG, "DeleteRow nRowIndex=" + nRow);
		DiagUtils.lock();
		if (-1 < nRow && nRow < getItemCount()) {

			synchronized (s_arrItemsInfos) {
				s_arrItemsInfos.remove(nRow);
			}

		}

		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_DELETE_ITEM;
			msg.arg1 = nRow;
			s_curInterface.sendMessage(msg);
		}

		DiagUtils.unlock();
	}

	/**
	 * --------------------删除所有行--------------------------<br>
	 * strJsonPara：<br>
	 * 
	 */
	public static String DeleteAllRow(String strJsonPara) {
		DeleteAllRow();
		return "";
	}

	/**
	 * Clears only the rows. Buttons, title, widths and esc button stay, unlike Uninit.
	 * MSG_DELETE_ALL_ITEM is posted even when no row list exists yet.
	 */
	public static void DeleteAllRow() {
		Logger.log(TAG, "DeleteAllRow");
		DiagUtils.lock();
		if (s_arrItemsInfos != null) {
			synchronized (s_arrItemsInfos) {
				s_arrItemsInfos.clear();
			}
		}

		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_DELETE_ALL_ITEM;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	/**
	 * --------------------锁定首行--------------------------<br>
	 * strJsonPara：<br>
	 * bLocked: bool, true-锁定 false-解锁
	 * 
	 */
	private static final String LockFirstRow_ParaKey_bool_bLocked = "bLocked";

	public static String LockFirstRow(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			boolean bLocked = jsonPara
					.getBoolean(LockFirstRow_ParaKey_bool_bLocked);
			LockFirstRow(bLocked);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 锁定/解锁列表首行固定住，不参与item操作
	 */
	public static void LockFirstRow(boolean bLocked) {
		// No change check here: every call stores the flag and posts MSG_SET_LOCK_FIRST_ROW with
		// arg1 = 1 for locked and 0 for unlocked.
		Logger.log(TAG, "LockFirstRow  bLocked=" + bLocked);
		DiagUtils.lock();

		s_bLockFirstRow = bLocked;
		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_SET_LOCK_FIRST_ROW;
			msg.arg1 = (bLocked ? 1 : 0);
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	/**
	 * --------------------添加文本按钮--------------------------<br>
	 * strJsonPara：<br>
	 * strText : string,按钮文字<br>
	 * bEnable : bool, true-使能 false-禁止<br>
	 * bVisible : bool, true-显示 false-隐藏
	 * 
	 */
	private static final String AddButton_ParaKey_string_strText = "strText";
	private static final String AddButton_ParaKey_bool_bEnable = "bEnable";
	private static final String AddButton_ParaKey_bool_bVisible = "bVisible";

	public static String AddButton(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			String strText = jsonPara.getString(AddButton_ParaKey_string_strText);
			boolean bEnable = jsonPara.getBoolean(AddButton_ParaKey_bool_bEnable);
			boolean bVisible = jsonPara.getBoolean(AddButton_ParaKey_bool_bVisible);
			AddButton(strText, bEnable, bVisible);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 
	 * @param strText
	 *            按钮文字
	 * @param bEnable
	 *            是否使能
	 */
	public static void AddButton(String strText, boolean bEnable,
			boolean bVisible) {
		// A button's ID is its position in s_arrButton_Infos, so the first button added is 0 and
		// the next is 1. The message carries a separate Button_Info with the same values, and only
		// Uninit clears the list.
		Logger.log(TAG, "AddButton  strText=" + strText + "/bEnable=" + bEnable);
		DiagUtils.lock();

		if (s_arrButton_Infos == null) {
			s_arrButton_Infos = new ArrayList<DiagUtils.Button_Info>();
		}
		synchronized (s_arrButton_Infos) {
			s_arrButton_Infos.add(new DiagUtils.Button_Info(strText, bEnable,
					bVisible));
		}
		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_ADD_BUTTON;
			msg.obj = new DiagUtils.Button_Info(strText, bEnable, bVisible);
			s_curInterface.sendMessage(msg);
		}

		DiagUtils.unlock();
	}

	/**
	 * --------------------按钮文字更新--------------------------<br>
	 * strJsonPara：<br>
	 * nBtnID : int, 按钮ID <br>
	 * strText : string, 按钮文字
	 * 
	 */
	private static final String SetButtonCaption_ParaKey_int_nBtnID = "nBtnID";
	private static final String SetButtonCaption_ParaKey_string_strText = "strText";

	public static String SetButtonCaption(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			int nBtnID = jsonPara.getInt(SetButtonCaption_ParaKey_int_nBtnID);
			String strText = jsonPara.getString(SetButtonCaption_ParaKey_string_strText);
			SetButtonCaption(nBtnID, strText);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 
	 * @param nBtnID
	 *            按钮ID
	 * @param strText
	 */
	public static void SetButtonCaption(int nBtnID, String strText) {
		Logger.log(TAG, "SetButtonCaption  nBtnID=" + nBtnID + "/strText=" + strText);
		DiagUtils.lock();
		// IDs outside 0..count-1 are ignored and nothing is posted. MSG_MODIFY_BUTTON sends a new
		// Button_Info built from the stored fields after the update.
		if (-1 < nBtnID && nBtnID < getButtonCount()) {
			synchronized (s_arrButton_Infos) {
				getButton_Info(nBtnID).setCaption(strText);
			}

			if (s_curInterface != null) {
				Message msg = new Message();
				msg.what = MSG_MODIFY_BUTTON;
				msg.arg1 = nBtnID;
				// These reads happen outside the synchronized block but still inside
				// DiagUtils.lock.
				msg.obj = new DiagUtils.Button_Info(getButton_Info(nBtnID)
						.getCaption(), getButton_Info(nBtnID).isEnable(),
						getButton_Info(nBtnID).isVisible());
				s_curInterface.sendMessage(msg);

			}
		}

		DiagUtils.unlock();
	}

	/**
	 * --------------------按钮使能--------------------------<br>
	 * strJsonPara：<br>
	 * nBtnID : int, 按钮ID <br>
	 * bEnable : bool, 是否使能
	 * 
	 */
	private static final String SetButtonEnable_ParaKey_int_nBtnID = "nBtnID";
	private static final String SetButtonEnable_ParaKey_bool_bEnable = "bEnable";

	public static String SetButtonEnable(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			int nBtnID = jsonPara.getInt(SetButtonEnable_ParaKey_int_nBtnID);
			boolean bEnable = jsonPara.getBoolean(SetButtonEnable_ParaKey_bool_bEnable);
			SetButtonEnable(nBtnID, bEnable);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 
	 * @param nBtnID
	 *            按钮ID
	 * @param bEnable
	 */
	public static void SetButtonEnable(int nBtnID, boolean bEnable) {
		Logger.log(TAG, "SetButtonEnable  nBtnID=" + nBtnID + "/bEnable=" + bEnable);
		DiagUtils.lock();
		// Same pattern as SetButtonCaption: check the range, update the stored button, then send a
		// fresh copy of its caption, enable and visible state.
		if (-1 < nBtnID && nBtnID < getButtonCount()) {
			synchronized (s_arrButton_Infos) {
				getButton_Info(nBtnID).setEnable(bEnable);
			}
			if (s_curInterface != null) {
				Message msg = new Message();
				msg.what = MSG_MODIFY_BUTTON;
				msg.arg1 = nBtnID;
				msg.obj = new DiagUtils.Button_Info(getButton_Info(nBtnID)
						.getCaption(), getButton_Info(nBtnID).isEnable(),
						getButton_Info(nBtnID).isVisible());
				s_curInterface.sendMessage(msg);
			}
		}

		DiagUtils.unlock();
	}

	/**
	 * --------------------按钮显示隐藏--------------------------<br>
	 * strJsonPara：<br>
	 * nBtnID : int, 按钮ID <br>
	 * bVisible : bool, 是否显示
	 * 
	 */
	private static final String SetButtonVisible_ParaKey_int_nBtnID = "nBtnID";
	private static final String SetButtonVisible_ParaKey_bool_bVisible = "bVisible";

	public static String SetButtonVisible(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			int nBtnID = jsonPara.getInt(SetButtonVisible_ParaKey_int_nBtnID);
			boolean bVisible = jsonPara.getBoolean(SetButtonVisible_ParaKey_bool_bVisible);
			SetButtonVisible(nBtnID, bVisible);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 
	 * @param nBtnID
	 *            按钮ID
	 * @param bVisible
	 */
	public static void SetButtonVisible(int nBtnID, boolean bVisible) {

		Logger.log(TAG, "SetButtonVisible  nBtnID=" + nBtnID + "/bVisible="
				+ bVisible);
		DiagUtils.lock();
		// Same pattern again, except the visible value in the message is taken from the bVisible
		// argument just stored, not read back from the stored button.
		if (-1 < nBtnID && nBtnID < getButtonCount()) {
			synchronized (s_arrButton_Infos) {
				getButton_Info(nBtnID).setVisible(bVisible);
			}
			if (s_curInterface != null) {
				Message msg = new Message();
				msg.what = MSG_MODIFY_BUTTON;
				msg.arg1 = nBtnID;
				msg.obj = new DiagUtils.Button_Info(getButton_Info(nBtnID)
						.getCaption(), getButton_Info(nBtnID).isEnable(),
						bVisible);
				s_curInterface.sendMessage(msg);
			}
		}

		DiagUtils.unlock();
	}

	/**
	 * --------------------设置Esc按钮状态--------------------------<br>
	 * strJsonPara：<br>
	 * strText : string, 按钮文字 <br>
	 * bEnable : bool, 是否使能<br>
	 * bVisible : bool, 是否显示
	 * 
	 */
	private static final String SetEscBtn_ParaKey_string_strText = "strText";
	private static final String SetEscBtn_ParaKey_bool_bEnable = "bEnable";
	private static final String SetEscBtn_ParaKey_bool_bVisible = "bVisible";

	public static String SetEscBtn(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			String strText = jsonPara.getString(SetEscBtn_ParaKey_string_strText);
			boolean bEnable = jsonPara.getBoolean(SetEscBtn_ParaKey_bool_bEnable);
			boolean bVisible = jsonPara.getBoolean(SetEscBtn_ParaKey_bool_bVisible);
			SetEscBtn(strText, bEnable, bVisible);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 
	 * @param strText
	 *            按钮文字
	 * @param bEnable
	 *            是否使能
	 * @param bVisible
	 *            是否可见
	 */
	public static void SetEscBtn(String strText, boolean bEnable, boolean bVisible) {
		// A null caption becomes "" so the equals comparison works. The stored button is replaced,
		// and MSG_SET_ESC posted, only if the caption, enable state or visibility differs.
		Logger.log(TAG, "SetEscBtn  strText=" + strText + "/bEnable=" + bEnable + "/bVisible=" + bVisible);
		DiagUtils.lock();
		if (strText == null)
			strText = "";

		if (!s_escBtnInfo.getCaption().equals(strText)
				|| s_escBtnInfo.isEnable() != bEnable
				|| s_escBtnInfo.isVisible() != bVisible) {

			s_escBtnInfo = new DiagUtils.Button_Info(strText, bEnable, bVisible);
			if (s_curInterface != null) {
				Message msg = new Message();
				msg.what = MSG_SET_ESC;
				msg.obj = new DiagUtils.Button_Info(strText, bEnable, bVisible);
				s_curInterface.sendMessage(msg);
			}

		}
		DiagUtils.unlock();
	}

	/**
	 * --------------------设置Esc按钮使能状态--------------------------<br>
	 * strJsonPara：<br>
	 * bEnable : bool,true-使能，false-不使能
	 * 
	 */
	private static final String EnableEsc_ParaKey_bool_bEnable = "bEnable";

	public static String EnableEsc(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			boolean bEnable = jsonPara.getBoolean(EnableEsc_ParaKey_bool_bEnable);

			EnableEsc(bEnable);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/***
	 * 
	 * @param bEnable
	 *            true-使能，false-不使能
	 */
	public static void EnableEsc(boolean bEnable) {
		Logger.log(TAG, "EnableEsc  bEnable="+bEnable);
		// Keeps the current caption and visibility and delegates to SetEscBtn. If the enable state
		// already matches, nothing is posted.
		SetEscBtn(s_escBtnInfo.getCaption(), bEnable, s_escBtnInfo.isVisible());
	}

	/**
	 * --------------------显示列表界面--------------------------<br>
	 * strJsonPara：<br>
	 * bWait : 是否堵塞等待
	 * 
	 */
	public static final String Show_PARA_KEY_bool_bWait = "bWait";

	/**
	 * process is not used in this method. The local bWait shadows the static field, which the
	 * typed Show sets itself.
	 */
	public static String Show(int process, String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			boolean bWait = jsonPara.getBoolean(Show_PARA_KEY_bool_bWait);
			Show(bWait);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * 
	 * @param waiting
	 *            是否堵塞等待
	 */
	public static void Show(boolean waiting) {
		// Waiting calls always go through. A non-waiting call that comes 200 ms or less after the
		// last dispatch is dropped. Example: last dispatch at 10000 ms, a call at 10150 is dropped
		// and a call at 10201 is sent. Because prevTimeEnterShow starts at 0 and Uninit resets it
		// to 0, the first call always passes.
		long currentTimeMillis = System.currentTimeMillis();
		// 非等待模式下，200ms内的重复调用被忽略
		if (!waiting && (currentTimeMillis - prevTimeEnterShow) <= 200)
			return;
		bWait = waiting;
		Logger.log(TAG, "Show  bWait=" + waiting);
		DiagUtils.lock();
		if (s_curInterface == null) {
			// When no screen is registered yet, UiManager starts one and the returned interface is
			// kept for every later message.
			s_curInterface = UiManager.getInstance().startFunctionUi(3);
		}
		// s_curInterface is read before the lock is released, and the message is sent to that
		// interface outside it.
		BaseJavaInterface curInterface = s_curInterface;
		DiagUtils.unlock();
		Message msg = new Message();
		msg.what = MSG_SHOW;
		// The receiver gets arg1 = 1 for a waiting show and 0 otherwise.
		msg.arg1 = waiting ? 1 : 0;
		curInterface.sendMessage(msg);
		// Stores the time read on entry, so the 200 ms window is measured from the start of this
		// call.
		prevTimeEnterShow = currentTimeMillis;
	}

	/**
	 * 设置当前焦点行
	 */
	public static final String SetFocusItem_PARA_KEY_int_nCurSelectItem = "nCurSelectItem";

	public static String SetFocusItem(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			int nCurSelectItem = jsonPara
					.getInt(SetFocusItem_PARA_KEY_int_nCurSelectItem);

			setFocusItem(nCurSelectItem);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * Stored without a lock or range check, and not forwarded to the screen. getFocusItem reads it
	 * back, and Uninit resets it to -1.
	 */
	public static void setFocusItem(int nCurSelectItem) {
		focusItem = nCurSelectItem;
	}

	public static final String SetFirstVisibleItem_PARA_KEY_int_nFirstVisibleItem = "nFirstVisibleItem";

	/**
	 * 设置列表中第一个可见行
	 */
	public static String SetFirstVisibleItem(String strJsonPara) {
		String result = "";
		try {
			Logger2.log(TAG, strJsonPara);
			JSONObject jsonPara = new JSONObject(strJsonPara);

			int nFirstVisibleItem = jsonPara
					.getInt(SetFirstVisibleItem_PARA_KEY_int_nFirstVisibleItem);

			setFirstVisibleItem(nFirstVisibleItem);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	/**
	 * Stored in the same way as setFocusItem. Uninit resets it to 0.
	 */
	public static void setFirstVisibleItem(int nFirstVisibleItem) {
		firstVisibleItem = nFirstVisibleItem;
	}

	/**
	 * 获取当前列表焦点所在行
	 */
	public static String getFocusItem(String strJsonPara) {
		// strJsonPara is ignored. The result is a JSON object whose "type" is the string of
		// JsonReturnType.Integer and whose "data" is the focus row, for example 4, or -1 when none
		// was set.
		String result = "";
		try {
			int tmpFocusItem = getFocusItem();

			JSONObject jsonPara = new JSONObject();

			jsonPara.put("type", JsonReturnType.Integer.toString());
			jsonPara.put("data", tmpFocusItem);

			result = jsonPara.toString();
			Logger2.log(TAG, "getFocusItem = " + result);

		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	public static int getFocusItem() {
		return focusItem;
	}

	/**
	 * 获取列表第一个可见行
	 */
	public static String getFirstVisibleItem(String strJsonPara) {
		// Same reply shape as getFocusItem, with "data" holding firstVisibleItem, which is 0 after
		// Uninit.
		String result = "";
		try {
			int tmpFirstVisibleItem = getFirstVisibleItem();

			JSONObject jsonPara = new JSONObject();

			jsonPara.put("type", JsonReturnType.Integer.toString());
			jsonPara.put("data", tmpFirstVisibleItem);

			result = jsonPara.toString();
			Logger2.log(TAG, "getFirstVisibleItem = " + result);

		} catch (Exception e) {
			e.printStackTrace();
			result = "Exception - " + e.getMessage();
		}
		return result;
	}

	public static int getFirstVisibleItem() {
		return firstVisibleItem;
	}

	/*
	 * /////////////////////////////////////////////////////////////////////// /
	 * 回调上层
	 */
	public static void OnEscClick() {
		// User actions from the screen go to the local TestUI_List only when both the global test
		// flag and the list test flag are set. Otherwise they go to ListForJni.
		Logger.log(TAG, "OnEscClick");
		if (TestUI_Base.Global_TestMode && TestUI_List.isTestMode) {// 本地测试模式
			TestUI_List.getInstance().JniOnEscClick();
		} else {
			ListForJni.JniOnEscClick();
		}
	}

	public static void OnBtnClick(int nID) {
		// The button ID passed on is the index that AddButton assigned.
		Logger.log(TAG, "OnBtnClick nID=" + nID);
		if (TestUI_Base.Global_TestMode && TestUI_List.isTestMode) {
			TestUI_List.getInstance().JniOnBtnClick(nID);
		} else {
			ListForJni.JniOnBtnClick(nID);
		}
	}

	public static void OnItemSelected(int nItem) {
		// Passes on the row index the screen reported for the selection.
		Logger.log(TAG, "OnItemSelected nItem=" + nItem);
		if (TestUI_Base.Global_TestMode && TestUI_List.isTestMode) {
			TestUI_List.getInstance().JniOnItemSelected(nItem);
		} else {
			ListForJni.JniOnItemSelected(nItem);
		}
	}

	public static void OnQuickEntranceClick(int nItem) {
		// Routed the same way as the other callbacks; nItem is the row whose quick-entrance entry
		// was clicked.
		Logger.log(TAG, "OnQuickEntranceClick nItem=" + nItem);
		if (TestUI_Base.Global_TestMode && TestUI_List.isTestMode) {
			TestUI_List.getInstance().JniOnQuickEntranceClick(nItem);
		} else {
			ListForJni.JniOnQuickEntranceClick(nItem);
		}
	}

	/**
	 * ------------------------------------------------------------ java 与 jni
	 * 接口管理
	 */
	public static void reset() {
		// Drops the screen reference. After this, mutators only update state until Show or setThis
		// supplies a new interface.
		s_curInterface = null;
	}

	public static void setThis(BaseJavaInterface curThis) {
		// Only a ListJavaInterface is accepted. Any other interface is ignored, and the current
		// reference stays as it was.
		if (isBaseInterfaceMatch(curThis))
			s_curInterface = (ListJavaInterface) curThis;
	}

	private static boolean isBaseInterfaceMatch(BaseJavaInterface curThis) {

		if (curThis instanceof ListJavaInterface) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Closes the screen only when the registered interface is an Activity. s_curInterface itself
	 * is left set.
	 */
	public static void finish() {
		if (s_curInterface != null)
			if (s_curInterface instanceof Activity) {
				((Activity) s_curInterface).finish();
			}
	}

	/**
	 * One list row: its cells plus per-row flags. The defaults are quick entrance off, select off,
	 * left-aligned text, check box visible and height -1.
	 */
	public static class ListItemRow implements Cloneable {

		private boolean isQuickEntranceEnable = false;// 快捷键使能
		private boolean isSecectEnable = false;
		private boolean isCenterGravity = false; // 文字的对齐方式，true-居中，
													// false-靠左（默认靠左）
		private boolean isItemSelectCheckBoxVisible = true;// 选择框是否可见
		private int height = -1;// 行高

		private ArrayList<ListCell> cells = new ArrayList<ListCell>();

		// 初始化指定数量的cell
		public ListItemRow(int cellCount) {
			// Fills cellCount null slots. getCell returns null for them and getNotNullCellCount
			// skips them until setCell fills them.
			int i = 0;
			while (i < cellCount) {
				cells.add(null);
				i++;
			}

		}

		@Override
		public ListItemRow clone() {

			// 浅clone
			ListItemRow copy = null;
			try {
				// The copy shares the same cells list, so a setCell on either row changes both.
				copy = (ListItemRow) super.clone();

			} catch (CloneNotSupportedException e) {

				e.printStackTrace();
			}
			return copy;

		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getHeight() {
			return height;
		}

		// 单行是否居中
		public void setCenterGravity(boolean isCenterGravity) {
			this.isCenterGravity = isCenterGravity;
		}

		public boolean isCenterGravity() {
			return isCenterGravity;
		}

		public int getCellCount() {

			return cells.size();
		}

		public int getNotNullCellCount() {

			// Counts cells that are non-null and have non-empty text. For [null, "", "A"] the
			// result is 1.
			int count = cells.size();
			int notNullCellCount = 0;
			int i = 0;
			while (i < count) {

				ListCell cell = cells.get(i);
				if (cell != null && !TextUtils.isEmpty(cell.getCellText())) {

					notNullCellCount++;
				}
				i++;
			}

			return notNullCellCount;
		}

		public ListCell getCell(int index) {
			ListCell listCell = null;
			if (cells != null) {
				// Returns null both for an out-of-range index and for a slot still holding the
				// constructor's null.
				if (index > -1&& index < cells.size()) {
					listCell = cells.get(index);
				}
			}
			return listCell;
		}

		public void setCell(int index, String cellText, int textColor,
				int bgColor) {
			int count = cells.size();
			// Default colors are used only when both are -1. With one -1, a colored cell is
			// created and the -1 is resolved later by ListCell's getters.
			boolean useDefaultColor = textColor == -1 && bgColor == -1;
			// index must not be negative: a negative value takes this branch and cells.set throws.
			// Indexes inside the row replace the cell in place.
			if (index < count) {
				if (useDefaultColor) {
					ListCell listCell = new ListCell(cellText);
					cells.set(index, listCell);
					
				} else {
					ListCell listCell = new ListCell(cellText,
							textColor, bgColor);
					cells.set(index, listCell);
				}
			} else {
				if (useDefaultColor) {
					int i = count;
					// Pads with empty-text cells up to index, then appends. Example: count 1,
					// index 3, default colors gives cells 1 and 2 as "" and cell 3 as cellText.
					while (i < index) {
						cells.add(new ListCell(""));
						i++;
					}
					ListCell listCell = new ListCell(cellText);
					cells.add(listCell);
				} else {
					int i = count;
					while (i < index) {
						// When colors are given, the padding cells get the same text and
						// background colors as the new cell.
						cells.add(new ListCell("", textColor, bgColor));
						i++;
					}
					ListCell listCell = new ListCell(cellText,
							textColor, bgColor);
					cells.add(listCell);
				}
			}
		}

		public boolean isQuickEntranceEnable() {
			return isQuickEntranceEnable;
		}

		public void enableQuickEntrance(boolean isQuickEntranceEnable) {
			this.isQuickEntranceEnable = isQuickEntranceEnable;
		}

		public boolean isSelectEnable() {
			return isSecectEnable;
		}

		public void enableselect(boolean isSecectEnable) {
			this.isSecectEnable = isSecectEnable;
		}

		public boolean isItemSelectCheckBoxVisible() {
			return isItemSelectCheckBoxVisible;
		}

		public void setItemSelectCheckBoxVisible(
				boolean isItemSelectCheckBoxVisible) {
			this.isItemSelectCheckBoxVisible = isItemSelectCheckBoxVisible;
		}

	}

	/**
	 * One cell's text and colors. userSetColor is false only for text-only cells, whose color
	 * fields stay 0, which sets them apart from cells built with explicit colors.
	 */
	public static class ListCell {
		private String cellText;
		private int textColor;
		private int bgColor;
		private boolean userSetColor = false;

		public ListCell(String cellText) {

			this.cellText = cellText;
			userSetColor = false;
		}

		public ListCell(String cellText,
				int textColor, int bgColor) {
			this.cellText = cellText;
			this.textColor = textColor;
			this.bgColor = bgColor;
			userSetColor = true;
		}

		public void setCellText(String cellText) {
			this.cellText = cellText;
		}

		public void setTextColor(int textColor) {
			this.textColor = textColor;
		}

		public void setBgColor(int bgColor) {
			this.bgColor = bgColor;
		}

		/**
		 * A stored -1 is replaced by the fixed default 0xfff7f7f7 and written back to the field,
		 * so later calls return that default directly.
		 */
		public int getBgColor() {
			
			if (bgColor == -1) {
				bgColor = 0xfff7f7f7;
			}
			return bgColor;
		}

		public String getCellText() {
			return cellText;
		}

		public int getTextColor() {
			// Same lazy default as getBgColor, but the value written back for -1 is 0xff000000.
			if (textColor == -1) {
				textColor = 0xff000000;
			}
			return textColor;
		}
		
		public  boolean isUserSetColor() {
			return userSetColor;
		}
	}
	

}
