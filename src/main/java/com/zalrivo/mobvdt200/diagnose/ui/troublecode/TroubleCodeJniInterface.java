/*
 * Holds one trouble-code table as static state: column widths, title, rows, buttons, flags and the
 * selected row. Each JSON-string entry point parses its parameters, returns "" on success or
 * "Exception - " plus the message on any failure, and calls a typed overload. That overload
 * updates the statics between DiagUtils.lock and unlock and, when a screen is bound in
 * s_curInterface, sends it a Message describing the change. Show binds a screen through UiManager
 * if none is bound; setThis, reset and finish manage that binding. The On... methods carry user
 * actions back, to TestUI_TroubleCode when both test flags are set and to TroubleCodeForJni
 * otherwise.
 */
package com.zalrivo.mobvdt200.diagnose.ui.troublecode;

import android.app.Activity;
import android.os.Message;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Base;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_TroubleCode;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.diagnose.TroubleCodeForJni;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TroubleCodeJniInterface implements IPublicConstant{
	private final static String TAG = TroubleCodeJniInterface.class.getSimpleName();

	/**
	 * JSON key Show(int, String) reads; the key must be present and boolean or the call returns an
	 * exception string.
	 */
	public final static String SHOW_PARA_KEY_bool_bWAIT = "bWait";
	
	/**
	 * Widths stored by Init or SetColWidth; null before either runs and after Uninit. The getter
	 * hands out this array itself, so a caller that writes into it changes the stored widths.
	 */
	private static   int[]    s_arrColWidth = null;
	public  static   int[]    getColWidth(){
		return s_arrColWidth;
	}
	/**
	 * Starts as "" but Uninit sets it to null, so getTitle returns null after Init or Uninit until
	 * a title is set.
	 */
	private static  String s_strTitle = "";
	public  static  String getTitle(){
		return s_strTitle;
	}
	/**
	 * Rows in the order AddRow appended them, so a row's index is its list position. Created on
	 * the first AddRow; Uninit empties it but keeps the list object.
	 */
	private static ArrayList<ItemInfo> s_arrItemsInfos = null;
	/**
	 * Returns null when no row list exists or when nIndex is negative or at or past the end.
	 */
	public  static ItemInfo getItemInfo(int nIndex){
		if( s_arrItemsInfos != null )
			if( 0 <= nIndex && nIndex < s_arrItemsInfos.size() )
				return s_arrItemsInfos.get(nIndex);
			else
				return null;
		else
			return null;
	}
	/**
	 * Returns 0 both before the first AddRow and after Uninit, which is the bound SetCurSelItem
	 * checks against.
	 */
	public  static int getItemCount(){
		if( s_arrItemsInfos == null )
			return 0;
		else
			return s_arrItemsInfos.size();
	}
	private static boolean s_bOnlyCodeColum = false;
	public  static boolean isOnlyCodeColum(){
		return s_bOnlyCodeColum;
	}
	/**
	 * Starts true, but Uninit sets it false and Init calls Uninit, so after any Init the clear
	 * button reads disabled until SetButtonEnable(3, true) arrives.
	 */
	private static boolean s_bClearButtonEnable = true;
	public  static boolean isClearButtonEnable(){
		return s_bClearButtonEnable;
	}
	private static boolean s_bVW = false;
	public  static boolean isVW(){
		return s_bVW;
	}
	/**
	 * Index of the selected row. SetCurSelItem stores only -1 up to count minus one;
	 * OnItemSelected stores whatever index the screen reports.
	 */
	private static int s_nCurSelIndex = 0;
	public  static int getCurSelItem(){
		return s_nCurSelIndex;
	}
	
	/**
	 * Message.what codes for changes specific to this table; each sender fills arg1 with the flag
	 * as 1 or 0, or with the index.
	 */
	public static final int MSG_SET_TYPE = -1;
	public static final int MSG_SET_CLEAR_ENABLE = -2;
	public static final int MSG_SET_COL_WIDTH = -3;
	public static final int MSG_SET_CUR_SEL_ITEM = -4;

	
	
	
	private static final String Init_ParaKey_vector_Int_pColWidth = "pColWidth"; 
	/**
	 * getJSONArray throws when pColWidth is missing or not an array, and getInt throws on a
	 * non-numeric entry. Either case is caught, so Init(int[]) does not run and nothing is reset.
	 */
	public  static String Init(String strPara){
		String strResult = "";
		try
		{
		    Logger2.log(TAG, strPara);
		    JSONObject jsonObj = new JSONObject(strPara);
			// ・：void Init(vector<int> &pColWidth)
			JSONArray jsonObj_ColWidth = jsonObj.getJSONArray(Init_ParaKey_vector_Int_pColWidth);
			int[] nArrColWidth = null;
			if( jsonObj_ColWidth != null ){
				int nIntCount = jsonObj_ColWidth.length();
				nArrColWidth = new int[nIntCount];
				for( int i = 0; i < nIntCount; i ++ )
					nArrColWidth[i] = jsonObj_ColWidth.getInt(i);
			}
			Init( nArrColWidth );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		    strResult = "Exception - " + e.getMessage();
		}
		return strResult;
	}
	/**
	 * Rebuilds the table from scratch under the lock: it clears all earlier state, stores a copy
	 * of the widths and tells the bound screen.
	 */
	public static void Init(int[] pColWidth){
		DiagUtils.lock();
		// Uninit runs first so rows, buttons, title and flags of an earlier table are dropped.
		// Because Uninit also messages the screen, a bound screen receives MSG_UNINIT followed by
		// MSG_INIT.
		Uninit();
		if( pColWidth != null ){
			// Element-wise copy, so later writes to the caller's array do not reach the stored
			// widths.
			s_arrColWidth = new int[pColWidth.length];
			for( int i = 0; i < pColWidth.length; i++ ){
				s_arrColWidth[i] = pColWidth[i];
			}
		}
		{	// 更新 JavaInterface
			if (s_curInterface != null)
			{
				Message msg = new Message();
				msg.what = MSG_INIT;
				// The screen gets its own boxed list, which is empty when pColWidth is null,
				// rather than the stored array.
				ArrayList<Integer> arrColWidth = new ArrayList<Integer>();
				if( pColWidth != null )
					for( int i = 0, n = pColWidth.length; i < n; i++ ) 
						arrColWidth.add(pColWidth[i]);
				msg.obj 	 = arrColWidth;  
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}
	
	/**
	 * The parameter string is never parsed, so this always returns "".
	 */
	public static String Uninit(String strPara){
		Uninit();
		return "";
	}
	/**
	 * Resets every piece of table state and sends MSG_UNINIT when a screen is bound. The row and
	 * button lists are emptied in place rather than set to null, so getItemCount reads 0
	 * afterwards.
	 */
	public static void Uninit(){
		DiagUtils.lock();
		if( s_arrItemsInfos != null )
			s_arrItemsInfos.clear();
		if( s_arrButton_Infos != null )
			s_arrButton_Infos.clear();
		s_nCurSelIndex = 0;
		
		s_bLockFirstRow = true;
		s_bVW = false;
		s_arrColWidth = null;
		s_strTitle = null;
		s_bClearButtonEnable = false;
		s_bOnlyCodeColum = false;
		
		if (s_curInterface != null)
		{
			Message msg = new Message();
			msg.what = MSG_UNINIT;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}
	
	private static final String SetTitle_ParaKey_string_strTitle = "strTitle";
	public static String SetTitle(String strPara){
		String strResult = "";
		try
		{
		    Logger2.log(TAG, strPara);
		    JSONObject jsonObj = new JSONObject(strPara);
			// 标题
			// void SetTitle(string &strTitle)
			strResult = jsonObj.getString(SetTitle_ParaKey_string_strTitle);
			SetTitle_inside( strResult );
			// strResult briefly held the title; it is reset so that success returns "" as in the
			// other entry points.
			strResult = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		    strResult = "Exception - " + e.getMessage();
		}	
		return strResult;
	}
	/**
	 * Sends MSG_MODIFY_TITLE only when the title actually changes, so setting "DTC" twice in a row
	 * sends one message. strTitle must not be null, since equals is called on it.
	 */
	public static void SetTitle_inside(String strTitle){
		DiagUtils.lock();
		// After Uninit s_strTitle is null, and equals(null) is false, so the first title after
		// Init always counts as a change.
		if( ! strTitle.equals(s_strTitle) ){
			s_strTitle = strTitle;
			if( s_curInterface != null ){
				Message msg = new Message();
				msg.what = MSG_MODIFY_TITLE;
				// The message carries a separate String object holding the same text.
				msg.obj  = new String(s_strTitle);
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}
	
	private static final String AddRow_ParaKey_int_nRow        = "nRow";
	private static final String AddRow_ParaKey_string_strText  = "strText";
	private static final String AddRow_ParaKey_string_strContent = "strContent";
	private static final String AddRow_ParaKey_string_strStatus  = "strStatus";
	private static final String AddRow_ParaKey_bool_bTitle     = "bTitle";
	/**
	 * All five keys are required; a missing or mistyped one throws before AddRow(int, ...) runs,
	 * so no row is added.
	 */
	public static String AddRow(String strPara){
		String strResult = "";
		try
		{
		    Logger2.log(TAG, strPara);
		    JSONObject jsonObj = new JSONObject(strPara);
		    /**
		     * ・：void AddRow(int nRow, string strText, string strContent, string strStatus, bool bTitle)
		     */
		    final int nRow 		   = jsonObj.getInt(AddRow_ParaKey_int_nRow);
		    final String strText   = jsonObj.getString(AddRow_ParaKey_string_strText);
		    final String strContent  = jsonObj.getString(AddRow_ParaKey_string_strContent);
		    final String strStatus = jsonObj.getString(AddRow_ParaKey_string_strStatus);
		    final boolean bTitle   = jsonObj.getBoolean(AddRow_ParaKey_bool_bTitle);
		    AddRow( nRow, strText, strContent, strStatus, bTitle );
		    strResult = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		    strResult = "Exception - " + e.getMessage();
		}	
		return strResult;
	}
	/**
	 * Appends one row with both flags false. nRow and bTitle reach only the log line; the row's
	 * index is its position in the list.
	 */
	public static void AddRow(int nRow, String strText, String strContent, String strStatus, boolean bTitle){
		/**
		 * 代码，内容，状态
		 */
		Logger.e("TroubleCodeJniInterface nRow", nRow + "  "+strText + "  "+strContent + "  "+strStatus + "  "+bTitle);
		DiagUtils.lock();
		if( s_arrItemsInfos == null )
			s_arrItemsInfos = new ArrayList<ItemInfo>();
		// The stored row and the row sent to the screen are two separate objects. Later flag
		// changes made through getItemInfo therefore touch only the stored one, and the screen
		// learns of them through MSG_MODIFY_ITEM.
		s_arrItemsInfos.add(new ItemInfo(strText, strContent, strStatus, false, false));
		if (s_curInterface != null)
		{
			Message msg = new Message();
			msg.what = MSG_ADD_ITEM;
			msg.obj 	 = new ItemInfo(strText, strContent, strStatus, false, false);  
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	private static final String SetItemHelp_ParaKey_int_nRow    = "nRow";
	private static final String SetItemHelp_ParaKey_bool_bHelp  = "bHelp";
	public static String SetItemHelp(String strPara){
		String strResult = "";
		try
		{
		    Logger2.log(TAG, strPara);
		    JSONObject jsonObj = new JSONObject(strPara);
		    /**
		     * ・：void SetItemHelp(int nRow, bool bHelp)
		     */
		    final int  nRow  = jsonObj.getInt(SetItemHelp_ParaKey_int_nRow);
		    final boolean bHelp    = jsonObj.getBoolean(SetItemHelp_ParaKey_bool_bHelp);
			SetItemHelp( nRow, bHelp );
		    strResult = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		    strResult = "Exception - " + e.getMessage();
		}	
		return strResult;
	}
	/**
	 * Sets the help flag on the stored row. A row index outside 0 to count minus one is ignored
	 * without any message. For row 2 with help on, the message has arg1 = 2, arg2 = 1 and what =
	 * MSG_MODIFY_ITEM.
	 */
	public static void SetItemHelp(int nRow, boolean bHelp){
		DiagUtils.lock();
		if( s_arrItemsInfos != null )
			if( getItemInfo(nRow) != null ){
				getItemInfo(nRow).setHelp(bHelp);
				if( s_curInterface != null ){
					Message msg = new Message();
					msg.arg1 	 = nRow;
					msg.arg2     = bHelp ? 1 : 0;
					msg.what 	 = MSG_MODIFY_ITEM;
					// obj is a fresh snapshot of the whole row after the change, carrying both
					// flags, so the screen can replace its copy of the row.
					msg.obj 	 = new ItemInfo(getItemInfo(nRow).getName(), getItemInfo(nRow).getValue(), getItemInfo(nRow).getUnit(), getItemInfo(nRow).isHelp(), getItemInfo(nRow).isFreezeFrame());
					s_curInterface.sendMessage(msg);
				}
			}
		DiagUtils.unlock();
	}
	
	
	
	private static final String SetItemFreezeFrame_ParaKey_int_nRow    = "nRow";
	private static final String SetItemFreezeFrame_ParaKey_bool_bFreezeFrame  = "bFreezeFrame";
	public static String SetItemFreezeFrame(String strPara){
		String strResult = "";
		try
		{
		    Logger2.log(TAG, strPara);
		    JSONObject jsonObj = new JSONObject(strPara);
		    /**
		     * ・：void SetItemFreezeFrame(int nRow, bool bFreezeFrame)
		     */
		    final int  nRow  = jsonObj.getInt(SetItemFreezeFrame_ParaKey_int_nRow);
		    final boolean bFreezeFrame    = jsonObj.getBoolean(SetItemFreezeFrame_ParaKey_bool_bFreezeFrame);
			SetItemFreezeFrame( nRow, bFreezeFrame );
		    strResult = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		    strResult = "Exception - " + e.getMessage();
		}	
		return strResult;
	}
	/**
	 * Same pattern as SetItemHelp for the freeze-frame flag, with the same out-of-range handling
	 * and message code.
	 */
	public static void SetItemFreezeFrame(int nRow, boolean bFreezeFrame){
		DiagUtils.lock();
		if( s_arrItemsInfos != null )
			if( getItemInfo(nRow) != null ){
				getItemInfo(nRow).setFreezeFrame(bFreezeFrame);
				if( s_curInterface != null ){
					Message msg = new Message();
					msg.arg1 	 = nRow;
					// Both flag setters use MSG_MODIFY_ITEM, so arg2 alone does not say which flag
					// changed; the snapshot in obj carries both.
					msg.arg2     = bFreezeFrame ? 1 : 0;
					msg.what = MSG_MODIFY_ITEM;
					msg.obj 	 = new ItemInfo(getItemInfo(nRow).getName(), getItemInfo(nRow).getValue(), getItemInfo(nRow).getUnit(), getItemInfo(nRow).isHelp(), getItemInfo(nRow).isFreezeFrame());
					s_curInterface.sendMessage(msg);
				}
			}
		DiagUtils.unlock();
	}
	
	
	private static final String SetOnlyCodeColum_ParaKey_bool_bOnlyCodeCol  = "bOnlyCodeCol";
	public static String SetOnlyCodeColum(String strPara){
		String strResult = "";
		try
		{
		    Logger2.log(TAG, strPara);
		    JSONObject jsonObj = new JSONObject(strPara);
		    /**
		     * ・：void SetOnlyCodeColum(bool bOnlyCodeCol)
		     */
		    final boolean bOnlyCodeCol = jsonObj.getBoolean(SetOnlyCodeColum_ParaKey_bool_bOnlyCodeCol);
		    SetOnlyCodeColum( bOnlyCodeCol );
		    strResult = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		    strResult = "Exception - " + e.getMessage();
		}	
		return strResult;
	}
	/**
	 * Stores the flag and always notifies the screen, even when the value is unchanged; arg1 is 1
	 * for the code-only layout, else 0.
	 */
	public static void SetOnlyCodeColum(boolean bOnlyCodeCol){
		DiagUtils.lock();
		s_bOnlyCodeColum = bOnlyCodeCol;
		if( s_curInterface != null ){
			Message msg = new Message();
			msg.what = MSG_SET_TYPE;
			msg.arg1 = bOnlyCodeCol ? 1 : 0;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}
	
	/**
	 * True only when the new array is non-null and differs from the stored one in length or in any
	 * element. For stored {30,40,30}, input {30,40,30} gives false, and {50,50} gives true by
	 * length. A null input gives false, so the old widths stay.
	 */
	private static boolean NeedResetColWidth(int[] nArrColWidth){
		boolean bNeed = false;
		if( nArrColWidth != null ){
			if( (s_arrColWidth == null) || (nArrColWidth.length != s_arrColWidth.length) )
				bNeed = true;
			else{
				// Lengths are equal here, so indexing both arrays with the same i stays in bounds.
				for( int i = 0, n = nArrColWidth.length; i < n; i ++ )
					if( s_arrColWidth[i] != nArrColWidth[i] ){
						bNeed = true;
						break;
					}
			}
		}
		return bNeed;
	}
	private static final String SetColWidth_ParaKey_vector_Int_vctColPercent = "vctColPercent";
	/**
	 * The vctColPercent values are stored as-is in the same array Init fills.
	 */
	public static String SetColWidth(String strPara){
		String strResult = "";
		try
		{
		    Logger2.log(TAG, strPara);
		    JSONObject jsonObj = new JSONObject(strPara);
		    JSONArray arrColPercent = jsonObj.getJSONArray(SetColWidth_ParaKey_vector_Int_vctColPercent);
		    int[] nArrColWidth = null;
		    if( arrColPercent != null ){
		    	int nIntCount = arrColPercent.length();
		    	nArrColWidth = new int[nIntCount];
		    	for( int i = 0; i < nIntCount; i ++ )
		    		nArrColWidth[i] = arrColPercent.getInt(i);
		    }
		    SetColWidth( nArrColWidth );
		    strResult = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		    strResult = "Exception - " + e.getMessage();
		}	
		return strResult;
	}
	/**
	 * Unlike Init, this keeps rows, title and flags. When the widths match the stored ones,
	 * nothing changes and no MSG_SET_COL_WIDTH is sent.
	 */
	public static void SetColWidth(int[] vctColWidth){
		DiagUtils.lock();
		if( NeedResetColWidth(vctColWidth) ){
			
			// vctColWidth is non-null here, because NeedResetColWidth returns false for null.
			s_arrColWidth = new int[vctColWidth.length];
			for( int i = 0; i < vctColWidth.length; i++ ){
				s_arrColWidth[i] = vctColWidth[i];
			}
			if( s_curInterface != null ){
				Message msg = new Message();
				msg.what = MSG_SET_COL_WIDTH;
				ArrayList<Integer> colWidthList = new ArrayList<Integer>();
				for( int i = 0, n = vctColWidth.length; i < n; i ++ )
					colWidthList.add(vctColWidth[i]);
				msg.obj = colWidthList;
				s_curInterface.sendMessage(msg);
			}
		}
		DiagUtils.unlock();
	}
	
	private static final String SetItemSelected_ParaKey_int_nItem  = "nItem";
	public static String SetItemSelected(String strPara){
		String strResult = "";
		try
		{
		    Logger2.log(TAG, strPara);
		    JSONObject jsonObj = new JSONObject(strPara);
		    /**
		     * ・：void SetItemSelected(int nItem)
		     */
		    final int nItem = jsonObj.getInt(SetItemSelected_ParaKey_int_nItem);
		    SetItemSelected( nItem );
		    strResult = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		    strResult = "Exception - " + e.getMessage();
		}	
		return strResult;
	}
	public static void SetItemSelected(int nItem){
	}

	private static final String SetCurSelItem_ParaKey_int_nItem  = "nItem";
	private static boolean s_bLockFirstRow = true;
	public static String SetCurSelItem(String strPara){
		String strResult = "";
		try
		{
		    Logger2.log(TAG, strPara);
		    JSONObject jsonObj = new JSONObject(strPara);
		    /**
		     * ・：void SetCurSelItem(int nItem)
		     */
		    final int nItem = jsonObj.getInt(SetCurSelItem_ParaKey_int_nItem);
		    SetCurSelItem( nItem );
		    strResult = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		    strResult = "Exception - " + e.getMessage();
		}	
		return strResult;
	}
	/**
	 * Stores nItem only within -1 up to count minus one, but sends MSG_SET_CUR_SEL_ITEM with the
	 * raw value either way. With 3 rows, nItem 5 leaves the stored index unchanged, yet the screen
	 * still gets arg1 = 5.
	 */
	public static void SetCurSelItem(int nItem){
		DiagUtils.lock();
		if( -1 <= nItem && nItem < getItemCount() )
			s_nCurSelIndex = nItem;
		if( s_curInterface != null ){
			Message msg = new Message();
			msg.what = MSG_SET_CUR_SEL_ITEM;
			msg.arg1 = nItem;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}
	
	
	public static String SetButtonCaption(String strPara) {
	    return "";
	}
	public static void SetButtonCaption(int nBtnID, String strCaption){
		
	}
	
	
	public static final String SetButtonEnable_ParaKey_int_nBtnID = "nBtnID";
	public static final String SetButtonEnable_ParaKey_bool_bEnable = "bEnable";
	public static String SetButtonEnable(String strPara){
		String strResult = "";
		try
		{
		    Logger2.log(TAG, strPara);
		    JSONObject jsonObj = new JSONObject(strPara);
		    /**
		     * ・：void SetButtonEnable(int nBtnID, bool bEnable)
		     */
		    final int nBtnID     = jsonObj.getInt(SetButtonEnable_ParaKey_int_nBtnID);
		    final boolean bEnable   = jsonObj.getBoolean(SetButtonEnable_ParaKey_bool_bEnable);
			SetButtonEnable( nBtnID, bEnable );
		    strResult = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		    strResult = "Exception - " + e.getMessage();
		}	
		return strResult;
	}
	/**
	 * Only ID 3 has any effect, and the lock is taken only in that case. IDs from AddButton are -2
	 * and below, so they never reach this branch. arg1 is 1 when enabled and 0 when disabled.
	 */
	public static void SetButtonEnable(int nBtnID, boolean bEnable){
		// only button 3 (clear) is handled here
		if( 3 == nBtnID ){
			DiagUtils.lock();
			s_bClearButtonEnable = bEnable;
			if( s_curInterface != null ){
				Message msg = new Message();
				msg.what = MSG_SET_CLEAR_ENABLE;
				msg.arg1 = s_bClearButtonEnable ? 1 : 0;
				s_curInterface.sendMessage(msg);
			}
			DiagUtils.unlock();
		}
	}
	
	public static String SetButtonVisible(String strPara){
	    return "";
	}
	public static void SetButtonVisible(int nBtnID, boolean bVisible)
	{
	}
	
	/**
	 * type is not read; the JSON must hold a boolean bWait or an exception string is returned and
	 * nothing is shown.
	 */
	public static String Show(int type, String strPara){
		
		String strResult = "";
		try
		{
		    Logger2.log(TAG, strPara);
		    JSONObject jsonObj = new JSONObject(strPara);
		    final boolean bWait = jsonObj.getBoolean(SHOW_PARA_KEY_bool_bWAIT);
			Show( bWait );
			strResult = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		    strResult = "Exception - " + e.getMessage();
		}	
		return strResult;
	}
	/**
	 * Binds a screen when none is bound by asking UiManager for function UI 7, then sends
	 * MSG_SHOW.
	 */
	public static void Show(boolean bWait){
		// 0、显示之前，把差的基础界面找出来
		DiagUtils.lock();
		if( s_curInterface == null )
			s_curInterface = UiManager.getInstance().startFunctionUi(7);
		// The binding is copied while locked and the message is sent after unlocking, so MSG_SHOW
		// goes to the screen seen under the lock even if reset runs in between.
		BaseJavaInterface curInterface = s_curInterface;
		DiagUtils.unlock();
		Message msg = new Message();
		msg.what = MSG_SHOW;
		curInterface.sendMessage(msg);
	}
	
	public static final String AddButton_ParaKey_string_strText = "strText";
	public static final String AddButton_ParaKey_bool_bEnable = "bEnable";
	public static final String AddButton_ParaKey_bool_bVisible = "bVisible";
	public static String AddButton(String strPara){
		String strResult = "";
		try
		{
		    Logger2.log(TAG, strPara);
		    JSONObject jsonObj = new JSONObject(strPara);
		    /**
		     * ・：void AddButton(string strText, bool bEnable, bool bVisible)
		     */
		    String strText     = jsonObj.getString(AddButton_ParaKey_string_strText);
		    boolean bEnable    = jsonObj.getBoolean(AddButton_ParaKey_bool_bEnable);
		    boolean bVisible   = jsonObj.getBoolean(AddButton_ParaKey_bool_bVisible);
			AddButton( strText, bEnable, bVisible );
		    strResult = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		    strResult = "Exception - " + e.getMessage();
		}	
		return strResult;
	}
	/**
	 * Stores and announces one button. The stored BaseButtonInfo itself is sent as msg.obj, unlike
	 * rows, which are sent as copies.
	 */
	public static void AddButton(String strText, boolean bEnable, boolean bVisible){
		DiagUtils.lock();
		if( s_arrButton_Infos == null )
			s_arrButton_Infos = new ArrayList<BaseButtonInfo>();
		
		// A null or empty caption adds nothing and sends nothing, though the list is still
		// created.
		if(strText != null && !strText.equals("")) {
			BaseButtonInfo oBtnInfo = new BaseButtonInfo();
			oBtnInfo.setCaption(strText);
			oBtnInfo.setEnable(bEnable);
			oBtnInfo.setVisisble(bVisible);
			// button IDs count down from -2
			oBtnInfo.setID(-2 - s_arrButton_Infos.size());
			
			// With two buttons already stored, size is 2, so the one just given an ID got -4; the
			// first button gets -2.
			s_arrButton_Infos.add(oBtnInfo);
			{	// 更新 JavaInterface
				if (s_curInterface != null)
				{
					Message msg = new Message();
					msg.what = MSG_ADD_BUTTON;
					msg.obj  = oBtnInfo;
					s_curInterface.sendMessage(msg);
				}
			}
		}
		DiagUtils.unlock();
	}

/**
 * The screen that setter messages go to. When null, setters update only the statics, and Show
 * binds a new screen.
 */
private static BaseJavaInterface s_curInterface = null;
/**
 * Called from the screen without the lock and without a range check; the index is stored first,
 * then forwarded to the test or native handler.
 */
public static void OnItemSelected(int nIndex)
{
	s_nCurSelIndex = nIndex;
	if(TestUI_Base.Global_TestMode && TestUI_TroubleCode.isTestMode)
	{
		TestUI_TroubleCode.getInstance().setCurrentSelected(nIndex);
	}
	else
	{
		TroubleCodeForJni.setCurrentSelected(nIndex);
	}
}

public static void OnEscClick()
{
	if(TestUI_Base.Global_TestMode && TestUI_TroubleCode.isTestMode)
	{
		TestUI_TroubleCode.getInstance().JniTroubleCodeOnEscClick();
	}
	else
	{
		TroubleCodeForJni.JniTroubleCodeOnEscClick();
	}
	
}

public static void OnNextClick()
{
}

public static void OnPrevClick()
{
}

public static void OnSaveClick(){
}

public static void OnPrintClick()
{
}

/**
 * A help click on a row other than the selected one first selects that row, so the receiver sees
 * the selection before the help request.
 */
public static void OnHelpClick(int nIndex){
	
	if(TestUI_Base.Global_TestMode && TestUI_TroubleCode.isTestMode)
	{
		TestUI_TroubleCode testTrubleCode = 	TestUI_TroubleCode.getInstance();
		if(s_nCurSelIndex != nIndex)
			testTrubleCode.OnItemSelected(nIndex);
		testTrubleCode.JniTroubleCodeOnHelpClick(nIndex);
	}
	else
	{
		// Going through OnItemSelected also updates s_nCurSelIndex and forwards the selection to
		// TroubleCodeForJni ahead of the help call.
		if(s_nCurSelIndex != nIndex)
			OnItemSelected(nIndex);
		TroubleCodeForJni.JniTroubleCodeOnHelpClick(nIndex);
	}	
}

public static void OnFreezeFrameClick(int nIndex)
{
	if(TestUI_Base.Global_TestMode && TestUI_TroubleCode.isTestMode)
	{
		TestUI_TroubleCode.getInstance().JniTroubleCodeOnFreezeFrameClick(nIndex);
	}
	else
	{
		TroubleCodeForJni.JniTroubleCodeOnFreezeFrameClick(nIndex);
	}
}

public static void OnClearDtcClick()
{
	if(TestUI_Base.Global_TestMode && TestUI_TroubleCode.isTestMode)
	{
		TestUI_TroubleCode.getInstance().JniTroubleCodeOnClearDtcClick();
	}
	else
	{
		TroubleCodeForJni.JniTroubleCodeOnClearDtcClick();
	}
}

public static void OnFreeButtonClick(int nButtonId){
	if(TestUI_Base.Global_TestMode && TestUI_TroubleCode.isTestMode)
	{
		TestUI_TroubleCode.getInstance().JniTroubleCodeOnFreeButtonClick(nButtonId);
	}
	else
	{
		TroubleCodeForJni.JniTroubleCodeOnFreeButtonClick(nButtonId);
	}
}

/**
 * Only unbinds the screen; the stored table state stays, and later setters update the statics
 * without sending messages.
 */
public static void reset()
{
	s_curInterface = null;
}
/**
 * Binds only objects that implement TroubleCodeJavaInterface; any other object leaves the current
 * binding as it was.
 */
public static void setThis(BaseJavaInterface pJavaInterface)
{
	if (isBaseInterfaceMatch(pJavaInterface))
	{
		s_curInterface = (TroubleCodeJavaInterface) pJavaInterface;
	}
	
}
private static boolean isBaseInterfaceMatch(BaseJavaInterface pJavaInterface)
{
	if (pJavaInterface instanceof TroubleCodeJavaInterface)
	{
		return true;
	} else
	{
		return false;
	}
	
}
/**
 * Closes the bound screen only when it is an Activity; s_curInterface is left set.
 */
public static void finish(){
	if( (s_curInterface != null) && (s_curInterface instanceof Activity) )
		((Activity) s_curInterface).finish();
}
	
	
	/**
	 * Buttons in AddButton order. While only AddButton appends and Uninit clears, the button at
	 * index i has ID -2 - i.
	 */
	public static ArrayList<BaseButtonInfo> s_arrButton_Infos = null;
	
	
	
	/**
	 * One trouble-code row with help and freeze-frame flags. Its three texts are code, content and
	 * status, in the order AddRow passes them.
	 */
	public static class ItemInfo extends DiagUtils.Name_Value_Unit_Item_Info{
		/**
		 * An empty row: three empty texts and both flags false.
		 */
		public ItemInfo(){
			super("", "", "");
			setHelp(false);
			setFreezeFrame(false);
		}
		/**
		 * SetItemHelp and SetItemFreezeFrame rebuild rows by passing getName, getValue and getUnit
		 * back in this same order.
		 */
		public ItemInfo(String strCode, String strContent, String strStatus, boolean bHelp, boolean bFreezeFrame){
			super(strCode, strContent, strStatus);
			setHelp(bHelp);
			setFreezeFrame(bFreezeFrame);
		}
		
		/**
		 * Field initializers run after the super call but before the rest of the constructor body,
		 * so the values set by setHelp and setFreezeFrame in the constructors replace these
		 * defaults.
		 */
		private boolean bHelp = false;
		public void setHelp(boolean value){
			bHelp = value;
		}
		public boolean isHelp(){
			return bHelp;
		}
		
		private boolean bFreezeFrame = false;
		public void setFreezeFrame(boolean value){
			bFreezeFrame = value;
		}
		public boolean isFreezeFrame(){
			return bFreezeFrame;
		}
	}
}
