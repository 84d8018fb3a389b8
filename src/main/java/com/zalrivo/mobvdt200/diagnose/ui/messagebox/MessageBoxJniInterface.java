/*
 * Connects the native diagnostic message box to its Android screen. Calls from the native side
 * arrive as JSON strings; each is parsed and passed to a typed overload. That overload records the
 * setting in static proxy fields and, when a screen is registered in s_curInterface, posts an
 * android.os.Message describing the change. Because the proxy fields are updated even when no
 * screen exists, the getters always report the last title, context, progress, static captions and
 * dynamic buttons. The setters hold DiagUtils.lock while they update. Show creates and registers
 * the screen when none is set, and the On*Click callbacks send user actions back to the test
 * harness, the mini box or the full box.
 */
package com.zalrivo.mobvdt200.diagnose.ui.messagebox;

import android.app.Activity;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.common.util.log.TraceLogger;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Base;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Messagebox;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.diagnose.MessageBoxForJni;
import com.zalrivo.mobvdt200.jnilibs.diagnose.MiniMessageBoxForJni;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements IPublicConstant so the shared codes (MSG_INIT, MSG_UNINIT, MSG_SHOW, MSG_ADD_BUTTON
 * and the rest) can be used unqualified next to the local codes 1 to 9.
 */
public class MessageBoxJniInterface implements IPublicConstant {
    private static final String TAG = "MessageBoxJniInterface";

    /**
     * Screen that receives the posted messages. While it is null, setters only record state.
     * setThis fills it (also from Show) and reset clears it.
     */
    private static MessageBoxJavaInterface s_curInterface = null;

    /**
     * Last value passed to showDrawer. Uninit does not reset it, so it survives a
     * reinitialisation.
     */
    private static boolean showDrawer = false;

    static public boolean isShowDrawer() {
        return showDrawer;
    }

    // proxy attributes
    private static String s_strTitle = "";
    private static int s_nMsgType = 0;
    private static String s_strContext = null;
    private static int s_nClrContext = 0;
    private static int s_nFmtContext = 0;
    /**
     * -1 is the value Uninit restores for the auto-close time and for the progress, so -1 reads as
     * "not set".
     */
    private static int s_nWaitingMillSeconds = -1;
    private static int s_nProgress = -1;
    /**
     * Written only by SetPercent and never reset by Uninit, so the previous color stays until the
     * next SetPercent.
     */
    private static int s_nColorProgress = -1;
    private static boolean s_bBusy = false;
    /**
     * Written by Show. Uninit leaves it unchanged.
     */
    private static boolean s_bWait = false;
    /**
     * Keys are the negative ID_BUTTON_* values (-1 to -6), not the BUTTON_* flag bits that callers
     * pass to SetStaticButtonCaption. The map itself is never replaced, only cleared.
     */
    private static HashMap<Integer, String> s_staticBtnCaptionMap = new HashMap<Integer, String>(6);
    /**
     * Dynamic buttons in the order they were added; a button's list index is the position used by
     * SetBtnCaption, SetBtnEnable and SetBtnVisible. The list is null until the first add and
     * again after ClearAllBtn or Uninit.
     */
    private static ArrayList<DiagUtils.Button_Info> s_arrButton_Infos = null;

    static public String getTitle() {
        return s_strTitle;
    }

    static public int getMsgType() {
        return s_nMsgType;
    }

    static public String getContext() {
        return s_strContext;
    }

    static public int getContextColor() {
        return s_nClrContext;
    }

    static public int getContextFormat() {
        return s_nFmtContext;
    }

    static public int getWaitingMillSecounds() {
        return s_nWaitingMillSeconds;
    }

    static public int getProgress() {
        return s_nProgress;
    }

    static public int getColorProgress() {
        return s_nColorProgress;
    }

    static public boolean isShowBusy() {
        return s_bBusy;
    }

    static public boolean isWaitMode() {
        return s_bWait;
    }

    //if not set,return null;
    static public String getStaticButtonCaption(int BtnID) {
        // The lookup uses the converted ID. For example, after SetStaticButtonCaption(0x04,
        // "Done") the caption is found with getStaticButtonCaption(-3), not with 0x04.
        if (s_staticBtnCaptionMap.containsKey(BtnID)) {
            return s_staticBtnCaptionMap.get(BtnID);
        } else {
            return null;
        }
    }

    //if not found,return null;
    static public DiagUtils.Button_Info getButton_Info(int Btn_POS) {
        // Returns null both when no buttons exist and when Btn_POS is at or beyond the count. With
        // two buttons, positions 0 and 1 return entries and 2 returns null.
        if (null != s_arrButton_Infos && Btn_POS < s_arrButton_Infos.size()) {
            return s_arrButton_Infos.get(Btn_POS);
        } else {
            return null;
        }
    }

    static public int getButtonCount() {
        // A null list counts as zero, so the SetBtn* range checks reject every position until a
        // button has been added.
        return null == s_arrButton_Infos ? 0 : s_arrButton_Infos.size();
    }

    /**
     * The JSON text is not read. The empty return string is the same "no error" result the other
     * JSON wrappers give.
     */
    static public String Init(String jsonText) {
        Init();
        return "";
    }

    /**
     * Uninit runs first, so the fields are cleared and MSG_UNINIT is sent before MSG_INIT.
     * MSG_INIT carries no data, so the screen starts from the cleared state.
     */
    static public void Init() {
        DiagUtils.lock();

        Uninit();

        if (null != s_curInterface) {
            Message msg = new Message();
            msg.what = MSG_INIT; // init
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    static public String Uninit(String jsonText) {
        Uninit();
        return "";
    }

    /**
     * Resets the text, type, color, format, timer, progress and busy fields, the static captions,
     * the dynamic buttons and showTimes. It leaves s_nColorProgress, s_bWait, showDrawer,
     * s_alignFontWidth and s_curInterface as they were. The title becomes null rather than "", so
     * the next SetTitle_inside with any non-null title compares unequal and is always posted.
     */
    static public void Uninit() {
        DiagUtils.lock();

        s_nMsgType = 0;
        s_strTitle = null;
        s_strContext = null;
        s_nClrContext = 0;
        s_nFmtContext = 0;
        s_nWaitingMillSeconds = -1;
        s_nProgress = -1;
        s_bBusy = false;

        s_staticBtnCaptionMap.clear();
        s_arrButton_Infos = null;

        showTimes = 0;

        if (null != s_curInterface) {
            Message msg = new Message();
            msg.what = MSG_UNINIT; // uninit
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    //extension
    static public String SetFontWidthAlign(String jsonText) {
        // Every JSON wrapper follows this pattern: trace the raw text, parse it, call the typed
        // overload, and turn any exception into the string "Exception - " followed by its message.
        // An empty return means success. A missing key or a value of the wrong type surfaces this
        // way.
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            SetFontWidthAlign(jsonObj.getBoolean(setAlignFontWidth_ParaKey_bool_bAlign));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Posts only when the value actually changes, with arg1 = 1 for aligned and 0 otherwise.
     * Repeating the current value sends nothing.
     */
    static public void SetFontWidthAlign(boolean bAlign) {
        DiagUtils.lock();

        if (bAlign != s_alignFontWidth) {
            s_alignFontWidth = bAlign;
            if (null != s_curInterface) {
                Message msg = new Message();
                msg.what = MSG_SET_ALIGN_FONT_WIDTH;
                msg.arg1 = s_alignFontWidth ? 1 : 0;
                s_curInterface.sendMessage(msg);
            }
        }

        DiagUtils.unlock();
    }

    static public final String setAlignFontWidth_ParaKey_bool_bAlign = "bAlign";
    /**
     * Public, static and never reset by Uninit, so the alignment chosen for one message box
     * carries over to the next.
     */
    static public boolean s_alignFontWidth = false;

    static public String SetTitle(String jsonText) {
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            SetTitle_inside(jsonObj.getString(SetTitle_ParaKey_string_strTitle));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Posts only on a change. strTitle is dereferenced by equals, so callers must pass a non-null
     * title. The message gets its own String copy rather than the stored field.
     */
    static public void SetTitle_inside(String strTitle) {
        DiagUtils.lock();

        if (!strTitle.equals(s_strTitle)) {
            s_strTitle = strTitle;
            if (null != s_curInterface) {
                Message msg = new Message();
                msg.what = MSG_MODIFY_TITLE; // set title
                msg.obj = new String(s_strTitle);
                s_curInterface.sendMessage(msg);
            }
        }

        DiagUtils.unlock();
    }

    static public final String SetTitle_ParaKey_string_strTitle = "strTitle";

    static public String SetContext(String jsonText) {
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            // The color is read as a long so that an unsigned 32-bit value is accepted. For
            // example, 0xFFFF0000 arrives as 4294901760, and the int cast keeps its low 32 bits,
            // giving -65536.
            SetContext(jsonObj.getString(SetContext_ParaKey_string_strText),
                    (int) (jsonObj.getLong(SetContext_ParaKey_long_clrText)),
                    jsonObj.getInt(SetContext_ParaKey_int_uFormat));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Unlike SetTitle_inside this posts on every call, even when nothing changed. Color goes in
     * arg1, format in arg2 and a copy of the text in obj. The Logger.e line records thread time
     * under the tag "busy--", the same tag SetBusy uses, so the two calls can be ordered in the
     * log.
     */
    static public void SetContext(String strText, int clrText, int uFormat) {
        DiagUtils.lock();
        s_strContext = strText;
        s_nClrContext = clrText;
        s_nFmtContext = uFormat;
        if (null != s_curInterface) {
            Message msg = new Message();
            msg.what = MSG_MODIFY_CONTEXT;
            msg.arg1 = clrText;
            msg.arg2 = uFormat;
            msg.obj = new String(s_strContext);
            Logger.e("busy--", "SetContext Json: "+strText+"  "+SystemClock.currentThreadTimeMillis());
            s_curInterface.sendMessage(msg);
        }
        DiagUtils.unlock();
    }

    static public final String SetContext_ParaKey_string_strText = "strText";
    static public final String SetContext_ParaKey_long_clrText = "clrText";
    static public final String SetContext_ParaKey_int_uFormat = "uFormat";

    static public String SetMsgType(String jsonText) {
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            SetMsgType(jsonObj.getInt(SetMsgType_ParaKey_int_nType));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Stores and posts on every call, with the type in arg1 and no change check.
     */
    static public void SetMsgType(int nType) {
        DiagUtils.lock();

        s_nMsgType = nType;
        if (null != s_curInterface) {
            Message msg = new Message();
            msg.what = MSG_MODIFY_MESSAGEBOX_TYPE;
            msg.arg1 = nType;
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    static public final String SetMsgType_ParaKey_int_nType = "nType";

    static public String SetContextColor(String jsonText) {
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            SetContextColor((int) (jsonObj.getLong(SetContextColor_ParaKey_long_clrText)));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Changes only the color. The stored text and format stay as the last SetContext left them.
     */
    static public void SetContextColor(int clrText) {
        DiagUtils.lock();

        s_nClrContext = clrText;
        if (null != s_curInterface) {
            Message msg = new Message();
            msg.what = MSG_MODIFY_CONTEXT_COLOR;
            msg.arg1 = s_nClrContext;
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    static public final String SetContextColor_ParaKey_long_clrText = "clrText";

    static public String SetStaticButtonCaption(String jsonText) {
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            SetStaticButtonCaption(jsonObj.getInt(SetStaticBtnCaption_ParaKey_int_nStBtnID),
                    jsonObj.getString(SetStaticBtnCaption_ParaKey_string_strCaption));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Converts one BUTTON_* flag into its ID_BUTTON_* key, for example 0x10 to -5 for Start. A
     * null caption returns before the lock is taken. An unsupported value, including a combined
     * value such as 0x03, releases the lock before returning so it is never left held.
     */
    static public void SetStaticButtonCaption(int BtnID, String strText) {
        if (strText == null) {
            Logger.e(TAG, "strText is null BtnID ="+BtnID);
            return;
        }
        DiagUtils.lock();
        int nStBtnID;
        if (BUTTON_YES == BtnID) {
            nStBtnID = ID_BUTTON_YES;
        } else if (BUTTON_NO == BtnID) {
            nStBtnID = ID_BUTTON_NO;
        } else if (BUTTON_OK == BtnID) {
            nStBtnID = ID_BUTTON_OK;
        } else if (BUTTON_CANCLE == BtnID) {
            nStBtnID = ID_BUTTON_CANCLE;
        } else if (BUTTON_START == BtnID) {
            nStBtnID = ID_BUTTON_START;
        } else if (BUTTON_BACK == BtnID) {
            nStBtnID = ID_BUTTON_BACK;
        } else {
            DiagUtils.unlock();
            Logger.e(TAG, "Not Support Button ID ="+BtnID);
            return;
        }
        // An existing entry is replaced only when the new text differs. A new key is stored only
        // when the text is non-empty, so an empty caption for an unset button leaves no map entry.
        if (null != s_staticBtnCaptionMap) {
            if (s_staticBtnCaptionMap.containsKey(nStBtnID)) {
                String strCur = s_staticBtnCaptionMap.get(nStBtnID);
                if (strCur != null) {
                    if (!strText.equals(strCur)) {
                        s_staticBtnCaptionMap.put(nStBtnID, strText);
                    }
                }
            } else {
                if(!TextUtils.isEmpty(strText)) {
                    s_staticBtnCaptionMap.put(nStBtnID, strText);
                }
            }

            // Posted whether or not the map changed, so the screen receives the caption on every
            // valid call, including an empty one that was not stored.
            if (null != s_curInterface) {
                Message msg = new Message();
                msg.what = MSG_SET_STATIC_BUTTON;
                msg.obj = new String(strText);
                msg.arg1 = nStBtnID;
                s_curInterface.sendMessage(msg);
            }
        }
        DiagUtils.unlock();
    }

    static public final String SetStaticBtnCaption_ParaKey_int_nStBtnID = "nStBtnID";
    static public final String SetStaticBtnCaption_ParaKey_string_strCaption = "strCaption";

    static public String SetIcon(String jsonText) {
        String strErrInfo = "";
        return strErrInfo;
    }

    static public final String SetIcon_ParaKey_int_nType = "nType";

    static public String SetAutoClose(String jsonText) {
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            SetAutoClose(jsonObj.getInt(SetAutoClose_ParaKey_int_nWaitTime));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * The wait time is stored and sent unchanged in arg1. Uninit puts it back to -1.
     */
    static public void SetAutoClose(int nWaitTime) {
        DiagUtils.lock();

        s_nWaitingMillSeconds = nWaitTime;
        if (null != s_curInterface) {
            Message msg = new Message();
            msg.what = MSG_SET_WAITING_MILLSECOND;
            msg.arg1 = nWaitTime;
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    static public final String SetAutoClose_ParaKey_int_nWaitTime = "nWaitTime";

    static public String SetBusy(String jsonText) {
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            SetBusy(jsonObj.getBoolean(SetBusy_ParaKey_boolean_bBusy));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Posts arg1 = 1 for busy and 0 for idle on every call, with the same timing log as
     * SetContext.
     */
    static public void SetBusy(boolean isBusy) {
        DiagUtils.lock();
        s_bBusy = isBusy;
        if (null != s_curInterface) {
            Message msg = new Message();
            msg.what = MSG_SHOW_BUSY;
            Logger.e("busy--", "SetBusy Json: "+isBusy+"  "+SystemClock.currentThreadTimeMillis());
            msg.arg1 = isBusy ? 1 : 0;
            s_curInterface.sendMessage(msg);
        }
        DiagUtils.unlock();
    }

    static public final String SetBusy_ParaKey_boolean_bBusy = "bBusy";

    static public String SetPercent(String jsonText) {
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            SetPercent(jsonObj.getInt(SetPercent_ParaKey_int_nPercent),
                    (int) (jsonObj.getLong(SetPercent_ParaKey_long_clrProgress)));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Both values are stored, but only the percent travels in the message. The color is available
     * only through getColorProgress.
     */
    static public void SetPercent(int nPercent, int clrProgress) {
        DiagUtils.lock();
        s_nProgress = nPercent;
        s_nColorProgress = clrProgress;
        if (null != s_curInterface) {
            Message msg = new Message();
            msg.what = MSG_SET_PROGRESS;
            msg.arg1 = nPercent;
            s_curInterface.sendMessage(msg);
        }
        DiagUtils.unlock();
    }

    static public final String SetPercent_ParaKey_int_nPercent = "nPercent";
    static public final String SetPercent_ParaKey_long_clrProgress = "clrProgress";

    /**
     * Incremented by each Show(boolean) and set back to 0 by Uninit, so it counts the shows since
     * the last reinitialisation.
     */
    static public int showTimes = 0;
    /**
     * Decides whether the On*Click callbacks go to MiniMessageBoxForJni or MessageBoxForJni. Only
     * Show(int, String) changes it.
     */
    static private boolean isMiniMessageBoxInterface = false;

    static public String Show(int caller_ID, String jsonText) {
        // caller 13 is the mini message box
        isMiniMessageBoxInterface = (caller_ID == 13);
        // The flag above is set before parsing, so the routing changes even when the JSON text
        // then fails.
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            Show(jsonObj.getBoolean(SHOW_PARA_KEY_BWAIT));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Starts and registers a screen when none is registered. The reference is copied to a local
     * before the lock is released, so MSG_SHOW is sent outside the lock to the screen that was
     * current at that moment, even if reset runs in between. arg1 carries the wait mode as 1 or 0.
     */
    static public void Show(boolean isWaitMode) {
        DiagUtils.lock();
        s_bWait = isWaitMode;
        if (null == s_curInterface) {
            // setThis keeps the returned screen only when it is a MessageBoxJavaInterface.
            setThis(UiManager.getInstance().startFunctionUi(12));
        }
        MessageBoxJavaInterface curInterface = s_curInterface;
        DiagUtils.unlock();
        Message msg = new Message();
        msg.what = MSG_SHOW; // show
        msg.arg1 = isWaitMode ? 1 : 0;
        curInterface.sendMessage(msg);
        showTimes++;
    }

    static public final String SHOW_PARA_KEY_BWAIT = "bWait";

    static public String showDrawer(String jsonText) {
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            showDrawer(jsonObj.getBoolean(ShowDrawer_PARA_KEY_bShowDrawer));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Stores the flag read by isShowDrawer and posts it as 1 or 0 on every call.
     */
    static public void showDrawer(boolean bShowDrawer) {

        DiagUtils.lock();

        showDrawer = bShowDrawer;

        if (null != s_curInterface) {
            Message msg = new Message();
            msg.what = MSG_SHOW_DRAWER;
            msg.arg1 = bShowDrawer ? 1 : 0;
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    static public final String ShowDrawer_PARA_KEY_bShowDrawer = "bShowDrawer";

    static public String AddButton(String jsonText) {
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            AddButton_inside(jsonObj.getString(AddButton_ParaKey_string_strText));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Appends a button that starts enabled and visible; its position is the list size before the
     * add. After ClearAllBtn, three adds give positions 0, 1 and 2. The message carries a
     * separately built Button_Info, so later SetBtn* edits to the stored object do not alter what
     * was already posted.
     */
    static public void AddButton_inside(String strText) {
        DiagUtils.lock();

        if (null == s_arrButton_Infos) {
            s_arrButton_Infos = new ArrayList<>();
        }

        s_arrButton_Infos.add(new DiagUtils.Button_Info(strText, true, true));
        if (null != s_curInterface) {
            Message msg = new Message();
            msg.what = MSG_ADD_BUTTON; // add button
            msg.obj = new DiagUtils.Button_Info(strText, true, true);
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    static public final String AddButton_ParaKey_string_strText = "strText";

    static public String AddSpecialTypeBtn(String jsonText) {
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            AddSpecialTypeBtn(jsonObj.getInt(AddSpecialTypeBtn_ParaKey_int_nBtnType),
                    jsonObj.getString(AddSpecialTypeBtn_ParaKey_string_strText));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Same as AddButton_inside, except nBtnType is stored in both the proxy entry and the posted
     * copy.
     */
    static public void AddSpecialTypeBtn(int nBtnType, String strText) {
        DiagUtils.lock();

        if (null == s_arrButton_Infos) {
            s_arrButton_Infos = new ArrayList<>();
        }

        s_arrButton_Infos.add(new DiagUtils.Button_Info(strText, true, true, nBtnType));
        if (null != s_curInterface) {
            Message msg = new Message();
            msg.what = MSG_ADD_BUTTON; // add button
            msg.obj = new DiagUtils.Button_Info(strText, true, true, nBtnType);
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    static public final String AddSpecialTypeBtn_ParaKey_int_nBtnType = "nBtnType";
    static public final String AddSpecialTypeBtn_ParaKey_string_strText = "strText";

    static public String SetBtnCaption(String jsonText) {
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            SetBtnCaption(jsonObj.getInt(SetBtnCaption_ParaKey_int_nBtnID),
                    jsonObj.getString(SetBtnCaption_ParaKey_string_strText));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Acts only when 0 ≤ nBtnID < button count and the caption differs. strText is dereferenced,
     * so it must be non-null. The posted copy carries all four properties, and arg1 = position, so
     * the screen can rebuild the whole button from one message.
     */
    static public void SetBtnCaption(int nBtnID, String strText) {
        DiagUtils.lock();

        if (-1 < nBtnID && nBtnID < getButtonCount()) {
            if (!(strText.equals(getButton_Info(nBtnID).getCaption()))) {
                DiagUtils.Button_Info btnInfo = getButton_Info(nBtnID);
                btnInfo.setCaption(strText);
                if (null != s_curInterface) {
                    Message msg = new Message();
                    msg.what = MSG_MODIFY_BUTTON; // set button property
                    msg.arg1 = nBtnID;
                    msg.obj = new DiagUtils.Button_Info(btnInfo.getCaption(), btnInfo.isEnable(), btnInfo.isVisible(), btnInfo.getButtonType());
                    s_curInterface.sendMessage(msg);
                }
            }
        }

        DiagUtils.unlock();
    }

    static public final String SetBtnCaption_ParaKey_int_nBtnID = "nBtnID";
    static public final String SetBtnCaption_ParaKey_string_strText = "strText";

    static public String SetBtnEnable(String jsonText) {
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            SetBtnEnable(jsonObj.getInt(SetBtnEnable_ParaKey_int_nBtnID),
                    jsonObj.getBoolean(SetBtnEnable_ParaKey_bool_bEnable));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Same range and change checks as SetBtnCaption, applied to the enabled flag. The message
     * again carries a full snapshot of the button.
     */
    static public void SetBtnEnable(int nBtnID, boolean bEnable) {
        DiagUtils.lock();

        if (-1 < nBtnID && nBtnID < getButtonCount()) {
            if (bEnable != getButton_Info(nBtnID).isEnable()) {
                DiagUtils.Button_Info btnInfo = getButton_Info(nBtnID);
                btnInfo.setEnable(bEnable);
                if (null != s_curInterface) {
                    Message msg = new Message();
                    msg.what = MSG_MODIFY_BUTTON; // set button property
                    msg.arg1 = nBtnID;
                    msg.obj = new DiagUtils.Button_Info(btnInfo.getCaption(), btnInfo.isEnable(), btnInfo.isVisible(), btnInfo.getButtonType());
                    s_curInterface.sendMessage(msg);
                }
            }
        }
        DiagUtils.unlock();
    }

    static public final String SetBtnEnable_ParaKey_int_nBtnID = "nBtnID";
    static public final String SetBtnEnable_ParaKey_bool_bEnable = "bEnable";

    static public String SetBtnVisible(String jsonText) {
        String strErrInfo = "";
        try {
            TraceLogger.trace(TAG, jsonText);
            JSONObject jsonObj = new JSONObject(jsonText);
            SetBtnVisible(jsonObj.getInt(SetBtnVisible_ParaKey_int_nBtnID),
                    jsonObj.getBoolean(SetBtnVisible_ParaKey_bool_bVisible));
        } catch (Exception e) {
            e.printStackTrace();
            strErrInfo = "Exception - " + e.getMessage();
        }
        return strErrInfo;
    }

    /**
     * Same range and change checks as SetBtnCaption, applied to visibility. The message again
     * carries a full snapshot of the button.
     */
    static public void SetBtnVisible(int nBtnID, boolean bVisable) {
        DiagUtils.lock();

        if (-1 < nBtnID && nBtnID < getButtonCount()) {
            if (bVisable != getButton_Info(nBtnID).isVisible()) {
                DiagUtils.Button_Info btnInfo = getButton_Info(nBtnID);
                btnInfo.setVisible(bVisable);
                if (null != s_curInterface) {
                    Message msg = new Message();
                    msg.what = MSG_MODIFY_BUTTON; // set button property
                    msg.arg1 = nBtnID;
                    msg.obj = new DiagUtils.Button_Info(btnInfo.getCaption(), btnInfo.isEnable(), btnInfo.isVisible(), btnInfo.getButtonType());
                    s_curInterface.sendMessage(msg);
                }
            }
        }
        DiagUtils.unlock();
    }

    static public final String SetBtnVisible_ParaKey_int_nBtnID = "nBtnID";
    static public final String SetBtnVisible_ParaKey_bool_bVisible = "bVisible";

    static public String SetBtnFocus(String jsonText) {
        String strErrInfo = "";
        return strErrInfo;
    }

    static public final String SetBtnFocus_ParaKey_int_nBtnID = "nBtnID";

    static public String ClearAllBtn(String jsonText) {
        ClearAllBtn();
        return "";
    }

    /**
     * Drops every dynamic button, so getButtonCount returns 0 and the next add gets position 0.
     * The static captions in s_staticBtnCaptionMap are not touched.
     */
    static public void ClearAllBtn() {
        DiagUtils.lock();
        s_arrButton_Infos = null;
        if (null != s_curInterface) {
            Message msg = new Message();
            msg.what = MSG_CLEAR_DYNAMIC_BUTTON; // clear all buttons
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    static public void OnEscClick() {
        // The test harness takes precedence only when both the global and the message-box test
        // flags are set. Otherwise the click goes to the mini or full native box, chosen by the
        // last Show(int, String). The other callbacks below route the same way.
        if (TestUI_Base.Global_TestMode && TestUI_Messagebox.isTestMode)
            TestUI_Messagebox.getInstance().OnEscClick();
        else
            if (isMiniMessageBoxInterface) {
                MiniMessageBoxForJni.JniMessageBoxOnEscClick();
            } else {
                MessageBoxForJni.JniMessageBoxOnEscClick();
            }
    }

    static public void OnStartClick() {
        if (TestUI_Base.Global_TestMode && TestUI_Messagebox.isTestMode)
            TestUI_Messagebox.getInstance().JniMessageBoxOnStartClick();
        else
            if (isMiniMessageBoxInterface) {
                MiniMessageBoxForJni.JniMessageBoxOnStartClick();

            } else {
                MessageBoxForJni.JniMessageBoxOnStartClick();
            }
    }

    static public void OnYesClick() {
        if (TestUI_Base.Global_TestMode && TestUI_Messagebox.isTestMode)
            TestUI_Messagebox.getInstance().JniMessageBoxOnYesClick();
        else
            if (isMiniMessageBoxInterface) {
                MiniMessageBoxForJni.JniMessageBoxOnYesClick();
            } else {
                MessageBoxForJni.JniMessageBoxOnYesClick();
            }
    }

    static public void OnNoClick() {
        if (TestUI_Base.Global_TestMode && TestUI_Messagebox.isTestMode)
            TestUI_Messagebox.getInstance().JniMessageBoxOnNoClick();
        else
            if (isMiniMessageBoxInterface) {
                MiniMessageBoxForJni.JniMessageBoxOnNoClick();
            } else {
                MessageBoxForJni.JniMessageBoxOnNoClick();
            }
    }

    static public void OnOkClick() {
        if (TestUI_Base.Global_TestMode && TestUI_Messagebox.isTestMode)
            TestUI_Messagebox.getInstance().JniMessageBoxOnOkClick();
        else
            if (isMiniMessageBoxInterface) {
                MiniMessageBoxForJni.JniMessageBoxOnOkClick();

            } else {
                MessageBoxForJni.JniMessageBoxOnOkClick();
            }
    }

    static public void OnCancelClick() {
        if (TestUI_Base.Global_TestMode && TestUI_Messagebox.isTestMode)
            TestUI_Messagebox.getInstance().JniMessageBoxOnCancelClick();
        else
            if (isMiniMessageBoxInterface) {
                MiniMessageBoxForJni.JniMessageBoxOnCancelClick();
            } else {
                MessageBoxForJni.JniMessageBoxOnCancelClick();
            }
    }

    /**
     * The button ID is forwarded unchanged to whichever target receives it.
     */
    static public void OnFreeBtnClick(int nBtnID) {
        if (TestUI_Base.Global_TestMode && TestUI_Messagebox.isTestMode)
            TestUI_Messagebox.getInstance().JniMessageBoxOnFreeBtnClick(nBtnID);
        else
            if (isMiniMessageBoxInterface) {
                MiniMessageBoxForJni.JniMessageBoxOnFreeBtnClick(nBtnID);
            } else {
                MessageBoxForJni.JniMessageBoxOnFreeBtnClick(nBtnID);
            }
    }

    static public void OnTimerReturn() {
        if (TestUI_Base.Global_TestMode && TestUI_Messagebox.isTestMode)
            TestUI_Messagebox.getInstance().JniMessageBoxOnTimerReturn();
        else
            if (isMiniMessageBoxInterface) {
                MiniMessageBoxForJni.JniMessageBoxOnTimerReturn();
            } else {
                MessageBoxForJni.JniMessageBoxOnTimerReturn();
            }
    }

    //YES_NO or OK
    static public final int DF_MB_NOBUTTON = 0x00000000;//have no button
    static public final int DF_MB_YES = 0x00000001;// ID_BUTTON_YES = -1; Create Btn
    static public final int DF_MB_NO = 0x00000002;// ID_BUTTON_NO = -2;
    static public final int DF_MB_OK = 0x00000004;// ID_BUTTON_OK = -3;
    static public final int DF_MB_CANCEL = 0x00000008;// ID_BUTTON_CANCLE = -4;
    //START_BACK
    static public final int DF_MB_START = 0x00000010;// ID_BUTTON_START = -5;
    static public final int DF_MB_BACK = 0x00000020;// ID_BUTTON_BACK = -6;

    /**
     * The combined styles are ORs of the single bits: START_BACK = 0x10 | 0x20 = 0x30, YESNO =
     * 0x01 | 0x02 = 0x03, OKCANCEL = 0x04 | 0x08 = 0x0C.
     */
    static public final int DF_MB_START_BACK = 0x00000030;
    static public final int DF_MB_YESNO = 0x00000003;
    static public final int DF_MB_OKCANCEL = 0x0000000C;

    static public final int DF_MB_FREE = 0x00000200;

    /**
     * These use the same bit values as the DF_MB_* singles and are the only BUTTON IDs
     * SetStaticButtonCaption accepts, one bit at a time.
     */
    private static final int BUTTON_YES = 0x00000001;
    private static final int BUTTON_NO = 0x00000002;
    private static final int BUTTON_OK = 0x00000004;
    private static final int BUTTON_CANCLE = 0x00000008;
    private static final int BUTTON_START = 0x00000010;
    private static final int BUTTON_BACK = 0x00000020;


    /**
     * Negative keys used by s_staticBtnCaptionMap and sent as arg1 of MSG_SET_STATIC_BUTTON. Being
     * negative, they cannot clash with the dynamic positions, which start at 0.
     */
    static public final int ID_BUTTON_YES = -1;// Create Btn
    static public final int ID_BUTTON_NO = -2;
    static public final int ID_BUTTON_OK = -3;
    static public final int ID_BUTTON_CANCLE = -4;
    static public final int ID_BUTTON_START = -5;
    static public final int ID_BUTTON_BACK = -6;

    //show interface === messagebox or minimessagebox
    static public void reset() {
        // Only forgets the screen, without posting or finishing anything. Later setters just
        // record state, and the next Show starts a new screen.
        s_curInterface = null;
    }

    static public void setThis(BaseJavaInterface bji) {
        // A non-matching object is ignored, and the previously registered screen, or null, stays
        // in place.
        if (isBaseInterfaceMatch(bji)) {
            s_curInterface = (MessageBoxJavaInterface) bji;
        }
    }

    static private boolean isBaseInterfaceMatch(BaseJavaInterface bji) {
        return bji instanceof MessageBoxJavaInterface;
    }

    static public void finish() {
        // Closes the screen only when it is an Activity. s_curInterface still refers to it
        // afterwards until reset or setThis replaces it.
        if (null != s_curInterface && s_curInterface instanceof Activity)
            ((Activity) s_curInterface).finish();
    }

    public static String dump() {
        // Reports a subset of the proxy state. It reads the fields without taking DiagUtils.lock.
        String msg = "s_curInterface:" + s_curInterface + ";";
        msg += "s_strTitle:" + s_strTitle + ";";
        msg += "s_nMsgType:" + s_nMsgType + ";";
        msg += "s_strContext:" + s_strContext + ";";
        msg += "s_bBusy:" + s_bBusy + ";";
        return msg;
    }

    /**
     * Handler codes 1 to 9. The IPublicConstant codes this class also sends start at 1001, and the
     * two ranges must stay disjoint.
     */
    public static final int MSG_MODIFY_CONTEXT = 1;
    public static final int MSG_MODIFY_CONTEXT_COLOR = 2;
    public static final int MSG_MODIFY_MESSAGEBOX_TYPE = 3;
    public static final int MSG_SHOW_BUSY = 4;
    public static final int MSG_SET_STATIC_BUTTON = 5;
    public static final int MSG_SHOW_DRAWER = 6;
    public static final int MSG_SET_PROGRESS = 7;
    public static final int MSG_SET_WAITING_MILLSECOND = 8;
    public static final int MSG_SET_ALIGN_FONT_WIDTH = 9;
}
