/*
 * Static bridge through which native diagnostic code drives a web page screen. It keeps the page
 * source to load (a local file, HTML text or an internet address), a header title and a list of
 * bottom buttons, and forwards each change as a Message to the one registered BaseJavaInterface.
 * Each string method takes JSON from the native side, reads one key and calls the matching _Inside
 * method, returning an empty string or an exception text. Writes to the shared fields mostly
 * happen between DiagUtils.lock and unlock. Show creates the UI through UiManager when none is
 * registered, and results and button clicks flow back through WebForJni.
 */
package com.zalrivo.mobvdt200.diagnose.ui.web;

import android.app.Activity;
import android.os.Message;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.diagnose.WebForJni;

import java.util.ArrayList;

import org.json.JSONObject;

public class WebJniInterface implements IPublicConstant{
	public static final int MSG_CALL_JAVASCRIPT_FUNC = 4096;
	
	public static final int MSG_LOAD_HTML_DATA = 4097;
	
	public static final int MSG_DOWNLOAD_RESULT = 4098;
	
	public static final int MSG_ADD_BUTTON = 4099;
	
	public static final int MODE_NONE = -1;
	
	public static final int MODE_FILE = 0;
	
	public static final int MODE_HTML_TEXT_DATA = 1;
	
	public static final int MODE_INET = 2;
	
	public static final String AddButton_ParaKey_string_strText = "strText";

	private static final String CallJavaScriptFunction_ParaKey_string_func = "func";

	private static final String InitEx_ParaKey_string_strHtmlText = "strHtmlText";

	private static final String InitUrl_ParaKey_string_strUrl = "strUrl";

	private static final String Init_ParaKey_string_strFile = "strFile";

	private static final String LoadHtmlData_ParaKey_string_htmlText = "htmlText";

	private static final String SetTitle_ParaKey_string_strTitle = "strTitle";

	private static final String TAG = WebJniInterface.class.getSimpleName();

	/**
	 * Created by the first AddButton_Inside and only emptied by UnInit, so getButtonCount gives 0
	 * both before the first add and after UnInit.
	 */
	private static ArrayList<DiagUtils.Button_Info> s_arrButton_Infos = null;

	/**
	 * Receiver of every message: set by Show through UiManager or by setThis, and cleared by
	 * reset. While it is null the state methods still update the fields but send nothing, so a UI
	 * created later can read them through the getters.
	 */
	private static BaseJavaInterface s_curInterface = null;

	private static String s_url = null;
	
	private static String s_inet = null;
	
	private static String s_html = null;
	
	private static String s_result = null;
	
	private static String s_headtitle = null;
	
	/**
	 * Names which one of s_url, s_html or s_inet is current; each Init*_Inside sets it while
	 * nulling the other two sources.
	 */
	private static int s_load_mode = MODE_NONE;
	
	public static String getFileUrl() {
		return s_url;
	}
	
	public static int getLoadMode() {
		return s_load_mode;
	}
	
	public static String getHtmlTextData() {
		return s_html;
	}
	
	public static String getInetUrl() {
		return s_inet;
	}
	
	/**
	 * getString throws when "strFile" is missing, and the catch turns that into "Exception - "
	 * plus the message; success returns "". InitEx, InitUrl, SetTitle, CallJavaScriptFunction,
	 * LoadHtmlData and AddButton follow the same pattern with their own key.
	 */
	public static String Init(String info) {
		String retString = "";
		try {
			Logger2.debug(TAG, info);
			JSONObject jsObj = new JSONObject(info);
			String strFile = jsObj.getString(Init_ParaKey_string_strFile);
			InitFile(strFile);
		} catch (Exception e) {
			e.printStackTrace();
			retString = "Exception - " + e.getMessage();
		}
		return retString;
	}

	public static void InitFile(String strFile) {
		DiagUtils.lock();
		/*
		 * Reset the state before messaging the current interface.
		 */
		s_html = null;
		s_url = strFile;
		s_inet = null;
		s_result = null;
		s_load_mode = MODE_FILE;
		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_INIT;
			// The path travels in msg.obj, so the receiver gets it even without reading the
			// fields.
			msg.obj = s_url;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	public static String InitEx(String info) {
		String retString = "";
		try {
			Logger2.debug(TAG, info);
			JSONObject jsObj = new JSONObject(info);
			String strHtmlText = jsObj
					.getString(InitEx_ParaKey_string_strHtmlText);
			InitEx_Inside(strHtmlText);
		} catch (Exception e) {
			e.printStackTrace();
			retString = "Exception - " + e.getMessage();
		}
		return retString;
	}

	public static void InitEx_Inside(String strHtmlText) {
		DiagUtils.lock();
		/*
		 * Reset the state before messaging the current interface.
		 */
		s_html = strHtmlText;
		s_url = null;
		s_inet = null;
		s_result = null;
		s_load_mode = MODE_HTML_TEXT_DATA;
		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_INIT;
			msg.obj = s_html;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}
	
	public static String InitUrl(String info) {
		String retString = "";
		try {
			Logger2.debug(TAG, info);
			JSONObject jsObj = new JSONObject(info);
			String strUrl = jsObj.getString(InitUrl_ParaKey_string_strUrl);
			InitUrl_Inside(strUrl);
		} catch (Exception e) {
			e.printStackTrace();
			retString = "Exception - " + e.getMessage();
		}
		return retString;
	}

	public static void InitUrl_Inside(String strInet) {
		DiagUtils.lock();
		/*
		 * Reset the state before messaging the current interface.
		 */
		s_html = null;
		s_url = null;
		s_inet = strInet;
		s_result = null;
		s_load_mode = MODE_INET;
		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_INIT;
			msg.obj = s_inet;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}
	
	public static String SetTitle(String info) {
		String retString = "";
		try {
			Logger2.debug(TAG, info);
			JSONObject jsObj = new JSONObject(info);
			String strTitle = jsObj.getString(SetTitle_ParaKey_string_strTitle);
			SetTitle_inside(strTitle);
		} catch (Exception e) {
			e.printStackTrace();
			retString = "Exception - " + e.getMessage();
		}
		return retString;
	}

	public static void SetTitle_inside(String strTitle) {
		DiagUtils.lock();
		// Only a changed title is stored and sent; the first call always passes because
		// s_headtitle starts null and equals(null) is false. strTitle must not be null, since
		// equals is called on it.
		if( !strTitle.equals(s_headtitle)) {
		    s_headtitle = strTitle;
		    if (s_curInterface != null) {
			    Message msg = new Message();
			    msg.what = MSG_MODIFY_TITLE;
			    // new String gives the receiver its own String object rather than the one kept in
			    // s_headtitle.
			    msg.obj = new String(strTitle);
			    s_curInterface.sendMessage(msg);
		    }
		}
		DiagUtils.unlock();
	}
	
	public static String getTitle() {
		return s_headtitle;
	}

	/**
	 * Both arguments are ignored.
	 */
	public static String Show(int nDisplayMode, String info) {
		Show();
		return "";
	}

	public static void Show() {
		DiagUtils.lock();
		// The UI is created only on the first Show; later calls reuse the registered interface.
		if( s_curInterface == null)
		    s_curInterface = UiManager.getInstance().startFunctionUi(17);
		BaseJavaInterface curInterface = s_curInterface;
		// curInterface is read under the lock, so the send below uses that object even if reset
		// runs in between, and the lock is not held while sendMessage runs.
		DiagUtils.unlock();
		Message msg = new Message();
		msg.what = MSG_SHOW;
		curInterface.sendMessage(msg);
	}

	/*
	 * 将字符串串传递到JS 中，执行
	 * Pass string to JS and parse
	 */
	public static String CallJavaScriptFunction(String info) {
		String retString = "";
		try {
			Logger2.debug(TAG, info);
			JSONObject jsObj = new JSONObject(info);
			String func = jsObj
					.getString(CallJavaScriptFunction_ParaKey_string_func);
			CallJavaScriptFunction_Inside(func);
		} catch (Exception e) {
			e.printStackTrace();
			retString = "Exception - " + e.getMessage();
		}
		return retString;
	}

	public static void CallJavaScriptFunction_Inside(String func) {
		DiagUtils.lock();
		// With no UI registered the script is dropped; unlike the Init methods nothing is kept for
		// later, and LoadHtmlData_Inside behaves the same way.
		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_CALL_JAVASCRIPT_FUNC;
			msg.obj = func;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	/*
	 * send html data and load
	 */
	public static String LoadHtmlData(String info) {
		String retString = "";
		try {
			Logger2.debug(TAG, info);
			JSONObject jsObj = new JSONObject(info);
			String htmlText = jsObj
					.getString(LoadHtmlData_ParaKey_string_htmlText);
			LoadHtmlData_Inside(htmlText);
		} catch (Exception e) {
			e.printStackTrace();
			retString = "Exception - " + e.getMessage();
		}
		return retString;
	}

	public static void LoadHtmlData_Inside(String htmlText) {
		DiagUtils.lock();
		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_LOAD_HTML_DATA;
			msg.obj = htmlText;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}
	
	public static int getButtonCount() {
		if (s_arrButton_Infos == null) {
			return 0;
		}
		return s_arrButton_Infos.size();
	}

	public static DiagUtils.Button_Info getButton_Info(int index) {
		// Returns null when no list exists yet or index is at or past its size.
		if (s_arrButton_Infos == null || index >= s_arrButton_Infos.size()) {
			return null;
		}
		return s_arrButton_Infos.get(index);
	}

	public static String AddButton(String info) {
		String retString = "";
		try {
			Logger2.debug(TAG, info);
			JSONObject jsObj = new JSONObject(info);
			String text = jsObj.getString(AddButton_ParaKey_string_strText);
			AddButton_Inside(text);
		} catch (Exception e) {
			e.printStackTrace();
			retString = "Exception - " + e.getMessage();
		}
		return retString;
	}

	public static void AddButton_Inside(String text) {
		DiagUtils.lock();
		if (s_arrButton_Infos == null) {
			s_arrButton_Infos = new ArrayList<DiagUtils.Button_Info>();
		}
		// The stored entry and the one sent in the message are separate Button_Info objects built
		// with different constructors. The button is stored even without a UI, so a UI started
		// later can rebuild the bar from getButtonCount and getButton_Info.
		s_arrButton_Infos.add(new DiagUtils.Button_Info(text, true, true, false));
		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_ADD_BUTTON;
			msg.obj = new DiagUtils.Button_Info(text, true, true);
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}

	/*
	 * UnInit JS and drop all button at the buttom menu
	 */
	public static String UnInit(String info) {
		UnInit();
		return "";
	}

	public static void UnInit() {
		DiagUtils.lock();
		// Only the buttons are dropped; the page source, load mode and title stay as they were.
		if (s_arrButton_Infos != null) {
			s_arrButton_Infos.clear();
		}
		if (s_curInterface != null) {
			Message msg = new Message();
			msg.what = MSG_UNINIT;
			s_curInterface.sendMessage(msg);
		}
		DiagUtils.unlock();
	}
	
	public static void reset() {
		// Clears without taking the lock; the next Show then starts a new UI.
		s_curInterface = null;
	}
	
	public static void setThis( BaseJavaInterface JsInterface) {
		// Any other kind of interface is ignored and the previously registered one stays.
		if( isBaseInterfaceMatch(JsInterface)) {
			s_curInterface = JsInterface;
		}
	}
	
	private static boolean isBaseInterfaceMatch(BaseJavaInterface JsInterface) {
		return (JsInterface instanceof WebJavaInterface);
	}
	
	public static void finish() {
		if( s_curInterface != null) {
			// Only an interface that is an Activity is finished, and s_curInterface is left set.
			if( s_curInterface instanceof Activity) {
				((Activity)s_curInterface).finish();
			}
		}
	}
	
	public static void onResult(String value) {
		// The result stays in s_result until the next Init* call clears it.
		s_result = value;
		WebForJni.JniOnResult(s_result);
    }
	
	public static String JniOnSetParam(String key, String values){
		return WebForJni.JniOnSetParam(key, values);
    }
	
	public static void JniOnBtnClick(int id) {
		WebForJni.JniOnBtnClick(id);
    }
}
