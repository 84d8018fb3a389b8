/*
 * Bridges native diagnostic code and HTML-based diagnostic windows through static methods and
 * static state. Native code calls the String entry points with JSON text. Most of them read a key
 * and delegate to an _Inside method or an overload, then return "" on success or "Exception - "
 * plus the message. Shared state covers the page source with its load mode, the title, a button
 * list per window key, the window stack and the current top interface. Commands reach the window
 * as Android Messages posted to s_curInterface. CallJavaScriptFunction_Inside blocks until
 * JSResultReturn signals, and UI events travel back to native code through the forwarding methods
 * to WebExForJni.
 */
package com.zalrivo.mobvdt200.diagnose.ui.webex;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.diagnose.WebExForJni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * The unqualified message ids used below, such as MSG_UNINIT, MSG_MODIFY_TITLE, MSG_SHOW and
 * MSG_ADD_BUTTON, are inherited through IPublicConstant.
 */
public class WebExJniInterface implements IPublicConstant {
	private static final String TAG = WebExJniInterface.class.getSimpleName();

	// / Java窗口消息ID定义区域开始

	public static final int MSG_CLOSE_WINDOW = 1024 * 4;
	/**
	 * Ids count up from 4096 (1024 * 4): this one is 4097, and MSG_SET_WAIT_MSG_TIP is 4105. They
	 * share Message.what with the inherited ids posted to the same interface, so a new id has to
	 * differ from those.
	 */
	public static final int MSG_CALL_JAVASCRIPT_FUNC = 1024 * 4 + 1;
	public static final int MSG_LOAD_HTML_DATA = 1024 * 4 + 2;
	public static final int MSG_BLOCK_WINDOW = 1024 * 4 + 3;
	public static final int MSG_NEW_WINDOW = 1024 * 4 + 5;
	public static final int MSG_LOAD_HTML_URL = 1024 * 4 + 6;
	public static final int MSG_ENABLE_BUTTON = 1024 * 4 + 7;
	public static final int MSG_SET_TITLE = 1024 * 4 + 8;
	public static final int MSG_SET_WAIT_MSG_TIP = 1024 * 4 + 9;

	// / Java窗口消息处理ID定义区域结束

	// 加载模式，从文件或直接数据文本
	public static final int LOAD_MODE_FILE = 0;
	/**
	 * load_mode starts at -1 and is set by Init_Inside or InitEx_Inside. getLoadMode tells the
	 * window whether getUrl or getHtmlData holds the page to show.
	 */
	public static final int LOAD_MODE_HTML_DATA_TEXT = 1;


	private static String s_url = null;// 要加载的Url打开的HTML文件名。
	private static String s_result = null;// 返回的结果。
	private static String s_htmlData = null;// 要加载的Html文本数据，这样可以避免写文件。
	private static String s_headtitle = null;// 窗口的标题。
	private static int load_mode = -1;// 窗口的加载模式类型。

	// JSON参数键名。
	public static final String AddButton_ParaKey_string_strText = "strText";// 添加按钮的文本
	private static final String CallJavaScriptFunction_ParaKey_string_func = "func";// 执行JavaScript函数
	private static final String InitEx_ParaKey_string_strHtmlText = "strHtmlText";// 直接加载Html代码
	private static final String Init_ParaKey_string_strFile = "strFile";// 加载Html文件名
	private static final String LoadHtmlData_ParaKey_string_htmlText = "htmlText";// 加载Html数据字符串
	private static final String SetTitle_ParaKey_string_strTitle = "strTitle";// 设置窗口标题
	private static final String LoadHtmlFile_ParaKey_string_url = "url";// 设置窗口加载url文件
	public static final String EnableButton_ParaKey_int_btnId = "btnId";// 设置界面的按钮ID
	public static final String EnableButton_ParaKey_bool_bEnable = "bEnable";// 按钮是否可用
	public static final String SetWaitMsgTip_ParaKey_string_message = "message";// 等待提示语
	private static final String Show_ParaKey_int_key = "key";// 设置显示关键字

	/**
	 * This is the next key GetKeyId hands out, and also the map key every button method uses. For
	 * example, after GetKeyId returns 0 the count is 1, so a following AddButton stores its button
	 * under key 1.
	 */
	private static int s_keyCount = 0;// 窗口关键字计数
	private static String mWaitMsgTip = null;
	/**
	 * The last element is the top window. Show pushes the first entry, onNewWindow pushes later
	 * ones and CloseWindow pops. Push, pop, reset and closeAllAtyWindow synchronize on this list.
	 */
	private static List<Pair<Integer, BaseJavaInterface>> s_webListStack = new ArrayList<>();

	// 控制类似于Activity事件同步的组件。
	private static Lock lock = new ReentrantLock();
	/**
	 * This lock and condition pair is used only by CallJavaScriptFunction_Inside and
	 * JSResultReturn. It is separate from DiagUtils.lock.
	 */
	private static Condition condition = lock.newCondition();

	// 用于映射各个窗口所需要的按钮
	private static Map<Integer, ArrayList<DiagUtils.Button_Info>> s_arrButton_InfosList = new HashMap<>();

	// 当前处于栈顶的Html窗口接口。
	private static BaseJavaInterface s_curInterface = null;

	// 返回接口加载模式。
	public static int getLoadMode() {
		return load_mode;
	}

	// 返回html数据
	public static String getHtmlData() {
		return s_htmlData;
	}

	// 返回url地址
	public static String getUrl() {
		return s_url;
	}

	/**
	 * 加载Html接口，并打印相关日志。
	 */
	public static String Init(String strParam) {
		String str = "";
		try {
			Logger2.log(TAG, strParam);
			JSONObject json = new JSONObject(strParam);

			// getString throws when "strFile" is missing. The catch then returns the exception
			// text, and Init_Inside is never reached, so the state is left unchanged.
			String strHtml = json.getString(Init_ParaKey_string_strFile);
			Init_Inside(strHtml);

		} catch (Exception e) {
			e.printStackTrace();
			str = "Exception - " + e.getMessage();
		}

		return str;
	}

	/**
	 * 加载Html接口。
	 */
	public static void Init_Inside(String strFile) {
		// Clearing s_htmlData and s_result keeps text from an earlier InitEx from surviving next
		// to the new file name.
		DiagUtils.lock();
		s_url = strFile;
		s_htmlData = null;
		s_result = null;
		load_mode = LOAD_MODE_FILE;
		DiagUtils.unlock();
	}

	/**
	 * 直接加载Html文本，并打印相关日志。
	 */
	public static String InitEx(String strParam) {
		String str = "";
		try {
			Logger2.log(TAG, strParam);
			JSONObject json = new JSONObject(strParam);

			// A missing "strHtmlText" key throws before InitEx_Inside runs, so the earlier page
			// source stays in place.
			String strText = json.getString(InitEx_ParaKey_string_strHtmlText);
			InitEx_Inside(strText);

		} catch (Exception e) {
			e.printStackTrace();
			str = "Exception - " + e.getMessage();
		}

		return str;
	}

	/**
	 * 直接加载Html文本。
	 */
	public static void InitEx_Inside(String strText) {
		DiagUtils.lock();
		s_url = null;
		s_htmlData = strText;
		s_result = null;
		load_mode = LOAD_MODE_HTML_DATA_TEXT;
		DiagUtils.unlock();
	}

	/**
	 * 加载URL路径，目前不做处理。
	 */
	public static String InitUrl(String strParam) {

		return "";
	}

	/**
	 * 清除窗口接口以及释放相关资源。
	 */
	public static String UnInit(String strParam) {

		UnInit();

		return "";
	}

	/**
	 * 清除窗口接口以及释放相关资源。
	 */
	public static void UnInit() {
		DiagUtils.lock();
		s_arrButton_InfosList.clear();
		// After this, the next GetKeyId returns 0 again, and the button map starts empty for it.
		s_keyCount = 0;// 重新从零开始。
		// 删除完毕后，需要变换窗口的标题以及按钮。
		if (s_curInterface != null) {
			// Only MSG_UNINIT is posted here; the window stack and s_curInterface are left as they
			// are.
			Message msg = new Message();
			msg.what = MSG_UNINIT;
			s_curInterface.sendMessage(msg);
		}

		DiagUtils.unlock();
	}

	public static String SetTitle(String strParam) {
		String str = "";
		try {
			Logger2.log(TAG, strParam);
			JSONObject json = new JSONObject(strParam);

			String strTitle = json.getString(SetTitle_ParaKey_string_strTitle);
			SetTitle_inside(strTitle);

		} catch (Exception e) {
			e.printStackTrace();
			str = "Exception - " + e.getMessage();
		}

		return str;
	}

	public static void SetTitle_inside(String strTitle) {
		DiagUtils.lock();
		// 窗口标题必须不为空。
		if (!strTitle.equals(s_headtitle)) {
			s_headtitle = strTitle;
			// 只发送给当前窗口更新标题。
			if (s_curInterface != null) {

				Message message = new Message();
				message.what = MSG_MODIFY_TITLE;
				message.obj = new String(strTitle);
				s_curInterface.sendMessage(message);
			}
		}
		DiagUtils.unlock();
	}

	/**
	 * 返回标题。
	 */
	public static String getTitle() {
		return s_headtitle;
	}

	private static void pushWebStack(int keyCount, BaseJavaInterface javaInterface) {
		if (javaInterface != null) {
			// A null interface is skipped, so this method never adds a null entry.
			Pair<Integer, BaseJavaInterface> pair = new Pair<Integer, BaseJavaInterface>(keyCount, javaInterface);
			synchronized (s_webListStack) {
				s_webListStack.add(pair);
			}
		}
	}

	private static BaseJavaInterface popWebStack() {
		synchronized (s_webListStack) {
			if (s_webListStack.size() > 0) {
				// The top is removed and the new top returned. For example, a stack of [k0, k1]
				// becomes [k0] and k0's interface is returned, while [k0] becomes empty and null
				// is returned.
				s_webListStack.remove(s_webListStack.size() - 1);
			}
			BaseJavaInterface javaInterface = null;
			if (s_webListStack.size() > 0) {
				Pair<Integer, BaseJavaInterface> pair = s_webListStack.get(s_webListStack.size() - 1);
				javaInterface = pair.second;
			}
			return javaInterface;
		}
	}

	/**
	 * 返回窗口个数。
	 */
	public static int getWindowCount() {
		// The size is read without synchronizing on the list.
		return s_webListStack.size();
	}

	/**
	 * 返回一个窗口标识，并打印相关日志。
	 */
	public static String GetKeyId(String strParam) {
		String str = "";
		try {
			int keyId = GetKeyId();
			Logger2.log(TAG, strParam);
			JSONObject json = new JSONObject(strParam);
			// The caller's JSON object is echoed back with "type" and "data" added. For example,
			// "{}" with a count of 3 returns data 3 and leaves the count at 4.
			json.put("type", IPublicConstant.JsonReturnType.Integer.toString());
			json.put("data", keyId);
			str = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			str = "Exception - " + e.getMessage();
		}
		return str;
	}

	/**
	 * 返回一个窗口标识。
	 */
	public static int GetKeyId() {
		DiagUtils.lock();
		// Post-increment: the old value is returned and the stored count moves one ahead.
		int cur_keyId = s_keyCount;
		s_keyCount++;
		DiagUtils.unlock();
		return cur_keyId;
	}

	/**
	 * 显示窗口，并打印相关日志。
	 */
	public static String Show(int key, String strParam) {
		String str = "";
		try {
			Logger2.log(TAG, strParam);
			JSONObject json = new JSONObject(strParam);
			// The key shown is the JSON "key" field. A missing or non-integer field throws, and
			// the call returns the exception text.
			int tempKey = json.getInt(Show_ParaKey_int_key);
			Show(tempKey);
		} catch (Exception e) {
			e.printStackTrace();
			str = "Exception - " + e.getMessage();
		}
		return str;
	}

	/**
	 * 显示窗口。
	 * 
	 * @param key
	 *            窗口关键字
	 */
	public static void Show(int key) {
		// With no windows, UiManager starts function UI 20 and it becomes the top entry. Otherwise
		// the current window gets MSG_NEW_WINDOW with the key in arg1, and the stack grows only
		// when onNewWindow is later called with the new interface.
		if (s_webListStack.isEmpty()) {
			s_curInterface = UiManager.getInstance().startFunctionUi(20);
			pushWebStack(key, s_curInterface);
		} else {
			Message message = new Message();
			message.what = MSG_NEW_WINDOW;
			message.arg1 = key;
			s_curInterface.sendMessage(message);
		}
	}

	/**
	 * 阻塞窗口。
	 */
	public static String BlockWindow(String strParam) {
		BlockWindow();
		return "";
	}

	/**
	 * 阻塞窗口。
	 */
	public static void BlockWindow() {
		if (s_curInterface != null) {

			Message message = new Message();
			message.what = MSG_SHOW;
			s_curInterface.sendMessage(message);
		}
	}

	/**
	 * 创建窗口。
	 */
	public static void onNewWindow(int keyCount, BaseJavaInterface javaInterface) {
		// The new interface becomes the top entry and the target of all later messages.
		pushWebStack(keyCount, javaInterface);
		s_curInterface = javaInterface;
	}

	/**
	 * 关闭窗口。
	 */
	public static String CloseWindow(String strParam) {
		CloseWindow();
		return "";
	}

	/**
	 * 关闭窗口。
	 */
	public static void CloseWindow() {
		// s_webListStack.size() 使用大于1保证，最后一个窗口不被关闭。除非已经停止诊断。
		if (s_webListStack.size() > 1 || DiagnoseLauncher.getInstance().isStopped()) {
			if (s_curInterface != null) {
				Message message = new Message();
				message.what = MSG_CLOSE_WINDOW;
				// arg1 is 0 for a single close here, while reset and closeAllAtyWindow send 1 for
				// bulk teardown.
				message.arg1 = 0;
				s_curInterface.sendMessage(message);
			}
			// popWebStack为了更新对应的窗口对话框。
			s_curInterface = popWebStack();
		}
	}

	/**
	 * 加载Html数据,并打印相关日志。
	 */
	public static String LoadHtmlData(String strParam) {
		String str = "";

		try {
			JSONObject json = new JSONObject(strParam);
			String strHtml = json.getString(LoadHtmlData_ParaKey_string_htmlText);
			Logger2.log(TAG, strParam);
			LoadHtmlData_Inside(strHtml);

		} catch (Exception e) {
			e.printStackTrace();
			str = "Exception - " + e.getMessage();
		}

		return str;
	}

	/**
	 * 加载Html数据。
	 */
	public static void LoadHtmlData_Inside(String strHtml) {
		DiagUtils.lock();
		if (s_curInterface != null) {

			Message message = new Message();
			message.what = MSG_LOAD_HTML_DATA;
			// The HTML text goes straight into the message object, so no file is written.
			message.obj = strHtml;
			s_curInterface.sendMessage(message);
		}
		DiagUtils.unlock();
	}

	/**
	 * 加载Html文件,并打印相关日志。
	 */
	public static String LoadHtmlFile(String strParam) {
		String str = "";
		try {
			Logger2.log(TAG, strParam);
			JSONObject json = new JSONObject(strParam);

			String strurl = json.getString(LoadHtmlFile_ParaKey_string_url);
			LoadHtmlFile_Inside(strurl);

		} catch (Exception e) {
			e.printStackTrace();
			str = "Exception - " + e.getMessage();
		}

		return str;
	}

	/**
	 * 加载Html文件，非http地址按本地文件处理。
	 */
	public static void LoadHtmlFile_Inside(String url) {
		Log.i(TAG, "URL= " + url);
		DiagUtils.lock();
		if (s_curInterface != null) {
			Message message = new Message();
			message.what = MSG_LOAD_HTML_URL;
			if (!url.startsWith("http")) {
				message.obj = "file:///" + url;
			} else {
				message.obj = url;
			}
			s_curInterface.sendMessage(message);
		}
		DiagUtils.unlock();
	}

	/**
	 * 调用网页中的函数，并打印相关日志。
	 */
	public static String CallHtmlFunc(String strParam) {
		String str = "";
		try {
			Logger2.log(TAG, strParam);
			JSONObject json = new JSONObject(strParam);
			String strFunc = json.getString(CallJavaScriptFunction_ParaKey_string_func);
			CallJavaScriptFunction_Inside(strFunc);
		} catch (Exception e) {
			e.printStackTrace();
			str = "Exception - " + e.getMessage();
		}
		return str;
	}

	/**
	 * 调用网页中的函数。
	 */
	public static void CallJavaScriptFunction_Inside(String func) {
		Log.d("WebEx", "CallJavaScriptFunction interface thread id = " + Thread.currentThread().getId() + " --- name = " + Thread.currentThread().getName());
		// 此处需要等待js返回。
		lock.lock();
		if (s_curInterface != null) {
			// 尽管消息发送机制是异步的，但是此处通过条件变量等待JS返回，保证同步。
			Message message = new Message();
			message.what = MSG_CALL_JAVASCRIPT_FUNC;
			message.obj = func;
			s_curInterface.sendMessage(message);
			try {
				// await releases the lock while waiting, which lets JSResultReturn acquire it. An
				// interrupt ends the wait, prints the stack trace and falls through to unlock.
				condition.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		lock.unlock();
	}

	/**
	 * JS调用返回后，唤醒等待的调用线程。
	 */
	public static void JSResultReturn() {
		lock.lock();
		// signal wakes one waiting caller. A signal sent when nobody is waiting is not remembered
		// by the Condition.
		condition.signal();
		lock.unlock();
	}

	/**
	 * 添加一个按钮，并打印相关日志。
	 */
	public static String AddButton(String strParam) {
		String str = "";
		try {
			Logger2.log(TAG, strParam);
			JSONObject json = new JSONObject(strParam);
			String strText = json.getString(AddButton_ParaKey_string_strText);
			AddButton_Inside(strText);
		} catch (Exception e) {
			e.printStackTrace();
			str = "Exception - " + e.getMessage();
		}
		return str;
	}

	/**
	 * 添加一个按钮。
	 */
	public static void AddButton_Inside(String btnText) {
		DiagUtils.lock();
		// 由于按钮的ID是用数组的下标来标识对应的按钮的，所以数组和数组的下标是互相对应的。
		ArrayList<DiagUtils.Button_Info> array_btnInfo = s_arrButton_InfosList.get(s_keyCount);
		if (array_btnInfo == null) {
			array_btnInfo = new ArrayList<>();
			// 按钮键值
			s_arrButton_InfosList.put(s_keyCount, array_btnInfo);
		}
		DiagUtils.Button_Info button_Info = new DiagUtils.Button_Info(btnText, true, true, false);
		// 根据当前序列设置从零开始的ID
		button_Info.setID(array_btnInfo.size());
		array_btnInfo.add(button_Info);

		if (s_curInterface != null) {
			Message message = new Message();
			message.what = MSG_ADD_BUTTON;
			message.obj = button_Info;
			s_curInterface.sendMessage(message);
		}
		DiagUtils.unlock();
	}

	// 返回当前按钮的个数
	public static int getButtonCount() {
		ArrayList<DiagUtils.Button_Info> array_btnInfo = s_arrButton_InfosList.get(s_keyCount);
		// The map is read without DiagUtils.lock. The result is 0 when no button was added under
		// the current key.
		return (array_btnInfo == null ? 0 : array_btnInfo.size());
	}

	// 根据索引从零开始，从按钮观察者数组中获取相关按钮信息
	public static DiagUtils.Button_Info getButton_Info(int index) {

		ArrayList<DiagUtils.Button_Info> array_btnInfo = s_arrButton_InfosList.get(s_keyCount);

		// An index at or beyond the list size, or a key with no list, returns null instead of
		// throwing.
		return ((array_btnInfo != null && index < array_btnInfo.size()) ? array_btnInfo.get(index) : null);
	}

	/**
	 * 设置按钮是否可用，并打印相关日志。
	 */
	public static String EnableButton(String strParam) {
		String str = "";
		try {
			Logger2.log(TAG, strParam);
			JSONObject json = new JSONObject(strParam);
			int btnId = json.getInt(EnableButton_ParaKey_int_btnId);
			boolean bEnable = json.getBoolean(EnableButton_ParaKey_bool_bEnable);
			EnableButton(btnId, bEnable);
		} catch (Exception e) {
			e.printStackTrace();
			str = "Exception - " + e.getMessage();
		}
		return str;
	}

	/**
	 * 设置按钮是否可用。
	 * 
	 * @param btnId
	 *            按钮ID。
	 * @param isEnable
	 *            是否可用
	 */
	public static void EnableButton(int btnId, boolean isEnable) {
		DiagUtils.lock();
		ArrayList<DiagUtils.Button_Info> array_btnInfo = s_arrButton_InfosList.get(s_keyCount);

		if (array_btnInfo != null) {// 不空的话，寻找满足条件的按钮，可能有多个。
			// Every button whose ID matches is updated. Because AddButton_Inside assigns IDs from
			// list positions, each ID there is unique.
			for (DiagUtils.Button_Info button_Info : array_btnInfo) {

				// 遍历所有的按钮信息。
				if (button_Info != null && button_Info.getID() == btnId) {
					button_Info.setEnable(isEnable);
				}
			}
		}

		if (s_curInterface != null) {
			// 无论是否找到匹配的按钮，都通知当前窗口更新。
			Message message = new Message();
			message.what = MSG_ENABLE_BUTTON;
			message.arg1 = btnId;
			message.obj = isEnable;
			s_curInterface.sendMessage(message);
		}

		DiagUtils.unlock();
	}

	/**
	 * 校验等待提示语参数，并打印相关日志。
	 */
	public static String SetWaitMsgTip(String strParam) {
		String str = "";
		try {
			Logger2.log(TAG, strParam);
			// This only checks that strParam parses as JSON; the tip itself is stored and sent by
			// SetWaitMsgTip_Inside.
			new JSONObject(strParam);
		} catch (Exception e) {
			e.printStackTrace();
			str = "Exception - " + e.getMessage();
		}
		return str;
	}

	/**
	 * 设置等待提示语。
	 */
	public static void SetWaitMsgTip_Inside(String msg) {
		// A null or empty message is ignored, and the previous tip is kept.
		if (!TextUtils.isEmpty(msg)) {
			DiagUtils.lock();
			mWaitMsgTip = msg;
			if (s_curInterface != null) {
				Message message = new Message();
				message.what = MSG_SET_WAIT_MSG_TIP;
				message.obj = msg;
				s_curInterface.sendMessage(message);
			}
			DiagUtils.unlock();
		}
	}

	/**
	 * 返回等待提示语。
	 */
	public static String getWaitMsgTip() {
		return mWaitMsgTip;
	}

	/**
	 * 重置信息。
	 */
	public static void reset() {
		synchronized (s_webListStack) {
			// Entries are removed top first, and each non-null interface gets MSG_CLOSE_WINDOW
			// with arg1 1. After the loop, s_curInterface is cleared as well.
			while (!s_webListStack.isEmpty()) {
				BaseJavaInterface javaInterface = s_webListStack.get(s_webListStack.size() - 1).second;
				s_webListStack.remove(s_webListStack.size() - 1);
				if (javaInterface != null) {
					Message message = new Message();
					message.what = MSG_CLOSE_WINDOW;
					message.arg1 = 1;
					javaInterface.sendMessage(message);
				}
			}
		}

		s_curInterface = null;
	}

	/**
	 * 更新当前显示交互信息界面。
	 * 
	 * @param curInterface
	 *            当前界面接口
	 */
	public static void setThis(BaseJavaInterface curInterface) {
		// Only WebExJavaInterface instances become current; any other type is ignored.
		if (isBaseInterfaceMatch(curInterface)) {
			s_curInterface = (WebExJavaInterface) curInterface;
		}
	}

	/**
	 * 判断是否为需要处理的类型。
	 */
	private static boolean isBaseInterfaceMatch(BaseJavaInterface javaInterface) {
		boolean res = false;
		if (javaInterface instanceof WebExJavaInterface) {
			res = true;
		}
		return res;
	}

	public static void finish() {
		// finish is called only when the current interface is also an Activity.
		if (s_curInterface != null && s_curInterface instanceof Activity) {
			((Activity) s_curInterface).finish();
		}
	}

	public static void closeAllAtyWindow() {
		Log.i("atytxw", "WebExJniInterface closeAllAtyWindow");
		synchronized (s_webListStack) {
			// This runs the same top-first teardown as reset but leaves s_curInterface unchanged.
			while (!s_webListStack.isEmpty()) {
				BaseJavaInterface javaInterface = s_webListStack.get(s_webListStack.size() - 1).second;
				s_webListStack.remove(s_webListStack.size() - 1);
				if (javaInterface != null) {
					Message message = new Message();
					message.what = MSG_CLOSE_WINDOW;
					message.arg1 = 1;
					javaInterface.sendMessage(message);
				}
			}
		}
	}

	// UI返回键事件转发给JNI。
	public static void OnEscClick() {
		// The back-key event goes to native code through WebExForJni.
		WebExForJni.JniOnEscClick();
	}

	// UI按钮点击事件转发给JNI。
	public static void JniOnBtnClick(int iIndex) {
		WebExForJni.JniOnBtnClick(iIndex);
	}

	// UI处理之后的结果转发给JNI。
	public static void JniOnResult(String strParam) {
		WebExForJni.JniOnResult(strParam);
	}

	// UI设置的参数转发给JNI。
	public static String JniOnSetParam(String key, String value) {
		// The string the native side returns is passed back to the UI unchanged.
		return WebExForJni.JniOnSetParam(key, value);
	}

}
