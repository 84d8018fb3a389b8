/*
 * Holds the state of one input dialog in static fields and forwards every change to an attached UI
 * interface as an Android Message. Each string entry point parses a JSON parameter, calls the
 * typed overload and returns "" on success or "Exception - " plus the message on failure. Because
 * Init clears all items through Uninit, the working order is Init, then the setters and AddItem,
 * then Show, which is the only method that creates the UI when none is attached. While no
 * interface is attached, setters just store values and the getters expose them. User events (OK,
 * cancel, read, selection, edit) are routed back to the test harness, MiniInputForJni or
 * InputForJni, depending on the test flags and on the module id last passed to Show.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Base;
import com.zalrivo.mobvdt200.diagnose.testcase.TestUI_Input;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.VdtPublicJniInterface;
import com.zalrivo.mobvdt200.jnilibs.diagnose.InputForJni;
import com.zalrivo.mobvdt200.jnilibs.diagnose.MiniInputForJni;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the class holds a single dialog at a time, shared by all callers;
 * most mutators run between DiagUtils.lock and DiagUtils.unlock.
 */
public class InputJniInterface implements IPublicConstant {

   private static final String TAG = InputJniInterface.class.getSimpleName();
   public static final int MODE_DEFAULT = 0;
   /**
    * Holds one of the MODE_ values, but SetInputMode stores any int unchecked; Uninit puts it back
    * to MODE_DEFAULT.
    */
   public static int inputMode = MODE_DEFAULT;
   public static final int MODE_SPINNER = 1;
   public static final int MODE_MUTI_EDIT = 2;
   /**
    * Stays null until the first AddItem; Uninit clears the list but keeps the instance, so the
    * getters below guard against both null and empty.
    */
   private static ArrayList<InputJniInterface.ItemInfo> s_arrItemsInfos = null;
   /**
    * Starts as "" but Uninit sets it to null, so the equals test in SetTitle_inside sees any new
    * non-null title as a change after a reset.
    */
   private static String s_strTitle = "";
   private static boolean s_bCanIpputNull = false;
   private static boolean s_bReturnWhenSelOneItem = false;
   private static boolean s_bReadBtn = false;
   private static String s_strReadBtnCaption = null;
   /**
    * Uninit leaves this untouched, so an OK caption set for one dialog carries into the next
    * unless SetOkBtnCaption sets it again.
    */
   private static String s_strOkBtnCaption = null;
   private static boolean s_cancelBtnEnable = true;
   private static boolean s_cancelVisible = true;
   private static String s_cancelName = null;
   /**
    * Written only by DrawUserText; neither Init nor Uninit clears it.
    */
   private static String s_strHelp = null;
   /**
    * True when the last DrawUserText text was non-empty; Init sets it back to false.
    */
   private static boolean showMoreInfomation = false;

   public static String getHelp() {
      return s_strHelp;
   }

   public static String getTitle() {
      return s_strTitle;
   }

   /**
    * Only the upper bound is checked, so callers must pass a non-negative index; past the end, or
    * with no list, the result is null.
    */
   public static InputJniInterface.ItemInfo getItemInfo(int index) {
      ItemInfo itemInfo = null;
      if (s_arrItemsInfos != null && index < s_arrItemsInfos.size()) {
         itemInfo = s_arrItemsInfos.get(index);
      }

      return itemInfo;
   }

   /**
    * Returns 0 before the first AddItem, when the list is still null.
    */
   public static int getItemCount() {
      return s_arrItemsInfos == null ? 0 : s_arrItemsInfos.size();
   }

   public static boolean canIpputNull() {
      return s_bCanIpputNull;
   }

   public static boolean isReturnWhenSelOneItem() {
      return s_bReturnWhenSelOneItem;
   }

   public static boolean isReadBtnEnable() {
      return s_bReadBtn;
   }

   public static String getReadBtnCaption() {
      return s_strReadBtnCaption;
   }

   public static String getCancelBtnCaption() {
      return s_cancelName;
   }

   public static String getOkBtnCaption() {
      return s_strOkBtnCaption;
   }

   public static boolean isCancelBtnEnable() {
      return s_cancelBtnEnable;
   }

   public static boolean isCancelBtnVisible() {
      return s_cancelVisible;
   }

   public static boolean isShowMoreInfomation() {
      return showMoreInfomation;
   }

   private static final String Init_ParaKey_int_nShowType = "nShowType";
   private static final String Init_ParaKey_int_nFocusItem = "nFocusItem";

   /**
    * Both keys are required: getInt throws when either is missing, and the catch turns that into
    * the returned error string. For example, {"nShowType":0,"nFocusItem":2} parses and returns "".
    */
   public static String Init(String strPara) {
      String strError = "";
      try {
         Logger2.debug(TAG, strPara);
         JSONObject jObj = new JSONObject(strPara);
         int nShowType = jObj.getInt("nShowType");
         int nFocusItem = jObj.getInt("nFocusItem");
         Init(nShowType, nFocusItem);
      } catch (Exception e) {
         e.printStackTrace();
         strError = "Exception - " + e.getMessage();
      }

      return strError;
   }

   /**
    * Uninit runs first and posts message 1002 to an attached UI, so the UI receives the reset and
    * then 1001 for the new dialog, in that order.
    */
   public static void Init(int nShowType, int nFocusItem) {
      DiagUtils.lock();
      Uninit();
      showMoreInfomation = false;
      if (s_curInterface != null) {
         Message msg = new Message();
         msg.what = 1001;
         s_curInterface.sendMessage(msg);
      }

      DiagUtils.unlock();
   }

   public static String Uninit(String strPara) {
      Uninit();
      return "";
   }

   /**
    * Puts the flags back to their field defaults, except that the title becomes null instead of
    * "". The OK caption, the help text, showMoreInfomation and isMiniInputInterface are not
    * touched here.
    */
   public static void Uninit() {
      DiagUtils.lock();
      if (s_arrItemsInfos != null) {
         s_arrItemsInfos.clear();
      }

      s_bCanIpputNull = false;
      s_bReturnWhenSelOneItem = false;
      s_bReadBtn = false;
      s_strReadBtnCaption = null;
      s_cancelVisible = true;
      s_cancelBtnEnable = true;
      s_cancelName = null;
      s_strTitle = null;
      s_topText = null;
      inputMode = MODE_DEFAULT;
      if (s_curInterface != null) {
         Message msg = new Message();
         msg.what = 1002;
         s_curInterface.sendMessage(msg);
      }

      DiagUtils.unlock();
   }

   private static final String SetTitle_ParaKey_string_strTitle = "strTitle";

   /**
    * A missing "strTitle" key makes getString throw, and the caller gets the error string back
    * without the title changing.
    */
   public static String SetTitle(String strPara) {
      String strError = "";
      try {
         Logger2.debug(TAG, strPara);
         JSONObject jObj = new JSONObject(strPara);
         String strTitle = jObj.getString("strTitle");
         SetTitle_inside(strTitle);
      } catch (Exception e) {
         e.printStackTrace();
         strError = "Exception - " + e.getMessage();
      }

      return strError;
   }

   /**
    * strTitle must be non-null, because equals is called on it. A message is posted only when the
    * title actually changes, and it carries a new String object instead of the static field.
    */
   public static void SetTitle_inside(String strTitle) {
      DiagUtils.lock();
      if (!strTitle.equals(s_strTitle)) {
         s_strTitle = strTitle;
         if (s_curInterface != null) {
            Message msg = new Message();
            msg.what = 1003;
            msg.obj = new String(s_strTitle);
            s_curInterface.sendMessage(msg);
         }
      }

      DiagUtils.unlock();
   }

   private static final String AddItem_ParaKey_string_strPrompt = "strPrompt";
   private static final String AddItem_ParaKey_string_strMask = "strMask";
   private static final String AddItem_ParaKey_string_strMin = "strMin";
   private static final String AddItem_ParaKey_string_strMax = "strMax";
   private static final String AddItem_ParaKey_vector_string_pstrDefault = "pstrDefault";
   private static final String AddItem_ParaKey_bool_bOnlySel = "bOnlySel";
   private static final String AddItem_ParaKey_int_nDefaultSelect = "nDefaultSelect";
   private static final String AddItem_ParaKey_int_nDefaultCount = "nDefaultCount";

   /**
    * "pstrDefault", "bOnlySel" and the four strings are required, while "nDefaultSelect" falls
    * back to 0. For example,
    * {"strPrompt":"VIN","strMask":"","strMin":"","strMax":"","pstrDefault":["A ","
    * B"],"bOnlySel":true} adds one item with defaults "A " and " B" and select index 0.
    */
   public static String AddItem(String strPara) {
      String strError = "";
      try {
         Logger2.debug(TAG, strPara);
         JSONObject jObj = new JSONObject(strPara);
         String strPrompt = jObj.getString("strPrompt");
         String strMask = jObj.getString("strMask");
         String strMin = jObj.getString("strMin");
         String strMax = jObj.getString("strMax");
         JSONArray jArray = jObj.getJSONArray("pstrDefault");
         String[] strDef = null;
         if (jArray != null) {
            int count = jArray.length();
            strDef = new String[count];

            for (int i = 0; i < count; ++i) {
               strDef[i] = jArray.getString(i);
            }
         }

         boolean bOnlySel = jObj.getBoolean("bOnlySel");
         int nDefaultSelect = jObj.has("nDefaultSelect") ? jObj.getInt("nDefaultSelect") : 0;
         AddItem(strPrompt, strMask, strMin, strMax, strDef, bOnlySel, nDefaultSelect);
      } catch (Exception e) {
         e.printStackTrace();
         strError = "Exception - " + e.getMessage();
      }

      return strError;
   }

   /**
    * Shorthand for the full overload with a default select index of 0.
    */
   public static void AddItem(String strPrompt, String strMask, String strMin, String strMax, String[] strDef, boolean bOnlySel) {
      AddItem(strPrompt, strMask, strMin, strMax, strDef, bOnlySel, 0);
   }

   /**
    * Null mask, min and max become "", but strDef and each of its elements must be non-null since
    * they are dereferenced. The stored defaults are trimmed, while the copy sent to the UI is not:
    * " B" is stored as "B" but posted as " B". The stored ItemInfo and the posted one each get
    * their own list. defaultSelectIndex is kept as given; getDefaultSelIndex clamps it when read.
    */
   public static void AddItem(String strPrompt, String strMask, String strMin, String strMax, String[] strDef, boolean bOnlySel, int defaultSelectIndex) {
      if (strMask == null) {
         strMask = "";
      }

      if (strMin == null) {
         strMin = "";
      }

      if (strMax == null) {
         strMax = "";
      }

      DiagUtils.lock();
      if (s_arrItemsInfos == null) {
         s_arrItemsInfos = new ArrayList();
      }

      ArrayList<String> arrDef = new ArrayList();

      for (int i = 0; i < strDef.length; ++i) {
         arrDef.add(new String(strDef[i].trim()));
      }

      // Items are appended in call order, so an item's position here is the index later reported
      // in the OnItemSelected and OnEditFinish callbacks.
      s_arrItemsInfos.add(new InputJniInterface.ItemInfo(strPrompt, strMask, strMin, strMax, bOnlySel, arrDef, defaultSelectIndex));
      if (s_curInterface != null) {
         Message msg = new Message();
         msg.what = 1007;
         ArrayList<String> arrTmp = new ArrayList();

         for (int i = 0; i < strDef.length; ++i) {
            arrTmp.add(new String(strDef[i]));
         }

         msg.obj = new InputJniInterface.ItemInfo(strPrompt, strMask, strMin, strMax, bOnlySel, arrTmp, defaultSelectIndex);
         s_curInterface.sendMessage(msg);
      }

      DiagUtils.unlock();
   }

   public static final String Show_PARA_KEY_bool_bWait = "bWait";
   public static boolean isMiniInputInterface = false;

   /**
    * The routing flag is set before parsing, so even a failed parse switches later callbacks to
    * MiniInputForJni when moduleId is 9, or back to InputForJni otherwise.
    */
   public static String Show(int moduleId, String strPara) {
      isMiniInputInterface = moduleId == 9;
      String strError = "";

      try {
         Logger2.debug(TAG, strPara);
         JSONObject jObj = new JSONObject(strPara);
         boolean bWait = jObj.getBoolean("bWait");
         Show(bWait);
      } catch (Exception e) {
         e.printStackTrace();
         strError = "Exception - " + e.getMessage();
      }

      return strError;
   }

   /**
    * Starts function UI 8 through UiManager when no interface is attached. It then always posts
    * 1011 with bWait boxed as a Boolean in msg.obj.
    */
   public static void Show(boolean bWait) {
      DiagUtils.lock();
      if (s_curInterface == null) {
         s_curInterface = UiManager.getInstance().startFunctionUi(8);
      }

      Message msg = new Message();
      msg.what = 1011;
      msg.obj = bWait;
      s_curInterface.sendMessage(msg);
      DiagUtils.unlock();
   }

   public static final String SetCanInputNull_PARA_KEY_bool_bCanIpputNull = "bCanIpputNull";
   /**
    * The setter message codes are negative, so they stay apart from the positive 1001–1011 codes
    * used for init, uninit, title, item and show.
    */
   public static final int MSG_CAN_INPUT_NULL = -1;

   public static String SetCanInputNull(String strPara) {
      String strError = "";

      try {
         Logger2.debug(TAG, strPara);
         JSONObject jObj = new JSONObject(strPara);
         boolean bCanIpputNull = jObj.getBoolean("bCanIpputNull");
         SetCanInputNull(bCanIpputNull);
      } catch (Exception e) {
         e.printStackTrace();
         strError = "Exception - " + e.getMessage();
      }

      return strError;
   }

   /**
    * The flag travels in arg1 as 1 or 0; the static copy is updated even when no UI is attached.
    */
   public static void SetCanInputNull(boolean bCanIpputNull) {
      DiagUtils.lock();
      s_bCanIpputNull = bCanIpputNull;
      if (s_curInterface != null) {
         Message msg = new Message();
         msg.what = MSG_CAN_INPUT_NULL;
         msg.arg1 = bCanIpputNull ? 1 : 0;
         s_curInterface.sendMessage(msg);
      }

      DiagUtils.unlock();
   }

   public static final String SetReturnWhenSelOneItem_PARA_KEY_bool_bSelectComboReturn = "bReturnWhenSelOneItem";
   public static final int MSG_SET_SEL_RETURN = -2;

   public static String SetReturnWhenSelOneItem(String strPara) {
      String strError = "";

      try {
         Logger2.debug(TAG, strPara);
         JSONObject jObj = new JSONObject(strPara);
         boolean bSelOneItem = jObj.getBoolean("bReturnWhenSelOneItem");
         SetReturnWhenSelOneItem(bSelOneItem);
      } catch (Exception e) {
         e.printStackTrace();
         strError = "Exception - " + e.getMessage();
      }

      return strError;
   }

   /**
    * Same pattern as SetCanInputNull: the state is stored first, then posted in arg1 as 1 or 0
    * under its own message code.
    */
   public static void SetReturnWhenSelOneItem(boolean bSelOneItem) {
      DiagUtils.lock();
      s_bReturnWhenSelOneItem = bSelOneItem;
      if (s_curInterface != null) {
         Message msg = new Message();
         msg.what = MSG_SET_SEL_RETURN;
         msg.arg1 = bSelOneItem ? 1 : 0;
         s_curInterface.sendMessage(msg);
      }

      DiagUtils.unlock();
   }

   /**
    * Accepts any parameter and reports success without doing anything; the typed overloads below
    * are empty too.
    */
   public static String SetSaveToFile(String strPara) {
      return "";
   }

   public static void SetSaveToFile(boolean flag) {
   }

   public static String SetPromptFormat(String strPara) {
      return "";
   }

   public static void SetPromptFormat(int alignflag) {
   }

   public static final String DrawUserText_PARA_KEY_string_strText = "strText";
   public static final String DrawUserText_PARA_KEY_long_clrText = "clrText";
   public static final int MSG_SET_HELP = -6;

   /**
    * The geometry is fixed at 0, and "clrText" is read as a long and cast to int, keeping the low
    * 32 bits. For example, 4294901760 (0xFFFF0000) becomes -65536.
    */
   public static String DrawUserText(String strPara) {
      String strError = "";

      try {
         Logger2.debug(TAG, strPara);
         JSONObject jObj = new JSONObject(strPara);
         int x = 0;
         int y = 0;
         int w = 0;
         int h = 0;
         String strText = jObj.getString("strText");
         int clr = (int)jObj.getLong("clrText");
         DrawUserText(x, y, w, h, strText, clr);
      } catch (Exception e) {
         e.printStackTrace();
         strError = "Exception - " + e.getMessage();
      }

      return strError;
   }

   /**
    * strText must be non-null. The help message is posted only when the text changes, but
    * showMoreInfomation is recomputed on every call, so an empty string clears it.
    */
   public static void DrawUserText(int x, int y, int w, int h, String strText, int clr) {
      DiagUtils.lock();
      if (!strText.equals(s_strHelp)) {
         s_strHelp = strText;
         if (s_curInterface != null) {
            Message msg = new Message();
            msg.what = MSG_SET_HELP;
            msg.obj = new String(s_strHelp);
            s_curInterface.sendMessage(msg);
         }
      }

      showMoreInfomation = !TextUtils.isEmpty(strText);
      DiagUtils.unlock();
   }

   public static final String SetReadButton_PARA_KEY_bool_bVisible = "bVisible";
   public static final String SetReadButton_PARA_KEY_string_strText = "strText";
   public static final int MSG_SET_READ_BUTTON = -3;

   public static String SetReadButton(String strPara) {
      String strError = "";

      try {
         Logger2.debug(TAG, strPara);
         JSONObject jObj = new JSONObject(strPara);
         boolean bVisible = jObj.getBoolean("bVisible");
         String strButtonText = jObj.getString("strText");
         SetReadButton(bVisible, strButtonText);
      } catch (Exception e) {
         e.printStackTrace();
         strError = "Exception - " + e.getMessage();
      }

      return strError;
   }

   /**
    * When a UI is attached, strText must be non-null, because new String(null) throws. arg1
    * carries visibility as 1 or 0.
    */
   public static void SetReadButton(boolean bVisible, String strText) {
      DiagUtils.lock();
      s_bReadBtn = bVisible;
      s_strReadBtnCaption = strText;
      if (s_curInterface != null) {
         Message msg = new Message();
         msg.what = MSG_SET_READ_BUTTON;
         msg.arg1 = bVisible ? 1 : 0;
         msg.obj = new String(s_strReadBtnCaption);
         s_curInterface.sendMessage(msg);
      }

      DiagUtils.unlock();
   }

   public static final String SetCancelButton_PARA_KEY_bool_enable = "enable";
   public static final String SetCancelButton_PARA_KEY_bool_visible = "visible";
   public static final String SetCancelButton_PARA_KEY_string_name = "name";
   public static final int MSG_SET_CANCEL_BUTTON = -4;

   /**
    * "name", "enable" and "visible" are all required; any missing key aborts the whole call before
    * any state changes.
    */
   public static String SetCancelButton(String strPara) {
      String strError = "";

      try {
         Logger2.debug(TAG, strPara);
         JSONObject jObj = new JSONObject(strPara);
         String name = jObj.getString("name");
         boolean enable = jObj.getBoolean("enable");
         boolean visible = jObj.getBoolean("visible");
         SetCancelButton(name, enable, visible);
      } catch (Exception e) {
         e.printStackTrace();
         strError = "Exception - " + e.getMessage();
      }

      return strError;
   }

   /**
    * arg1 carries enable and arg2 carries visible, each as 1 or 0. When a UI is attached,
    * cancelName must be non-null.
    */
   public static void SetCancelButton(String cancelName, boolean enable, boolean visible) {
      DiagUtils.lock();
      s_cancelName = cancelName;
      s_cancelBtnEnable = enable;
      s_cancelVisible = visible;
      if (s_curInterface != null) {
         Message msg = new Message();
         msg.what = MSG_SET_CANCEL_BUTTON;
         msg.arg1 = enable ? 1 : 0;
         msg.arg2 = visible ? 1 : 0;
         msg.obj = new String(s_cancelName);
         s_curInterface.sendMessage(msg);
      }

      DiagUtils.unlock();
   }

   public static final String SetCancleBtnCaption_PARA_KEY_string_name = "strText";

   public static String SetCancleBtnCaption(String strPara) {
      String strError = "";

      try {
         Logger2.debug(TAG, strPara);
         JSONObject jObj = new JSONObject(strPara);
         String strText = jObj.getString("strText");
         SetCancleBtnCaption_inside(strText);
      } catch (Exception e) {
         e.printStackTrace();
         strError = "Exception - " + e.getMessage();
      }

      return strError;
   }

   /**
    * Reuses MSG_SET_CANCEL_BUTTON, but arg1 and arg2 stay at a new Message's 0, while
    * s_cancelBtnEnable and s_cancelVisible keep their stored values.
    */
   public static void SetCancleBtnCaption_inside(String strCaption) {
      DiagUtils.lock();
      s_cancelName = strCaption;
      if (s_curInterface != null) {
         Message msg = new Message();
         msg.what = MSG_SET_CANCEL_BUTTON;
         msg.obj = new String(s_cancelName);
         s_curInterface.sendMessage(msg);
      }

      DiagUtils.unlock();
   }

   public static final int MSG_SET_OK_BUTTON = -5;
   public static final String setOkBtnCaption_PARA_KEY_string_name = "strText";

   public static String SetOkBtnCaption(String strPara) {
      String strError = "";

      try {
         Logger2.debug(TAG, strPara);
         JSONObject jObj = new JSONObject(strPara);
         String okBtnCaption = jObj.getString("strText");
         SetOkBtnCaption_inside(okBtnCaption);
      } catch (Exception e) {
         e.printStackTrace();
         strError = "Exception - " + e.getMessage();
      }

      return strError;
   }

   /**
    * Only this setter and its string form write the OK caption; an attached UI gets a copy under
    * MSG_SET_OK_BUTTON.
    */
   public static void SetOkBtnCaption_inside(String strCaption) {
      DiagUtils.lock();
      s_strOkBtnCaption = strCaption;
      if (s_curInterface != null) {
         Message msg = new Message();
         msg.what = MSG_SET_OK_BUTTON;
         msg.obj = new String(s_strOkBtnCaption);
         s_curInterface.sendMessage(msg);
      }

      DiagUtils.unlock();
   }

   public static final String SetReadBtnCaption_PARA_KEY_string_name = "strText";

   public static String SetReadBtnCaption(String strPara) {
      String strError = "";

      try {
         Logger2.debug(TAG, strPara);
         JSONObject jObj = new JSONObject(strPara);
         String strText = jObj.getString("strText");
         SetReadBtnCaption_inside(strText);
      } catch (Exception e) {
         e.printStackTrace();
         strError = "Exception - " + e.getMessage();
      }

      return strError;
   }

   /**
    * Reuses MSG_SET_READ_BUTTON with arg1 left at 0, while s_bReadBtn keeps its stored value.
    */
   public static void SetReadBtnCaption_inside(String strCaption) {
      DiagUtils.lock();
      s_strReadBtnCaption = strCaption;
      if (s_curInterface != null) {
         Message msg = new Message();
         msg.what = MSG_SET_READ_BUTTON;
         msg.obj = new String(s_strReadBtnCaption);
         s_curInterface.sendMessage(msg);
      }

      DiagUtils.unlock();
   }

   public static final String SetTopText_PARA_KEY_string_SetTopText = "strText";
   /**
    * Cleared by Uninit; it is set and read without the lock and without any message to the UI.
    */
   private static String s_topText = null;

   public static String SetTopText(String strPara) {
      String strError = "";

      try {
         Logger2.debug(TAG, strPara);
         JSONObject jObj = new JSONObject(strPara);
         String strText = jObj.getString("strText");
         SetTopText_Inside(strText);
      } catch (Exception e) {
         e.printStackTrace();
         strError = "Exception - " + e.getMessage();
      }

      return strError;
   }

   /**
    * Only stores the text; an attached UI learns of it only by calling getTopText.
    */
   public static void SetTopText_Inside(String strText) {
      s_topText = strText;
   }

   public static String getTopText() {
      return s_topText;
   }

   public static final String SetInputMode_PARA_KEY_string_mode = "mode";

   public static String SetInputMode(String strPara) {
      String strError = "";

      try {
         Logger2.debug(TAG, strPara);
         JSONObject jObj = new JSONObject(strPara);
         int mode = jObj.getInt("mode");
         SetInputMode(mode);
      } catch (Exception e) {
         e.printStackTrace();
         strError = "Exception - " + e.getMessage();
      }

      return strError;
   }

   /**
    * Runs without the lock and without range checks, and posts nothing to the UI.
    */
   public static void SetInputMode(int mode) {
      Logger.info(TAG, "SetInputMode mode=" + mode);
      inputMode = mode;
   }

   /**
    * The test harness wins only when both the global and the input test flags are set; otherwise
    * isMiniInputInterface, last set by Show(int, String), picks the JNI target.
    */
   public static void OnItemSelected(int index, int item) {
      if (TestUI_Base.Global_TestMode && TestUI_Input.isTestMode) {
         TestUI_Input.getInstance().JniInputOnItemSelected(index, item);
      } else if (isMiniInputInterface) {
         MiniInputForJni.JniInputOnItemSelected(index, item);
      } else {
         InputForJni.JniInputOnItemSelected(index, item);
      }

   }

   /**
    * Uses the same three-way routing as OnItemSelected, but calls the pop-up variants.
    */
   public static void OnItemSelectedOnPop(int index, int item) {
      if (TestUI_Base.Global_TestMode && TestUI_Input.isTestMode) {
         TestUI_Input.getInstance().JniInputOnItemSelectedOnPop(index, item);
      } else if (isMiniInputInterface) {
         MiniInputForJni.JniInputOnItemSelectedOnPop(index, item);
      } else {
         InputForJni.JniInputOnItemSelectedOnPop(index, item);
      }

   }

   /**
    * Both JNI targets receive the text converted to a native byte array through
    * VdtPublicJniInterface, while the test harness receives the Java String unchanged.
    */
   public static void OnEditFinish(int index, String text) {
      if (TestUI_Base.Global_TestMode && TestUI_Input.isTestMode) {
         TestUI_Input.getInstance().JniInputOnEditFinish(index, text);
      } else if (isMiniInputInterface) {
         MiniInputForJni.JniInputOnEditFinish(index, VdtPublicJniInterface.JStringToNativeByteArray(text));
      } else {
         InputForJni.JniInputOnEditFinish(index, VdtPublicJniInterface.JStringToNativeByteArray(text));
      }

   }

   /**
    * The OK, cancel and read handlers below use the same three-way routing and pass no arguments.
    */
   public static void OnOkClick() {
      if (TestUI_Base.Global_TestMode && TestUI_Input.isTestMode) {
         TestUI_Input.getInstance().JniInputOnOkClick();
      } else if (isMiniInputInterface) {
         MiniInputForJni.JniInputOnOkClick();
      } else {
         InputForJni.JniInputOnOkClick();
      }

   }

   public static void OnCancelClick() {
      if (TestUI_Base.Global_TestMode && TestUI_Input.isTestMode) {
         TestUI_Input.getInstance().JniInputOnCancelClick();
      } else if (isMiniInputInterface) {
         MiniInputForJni.JniInputOnCancelClick();
      } else {
         InputForJni.JniInputOnCancelClick();
      }

   }

   public static void OnReadClick() {
      if (TestUI_Base.Global_TestMode && TestUI_Input.isTestMode) {
         TestUI_Input.getInstance().JniInputOnReadClick();
      } else if (isMiniInputInterface) {
         MiniInputForJni.JniInputOnReadClick();
      } else {
         InputForJni.JniInputOnReadClick();
      }

   }

   /**
    * Set by setThis, by Show when it is still null, and cleared by reset; every setter posts only
    * while it is non-null.
    */
   private static BaseJavaInterface s_curInterface = null;

   public static void reset() {
      s_curInterface = null;
   }

   /**
    * Any interface that is not an InputJavaInterface is ignored and leaves the current one in
    * place.
    */
   public static void setThis(BaseJavaInterface that) {
      if (isBaseInterfaceMatch(that)) {
         s_curInterface = (InputJavaInterface)that;
      }

   }

   private static boolean isBaseInterfaceMatch(BaseJavaInterface that) {
      return that instanceof InputJavaInterface;
   }

   /**
    * Has an effect only when the attached interface is an Activity; s_curInterface itself is not
    * cleared here.
    */
   public static void finish() {
      if (s_curInterface != null && s_curInterface instanceof Activity) {
         ((Activity)s_curInterface).finish();
      }

   }

   /**
    * The name passed to the parent constructor is the item's prompt; bOnlySel defaults to true.
    */
   public static class ItemInfo extends DiagUtils.Name_Item_Info {
      private boolean bOnlySel = true;
      private ArrayList<String> arrDefault = null;
      private String strMask;
      private String strMin;
      private String strMax;
      private int defSelIndex = 0;

      /**
       * Leaves mask, min, max and the default list null, unlike items made by AddItem, where they
       * are never null.
       */
      public ItemInfo() {
         super("");
         this.bOnlySel = true;
         this.arrDefault = null;
         this.strMask = null;
         this.strMin = null;
         this.strMax = null;
         this.defSelIndex = 0;
      }

      public ArrayList<String> getArrDefault() {
         return this.arrDefault;
      }

      public void setArrDefault(ArrayList<String> arrDefault) {
         this.arrDefault = arrDefault;
      }

      public void setMask(String strMask) {
         this.strMask = strMask;
      }

      public String getMask() {
         return this.strMask;
      }

      public void setMin(String strMin) {
         this.strMin = strMin;
      }

      public String getMin() {
         return this.strMin;
      }

      public void setMax(String strMax) {
         this.strMax = strMax;
      }

      public String getMax() {
         return this.strMax;
      }

      public boolean isOnlySel() {
         return this.bOnlySel;
      }

      public void setOnlySel(boolean bOnlySel) {
         this.bOnlySel = bOnlySel;
      }

      /**
       * Returns 0 when no default list was given.
       */
      public int getDefaultItemCount() {
         return this.arrDefault == null ? 0 : this.arrDefault.size();
      }

      /**
       * Returns null for a missing list or an out-of-range index, negative indexes included.
       */
      public String getDefaultItem(int index) {
         return this.arrDefault != null && index >= 0 && index < this.arrDefault.size() ? this.arrDefault.get(index) : null;
      }

      /**
       * Always returns a new list, empty when there are no defaults; the String elements
       * themselves are shared with the original.
       */
      public ArrayList<String> cloneDefaultItemList() {
         ArrayList<String> list = new ArrayList();
         int dCount = this.getDefaultItemCount();
         if (dCount > 0) {
            for(int index = 0; index < dCount; ++index) {
               list.add(this.getDefaultItem(index));
            }
         }

         return list;
      }

      public void setDefaultSelIndex(int defaultSelIndex) {
         this.defSelIndex = defaultSelIndex;
      }

      /**
       * An out-of-range index is replaced by 0 on read, while the stored value stays as given. For
       * example, with 3 defaults, a stored 5 or -1 returns 0, a stored 2 returns 2, and with no
       * list it always returns 0.
       */
      public int getDefaultSelIndex() {
         return this.arrDefault != null && this.defSelIndex < this.arrDefault.size() && this.defSelIndex >= 0 ? this.defSelIndex : 0;
      }

      /**
       * Keeps the given list by reference, which is why AddItem builds a separate list for each
       * ItemInfo it creates.
       */
      public ItemInfo(String strName, String strMask, String strMin, String strMax, boolean bOnlySel, ArrayList<String> arrDefault, int defaultSelIndex) {
         super(strName);
         this.setOnlySel(bOnlySel);
         this.setMask(strMask);
         this.setMin(strMin);
         this.setMax(strMax);
         this.arrDefault = arrDefault;
         this.defSelIndex = defaultSelIndex;
      }
   }
}
