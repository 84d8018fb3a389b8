/*
 * Holds the static state of the scan-select screen and lets the native diagnosis side drive it,
 * while passing the screen's user events back. Each string entry point parses a JSON parameter and
 * calls its typed overload. It returns an empty string on success, or "Exception - " plus the
 * message on failure. Each typed setter takes DiagUtils.lock and updates the static fields; when a
 * screen is attached, it posts an android.os.Message whose what code names the change and whose
 * arg1, arg2 and obj carry the new values. Show attaches a screen through UiManager when none is
 * attached, and Init clears everything through Uninit before applying new settings.
 */
package com.zalrivo.mobvdt200.diagnose.ui.autoscan;

import android.app.Activity;
import android.os.Message;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Base;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Scanselect;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.diagnose.ScanSelectForJni;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MSG_INIT, MSG_UNINIT, MSG_MODIFY_TITLE, MSG_ADD_ITEM, MSG_MODIFY_ITEM, MSG_DELETE_ITEM,
 * MSG_SHOW, MSG_ADD_BUTTON and MSG_MODIFY_BUTTON are not declared in this class, so they reach it
 * through IPublicConstant, the only interface it implements.
 */
public class ScanSelectJniInterface implements IPublicConstant {
	private static final String TAG = ScanSelectJniInterface.class.getSimpleName();

	/**
	 * JSON key names read by the string entry points; each constant's name gives the method, value
	 * type and key. Several methods share the same key text, such as "bEnable", "bVisible",
	 * "strText" or "nItem".
	 */
	private final static String AddItem_ParaKey_string_strName_Temp = "strName";
	private final static String AddItem_ParaKey_string_strValue_Temp = "strValue";
	private final static String AddItem_ParaKey_bool_bSelected_Temp = "bSelected";
	private final static String AddItem_ParaKey_bool_bDTC_Temp = "bDTC";

	private final static String Init_ParaKey_vector_int_pColWidthPercent_Temp = "pColWidthPercent";
	private final static String Init_ParaKey_bool_bDspAllDTC_Temp = "bDspAllDTC";
	private final static String Init_ParaKey_bool_bShowMsgWhenOpr_Temp = "bShowMsgWhenOpr";
	private final static String Init_ParaKey_int_nTotalScanItemCount_Temp = "nTotalScanItemCount";
	private final static String ModifyItem_ParaKey_int_nRowIndex_Temp = "nRowIndex";
	private final static String ModifyItem_ParaKey_int_nColIndex_Temp = "nColIndex";
	private final static String ModifyItem_ParaKey_string_strText_Temp = "strText";
	private final static String ModifyItem_ParaKey_bool_bSelected_Temp = "bSelected";
	private static final String DelItem_ParaKey_int_nItem_Temp = "nItem";
	private static final String SetItemDTC_ParaKey_int_nItem_Temp = "nItem";
	private static final String SetItemDTC_ParaKey_bool_bDTC_Temp = "bDTC";
	private static final String SetErasing_ParaKey_bool_bErasing_Temp = "bErasing";
	private static final String SetScanCurItem_ParaKey_int_nItem_Temp = "nItem";
	private static final String SetScanItemCount_ParaKey_int_nTotalScanCount_Temp = "nTotalScanCount";
	private static final String SetScanPause_ParaKey_bool_bPause_Temp = "bPause";
	private static final String SetShowMsgWhenOpr_ParaKey_bool_bShowMsg_Temp = "bShowMsg";

	private final static String SetTitle_ParaKey_string_strTitle_Temp = "strTitle";
	private final static String SetPauseBtnEnable_ParaKey_bool_bEnable_Temp = "bEnable";
	private final static String SetOkBtnEnable_ParaKey_bool_bEnable_Temp = "bEnable";
	private final static String SetEraseBtnEnable_ParaKey_bool_bEnable_Temp = "bEnable";
	private final static String SetDspDtcBtnEnable_ParaKey_bool_bEnable_Temp = "bEnable";
	private final static String SetSaveBtnEnable_ParaKey_bool_bEnable_Temp = "bEnable";
	private final static String SetPauseBtnVisible_ParaKey_bool_bVisible_Temp = "bVisible";
	private final static String SetOkBtnVisible_ParaKey_bool_bVisible_Temp = "bVisible";
	private final static String SetEraseBtnVisible_ParaKey_bool_bVisible_Temp = "bVisible";
	private final static String SetDspDtcBtnVisible_ParaKey_bool_bVisible_Temp = "bVisible";
	private final static String SetSaveBtnVisible_ParaKey_bool_bVisible_Temp = "bVisible";
	private final static String SetPauseBtnText_ParaKey_string_strText_Temp = "strText";
	private final static String SetOkBtnText_ParaKey_string_strText_Temp = "strText";
	
	private final static String SetEraseBtnText_Inside_ParaKey_string_strText_Temp = "strText";
	private final static String SetDspDtcBtnText_Inside_ParaKey_string_strText_Temp = "strText";
	private final static String SetSaveBtnText_Inside_ParaKey_string_strText_Temp = "strText";

	/**
	 * Public key for the single bWait flag that Show(int, String) reads from its JSON parameter.
	 */
	public final static String Show_PARA_KEY_bool_bWait = "bWait";


	/**
	 * Accepted values of buttonType; SetButtonType takes 0 up to but not including BUTTON_COUNT
	 * and ignores anything else.
	 */
	private final static int BUTTON_UI_DEFINE = 0;//界面定义
	private final static int BUTTON_VEHICLE_DEFINE = 1;//车型定义
	private final static int BUTTON_COMBINE_DEFINE = 2;//界面+车型组合
	private final static int BUTTON_COUNT = 3;//[0:UI定义]，[1:车型定义]，[2:组合]
	
	/**
	 * Indices into s_arrStaticButton and the arg1 of every MSG_SET_STATIC_BUTTON message;
	 * getStaticButton accepts BTN_PAUSE through BTN_SAVE, matching the array's five slots.
	 */
	public final static int BTN_PAUSE = 0;
	public final static int BTN_OK = 1;
	public final static int BTN_ERASE = 2;
	public final static int BTN_DSP_DTC = 3;
	public final static int BTN_SAVE = 4;

	/**
	 * Dynamic button IDs are offset by this value: the dynamic SetButton* methods subtract it to
	 * get the list index, so ID 4097 maps to index 1.
	 */
	public final static int DYNAMIC_BUTTON_INDEX_START = 4096;

	/**
	 * Message what codes declared here for scan progress and static-button changes; they are
	 * posted alongside the inherited MSG_* codes.
	 */
	public final static int MSG_SET_PAUSE = -1;
	public final static int MSG_SET_CUR_ITEM = -2;
	public final static int MSG_SET_FINISH = -3;
	public final static int MSG_SET_ERASE = -4;
	public final static int MSG_SET_TOTAL_ITEM = -5;
	public final static int MSG_SET_SHOW_MSG_WHEN_OPR = -6;
	public final static int MSG_SET_STATIC_BUTTON = -7;
	public final static int MSG_SET_BUTTON_STATE =-8;

	/**
	 * Column widths as percentages, copied in by Init; stays null when Init got no array and after
	 * Uninit.
	 */
	private static int[] s_arrColWidth = null;
	/**
	 * Starts as an empty string, but Uninit sets it to null, so after Uninit any title passed to
	 * SetTitle_inside counts as a change and is posted.
	 */
	private static String s_strTitle = "";

	private static boolean s_bDspAllDTC = false;
	private static boolean s_bShowMsgWhenOpr = false;
	private static int s_nTotalScanItem = 0;
	private static boolean s_bErasing = false;
	private static boolean s_bScanPause = false;
	private static boolean s_bScanFinish = false;
	private static int s_nCurScanItem = 0;
	/**
	 * The rows of s_arrItemsInfos flagged as DTC; AddItem, DelItem and SetItemDTC keep it in step
	 * with the list, and isDTCExist reads it.
	 */
	private static Set<ItemInfo> dtcItems = new HashSet<ItemInfo>();
	/**
	 * Index last reported by OnItemSelect; -1 means none, and OnOkClick marks the row at this
	 * index as selected.
	 */
	private static int s_nCurSelItem = -1;
	/**
	 * Rows of the list in display order; null until the first AddItem and again after Uninit,
	 * which getItemCount reports as 0.
	 */
	private static java.util.ArrayList<ItemInfo> s_arrItemsInfos = null;

	/**
	 * The five fixed buttons indexed by BTN_*. Each slot starts with an empty caption, enabled and
	 * visible; the setters' copies show the constructor order as caption, enable, visible. Uninit
	 * replaces all five with fresh defaults.
	 */
	private static DiagUtils.Button_Info[] s_arrStaticButton = new DiagUtils.Button_Info[5];
	static{
		for(int t = 0; t < s_arrStaticButton.length; ++t)
			s_arrStaticButton[t] = new DiagUtils.Button_Info("", true, true);
	}

	public static int[] getColWidth(){
		return s_arrColWidth;
	}
	public static String getTitle(){
		return s_strTitle;
	}
	public static boolean isDspAllDTTC(){
		return s_bDspAllDTC;
	}
	public static boolean isShowMsgWhenOpr(){
		return s_bShowMsgWhenOpr;
	}
	public static int getTotalScanItemCount(){
		return s_nTotalScanItem;
	}
	public static boolean isErasing(){
		return s_bErasing;
	}
	public static boolean isScanPause(){
		return s_bScanPause;
	}
	public static boolean isScanFinish(){
		return s_bScanFinish;
	}
	public static int getCurScanItem(){
		return s_nCurScanItem;
	}
	/**
	 * True while at least one row is flagged DTC, as tracked in dtcItems rather than by scanning
	 * the list.
	 */
	public static boolean isDTCExist(){
		return !dtcItems.isEmpty();
	}
	public static int getCurSelItem(){
		return s_nCurSelItem;
	}
	/**
	 * Bounds-checked row lookup: returns null for a negative or too-large index or when no rows
	 * exist, e.g. with 3 rows index 3 gives null. ModifyItem and SetItemDTC rely on this null to
	 * skip invalid rows.
	 */
	public static ItemInfo getItemInfo(int nItem){
		if(s_arrItemsInfos != null
				&& 0 <= nItem && nItem < s_arrItemsInfos.size()){
			return s_arrItemsInfos.get(nItem);
		}
		return null;
	}
	public static int getItemCount(){
		return s_arrItemsInfos == null ? 0 : s_arrItemsInfos.size();
	}
	/**
	 * Returns null for indices outside BTN_PAUSE..BTN_SAVE; the setters below pass only BTN_*
	 * constants, so they always get a slot.
	 */
	public static DiagUtils.Button_Info getStaticButton(int nBtn){
		if(BTN_PAUSE <= nBtn && nBtn <= BTN_SAVE)
			return s_arrStaticButton[nBtn];
		return null;
	}
	/**
	 * @param Para:
	 * pColWidthPercent，整型数组，表示各个列宽百分比
	 * bDspAllDTC，bool变量，表示是否显示全部DTC
	 * bShowMsgWhenOpr，bool变量，表示每次执行后是否需要提示
	 * nTotalScanItemCount，int变量，表示扫描项总数
	 * @return
	 */
	public static String Init(String Para){
		// All keys are read before the typed Init is called, so a missing key or wrong type throws
		// from JSONObject before any state changes.
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);

			JSONArray arrTemp = jsonObject.getJSONArray(Init_ParaKey_vector_int_pColWidthPercent_Temp);
			int[] arrColWidthTemp = null;
			if(arrTemp != null){
				// Copies the JSON array element by element, e.g. [40,60] becomes {40, 60}.
				arrColWidthTemp = new int[arrTemp.length()];
				for(int t = 0; t < arrColWidthTemp.length; ++t){
					arrColWidthTemp[t] = arrTemp.getInt(t);
				}
			}
			
			Init(arrColWidthTemp, jsonObject.getBoolean(Init_ParaKey_bool_bDspAllDTC_Temp),
					jsonObject.getBoolean(Init_ParaKey_bool_bShowMsgWhenOpr_Temp),
					jsonObject.getInt(Init_ParaKey_int_nTotalScanItemCount_Temp));
			// Success is the empty string; any exception is printed and returned as "Exception - "
			// plus its message. Every string entry point below follows this contract.
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}

	/**
	 * Clears all state through Uninit first, which also posts MSG_UNINIT, so an attached screen
	 * sees an uninit followed by MSG_INIT. Uninit takes DiagUtils.lock again while this method
	 * already holds it.
	 */
	public static void Init(int[] pColWidthPercent, boolean bDspAllDTC, boolean bShowMsgWhenOpr, int nTotalScanItemCount){
		DiagUtils.lock();
		{
			Uninit();
			s_bDspAllDTC = bDspAllDTC;
			s_bShowMsgWhenOpr = bShowMsgWhenOpr;
			s_nTotalScanItem = nTotalScanItemCount;
			// A null width array leaves s_arrColWidth null, as Uninit just set it.
			if(pColWidthPercent != null){
				// Copied into a new array, so later writes to the caller's array do not reach
				// s_arrColWidth.
				s_arrColWidth = new int[pColWidthPercent.length];
				for(int i = 0; i < pColWidthPercent.length; i++){
					s_arrColWidth[i] = pColWidthPercent[i];
				}
			}
			if(s_curInterface != null){
				// MSG_INIT packs both flags as 1 or 0 in arg1 and arg2, with the total item count
				// boxed in obj.
				Message msg = new Message();
				msg.what = MSG_INIT;// 初始化界面
				msg.arg1 = bDspAllDTC ? 1 : 0;
				msg.arg2 = bShowMsgWhenOpr ? 1 : 0;
				msg.obj = Integer.valueOf(nTotalScanItemCount);
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}
	
	/**
	 * @param Para:
	 * 无参数
	 * @return
	 */
	public static String Uninit(String Para){
		// Para is not read; uninitialising needs no parameters.
		Uninit();
		return "";
	}
	/**
	 * Resets the title, flags, counters, rows, DTC set, static buttons, selection and column
	 * widths. The dynamic button list, buttonType and s_curInterface are left as they are, so an
	 * attached screen stays attached.
	 */
	public static void Uninit(){
		DiagUtils.lock();
		{
			s_strTitle = null;
			s_bDspAllDTC = false;
			s_bShowMsgWhenOpr = false;
			s_nTotalScanItem = 0;
			s_bErasing = false;
			s_bScanPause = false;
			s_bScanFinish = false;
			s_nCurScanItem = 0;
			dtcItems.clear();
			for(int t = 0; t < s_arrStaticButton.length; ++t)
				s_arrStaticButton[t] = new DiagUtils.Button_Info("", true, true);
			s_arrItemsInfos = null;
			s_nCurSelItem = -1;
			s_arrColWidth = null;
			if(s_curInterface != null){
				Message msg = new Message();
				msg.what = MSG_UNINIT;// 反初始化界面
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}
	
	/**
	 * @param Para:
	 * strTitle，字符串变量，表示标题
	 * @return
	 */
	public static String SetTitle(String Para){
		try {
			Logger2.debug(TAG, Para);
			// getString throws when strTitle is missing, so this path never hands a missing title
			// to SetTitle_inside.
			SetTitle_inside(new JSONObject(Para).getString(SetTitle_ParaKey_string_strTitle_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Posts only when the title really changes. The comparison calls equals on strTitle, so the
	 * argument must be non-null, while s_strTitle may be null after Uninit.
	 */
	public static void SetTitle_inside(String strTitle) {
		DiagUtils.lock();
		{
			if (!strTitle.equals(s_strTitle)) {
				s_strTitle = strTitle;
				if (s_curInterface != null) {
					Message msg = new Message();
					msg.what = MSG_MODIFY_TITLE;// 设置标题
					msg.obj = new String(s_strTitle);
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * OUT：string参数变量，表示名称框中的字符
	 * OUT：string参数变量，表示内容框中的字符
	 * OUT：bool参数变量，表示是否被选择
	 * OUT：bool参数变量，表示是否为DTC
	 * @return
	 */
	public static String AddItem(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			
			AddItem(jsonObject.getString(AddItem_ParaKey_string_strName_Temp),
					jsonObject.getString(AddItem_ParaKey_string_strValue_Temp),
					jsonObject.getBoolean(AddItem_ParaKey_bool_bSelected_Temp),
					jsonObject.getBoolean(AddItem_ParaKey_bool_bDTC_Temp));
			
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Appends at the end, so after the call the new row's index is getItemCount() minus one. Equal
	 * name/value pairs are still added as separate rows.
	 */
	public static void AddItem(String nameText, String valueText, boolean bSelected, boolean bDtc){
		DiagUtils.lock();
		{
			if(s_arrItemsInfos == null)
				s_arrItemsInfos = new ArrayList<>();
			ItemInfo item_Info = new ItemInfo(nameText, valueText, bDtc, bSelected);
			s_arrItemsInfos.add(item_Info);
			// DTC rows also go into dtcItems, which makes isDTCExist return true.
			if(bDtc){
				dtcItems.add(item_Info);
			}
			if(s_curInterface != null){
				Message msg = new Message();
				msg.what = MSG_ADD_ITEM;// 添加项
				// Unlike ModifyItem and SetItemDTC, this message carries the stored ItemInfo
				// itself rather than a copy, so later changes to the row are visible through it.
				msg.obj = item_Info;
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * int参数变量，表示需要更改的行（从0开始）
	 * int参数变量，表示需要更改的列（从0开始，0：名称列，1：数值列）
	 * string参数变量，表示更改后的文本
	 * bool参数变量，表示更改后的被选中状态
	 * @return
	 */
	public static String ModifyItem(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			// Needs nRowIndex, nColIndex, strText and bSelected; a missing one aborts before
			// ModifyItem runs.
			ModifyItem(jsonObject.getInt(ModifyItem_ParaKey_int_nRowIndex_Temp),
					jsonObject.getInt(ModifyItem_ParaKey_int_nColIndex_Temp),
					jsonObject.getString(ModifyItem_ParaKey_string_strText_Temp),
					jsonObject.getBoolean(ModifyItem_ParaKey_bool_bSelected_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Column 0 rewrites the name and column 1 the value; any other column changes only the
	 * selected flag. For example, nColIndex 2 with bSelected true just selects the row, yet still
	 * posts MSG_MODIFY_ITEM with arg2 2. An out-of-range row changes nothing and posts nothing.
	 */
	public static void ModifyItem(int nRowIndex, int nColIndex, String strText, boolean bSelected) {
		DiagUtils.lock();
		{
			if (getItemInfo(nRowIndex) != null) {
				switch (nColIndex) {
				case 0:// 0:名称
					getItemInfo(nRowIndex).setName(strText);
					break;
				case 1:// 1:数值
					getItemInfo(nRowIndex).setValue(strText);
					break;
				}
				getItemInfo(nRowIndex).setSelected(bSelected);
				if (s_curInterface != null) {
					Message msg = new Message();
					msg.what = MSG_MODIFY_ITEM;// 修改项
					msg.arg1 = nRowIndex;
					msg.arg2 = nColIndex;
					// A fresh ItemInfo snapshot is posted, so the screen gets the values as of now
					// rather than a reference to the live row.
					msg.obj = new ItemInfo(getItemInfo(nRowIndex).getName(), getItemInfo(nRowIndex).getValue(),
							getItemInfo(nRowIndex).isDTC(), getItemInfo(nRowIndex).isSelected());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * int变量，第几项（从0开始）
	 * @return
	 */
	public static String DelItem(String Para){
		try {
			Logger2.debug(TAG, Para);
			DelItem(new JSONObject(Para).getInt(DelItem_ParaKey_int_nItem_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Removing a row shifts later rows down by one; for example, deleting row 1 of 4 makes the old
	 * row 3 become row 2.
	 */
	public static void DelItem(int nItem) {
		DiagUtils.lock();
		{
			if (-1 < nItem && nItem < getItemCount()) {
				// remove(int) returns the removed row, which is passed straight to
				// dtcItems.remove; a non-DTC row is simply absent there.
				dtcItems.remove(s_arrItemsInfos.remove(nItem));
			}
			// MSG_DELETE_ITEM is posted with the given index in arg1 even when that index was out
			// of range and nothing was removed.
			if (s_curInterface != null) {
				Message msg = new Message();
				msg.what = MSG_DELETE_ITEM;// 删除项
				msg.arg1 = nItem;
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * 第nItem项是否设置为DTC
	 * int变量，第几项（从0开始）
	 * bool变量，是否设置为DTC
	 * @return
	 */
	public static String SetItemDTC(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetItemDTC(jsonObject.getInt(SetItemDTC_ParaKey_int_nItem_Temp),
					jsonObject.getBoolean(SetItemDTC_ParaKey_bool_bDTC_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Keeps dtcItems in line with the row's flag: true adds the row, and since it is a set a
	 * second add keeps one entry; false removes it. Invalid indices change and post nothing.
	 */
	public static void SetItemDTC(int nItem, boolean bDTC){
		DiagUtils.lock();
		{
			ItemInfo itemInfo = getItemInfo(nItem);
			if(itemInfo != null){
				itemInfo.setDTC(bDTC);
				if(bDTC)
					dtcItems.add(itemInfo);
				else
					dtcItems.remove(itemInfo);
				
				// Reuses MSG_MODIFY_ITEM; arg2 is never set and stays 0 on a new Message, so the
				// screen receives column index 0.
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_MODIFY_ITEM;// 修改项
					msg.arg1 = nItem;
					msg.obj = new ItemInfo(getItemInfo(nItem).getName(), getItemInfo(nItem).getValue(),
							getItemInfo(nItem).isDTC(), getItemInfo(nItem).isSelected());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * Both SetDiagSystemType overloads have empty bodies; the string form returns the success
	 * value without reading Para.
	 */
	public static String SetDiagSystemType(String Para){
		return "";
	}
	public static void SetDiagSystemType(int nEcuTypeIndex, int nDiagSys){

	}

	/**
	 * As with SetDiagSystemType, neither overload changes any state or posts anything.
	 */
	public static String SetDiagSystemMode(String Para){
		return "";
	}
	public static void SetDiagSystemMode(int nSystemMode){

	}

	/**
	 * @param Para:
	 * bool变量，是否正在擦除中
	 * @return
	 */
	public static String SetErasing(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetErasing(jsonObject.getBoolean(SetErasing_ParaKey_bool_bErasing_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Stores the flag and posts MSG_SET_ERASE with arg1 1 or 0. Unlike the button setters, it
	 * posts even when the value is unchanged.
	 */
	public static void SetErasing(boolean bErasing){
		DiagUtils.lock();
		{
			s_bErasing = bErasing;
			if(s_curInterface != null){
				Message msg = new Message();
				msg.what = MSG_SET_ERASE;
				msg.arg1 = bErasing ? 1 : 0;
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * int变量，表示正在执行的项
	 * @return
	 */
	public static String SetScanCurItem(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetScanCurItem(jsonObject.getInt(SetScanCurItem_ParaKey_int_nItem_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * No range check: any index, negative included, is stored and forwarded in arg1 of
	 * MSG_SET_CUR_ITEM.
	 */
	public static void SetScanCurItem(int nCurItem) {
		DiagUtils.lock();
		{
			s_nCurScanItem = nCurItem;
			if (s_curInterface != null) {
				Message msg = new Message();
				msg.what = MSG_SET_CUR_ITEM;
				msg.arg1 = nCurItem;
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * 总共需要擦除的数量
	 * @return
	 */
	public static String SetScanItemCount(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetScanItemCount(jsonObject.getInt(SetScanItemCount_ParaKey_int_nTotalScanCount_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Replaces the total given to Init and forwards the new value in arg1 of MSG_SET_TOTAL_ITEM.
	 */
	public static void SetScanItemCount(int nTotalItem){
		DiagUtils.lock();
		{
			s_nTotalScanItem = nTotalItem;
			if(s_curInterface != null){
				Message msg = new Message();
				msg.what = MSG_SET_TOTAL_ITEM;
				msg.arg1 = nTotalItem;
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * Para is ignored; finishing takes no parameters.
	 */
	public static String SetScanFinish(String Para){
		SetScanFinish();
		return "";
	}
	/**
	 * Only ever sets the flag to true, so arg1 is always 1. The flag returns to false only through
	 * Uninit, and so also through Init.
	 */
	public static void SetScanFinish(){
		DiagUtils.lock();
		{
			s_bScanFinish = true;
			if(s_curInterface != null){
				Message msg = new Message();
				msg.what = MSG_SET_FINISH;
				msg.arg1 = s_bScanFinish ? 1 : 0;
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * bool变量，是否擦除过程中暂停
	 * @return
	 */
	public static String SetScanPause(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetScanPause(jsonObject.getBoolean(SetScanPause_ParaKey_bool_bPause_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Records the pause state and always posts MSG_SET_PAUSE with arg1 1 or 0.
	 */
	public static void SetScanPause(boolean bPause){
		DiagUtils.lock();
		{
			s_bScanPause = bPause;
			if(s_curInterface != null){
				Message msg = new Message();
				msg.what = MSG_SET_PAUSE;
				msg.arg1 = bPause ? 1 : 0;
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}
	/**
	 * Changes only the flag: no lock is taken and no message is posted, so an attached screen is
	 * not told.
	 */
	public static void SetScanPauseStatus(boolean bPause){
		s_bScanPause = bPause;
	}

	/**
	 * @param Para:
	 * bool变量，表示每次执行后是否需要提示
	 * @return
	 */
	public static String SetShowMsgWhenOpr(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetShowMsgWhenOpr(jsonObject.getBoolean(SetShowMsgWhenOpr_ParaKey_bool_bShowMsg_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Overrides the value given to Init and always posts MSG_SET_SHOW_MSG_WHEN_OPR with arg1 1 or
	 * 0.
	 */
	public static void SetShowMsgWhenOpr(boolean bShowMsgWhenOpr){
		DiagUtils.lock();
		{
			s_bShowMsgWhenOpr = bShowMsgWhenOpr;
			if(s_curInterface != null){
				Message msg = new Message();
				msg.what = MSG_SET_SHOW_MSG_WHEN_OPR;
				msg.arg1 = bShowMsgWhenOpr ? 1 : 0;
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * bool字符串变量，表示是否允许点击
	 * @return
	 */
	public static String SetPauseBtnEnable(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetPauseBtnEnable(jsonObject.getBoolean(SetPauseBtnEnable_ParaKey_bool_bEnable_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Every static-button setter follows one pattern. It changes the one property only if it
	 * differs, then posts MSG_SET_STATIC_BUTTON with arg1 set to the BTN_* index. obj is a full
	 * caption/enable/visible copy, so one message lets the screen redraw the whole button.
	 * Repeating the current value posts nothing.
	 */
	public static void SetPauseBtnEnable(boolean bEnable){
		DiagUtils.lock();
		{
			if(bEnable != getStaticButton(BTN_PAUSE).isEnable()){
				getStaticButton(BTN_PAUSE).setEnable(bEnable);
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_PAUSE;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_PAUSE).getCaption(),
							getStaticButton(BTN_PAUSE).isEnable(), getStaticButton(BTN_PAUSE).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * bool字符串变量，表示是否允许点击
	 * @return
	 */
	public static String SetOkBtnEnable(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetOkBtnEnable(jsonObject.getBoolean(SetOkBtnEnable_ParaKey_bool_bEnable_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Same pattern as SetPauseBtnEnable, applied to the BTN_OK slot.
	 */
	public static void SetOkBtnEnable(boolean bEnable){
		DiagUtils.lock();
		{
			if(bEnable != getStaticButton(BTN_OK).isEnable()){
				getStaticButton(BTN_OK).setEnable(bEnable);
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_OK;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_OK).getCaption(),
							getStaticButton(BTN_OK).isEnable(), getStaticButton(BTN_OK).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * bool字符串变量，表示是否允许点击
	 * @return
	 */
	public static String SetEraseBtnEnable(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetEraseBtnEnable(jsonObject.getBoolean(SetEraseBtnEnable_ParaKey_bool_bEnable_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Same pattern as SetPauseBtnEnable, applied to the BTN_ERASE slot.
	 */
	public static void SetEraseBtnEnable(boolean bEnable){
		DiagUtils.lock();
		{
			if(bEnable != getStaticButton(BTN_ERASE).isEnable()){
				getStaticButton(BTN_ERASE).setEnable(bEnable);
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_ERASE;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_ERASE).getCaption(),
							getStaticButton(BTN_ERASE).isEnable(), getStaticButton(BTN_ERASE).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * bool字符串变量，表示是否允许点击
	 * @return
	 */
	public static String SetDspDtcBtnEnable(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetDspDtcBtnEnable(jsonObject.getBoolean(SetDspDtcBtnEnable_ParaKey_bool_bEnable_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Same pattern as SetPauseBtnEnable, applied to the BTN_DSP_DTC slot.
	 */
	public static void SetDspDtcBtnEnable(boolean bEnable){
		DiagUtils.lock();
		{
			if(bEnable != getStaticButton(BTN_DSP_DTC).isEnable()){
				getStaticButton(BTN_DSP_DTC).setEnable(bEnable);
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_DSP_DTC;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_DSP_DTC).getCaption(),
							getStaticButton(BTN_DSP_DTC).isEnable(), getStaticButton(BTN_DSP_DTC).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * bool字符串变量，表示是否允许点击
	 * @return
	 */
	public static String SetSaveBtnEnable(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetSaveBtnEnable(jsonObject.getBoolean(SetSaveBtnEnable_ParaKey_bool_bEnable_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Same pattern as SetPauseBtnEnable, applied to the BTN_SAVE slot.
	 */
	public static void SetSaveBtnEnable(boolean bEnable){
		DiagUtils.lock();
		{
			if(bEnable != getStaticButton(BTN_SAVE).isEnable()){
				getStaticButton(BTN_SAVE).setEnable(bEnable);
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_SAVE;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_SAVE).getCaption(),
							getStaticButton(BTN_SAVE).isEnable(), getStaticButton(BTN_SAVE).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * bool字符串变量，表示是否可见
	 * @return
	 */
	public static String SetPauseBtnVisible(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetPauseBtnVisible(jsonObject.getBoolean(SetPauseBtnVisible_ParaKey_bool_bVisible_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Visibility counterpart of SetPauseBtnEnable; since buttons start visible, passing true
	 * before any change posts nothing.
	 */
	public static void SetPauseBtnVisible(boolean bVisible){
		DiagUtils.lock();
		{
			if(bVisible != getStaticButton(BTN_PAUSE).isVisible()){
				getStaticButton(BTN_PAUSE).setVisible(bVisible);
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_PAUSE;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_PAUSE).getCaption(),
							getStaticButton(BTN_PAUSE).isEnable(), getStaticButton(BTN_PAUSE).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * bool字符串变量，表示是否可见
	 * @return
	 */
	public static String SetOkBtnVisible(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetOkBtnVisible(jsonObject.getBoolean(SetOkBtnVisible_ParaKey_bool_bVisible_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Visibility pattern as in SetPauseBtnVisible, for BTN_OK.
	 */
	public static void SetOkBtnVisible(boolean bVisible){
		DiagUtils.lock();
		{
			if(bVisible != getStaticButton(BTN_OK).isVisible()){
				getStaticButton(BTN_OK).setVisible(bVisible);
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_OK;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_OK).getCaption(),
							getStaticButton(BTN_OK).isEnable(), getStaticButton(BTN_OK).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * bool字符串变量，表示是否可见
	 * @return
	 */
	public static String SetEraseBtnVisible(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetEraseBtnVisible(jsonObject.getBoolean(SetEraseBtnVisible_ParaKey_bool_bVisible_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Visibility pattern as in SetPauseBtnVisible, for BTN_ERASE.
	 */
	public static void SetEraseBtnVisible(boolean bVisible){
		DiagUtils.lock();
		{
			if(bVisible != getStaticButton(BTN_ERASE).isVisible()){
				getStaticButton(BTN_ERASE).setVisible(bVisible);
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_ERASE;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_ERASE).getCaption(),
							getStaticButton(BTN_ERASE).isEnable(), getStaticButton(BTN_ERASE).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * bool字符串变量，表示是否可见
	 * @return
	 */
	public static String SetDspDtcBtnVisible(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetDspDtcBtnVisible(jsonObject.getBoolean(SetDspDtcBtnVisible_ParaKey_bool_bVisible_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Visibility pattern as in SetPauseBtnVisible, for BTN_DSP_DTC.
	 */
	public static void SetDspDtcBtnVisible(boolean bVisible){
		DiagUtils.lock();
		{
			if(bVisible != getStaticButton(BTN_DSP_DTC).isVisible()){
				getStaticButton(BTN_DSP_DTC).setVisible(bVisible);
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_DSP_DTC;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_DSP_DTC).getCaption(),
							getStaticButton(BTN_DSP_DTC).isEnable(), getStaticButton(BTN_DSP_DTC).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * @param Para:
	 * bool字符串变量，表示是否可见
	 * @return
	 */
	public static String SetSaveBtnVisible(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetSaveBtnVisible(jsonObject.getBoolean(SetSaveBtnVisible_ParaKey_bool_bVisible_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Visibility pattern as in SetPauseBtnVisible, for BTN_SAVE.
	 */
	public static void SetSaveBtnVisible(boolean bVisible){
		DiagUtils.lock();
		{
			if(bVisible != getStaticButton(BTN_SAVE).isVisible()){
				getStaticButton(BTN_SAVE).setVisible(bVisible);
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_SAVE;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_SAVE).getCaption(),
							getStaticButton(BTN_SAVE).isEnable(), getStaticButton(BTN_SAVE).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	public static String SetPauseBtnText(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetPauseBtnText_Inside(jsonObject.getString(SetPauseBtnText_ParaKey_string_strText_Temp));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * The caption comparison calls equals on strText, so it must be non-null. The default caption
	 * is the empty string, so setting "" on a fresh button posts nothing.
	 */
	public static void SetPauseBtnText_Inside(String strText) {
		DiagUtils.lock();
		{
			if (!strText.equals(getStaticButton(BTN_PAUSE).getCaption())) {
				getStaticButton(BTN_PAUSE).setCaption(strText);
				if (s_curInterface != null) {
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_PAUSE;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_PAUSE).getCaption(),
							getStaticButton(BTN_PAUSE).isEnable(), getStaticButton(BTN_PAUSE).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	public static String SetOkBtnText(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetOkBtnText_Inside(jsonObject.getString(SetOkBtnText_ParaKey_string_strText_Temp));
	
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Caption pattern as in SetPauseBtnText_Inside, for BTN_OK.
	 */
	public static void SetOkBtnText_Inside(String strText){
		DiagUtils.lock();
		{
			if(!strText.equals(getStaticButton(BTN_OK).getCaption())){
				getStaticButton(BTN_OK).setCaption(strText);
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_OK;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_OK).getCaption(),
							getStaticButton(BTN_OK).isEnable(), getStaticButton(BTN_OK).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	public static String SetEraseBtnText(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetEraseBtnText_Inside(jsonObject.getString(SetEraseBtnText_Inside_ParaKey_string_strText_Temp));
			
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Caption pattern as in SetPauseBtnText_Inside, for BTN_ERASE.
	 */
	public static void SetEraseBtnText_Inside(String strText){
		DiagUtils.lock();
		{
			if(!strText.equals(getStaticButton(BTN_ERASE).getCaption())){
				getStaticButton(BTN_ERASE).setCaption(strText);
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_ERASE;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_ERASE).getCaption(),
							getStaticButton(BTN_ERASE).isEnable(), getStaticButton(BTN_ERASE).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	public static String SetDspDtcBtnText(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetDspDtcBtnText_Inside(jsonObject.getString(SetDspDtcBtnText_Inside_ParaKey_string_strText_Temp));

			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Caption pattern as in SetPauseBtnText_Inside, for BTN_DSP_DTC.
	 */
	public static void SetDspDtcBtnText_Inside(String strText){
		DiagUtils.lock();
		{
			if(!strText.equals(getStaticButton(BTN_DSP_DTC).getCaption())){
				getStaticButton(BTN_DSP_DTC).setCaption(strText);
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_DSP_DTC;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_DSP_DTC).getCaption(),
							getStaticButton(BTN_DSP_DTC).isEnable(), getStaticButton(BTN_DSP_DTC).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	public static String SetSaveBtnText(String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			SetSaveBtnText_Inside(jsonObject.getString(SetSaveBtnText_Inside_ParaKey_string_strText_Temp));

			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Caption pattern as in SetPauseBtnText_Inside, for BTN_SAVE.
	 */
	public static void SetSaveBtnText_Inside(String strText){
		DiagUtils.lock();
		{
			if(!strText.equals(getStaticButton(BTN_SAVE).getCaption())){
				getStaticButton(BTN_SAVE).setCaption(strText);
				if(s_curInterface != null){
					Message msg = new Message();
					msg.what = MSG_SET_STATIC_BUTTON;
					msg.arg1 = BTN_SAVE;
					msg.obj = new DiagUtils.Button_Info(getStaticButton(BTN_SAVE).getCaption(),
							getStaticButton(BTN_SAVE).isEnable(), getStaticButton(BTN_SAVE).isVisible());
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * nBufferIndex is not read; only bWait is taken from Para.
	 */
	public static String Show(int nBufferIndex, String Para){
		try {
			Logger2.debug(TAG, Para);
			JSONObject jsonObject = new JSONObject(Para);
			Show(jsonObject.getBoolean(Show_PARA_KEY_bool_bWait));
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception - " + e.getMessage();
		}
	}
	/**
	 * Creates the screen through UiManager only when none is attached, so repeated Show calls
	 * reuse the same screen. It then posts MSG_SHOW with bWait as 1 or 0 in arg1.
	 */
	public static void Show(boolean bWait){
		DiagUtils.lock();
		{
			if(s_curInterface == null)
				s_curInterface = UiManager.getInstance().startFunctionUi(10);// 扫描选择界面
		}
		BaseJavaInterface curInterface = s_curInterface;
		DiagUtils.unlock();
		
		// The message is built and sent after unlock, to the interface read while the lock was
		// held.
		Message msg = new Message();
		msg.what = MSG_SHOW;// 显示
		msg.arg1 = bWait ? 1 : 0;
		curInterface.sendMessage(msg);
	}


	/**
	 * Returns success without reading Para; buttonType is private and is changed only by the typed
	 * SetButtonType.
	 */
	public static String SetButtonType(String Para){

		return "";
	}

	/**
	 * Defaults to BUTTON_UI_DEFINE and is not reset by Uninit or Init.
	 */
	private static int buttonType = BUTTON_UI_DEFINE;

	/**
	 * The value is logged first; values outside 0..2 are then ignored, e.g. 3 leaves the previous
	 * type in place.
	 */
	public static void SetButtonType(int nType){
		Logger.info(TAG, "SetButtonType buttonType="+nType);
		if((0 <= nType) && (nType < BUTTON_COUNT)){
			buttonType = nType;
		}
	}
	public static int getButtonType(){
		return buttonType;
	}
	
	/**
	 * Dynamic buttons in the order added, where list index equals button ID minus
	 * DYNAMIC_BUTTON_INDEX_START; null until the first AddButton or AddButtonEx and not cleared by
	 * Uninit.
	 */
	private static List<DiagUtils.Button_Info> s_arrButton_Infos = null;

	public static DiagUtils.Button_Info getButton_Info(int nIndex){
		if(s_arrButton_Infos != null
				&& nIndex < s_arrButton_Infos.size() && nIndex >= 0){
			return s_arrButton_Infos.get(nIndex);
		}
		return null;
	}
	public static int getButtonCount()
	{
		return s_arrButton_Infos == null ? 0 : s_arrButton_Infos.size();
	}

	/**
	 * Like the other dynamic-button string forms, returns success without reading Para.
	 */
	public static String AddButton(String Para)
	{
		return "";
	}
	/**
	 * New buttons are always visible and never removed here, so the Nth button added (counting
	 * from 0) keeps ID 4096 + N; for example, the third is 4098.
	 */
	public static void AddButton(String strText,boolean bEnable)
	{
		Logger.info(TAG,"AddButton strText="+strText+" bEnable="+bEnable);
		DiagUtils.lock();
		{
			if (s_arrButton_Infos == null)
			{
				s_arrButton_Infos = new ArrayList<>();
			}
			s_arrButton_Infos.add(new DiagUtils.Button_Info(strText, bEnable, true));

			if (s_curInterface != null){
				Message msg = Message.obtain();
				msg.what = MSG_ADD_BUTTON;// 添加按钮
				msg.obj = new DiagUtils.Button_Info(strText, bEnable, true);
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	public static String AddButtonEx(String Para)
	{
		return "";
	}
	/**
	 * Stores isLocked with the button, but the posted copy uses the three-argument constructor and
	 * carries only caption, enable and visible.
	 */
	public static void AddButtonEx(String strText,boolean bEnable,boolean isLocked)
	{
		Logger.info(TAG,"AddButton strText="+strText+" bEnable="+bEnable +" isLocked="+isLocked);
		DiagUtils.lock();
		{
			if (s_arrButton_Infos == null)
			{
				s_arrButton_Infos = new ArrayList<>();
			}
			s_arrButton_Infos.add(new DiagUtils.Button_Info(strText, bEnable, true,isLocked));

			if (s_curInterface != null){
				Message msg = Message.obtain();
				msg.what = MSG_ADD_BUTTON;// 添加按钮
				msg.obj = new DiagUtils.Button_Info(strText, bEnable, true);
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}

	public static String SetButtonCaption(String Para)
	{
		return "";
	}
	/**
	 * Ignores IDs below 4096 or past the list, null text and unchanged captions; for example, with
	 * two buttons ID 4098 gives index 2 and is ignored.
	 */
	public static void SetButtonCaption(int nBtnID, String strText)
	{
		Logger.info(TAG,"SetButtonCaption nBtnID="+nBtnID+" strText="+strText);
		DiagUtils.lock();
		{
			int index = nBtnID - DYNAMIC_BUTTON_INDEX_START;
			if((0 <= index && index < getButtonCount()) && strText != null)
			{
				if(getButton_Info(index) != null && !strText.equals(getButton_Info(index).getCaption()))
				{
					// The stored caption is a new String made from strText, separate from the
					// caller's object.
					getButton_Info(index).setCaption(new String(strText));//拷贝
					if (s_curInterface != null){
						Message msg = Message.obtain();
						msg.what = MSG_MODIFY_BUTTON;// 更新按钮
						// MSG_MODIFY_BUTTON carries the list index in arg1, not the ID the caller
						// passed.
						msg.arg1 = index;
						msg.obj = new DiagUtils.Button_Info(getButton_Info(index).getCaption(), getButton_Info(index).isEnable(), getButton_Info(index).isVisible());
						s_curInterface.sendMessage(msg);
					}
				}
			}
		}
		DiagUtils.unlock();
	}

	public static String SetButtonEnable(String Para)
	{	
		return "";
	}
	/**
	 * Same ID-to-index conversion and range check as SetButtonCaption; posts only when the enabled
	 * state actually flips.
	 */
	public static void SetButtonEnable(int nBtnID, boolean bEnable)
	{
		Logger.info(TAG,"SetButtonEnable nBtnID="+nBtnID+" bEnable="+bEnable);
		DiagUtils.lock();
		{
			int index = nBtnID - DYNAMIC_BUTTON_INDEX_START;
			if((0 <= index && index < getButtonCount()))
			{
				if(getButton_Info(index) != null && bEnable != getButton_Info(index).isEnable())
				{
					getButton_Info(index).setEnable(bEnable);
					if (s_curInterface != null){
						Message msg = Message.obtain();
						msg.what = MSG_MODIFY_BUTTON;// 更新按钮
						msg.arg1 = index;
						msg.obj = new DiagUtils.Button_Info(getButton_Info(index).getCaption(), getButton_Info(index).isEnable(), getButton_Info(index).isVisible());
						s_curInterface.sendMessage(msg);
					}
				}
			}
		}
		DiagUtils.unlock();
	}

	public static String SetButtonVisible(String Para)
	{
		return "";
	}
	/**
	 * Hiding a button keeps its slot in the list, so the IDs of later buttons do not shift.
	 */
	public static void SetButtonVisible(int nBtnID, boolean bVisible)
	{	
		Logger.info(TAG,"SetButtonVisible nBtnID="+nBtnID+" bVisible="+bVisible);
		DiagUtils.lock();
		{
			int index = nBtnID - DYNAMIC_BUTTON_INDEX_START;
			if((0 <= index && index < getButtonCount()))
			{
				if(getButton_Info(index) != null && bVisible != getButton_Info(index).isVisible())
				{
					getButton_Info(index).setVisible(bVisible);
					if (s_curInterface != null){
						Message msg = Message.obtain();
						msg.what = MSG_MODIFY_BUTTON;// 更新按钮
						msg.arg1 = index;
						msg.obj = new DiagUtils.Button_Info(getButton_Info(index).getCaption(), getButton_Info(index).isEnable(), getButton_Info(index).isVisible());
						s_curInterface.sendMessage(msg);
					}
				}
			}
		}
		DiagUtils.unlock();
	}

	
	/**
	 * 点击自定义按钮。
	 * OUT：int类型变量，表示点击的按钮。
	 */
	public static void OnScanSelectOnBtnClick(int nBtn) {
		if(TestUI_Base.Global_TestMode && TestUI_Scanselect.isTestMode){
			TestUI_Scanselect.getInstance().JniScanSelectOnBtnClick(nBtn);
		}else{
			ScanSelectForJni.JniScanSelectOnBtnClick(nBtn);
		}
	}
	
	/**
	 * 选择项目。
	 * OUT：int类型变量，表示列表中的项目，从0开始。
	 */
	public static void OnSelItem(int nItem){
		if(TestUI_Base.Global_TestMode && TestUI_Scanselect.isTestMode){
			TestUI_Scanselect.getInstance().JniScanSelectOnSelItem(nItem);
		}else{
			ScanSelectForJni.JniScanSelectOnSelItem(nItem);
		}
	}
	
	/**
	 * 退出
	 */
	public static void OnEscClick()	{
		if(TestUI_Base.Global_TestMode && TestUI_Scanselect.isTestMode){
			TestUI_Scanselect.getInstance().JniScanSelectOnEscClick();
		}else{
			ScanSelectForJni.JniScanSelectOnEscClick();
		}
	}
	
	/**
	 * 点击暂停
	 */
	public static void OnPauseClick() {
		if(TestUI_Base.Global_TestMode && TestUI_Scanselect.isTestMode){
			TestUI_Scanselect.getInstance().JniScanSelectOnPauseClick();
		}else{
			ScanSelectForJni.JniScanSelectOnPauseClick();
		}
	}
	
	/**
	 * 点击继续
	 */
	public static void OnResumeClick() {
		if(TestUI_Base.Global_TestMode && TestUI_Scanselect.isTestMode){
			TestUI_Scanselect.getInstance().JniScanSelectOnResumeClick();
		}else{
			ScanSelectForJni.JniScanSelectOnResumeClick();
		}	
	}
	
	/**
	 * 点击确定
	 */
	public static void OnOkClick() {
		if(s_arrItemsInfos != null
				&& 0 <= s_nCurSelItem && s_nCurSelItem < s_arrItemsInfos.size()){
			s_arrItemsInfos.get(s_nCurSelItem).setSelected(true);
		}
		if(TestUI_Base.Global_TestMode && TestUI_Scanselect.isTestMode){
			TestUI_Scanselect.getInstance().JniScanSelectOnOkClick();
		}else{
			ScanSelectForJni.JniScanSelectOnOkClick();
		}	
	}
	
	/**
	 * 点击擦除
	 */
	public static void OnEraseClick() {
		if(TestUI_Base.Global_TestMode && TestUI_Scanselect.isTestMode){
			TestUI_Scanselect.getInstance().JniScanSelectOnEraseClick();
		}else{
			ScanSelectForJni.JniScanSelectOnEraseClick();
		}
	}
	
	/**
	 * 点击查询DTC
	 */
	public static void OnDspDtcClick() {
		if(TestUI_Base.Global_TestMode && TestUI_Scanselect.isTestMode){
			TestUI_Scanselect.getInstance().JniScanSelectOnDspDtcClick();
		}else{
			ScanSelectForJni.JniScanSelectOnDspDtcClick();
		}
	}
	
	/**
	 * 点击保存
	 */
	public static void OnSaveClick() {
		if(TestUI_Base.Global_TestMode && TestUI_Scanselect.isTestMode){
			TestUI_Scanselect.getInstance().JniScanSelectOnSaveClick();
		}else{
			ScanSelectForJni.JniScanSelectOnSaveClick();
		}	
	}
	
	/**
	 * 点击报告
	 */
	public static void OnReportClick() {
		if(TestUI_Base.Global_TestMode && TestUI_Scanselect.isTestMode){
			TestUI_Scanselect.getInstance().JniScanSelectOnReportClick();
		}else{
			ScanSelectForJni.JniScanSelectOnReportClick();
		}	
	}
	
	/**
	 * 选择项目。
	 * OUT：int类型变量，表示列表中的项目，从0开始。
	 */
	public static void OnItemSelect(int nItem){
		s_nCurSelItem = nItem;
		if(TestUI_Base.Global_TestMode && TestUI_Scanselect.isTestMode){
			TestUI_Scanselect.getInstance().JniScanSelectOnItemSelect(nItem);
		}else{
			ScanSelectForJni.JniScanSelectOnItemSelect(nItem);
		}
	}
	
	/**
	 * Detaches the screen; setters then only update static state until setThis or Show attaches
	 * one again.
	 */
	public static void reset() {
		s_curInterface = null;
	}
	
	/**
	 * Screen that receives the posted messages; while it is null the setters change static state
	 * only.
	 */
	private static BaseJavaInterface s_curInterface = null;
	/**
	 * Ignores any interface that is not a ScanSelectJavaInterface, keeping the current one in
	 * place.
	 */
	public static void setThis(BaseJavaInterface Interface) {
		if(isBaseInterfaceMatch(Interface))
			s_curInterface = (ScanSelectJavaInterface) Interface;
	}
	
	private static boolean isBaseInterfaceMatch(BaseJavaInterface Interface){
		return Interface instanceof ScanSelectJavaInterface;
	}

	/**
	 * Closes the attached screen only when it is an Activity; s_curInterface itself stays set.
	 */
	public static void finish() {
		if(s_curInterface != null){
			if(s_curInterface instanceof Activity){
				((Activity)s_curInterface).finish();
			}
		}
	}
	
	/**
	 * A list row: name and value come from Name_Value_Item_Info, plus DTC and selection flags; the
	 * no-argument constructor gives an empty, unflagged row.
	 */
	public static class ItemInfo extends DiagUtils.Name_Value_Item_Info{
		private boolean bDTC = false;
		private boolean bSelected = false;
		
		public boolean isDTC() {
			return bDTC;
		}
		public void setDTC(boolean bDTC) {
			this.bDTC = bDTC;
		}
		public boolean isSelected() {
			return bSelected;
		}
		public void setSelected(boolean bSelected) {
			this.bSelected = bSelected;
		}
		
		/**
		 * The DTC flag comes before the selected flag here, while AddItem's own signature takes
		 * bSelected before bDtc.
		 */
		public ItemInfo(String nameText, String valueText, boolean bDtc, boolean bSelected){
			super(nameText, valueText);
			setDTC(bDtc);
			setSelected(bSelected);
		}
		
		public ItemInfo(){
			this("", "", false, false);
		}
	}
}
