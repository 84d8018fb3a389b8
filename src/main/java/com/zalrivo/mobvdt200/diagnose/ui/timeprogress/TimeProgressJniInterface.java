/*
 * Connects native diagnostic code to a timed progress screen. The JSON-string entry points parse
 * their parameters and pass them to typed setters. Each setter stores the value in a static field
 * while holding the DiagUtils lock and, if a UI interface is attached, posts an Android Message
 * whose what code names the change. Because the static fields keep the latest state, a screen that
 * attaches later through setThis can rebuild itself from the getters. Show creates the screen when
 * none is attached, and Init begins a session by clearing everything through Uninit. User actions
 * travel the other way through OnPosChanged, OnEscClicked and OnOkClicked to the native layer or,
 * in test mode, to the test harness.
 */
package com.zalrivo.mobvdt200.diagnose.ui.timeprogress;

import android.app.Activity;
import android.os.Message;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Base;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_TimeProgress;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.diagnose.TimeProgressForJni;

import org.json.JSONObject;

public class TimeProgressJniInterface implements IPublicConstant{

    private static final String TAG = TimeProgressJniInterface.class.getSimpleName();

    /**
     * JSON keys read by the string entry points. The JSON wrappers read the ESC and OK flags with
     * the same key text "bEnable", so both take an identically shaped object.
     */
    private static final String Init_ParaKey_vector_Int_uTotalSeconds                = "uTotalSeconds";

    private static final String SetTitle_ParaKey_string_strTitle                  = "strTitle";

    private static final String SetUpText_ParaKey_string_sText                           = "sText";
    private static final String SetUpText_ParaKey_int_uFormat                         = "uFormat";

    private static final String SetDownText_ParaKey_string_sText                         = "sText";
    private static final String SetDownText_ParaKey_int_uFormat                       = "uFormat";

    private static final String SetCurPos_ParaKey_long_lPos                       = "lPos";

    private static final String SetCountDownFlag_ParaKey_bool_bFlag                   = "bFlag";

    private static final String SetCountDownSeconds_ParaKey_int_nSeconds              = "nSeconds";

    private static final String SetCountDownSeconds_ParaKey_bool_bEnabled             = "bEnable";

    private static final String SetOKBtnEnable_ParaKey_bool_bEnabled              = "bEnable";

//-----------------------------------------------------------------------------------------------------------------------

    public static final int MSG_SET_CONTEXT_UP = -1;
    /**
     * What codes posted to the attached UI interface alongside the shared codes from
     * IPublicConstant such as MSG_INIT and MSG_SHOW. arg1 carries the number, format or 1/0 flag,
     * and obj carries a copied String where one is sent.
     */
    public static final int MSG_SET_CONTEXT_DOWN = -2;
    public static final int MSG_SET_PROGRESS = -3;
    public static final int MSG_SET_COUNT_DOWN_SEC = -4;
    public static final int MSG_ENABLE_OK = -6;
//-----------------------------------------------------------------------------------------------------------------------
    //Data variables
    private static boolean s_isCountDownFlag = false;

    /**
     * Starts as an empty string, but Init and Uninit set it to null, so after either call any
     * incoming title counts as a change.
     */
    private static String s_strTitle = "";
    private static String s_strContextUp = null;
    private static int s_nTextFmtUp = 0;
    private static String s_strContextDown = null;
    private static int s_nTextFmtDown = 0;
    private static int s_nTotalSeconds = 0;
    private static int s_nProgress = 0;
    private static int s_nCountDownSeconds = 0;
    private static boolean s_bEscEnable = true;
    private static boolean s_bOKEnable = false;

    /**
     * The screen that receives update messages. While it is null, setters only record state. Show
     * or setThis fills it, and reset clears it.
     */
    private static BaseJavaInterface s_curInterface = null;
//-----------------------------------------------------------------------------------------------------------------------
    public static String getTitle(){
        // The getters read without taking the DiagUtils lock. They are meant for a screen
        // restoring its display from the last recorded values.
        return s_strTitle;
    }

    public static String getUpContext(){
        return s_strContextUp;
    }

    public static int getUpTextFormat(){
        return s_nTextFmtUp;
    }

    public static String getDownContext(){
        return s_strContextDown;
    }

    public static int getDownTextFormat(){
        return s_nTextFmtDown;
    }

    public static int getTotalSecond(){
        return s_nTotalSeconds;
    }

    public static int getProgress(){
        return s_nProgress;
    }

    public static boolean isEscEnable(){
        return s_bEscEnable;
    }

    public static boolean isOKEnable(){
        return s_bOKEnable;
    }
//-----------------------------------------------------------------------------------------------------------------------
//  public API
//-----------------------------------------------------------------------------------------------------------------------

    public static String Init(String sJson){
        // Every JSON wrapper follows this contract. It returns an empty string on success, or
        // "Exception - " plus the message when parsing or the setter throws. In both cases the
        // setter's side effects up to the failure point remain.
        String ret = "";
        try{
            Logger2.log(TAG, sJson);

            JSONObject para = new JSONObject(sJson);
            int nTotalSeconds = para.getInt(Init_ParaKey_vector_Int_uTotalSeconds);

            // A missing or non-integer "uTotalSeconds" throws from getInt before any state is
            // touched.
            Init(nTotalSeconds);
        } catch(Exception e){
            e.printStackTrace();

            ret = "Exception - " + e.getMessage();
        }

        return ret;
    }

    public static void Init(int nTotalSeconds){
        DiagUtils.lock();

        // Clears all fields and posts MSG_UNINIT first, so the attached screen sees an uninit
        // followed by an init carrying the new total in arg1.
        Uninit();

        s_nTotalSeconds = nTotalSeconds;
        s_strTitle = null;
        s_strContextDown = null;
        s_strContextUp = null;

        // Uninit has already done this. It is repeated here alongside the string resets.
        s_isCountDownFlag = false;

        if(s_curInterface != null){
            Message msg = new Message();
            msg.what = MSG_INIT;
            msg.arg1 = nTotalSeconds;
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    public static String Uninit(String sJson){
        // The JSON argument is ignored, and the call always returns an empty string.
        Uninit();
        return "";
    }

    /**
     * Returns every field to its starting value except s_curInterface. Progress, countdown and
     * formats go to 0, OK is disabled and ESC enabled. The attached screen stays in place and is
     * told through MSG_UNINIT.
     */
    public static void Uninit(){
        DiagUtils.lock();

        s_strTitle = null;
        s_strContextUp = null;
        s_nTextFmtUp = 0;
        s_strContextDown = null;
        s_nTextFmtDown = 0;
        s_nTotalSeconds = 0;
        s_nProgress = 0;
        s_nCountDownSeconds = 0;

        s_isCountDownFlag = false;
        s_bOKEnable = false;
        s_bEscEnable = true;

        if(s_curInterface != null){
            Message msg = new Message();
            msg.what = MSG_UNINIT;
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    public static String SetTitle(String sJson){
        String ret = "";
        try{
            Logger2.log(TAG, sJson);

            JSONObject para = new JSONObject(sJson);
            String strTitle = para.getString(SetTitle_ParaKey_string_strTitle);

            SetTitle_inside(strTitle);
        } catch(Exception e){
            e.printStackTrace();

            ret = "Exception - " + e.getMessage();
        }

        return ret;
    }

    public static void SetTitle_inside(String strTitle){
        DiagUtils.lock();

        // Skips the message when the title is unchanged. For example, sending "Reset" twice posts
        // only one MSG_MODIFY_TITLE.
        if(!strTitle.equals(s_strTitle)) {

            s_strTitle = strTitle;

            if(s_curInterface != null){
                Message msg = new Message();
                msg.what = MSG_MODIFY_TITLE;
                // The message gets its own String copy rather than the field reference.
                msg.obj = new String(s_strTitle);
                s_curInterface.sendMessage(msg);
            }
        }

        DiagUtils.unlock();
    }

    public static String SetUpText(String sJson){
        String ret = "";
        try{
            Logger2.log(TAG, sJson);

            JSONObject para = new JSONObject(sJson);
            String sText = para.getString(SetUpText_ParaKey_string_sText);
            int uFormat = para.getInt(SetUpText_ParaKey_int_uFormat);

            // Unlike the title setter, the text setters post on every call, even when the text and
            // format repeat.
            SetUpText(sText, uFormat);
        } catch(Exception e){
            e.printStackTrace();

            ret = "Exception - " + e.getMessage();
        }

        return ret;
    }

    /**
     * Stores the upper text and its format code. The screen receives the text in obj and the
     * format in arg1.
     */
    public static void SetUpText(String strContextUp, int uTxtFormat){
        DiagUtils.lock();

        s_strContextUp = strContextUp;
        s_nTextFmtUp = uTxtFormat;

        if(s_curInterface != null){
            Message msg = new Message();
            msg.what = TimeProgressJniInterface.MSG_SET_CONTEXT_UP;
            msg.obj = new String(s_strContextUp);
            msg.arg1 = uTxtFormat;
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    public static String SetDownText(String sJson){
        String ret = "";
        try{
            Logger2.log(TAG, sJson);

            JSONObject para = new JSONObject(sJson);
            String sText = para.getString(SetDownText_ParaKey_string_sText);
            int uFormat = para.getInt(SetDownText_ParaKey_int_uFormat);

            SetDownText(sText, uFormat);
        } catch(Exception e){
            e.printStackTrace();

            ret = "Exception - " + e.getMessage();
        }

        return ret;
    }

    /**
     * Same pattern as SetUpText, but for the lower text, with MSG_SET_CONTEXT_DOWN.
     */
    public static void SetDownText(String strContextDown, int uTxtFormat){
        DiagUtils.lock();

        s_strContextDown = strContextDown;
        s_nTextFmtDown = uTxtFormat;

        if(s_curInterface != null){
            Message msg = new Message();
            msg.what = TimeProgressJniInterface.MSG_SET_CONTEXT_DOWN;
            msg.obj = new String(s_strContextDown);
            msg.arg1 = uTxtFormat;
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    public static String SetCurPos(String sJson){
        String ret = "";
        try{
            Logger2.log(TAG, sJson);

            JSONObject para = new JSONObject(sJson);
            // The JSON value is read as a long and narrowed to int, which keeps only the low 32
            // bits. For example, 4294967297 becomes 1.
            int lPos = (int) para.getLong(SetCurPos_ParaKey_long_lPos);

            SetCurPos(lPos);
        } catch(Exception e){
            e.printStackTrace();

            ret = "Exception - " + e.getMessage();
        }

        return ret;
    }

    /**
     * Records the position and forwards it in arg1. No range check is applied against
     * s_nTotalSeconds.
     */
    public static void SetCurPos(int nPos){
        DiagUtils.lock();

        s_nProgress = nPos;

        if(s_curInterface != null){
            Message msg = new Message();
            msg.what = TimeProgressJniInterface.MSG_SET_PROGRESS;
            msg.arg1 = nPos;
            s_curInterface.sendMessage(msg);
        }

        DiagUtils.unlock();
    }

    public static String SetCountDownFlag(String sJson){
        String ret = "";
        try{
            Logger2.log(TAG, sJson);

            JSONObject para = new JSONObject(sJson);
            boolean bFlag = para.getBoolean(SetCountDownFlag_ParaKey_bool_bFlag);

            setCountDownFlag(bFlag);
        } catch(Exception e){
            e.printStackTrace();

            ret = "Exception - " + e.getMessage();
        }

        return ret;
    }

    /**
     * Writes the flag without taking the DiagUtils lock, unlike the other setters.
     */
    public static void setCountDownFlag(boolean isCountDownFlag){
        s_isCountDownFlag = isCountDownFlag;
    }

    public static boolean getIsCountDownFlag(){
        return  s_isCountDownFlag;
    }

    public static String SetCountDownSeconds(String sJson){
        String ret = "";
        try{
            Logger2.log(TAG, sJson);

            JSONObject para = new JSONObject(sJson);
            int nSeconds = para.getInt(SetCountDownSeconds_ParaKey_int_nSeconds);

            // Delegates to SetCountDownSecond, which silently ignores the value unless the
            // countdown flag is set. The wrapper still returns an empty string in that case.
            SetCountDownSecond(nSeconds);
        } catch(Exception e){
            e.printStackTrace();

            ret = "Exception - " + e.getMessage();
        }

        return ret;
    }

    public static void SetCountDownSecond(int nSec){

        // When the flag is off, nothing is stored or posted and the lock is never taken. To have
        // an effect, the order after Init must be SetCountDownFlag(true) and then the seconds.
        if(s_isCountDownFlag) {
            DiagUtils.lock();

            s_nCountDownSeconds = nSec;

            if (s_curInterface != null) {
                Message msg = new Message();
                msg.what = TimeProgressJniInterface.MSG_SET_COUNT_DOWN_SEC;
                msg.arg1 = nSec;
                s_curInterface.sendMessage(msg);
            }

            DiagUtils.unlock();
        }
    }

    /**
     * Both the window handle and the JSON argument are ignored.
     */
    public static String Show(int hWnd, String sJson){
        Show();

        return "";
    }

    public static void Show(){
        DiagUtils.lock();

        // Creates the function UI only when no screen is attached, so repeated Show calls reuse
        // the same screen.
        if(s_curInterface == null){
            s_curInterface = UiManager.getInstance().startFunctionUi(16);
        }

        // Captures the interface under the lock and then releases the lock before posting, so
        // MSG_SHOW is sent outside the lock.
        BaseJavaInterface inf = s_curInterface;

        DiagUtils.unlock();

        {
            Message msg = new Message();
            msg.what = MSG_SHOW;
            inf.sendMessage(msg);
        }
    }

    public static String SetESCBtnEnable(String sJson){
        String ret = "";
        try{
            Logger2.log(TAG, sJson);

            JSONObject para = new JSONObject(sJson);
            // Reads the "bEnable" key through the countdown constant, which holds the same text as
            // the OK button key.
            boolean bEnable = para.getBoolean(SetCountDownSeconds_ParaKey_bool_bEnabled);

            SetESCBtnEnable(bEnable);
        } catch(Exception e){
            e.printStackTrace();

            ret = "Exception - " + e.getMessage();
        }

        return ret;
    }

    public static void SetESCBtnEnable(boolean bEnabled){
        DiagUtils.lock();

        // Posts only on an actual change. Since ESC starts enabled after Uninit, calling it with
        // true at that point sends nothing.
        if(bEnabled != s_bEscEnable) {
            s_bEscEnable = bEnabled;
            if (s_curInterface != null) {
                Message msg = new Message();
                msg.what = MSG_ENABLE_ESC;
                // The boolean travels as arg1, with 1 for enabled and 0 for disabled.
                msg.arg1 = bEnabled ? 1 : 0;
                s_curInterface.sendMessage(msg);
            }
        }

        DiagUtils.unlock();
    }

    public static String SetOKBtnEnable(String sJson){
        String ret = "";
        try{
            Logger2.log(TAG, sJson);

            JSONObject para = new JSONObject(sJson);
            boolean bEnable = para.getBoolean(SetOKBtnEnable_ParaKey_bool_bEnabled);

            SetOKBtnEnable(bEnable);
        } catch(Exception e){
            e.printStackTrace();

            ret = "Exception - " + e.getMessage();
        }

        return ret;
    }

    public static void SetOKBtnEnable(boolean bEnabled){
        DiagUtils.lock();

        // Same change-only rule as ESC, but OK starts disabled after Uninit, so only a true posts
        // at that point.
        if(bEnabled != s_bOKEnable) {
            s_bOKEnable = bEnabled;
            if (s_curInterface != null) {
                Message msg = new Message();
                msg.what = TimeProgressJniInterface.MSG_ENABLE_OK;
                msg.arg1 = bEnabled ? 1 : 0;
                s_curInterface.sendMessage(msg);
            }
        }

        DiagUtils.unlock();
    }
//-----------------------------------------------------------------------------------------------------------------------
//  other API
//-----------------------------------------------------------------------------------------------------------------------
    public static void reset(){
        // Detaches the screen without the lock and without a message. Recorded state stays, and
        // later setters only update fields.
        s_curInterface = null;
    }

    public static void setThis(BaseJavaInterface inf){
        // Only a TimeProgressJavaInterface is accepted. Any other interface leaves the current
        // screen unchanged.
        if(isBaseInterfaceMatch(inf)){
            s_curInterface = (TimeProgressJavaInterface)inf;
        }
    }

    private static boolean isBaseInterfaceMatch(BaseJavaInterface inf){
        if(inf instanceof TimeProgressJavaInterface){
            return true;
        }

        return false;
    }

    public static void finish(){
        // Closes the screen only when the attached interface is also an Activity. It does not
        // clear s_curInterface.
        if ( s_curInterface != null && s_curInterface instanceof Activity ) {
            ((Activity)s_curInterface).finish();
        }
    }
//-----------------------------------------------------------------------------------------------------------------------
//  call JNI
//-----------------------------------------------------------------------------------------------------------------------

    public static void OnPosChanged(long lPos){
        // Both test flags must be set to route this to the test harness. Otherwise the new
        // position goes to the native layer through TimeProgressForJni.
        if((TestUI_Base.Global_TestMode) && (TestUI_TimeProgress.isTestMode)){
            TestUI_TimeProgress.getInstance().JniTimeProgressOnPosChanged(lPos);
        }else {
            TimeProgressForJni.JniTimeProgressOnPosChanged(lPos);
        }
    }

    public static void OnEscClicked(){
        // ESC presses use the same routing rule as position changes.
        if((TestUI_Base.Global_TestMode) && (TestUI_TimeProgress.isTestMode)){
            TestUI_TimeProgress.getInstance().JniTimeProgressOnEscClicked();
        }else {
            TimeProgressForJni.JniTimeProgressOnEscClicked();
        }
    }

    public static void OnOkClicked(){
        // OK presses use the same routing rule.
        if((TestUI_Base.Global_TestMode) && (TestUI_TimeProgress.isTestMode)){
            TestUI_TimeProgress.getInstance().JniTimeProgressOnOkClicked();
        }else {
            TimeProgressForJni.JniTimeProgressOnOkClicked();
        }
    }
//-----------------------------------------------------------------------------------------------------------------------
}
