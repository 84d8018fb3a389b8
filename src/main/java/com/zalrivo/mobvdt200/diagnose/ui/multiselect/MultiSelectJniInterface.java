/*
 * Bridges the native diagnosis side and the multi-select screen. Incoming calls arrive either as
 * JSON strings, parsed into typed arguments, or as direct calls. Each one updates static caches
 * under DiagUtils.lock, and most forward the change as a Message when a screen is registered in
 * s_curInterface. The caches let a screen opened later rebuild itself from getItemCount,
 * getItemInfo, getTitle, getFocusItem and isOKEnableAlways. User actions go out to
 * MultiSelectForJni, or to TestUI_MultiSelect when both test-mode flags are set, and Show starts a
 * screen through UiManager when none is registered.
 */
package com.zalrivo.mobvdt200.diagnose.ui.multiselect;

import android.app.Activity;
import android.os.Message;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Base;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_MultiSelect;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.diagnose.MultiSelectForJni;

import java.util.ArrayList;

import org.json.JSONObject;

public class MultiSelectJniInterface implements IPublicConstant {

    private static final String TAG = MultiSelectJniInterface.class.getSimpleName();

    //for ItemInfo
    public static class ItemInfo extends DiagUtils.Name_Item_Info {

        private boolean bSelected = false;

        public ItemInfo() {
            super("");
        }

        public ItemInfo(String strName, boolean bSel) {
            super(strName);
            setBeenSelected(bSel);
        }

        public boolean hasBeenSelected() {
            return bSelected;
        }

        public void setBeenSelected(boolean bSelected) {
            this.bSelected = bSelected;
        }
    }

    /**
     * Static caches shared by every call and read by a newly created screen; the writes happen
     * under DiagUtils.lock.
     */
    private static String s_strTitle = "";
    private static ArrayList<ItemInfo> s_arrItemsInfos = null;
    private static boolean s_bSelAll = false;
    private static boolean s_bOKEnableAlways = false;

    public static String getTitle() {
        return s_strTitle;
    }

    /**
     * Returns null for an index at or past the end, or when nothing was ever added.
     */
    public static ItemInfo getItemInfo(int index) {
        return s_arrItemsInfos != null && index < s_arrItemsInfos.size() ? s_arrItemsInfos.get(index) : null;
    }

    public static int getItemCount() {
        return s_arrItemsInfos == null ? 0 : s_arrItemsInfos.size();
    }

    public static boolean isSelAll() {
        return s_bSelAll;
    }

    public static boolean isOKEnableAlways() {
        return s_bOKEnableAlways;
    }

    private static final String Init_ParaKey_Int_nMaxSelCount = "nMaxSelCount";
    private static final String Init_ParaKey_bool_bSelAll = "bSelAll";
    private static final String Init_ParaKey_bool_bOKEnableAlways = "bOKEnableAlways";

    /**
     * Returns an empty string on success, or "Exception - " plus the message when the JSON is
     * malformed or a key is missing, since getInt and getBoolean throw on absent keys.
     */
    public static String Init(String strJson) {
        String strResult = "";
        try {
            Logger2.log(TAG, strJson);
            JSONObject jsonObject = new JSONObject(strJson);
            Init(
                    jsonObject.getInt(Init_ParaKey_Int_nMaxSelCount),
                    jsonObject.getBoolean(Init_ParaKey_bool_bSelAll),
                    jsonObject.getBoolean(Init_ParaKey_bool_bOKEnableAlways)
            );
        } catch (Exception e) {
            strResult = "Exception - " + e.getMessage();
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Starts a new session. Uninit clears the cache and posts MSG_UNINIT, then the flags are
     * stored and MSG_INIT carries them as 1 or 0 in arg1 and arg2, so the screen receives the two
     * messages in that order.
     */
    public static void Init(int nMaxSelCount, boolean bSelAll, boolean bOKEnableAlways) {
        DiagUtils.lock();
        Uninit();
        // nMaxSelCount 不在此保存

        s_bSelAll = bSelAll;

        s_bOKEnableAlways = bOKEnableAlways;

        if (s_curInterface != null) {
            Message msg = new Message();
            msg.what = MSG_INIT;
            msg.arg1 = bSelAll ? 1 : 0;//useless for this activity
            msg.arg2 = bOKEnableAlways ? 1 : 0;
            s_curInterface.sendMessage(msg);
        }
        DiagUtils.unlock();
    }
    // Init 完成


    public static String Uninit(String strJson) {
        Uninit();
        return "";
    }

    /**
     * Clears the cached items but keeps the list object, sets the title to null and resets the
     * select-all flag. The always-enable-OK flag and the focus item keep their values.
     */
    public static void Uninit() {
        DiagUtils.lock();
        if (s_arrItemsInfos != null) {
            s_arrItemsInfos.clear();
        }
        s_bSelAll = false;
        s_strTitle = null;

        // Activity 相关
        if (s_curInterface != null) {
            Message msg = new Message();
            msg.what = MSG_UNINIT;
            s_curInterface.sendMessage(msg);
        }
        DiagUtils.unlock();
    }
    // Uninit 完成

    private static final String SetTitle_ParaKey_string_strTitle = "strTitle";

    /**
     * Uses the same result convention as the JSON Init: empty on success, otherwise the exception
     * text.
     */
    public static String SetTitle(String strJson) {
        String strResult = "";
        try {
            Logger2.log(TAG, strJson);
            JSONObject jsonObject = new JSONObject(strJson);
            SetTitle_inside(
                    jsonObject.getString(SetTitle_ParaKey_string_strTitle)
            );
        } catch (Exception e) {
            strResult = "Exception - " + e.getMessage();
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Posts only when the title really changes. After Uninit the cached title is null, so equals
     * returns false and the first title always posts.
     */
    public static void SetTitle_inside(String strTitle) {
        DiagUtils.lock();
        if (!strTitle.equals(s_strTitle)) {
            s_strTitle = strTitle;
            if (s_curInterface != null) {
                Message msg = new Message();
                msg.what = MSG_MODIFY_TITLE;
                // The Message gets its own String object rather than the cached field.
                msg.obj = new String(s_strTitle);
                s_curInterface.sendMessage(msg);
            }
        }
        DiagUtils.unlock();
    }
    // SetTitle 完成

    private static final String AddItem_ParaKey_string_strName = "strName";
    private static final String AddItem_ParaKey_bool_bSel = "bSel";

    public static String AddItem(String strJson) {
        String strResult = "";
        try {
            Logger2.log(TAG, strJson);
            JSONObject jsonObject = new JSONObject(strJson);
            AddItem(
                    jsonObject.getString(AddItem_ParaKey_string_strName),
                    jsonObject.getBoolean(AddItem_ParaKey_bool_bSel)
            );
        } catch (Exception e) {
            strResult = "Exception - " + e.getMessage();
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Appends to the cache, creating it on first use, and posts a separate ItemInfo, so the
     * Message never shares the cached object.
     */
    public static void AddItem(String strName, boolean bSelected) {
        DiagUtils.lock();
        // 如果为空，则说明是第一次添加
        if (s_arrItemsInfos == null) {
            s_arrItemsInfos = new ArrayList<>();
        }
        // 把新的选项信息加入到缓存之中
        s_arrItemsInfos.add(new ItemInfo(strName, bSelected));

        // Activity 相关
        if (s_curInterface != null) {
            Message msg = new Message();
            msg.what = MSG_ADD_ITEM;
            msg.obj = new ItemInfo(strName, bSelected);
            s_curInterface.sendMessage(msg);
        }
        DiagUtils.unlock();
    }
    // AddItem 完成

    public static final String SHOW_PARA_KEY_bool_bWAIT = "bWait";
    public static final String SHOW_PARA_KEY_int_nFocusItem = "nFocusItem";

    /**
     * Focus index from the most recent Show; a screen being created reads it through getFocusItem.
     */
    private static int s_focusItem = 0;

    public static int getFocusItem() {
        return s_focusItem;
    }

    /**
     * Uses the same result convention as Init; both keys must be present in the JSON.
     */
    public static String Show(int iExtraInfo, String strJson) {
        String strResult = "";
        try {
            Logger2.log(TAG, strJson);
            JSONObject jsonObject = new JSONObject(strJson);
            Show(
                    jsonObject.getBoolean(SHOW_PARA_KEY_bool_bWAIT),
                    jsonObject.getInt(SHOW_PARA_KEY_int_nFocusItem)
            );
        } catch (Exception e) {
            strResult = "Exception - " + e.getMessage();
            e.printStackTrace();
        }
        return strResult;
    }

    // bWait 未使用
    public static void Show(boolean bWait, int focusItem) {
        DiagUtils.lock();

        s_focusItem = focusItem;

        Message msg = new Message();
        // Activity 相关
        if (s_curInterface == null) {
            msg.arg1 = 1;
            // With no screen registered, one is started through UiManager and kept as the current
            // interface.
            s_curInterface = UiManager.getInstance().startFunctionUi(11);
        }
        // The interface is copied and the lock released before sending, so DiagUtils.lock is not
        // held while the screen's sendMessage runs, which for MSG_SHOW goes on to call
        // LockAndWait.
        BaseJavaInterface curInterface = s_curInterface;
        DiagUtils.unlock();
        msg.what = MSG_SHOW;
        // arg1 carries the focus index to the screen's MSG_SHOW handler.
        msg.arg1 = focusItem;
        curInterface.sendMessage(msg);
    }

    // Java 侧通知 Jni 侧，测试模式下转给测试类
    public static void OnFocusItemChange(int nNewFocusItem) {
        // Test routing needs both the global and the multi-select test flags; otherwise the call
        // goes to the native bridge.
        if (TestUI_Base.Global_TestMode && TestUI_MultiSelect.isTestMode) {
            TestUI_MultiSelect.getInstance().JniMultiSelectOnFocusItemChange(nNewFocusItem);
        } else {
            MultiSelectForJni.JniMultiSelectOnFocusItemChange(nNewFocusItem);
        }
    }

    // sel item
    public static void OnSelItem(int itemIndex) {
        if (TestUI_Base.Global_TestMode && TestUI_MultiSelect.isTestMode) {
            TestUI_MultiSelect.getInstance().JniMultiSelectOnSelItem(itemIndex);
        } else {
            MultiSelectForJni.JniMultiSelectOnSelItem(itemIndex);
        }
    }

    // escape按钮点击
    public static void OnEscClick() {
        if (TestUI_Base.Global_TestMode && TestUI_MultiSelect.isTestMode) {
            TestUI_MultiSelect.getInstance().JniMultiSelectOnEscClick();
        } else {
            MultiSelectForJni.JniMultiSelectOnEscClick();
        }
    }

    // ok按钮点击
    public static void OnOkClick() {
        if (TestUI_Base.Global_TestMode && TestUI_MultiSelect.isTestMode) {
            TestUI_MultiSelect.getInstance().JniMultiSelectOnOkClick();
        } else {
            MultiSelectForJni.JniMultiSelectOnOkClick();
        }
    }
    // OnOkClick 完成

    private static BaseJavaInterface s_curInterface = null;

    public static void reset() {
        s_curInterface = null;
    }

    /**
     * Registers only interfaces of the multi-select kind; anything else is ignored and the earlier
     * registration stays.
     */
    public static void setThis(BaseJavaInterface curInterface) {
        if (isBaseInterfaceMatch(curInterface)) {
            s_curInterface = (MultiSelectJavaInterface) curInterface;
        }
    }

    private static boolean isBaseInterfaceMatch(BaseJavaInterface curInterface) {
        return (curInterface instanceof MultiSelectJavaInterface);
    }

    /**
     * Closes the registered screen only when it is an Activity; the registration itself is left in
     * place.
     */
    public static void finish() {
        if (s_curInterface != null && s_curInterface instanceof Activity) {
            ((Activity) s_curInterface).finish();
        }
    }

}
