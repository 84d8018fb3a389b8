/*
 * Keeps the state of one diagnostic menu screen in static fields and passes each change to the
 * attached menu UI as an Android Message. Each command has two forms. The String form parses a
 * JSON parameter object and calls the typed form, which takes DiagUtils.lock, updates the fields
 * and sends a message when a UI is attached. Show attaches a UI through UiManager when none is
 * attached yet. Clicks coming back from the UI travel the other way, through the On methods, to
 * either the test harness or MenuForJni.
 */
package com.zalrivo.mobvdt200.diagnose.ui.menu;

import android.app.Activity;
import android.os.Message;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Base;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Menu;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.diagnose.MenuForJni;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The MSG_ constants below are the what codes for item, selection and button messages. The init,
 * uninit, title and show codes come through IPublicConstant.
 */
public class MenuJniInterface implements IPublicConstant {
    /**
     * The attached menu UI. It is null until setThis accepts a MenuJavaInterface, and null again
     * after reset. The typed setters check it, so commands issued while no UI is attached only
     * update the static fields, which the getters below then expose.
     */
    private static BaseJavaInterface s_curInterface = null;
    public static final int MSG_ADD_ITEM	= 1;
    public static final int MSG_MODIFY_ITEM	= 2;
    public static final int MSG_DELETE_ITEM	= 3;
    public static final int MSG_SET_CUR_SEL_INDEX	= 4;
    public static final int MSG_SET_SPECIAL_BTN	= 5;
    public static final int MSG_SET_ESC_BTN	= 6;

    private static final String TAG = MenuJniInterface.class.getSimpleName();

    private static final String Init_ParaKey_bool_bShowIndex = "bShowIndex";
    private static final String Init_ParaKey_bool_bIconMenu = "bIconMenu";
    /**
     * Starts as an empty string, but Uninit sets it to null. Because SetTitle_inside compares the
     * new title against this field, any title set after Uninit counts as a change and is sent.
     */
    private static String s_strTitle = "";
    private static boolean s_bEscEnable = true;
    private static boolean s_bEscVisible = true;
    private static boolean s_bSpecialBtnShow = false;
    private static String s_strSpecialBtnCaption = null;
    /**
     * The first AddItem creates this list. Uninit clears it but keeps it, and getItemCount reports
     * 0 while it is still null.
     */
    private static  ArrayList<ItemInfo> s_arrItemsInfos = null;
    private static int s_nCurSelIndex = 0;

    public static final String AddItem_PARA_KEY_string_strItem = "strItem";
    public static final String AddItem_PARA_KEY_string_strItemIcon = "strItemIcon";
    public static final String AddItem_PARA_KEY_string_strDescription = "strDescription";
    public static final String AddItem_PARA_KEY_bool_bBeenSelected = "bBeenSelected";

    public static final String ModifyItem_PARA_KEY_int_nItem = "nItem";
    public static final String ModifyItem_PARA_KEY_string_strItem = "strItem";
    public static final String ModifyItem_PARA_KEY_bool_bBeenSelected = "bBeenSelected";

    public static final String DelItem_PARA_KEY_int_nItem = "nItem";
    public static final String SetCurSelectItem_PARA_KEY_int_nItem = "nItem";
    public static final String SetHeaderType_PARA_KEY_int_nHdtype = "nHdtype";
    public static final String SetSpecialBtn_PARA_KEY_bool_bShow = "bShow";
    public static final String SetSpecialBtn_PARA_KEY_string_strBtnText = "strBtnText";
    public static final String SetTitle_ParaKey_string_strTitle = "strTitle";
    public static final String EnableEsc_PARA_KEY_bool_bEnable = "bEnable";
    public static final String ShowEsc_PARA_KEY_bool_bShow = "bShow";

    public static final String ShowVideoHelpBtn_PARA_KEY_bool_bShow = "bShow";

    public static final String Show_PARA_KEY_bool_bWait = "bWait";
    public static final String Show_PARA_KEY_int_nFocusItem = "nFocusItem";

    public static String getTitle(){ return s_strTitle; }
    public static boolean isEscEnable(){ return s_bEscEnable; }
    public static boolean isEscVisible(){ return s_bEscVisible; }
    public static boolean isSpecialBtnShow(){ return s_bSpecialBtnShow;}
    public static String getSpecialBtnCaption(){ return s_strSpecialBtnCaption; }
    /**
     * Only the upper bound is checked. A negative index reaches ArrayList.get and throws
     * IndexOutOfBoundsException, so ModifyItem tests nItem >= 0 before calling this.
     */
    public static ItemInfo getItemInfo(int i){ return (s_arrItemsInfos != null && i < s_arrItemsInfos.size()) ? s_arrItemsInfos.get(i) : null; }
    public static int getItemCount(){ return (s_arrItemsInfos == null) ? 0 : s_arrItemsInfos.size(); }
    public static int getCurSelIndex(){ return s_nCurSelIndex; }

    /**
     * Every String wrapper follows this pattern: it returns an empty string on success, or
     * "Exception - " followed by the message on failure. Both keys are required. If bIconMenu is
     * missing, for example, getBoolean throws a JSONException and Init(boolean, boolean) is never
     * reached, so no state changes.
     */
    public static String Init(String strParas){
        String strReturn = "";
        try{
            Logger2.log(TAG, strParas);
            JSONObject testJsonObject = new JSONObject(strParas);
            boolean bShowIndex = testJsonObject.getBoolean(Init_ParaKey_bool_bShowIndex);
            boolean bIconMenu = testJsonObject.getBoolean(Init_ParaKey_bool_bIconMenu);
            Init(bShowIndex, bIconMenu);
        }catch (Exception e){
            e.printStackTrace();
            strReturn = "Exception - " + e.getMessage();
        }
        return strReturn;
    }

    /**
     * The typed form sends MSG_INIT with arg1 set to 1 or 0 from bShowIndex.
     */
    public static void Init(boolean bShowIndex, boolean bIconMenu){
        DiagUtils.lock();
        // Resetting first means the UI receives MSG_UNINIT before MSG_INIT, and the previous
        // items, title, selection and button states are dropped before the new menu is built.
        Uninit();
        if (s_curInterface != null){
            Message msgTmp = new Message();
            // init message
            msgTmp.what = MSG_INIT;
            msgTmp.arg1 = bShowIndex ? 1 : 0;
            s_curInterface.sendMessage(msgTmp);
        }
        DiagUtils.unlock();
    }

    public static String Uninit(String strParas){
        Uninit();

        String strReturn = "";
        return strReturn;
    }

    /**
     * Restores the defaults: selection 0, title null, ESC enabled and visible, special button
     * hidden with no caption. It sends MSG_UNINIT if a UI is attached.
     */
    public static void Uninit(){
        DiagUtils.lock();
        // The list is cleared rather than set to null, so the next AddItem reuses it.
        if (s_arrItemsInfos != null) s_arrItemsInfos.clear();
        s_nCurSelIndex = 0;
        s_strTitle = null;
        s_bEscEnable = true;
        s_bEscVisible = true;
        s_bSpecialBtnShow = false;
        s_strSpecialBtnCaption = null;
        if (s_curInterface != null){
            Message msgTmp = new Message();
            // uninit message
            msgTmp.what = MSG_UNINIT;
            s_curInterface.sendMessage(msgTmp);
        }
        DiagUtils.unlock();
    }

    public static String SetTitle(String strParas){
        String strReturn = "";
        try{
            Logger2.log(TAG, strParas);
            JSONObject testJsonObject = new JSONObject(strParas);
            String strTitle = testJsonObject.getString(SetTitle_ParaKey_string_strTitle);
            SetTitle_inside(strTitle);
        }catch (Exception e){
            e.printStackTrace();
            strReturn = "Exception - " + e.getMessage();
        }
        return strReturn;
    }

    /**
     * Only a changed title is stored and sent, so setting the same title twice posts a single
     * message. The field starts as an empty string, so an empty title sent before any Uninit is
     * treated as unchanged and posts nothing.
     */
    public static void SetTitle_inside(String strTitle){
        DiagUtils.lock();
        if (!strTitle.equals(s_strTitle)){
            s_strTitle = strTitle;
            if (s_curInterface != null){
                Message msgTmp = new Message();
                // set title message
                msgTmp.what = MSG_MODIFY_TITLE;
                msgTmp.obj = new String(s_strTitle);
                s_curInterface.sendMessage(msgTmp);
            }
        }
        DiagUtils.unlock();
    }

    public static String AddItem(String strParas){
        String strReturn = "";
        try{
            Logger2.log(TAG, strParas);
            JSONObject testJsonObject = new JSONObject(strParas);
            String strItem = testJsonObject.getString(AddItem_PARA_KEY_string_strItem);
            String strItemIcon = testJsonObject.getString(AddItem_PARA_KEY_string_strItemIcon);
            String strDescription = testJsonObject.getString(AddItem_PARA_KEY_string_strDescription);
            boolean bBeenSelected = testJsonObject.getBoolean(AddItem_PARA_KEY_bool_bBeenSelected);

            AddItem(strItem, strItemIcon, strDescription, bBeenSelected);
        }catch (Exception e){
            e.printStackTrace();
            strReturn = "Exception - " + e.getMessage();
        }
        return strReturn;
    }

    /**
     * The caption is trimmed before it is stored and sent, so "  Engine " becomes "Engine". The
     * icon and description are kept exactly as given.
     */
    public static void AddItem(String strItem, String strItemIcon, String strDescription, boolean bBeenSelected){
        DiagUtils.lock();

        if (s_arrItemsInfos == null){
            s_arrItemsInfos = new ArrayList<ItemInfo>();
        }
        String strItemTrim = strItem.trim();
        // The stored item and the item in the message are two separate instances. A later
        // ModifyItem changes only the stored one, and the UI learns of the change through
        // MSG_MODIFY_ITEM.
        s_arrItemsInfos.add(new ItemInfo(strItemTrim, strItemIcon, strDescription, bBeenSelected));

        if (s_curInterface != null){
            Message msgTmp = new Message();
            msgTmp.what = MSG_ADD_ITEM;
            msgTmp.obj = new ItemInfo(strItemTrim, strItemIcon, strDescription, bBeenSelected);
            s_curInterface.sendMessage(msgTmp);
        }
        DiagUtils.unlock();
    }

    public static String ModifyItem(String strParas){
        String strReturn = "";
        try{
            Logger2.log(TAG, strParas);
            JSONObject testJsonObject = new JSONObject(strParas);
            int nItem = testJsonObject.getInt(ModifyItem_PARA_KEY_int_nItem);
            String strItem = testJsonObject.getString(ModifyItem_PARA_KEY_string_strItem);
            boolean bBeenSelected = testJsonObject.getBoolean(ModifyItem_PARA_KEY_bool_bBeenSelected);

            ModifyItem(nItem, strItem, bBeenSelected);
        }catch (Exception e){
            e.printStackTrace();
            strReturn = "Exception - " + e.getMessage();
        }
        return strReturn;
    }

    /**
     * Updates the trimmed name and the selected flag of an existing item. An index that is
     * negative or past the end is ignored, and no message is sent.
     */
    public static void ModifyItem(int nItem, String strItem, boolean bBeenSelected){
        DiagUtils.lock();

        String strItemTrim = strItem.trim();
        if (nItem >= 0 && getItemInfo(nItem) != null){
            getItemInfo(nItem).setName(strItemTrim);
            getItemInfo(nItem).setBeenSelected(bBeenSelected);

            if (s_curInterface != null){
                Message msgTmp = new Message();
                // arg1 carries the index, arg2 the selected flag as 1 or 0, and obj the trimmed
                // name read back from the stored item.
                msgTmp.what = MSG_MODIFY_ITEM;
                msgTmp.arg1 = nItem;
                msgTmp.arg2 = bBeenSelected ? 1 : 0;
                msgTmp.obj = getItemInfo(nItem).getName();
                s_curInterface.sendMessage(msgTmp);
            }
        }
        DiagUtils.unlock();
    }

    public static String DelItem(String strParas){
        String strReturn = "";
        try{
            Logger2.log(TAG, strParas);
            JSONObject testJsonObject = new JSONObject(strParas);
            int nItem = testJsonObject.getInt(DelItem_PARA_KEY_int_nItem);

            DelItem(nItem);
        }catch (Exception e){
            e.printStackTrace();
            strReturn = "Exception - " + e.getMessage();
        }
        return strReturn;
    }

    /**
     * Removes the item only when the index is in range. ArrayList.remove shifts the later items
     * down, so deleting 1 from [A, B, C] leaves [A, C], with C now at index 1.
     */
    public static void DelItem(int nItem){
        DiagUtils.lock();
        if (0 <= nItem && nItem < getItemCount())
            s_arrItemsInfos.remove(nItem);

        // The delete message goes out whether or not an item was removed, with arg1 set to the
        // requested index.
        if (s_curInterface != null){
            Message msgTmp = new Message();
            msgTmp.what = MSG_DELETE_ITEM;
            msgTmp.arg1 = nItem;
            s_curInterface.sendMessage(msgTmp);
        }
        DiagUtils.unlock();
    }

    public static String SetCurSelectItem(String strParas){
        String strReturn = "";
        try{
            Logger2.log(TAG, strParas);
            JSONObject testJsonObject = new JSONObject(strParas);
            int nItem = testJsonObject.getInt(SetCurSelectItem_PARA_KEY_int_nItem);

            SetCurSelectItem(nItem);
        }catch (Exception e){
            e.printStackTrace();
            strReturn = "Exception - " + e.getMessage();
        }
        return strReturn;
    }

    /**
     * The index is stored and sent as given, with no range check against the item list.
     */
    public static void SetCurSelectItem(int nItem){
        DiagUtils.lock();
        s_nCurSelIndex = nItem;
        if (s_curInterface != null){
            Message msgTmp = new Message();
            msgTmp.what = MSG_SET_CUR_SEL_INDEX;
            msgTmp.arg1 = nItem;
            s_curInterface.sendMessage(msgTmp);
        }
        DiagUtils.unlock();
    }

    public static String SetHeaderType(String strParas){
        String strReturn = "";
        try{
            Logger2.log(TAG, strParas);
            JSONObject testJsonObject = new JSONObject(strParas);
            int nHeaderType = testJsonObject.getInt(SetHeaderType_PARA_KEY_int_nHdtype);

            SetHeaderType(nHeaderType);
        }catch (Exception e){
            e.printStackTrace();
            strReturn = "Exception - " + e.getMessage();
        }
        return strReturn;
    }

    public static void SetHeaderType(int nHeaderType){
    }

    public static String SetSpecialBtn(String strParas){
        String strReturn = "";
        try{
            Logger2.log(TAG, strParas);
            JSONObject testJsonObject = new JSONObject(strParas);
            boolean bShow = testJsonObject.getBoolean(SetSpecialBtn_PARA_KEY_bool_bShow);
            String strBtnText = testJsonObject.getString(SetSpecialBtn_PARA_KEY_string_strBtnText);

            SetSpecialBtn(bShow, strBtnText);
        }catch (Exception e){
            e.printStackTrace();
            strReturn = "Exception - " + e.getMessage();
        }
        return strReturn;
    }

    /**
     * Stores both values and sends arg1 as the show flag and obj as a copy of the caption.
     */
    public static void SetSpecialBtn(boolean bShow, String strBtnText){
        DiagUtils.lock();
        s_bSpecialBtnShow = bShow;
        s_strSpecialBtnCaption = strBtnText;
        if (s_curInterface != null){
            Message msgTmp = new Message();
            msgTmp.what = MSG_SET_SPECIAL_BTN;
            msgTmp.arg1 = bShow ? 1 : 0;
            msgTmp.obj = new String(strBtnText);
            s_curInterface.sendMessage(msgTmp);
        }
        DiagUtils.unlock();
    }

    public static String ShowVideoHelpBtn(String strParas){
        String strReturn = "";
        try{
            Logger2.log(TAG, strParas);
            JSONObject testJsonObject = new JSONObject(strParas);
            boolean bShow = testJsonObject.getBoolean(ShowVideoHelpBtn_PARA_KEY_bool_bShow);

            SetVideoHelpBtn(bShow);
        }catch (Exception e){
            e.printStackTrace();
            strReturn = "Exception - " + e.getMessage();
        }
        return strReturn;
    }

    public static void SetVideoHelpBtn(boolean bShow){
    }


    public static String EnableEsc(String strParas){
        String strReturn = "";
        try{
            Logger2.log(TAG, strParas);
            JSONObject testJsonObject = new JSONObject(strParas);
            boolean bEnable = testJsonObject.getBoolean(EnableEsc_PARA_KEY_bool_bEnable);

            EnableEsc(bEnable);
        }catch (Exception e){
            e.printStackTrace();
            strReturn = "Exception - " + e.getMessage();
        }
        return strReturn;
    }

    /**
     * EnableEsc and ShowEsc both send MSG_SET_ESC_BTN carrying both flags, so the UI always
     * receives the full pair. For example, ShowEsc(false) followed by EnableEsc(false) ends with
     * arg1 = 0 and arg2 = 0.
     */
    public static void EnableEsc(boolean bEnable){
        DiagUtils.lock();
        s_bEscEnable = bEnable;
        if (s_curInterface != null){
            Message msgTmp = new Message();
            msgTmp.what = MSG_SET_ESC_BTN;
            msgTmp.arg1 = s_bEscEnable ? 1 : 0;
            msgTmp.arg2 = s_bEscVisible ? 1 : 0;
            s_curInterface.sendMessage(msgTmp);
        }
        DiagUtils.unlock();
    }

    public static String ShowEsc(String strParas){
        String strReturn = "";
        try{
            Logger2.log(TAG, strParas);
            JSONObject testJsonObject = new JSONObject(strParas);
            boolean bShow = testJsonObject.getBoolean(ShowEsc_PARA_KEY_bool_bShow);

            ShowEsc(bShow);
        }catch (Exception e){
            e.printStackTrace();
            strReturn = "Exception - " + e.getMessage();
        }
        return strReturn;
    }

    /**
     * Changes only visibility, but resends the current enable flag in arg1 together with the new
     * visibility in arg2.
     */
    public static void ShowEsc(boolean bShow){
        DiagUtils.lock();
        s_bEscVisible = bShow;
        if (s_curInterface != null){
            Message msgTmp = new Message();
            msgTmp.what = MSG_SET_ESC_BTN;
            msgTmp.arg1 = s_bEscEnable ? 1 : 0;
            msgTmp.arg2 = s_bEscVisible ? 1 : 0;
            s_curInterface.sendMessage(msgTmp);
        }
        DiagUtils.unlock();
    }

    public static String ShowProgramDisclaimer(String strParas)
    {
        return "";
    }

    /**
     * Incremented once at the end of each typed Show call.
     */
    public static int showTimes = 0;
    /**
     * Both bWait and nFocusItem must be present in the JSON, otherwise Show(boolean, int) is not
     * called.
     */
    public static String Show(int model, String strParas){
        String strReturn = "";
        try{
            Logger2.log(TAG, strParas);
            JSONObject testJsonObject = new JSONObject(strParas);
            boolean bWait = testJsonObject.getBoolean(Show_PARA_KEY_bool_bWait);
            int nFocusItem = testJsonObject.getInt(Show_PARA_KEY_int_nFocusItem);
            Show(bWait, nFocusItem);
        }catch (Exception e){
            e.printStackTrace();
            strReturn = "Exception - " + e.getMessage();
        }
        return strReturn;
    }

    /**
     * The focus item becomes the current selection. If no UI is attached, one is started with
     * UiManager.startFunctionUi(1) and handed to setThis. MSG_SHOW is then sent with arg1 set to
     * the focus item.
     */
    public static void Show(boolean bWait, int nFocusItem){
        DiagUtils.lock();

        s_nCurSelIndex = nFocusItem;
        // start the menu UI when none is attached yet
        if (s_curInterface == null) setThis(UiManager.getInstance().startFunctionUi(1));

        Message msgTmp = new Message();
        // show message
        msgTmp.what = MSG_SHOW;
        msgTmp.arg1 = nFocusItem;
        s_curInterface.sendMessage(msgTmp);

        DiagUtils.unlock();
        showTimes++;
    }

    /**
     * Detaches the UI but leaves all menu state in place. Later setters update only the fields
     * until Show or setThis attaches a UI again.
     */
    public static void reset(){
        s_curInterface = null;
    }

    /**
     * Any interface that is not a MenuJavaInterface is ignored, and the current attachment stays
     * as it was.
     */
    public static void setThis(BaseJavaInterface cBaseJavaInterface)
    {
        if (isBaseInterfaceMatch(cBaseJavaInterface))
        {
            s_curInterface = (MenuJavaInterface)cBaseJavaInterface;
        }
    }

    private static boolean isBaseInterfaceMatch(BaseJavaInterface baseJavaInterface)
    {
        return baseJavaInterface instanceof MenuJavaInterface;
    }

    /**
     * Finishes the UI only when the attached interface is also an Activity. It does not clear
     * s_curInterface; reset does that.
     */
    public static void finish(){
        if (s_curInterface != null && s_curInterface instanceof Activity){
                ((Activity)s_curInterface).finish();
        }
    }

    /**
     * User events are routed to the TestUI_Menu singleton only when both Global_TestMode and
     * TestUI_Menu.isTestMode are true. Otherwise they go to MenuForJni. The methods below use the
     * same switch.
     */
    public static void OnItemClick(int nItem) {
        if (TestUI_Base.Global_TestMode && TestUI_Menu.isTestMode)
             TestUI_Menu.getInstance().JniMenuOnItemClick(nItem);
        else MenuForJni.JniMenuOnItemClick(nItem);
    }

    /**
     * ESC presses follow the same test-or-MenuForJni routing.
     */
    public static void OnEscClick() {
        if (TestUI_Base.Global_TestMode && TestUI_Menu.isTestMode)
             TestUI_Menu.getInstance().JniMenuOnEscClick();
        else MenuForJni.JniMenuOnEscClick();
    }

    /**
     * Special button presses follow the same routing.
     */
    public static void OnSpecialClick() {
        if (TestUI_Base.Global_TestMode && TestUI_Menu.isTestMode)
            TestUI_Menu.getInstance().JniMenuOnSpecialClick();
        else MenuForJni.JniMenuOnSpecialClick();
    }
    /**
     * A disclaimer cancel is forwarded to the test harness's or MenuForJni's disclaimer cancel
     * handler.
     */
    public static void OnOnDisclaimerCancel() {
        if (TestUI_Base.Global_TestMode && TestUI_Menu.isTestMode)
            TestUI_Menu.getInstance().JniOnDisclaimerCancel();
        else MenuForJni.JniOnDisclaimerCancel();
    }
    /**
     * A disclaimer confirmation is forwarded the same way.
     */
    public static void OnDisclaimerOk() {
        if (TestUI_Base.Global_TestMode && TestUI_Menu.isTestMode)
             TestUI_Menu.getInstance().JniOnDisclaimerOk();
        else MenuForJni.JniOnDisclaimerOk();
    }

    /**
     * The caption is kept by the base class, set through the constructor and read or changed with
     * getName and setName. This class adds an icon name, a description and a selected flag. The
     * no-argument constructor gives an empty caption, a null icon and description, and an
     * unselected item.
     */
    public static class ItemInfo extends DiagUtils.Name_Item_Info{
        private String strIcon;
        private String strDescription;
        private boolean bBeenSelected = false;

        public ItemInfo(){
            super("");
        }
        public ItemInfo(String strCaption, String strIconName, String strDescription, boolean bBeenSelected){
            super(strCaption);
            this.strIcon = strIconName;
            this.strDescription = strDescription;
            setBeenSelected(bBeenSelected);
        }
        public String getIcon(){return strIcon;}
        public String getDescription(){return strDescription;}
        public boolean hasBeenSelected() {
            return bBeenSelected;
        }
        public void setBeenSelected(boolean bBeenSelected) {
            this.bBeenSelected = bBeenSelected;
        }
    }
}
