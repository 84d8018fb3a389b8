/*
 * Activity that shows a WebView driven by native diagnostic code through WebExJniInterface. On
 * creation it copies the button list, page source and load mode from WebExJniInterface, builds the
 * web view and bottom button bar, then either registers with UiManager or reports itself to
 * WebExJniInterface.onNewWindow under its "key" extra. Messages passed to sendMessage are handled
 * by myHandler on the main thread, which loads pages, runs scripts, updates the title, opens or
 * closes windows and enables buttons. Input goes back the other way: page navigations are parsed
 * into a result string, and SetParam calls and left button clicks are forwarded to the native side
 * and then followed by LockAndSingal.
 */
package com.zalrivo.mobvdt200.diagnose.ui.webex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalrivo.basewidget.ZalrivoWebView;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.Vector;

public class WebExActivity extends DiagBaseActivity implements
		DynamicButtonBarWidget.OnButtonClickListener, WebExJavaInterface {

	public static final String TAG = WebExActivity.class.getSimpleName();
	
	// its interface js & java
	private static final String JAVASCRIPT_CALLBACK_NAME = "ZalrivoJniCall";
	
	private LinearLayout mLinearLayout;
	private ZalrivoWebView mWebView;
	/**
	 * Filled from WebExJniInterface in onCreate and emptied by Uninit; clearing and copying happen
	 * inside synchronized blocks on the list.
	 */
	private Vector<BaseButtonInfo> freeBtnList = new Vector<BaseButtonInfo>();
	private Vector<BaseButtonInfo> staticBtnList = new Vector<BaseButtonInfo>();

	private boolean isNeedUpdateFreeList;// 标志是否需要更新免疫列表
	private boolean isNeedUpdateStaticList;// 标志是否需要更新静态按钮表
	/**
	 * Static, so every WebExActivity instance shares it; whichever instance runs initButtomButton
	 * last replaces its contents, and MSG_ENABLE_BUTTON updates entries through it.
	 */
	private static Vector<BaseButtonInfo> currentLeftBtnList = new Vector<BaseButtonInfo>();// 更新左边按钮列表时，所需要缓存数据
	private Vector<BaseButtonInfo> mLeftBtnList = new Vector<BaseButtonInfo>();

	/**
	 * Holds the title with a needs-update flag, so setToolTitleTvText runs only when the value
	 * changed.
	 */
	private DiagTypeValue<String> mTitle = new DiagTypeValue<String>("");
	/**
	 * 控制按钮 Widget
	 */
	private DynamicButtonBarWidget buttonBarWidget;
	/** The layout bottom button container. */
	private LinearLayout layoutBottomButtonContainer;

	/**
	 * True from LoadHtmlData until onPageFinished; while it is set, further LoadHtmlData requests
	 * are dropped, not queued.
	 */
	private boolean isReflush;
	
	private int screenWidth = AppUtils.getScreenWidth();
	
	private String urlPath = null;
	private String htmlData = null;
	private int loadMode = -1;

	public static final int MSG_ADD_BUTTON = 4099;

	private boolean startByDiagnose = false;

	/**
	 * Built with the no-argument Handler constructor on the thread that creates the activity,
	 * which for an Activity is the main thread, so every case below runs there and may touch
	 * views.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WebExJniInterface.MSG_CALL_JAVASCRIPT_FUNC:
				CallFuncInJavaScript((String) msg.obj);
				break;
			case WebExJniInterface.MSG_LOAD_HTML_DATA:
				LoadHtmlData((String) msg.obj);
				break;
			case WebExJniInterface.MSG_CLOSE_WINDOW:
				closeWindow(msg.arg1);
				break;
			case WebExJniInterface.MSG_NEW_WINDOW:
				newWindow(msg.arg1);
				break;
			case WebExJniInterface.MSG_LOAD_HTML_URL:
				LoadHtmlUrl((String) msg.obj);
				break;
			case WebExJniInterface.MSG_SET_TITLE:
				updateTitle();
				break;
			case MSG_UNINIT:
				Uninit();
				break;
			case WebExJniInterface.MSG_BLOCK_WINDOW:
				LockAndWait();
				break;
			// arg1 is a button ID and obj a Boolean; entries with that ID in both lists take the
			// flag, and setEscButton gets it whatever the ID. Because initButtomButton fills
			// currentLeftBtnList with the same objects as freeBtnList, one entry can be set twice
			// to the same value.
			case WebExJniInterface.MSG_ENABLE_BUTTON:
				if (freeBtnList != null) 
				{
					for (BaseButtonInfo buttonInfo : freeBtnList) 
					{
						if (buttonInfo != null 
								&& buttonInfo.getID() == msg.arg1 
								&& msg.obj instanceof Boolean)
						{
							buttonInfo.setEnable((Boolean) msg.obj);
						}
					}
				}
				if(msg.obj instanceof Boolean)
				{
					setEscButton((Boolean) msg.obj, true);
				}
				if (currentLeftBtnList != null) {
					for (BaseButtonInfo buttonInfo : currentLeftBtnList) 
					{
						if (buttonInfo != null 
								&& buttonInfo.getID() == msg.arg1 
								&& msg.obj instanceof Boolean)
						{
							buttonInfo.setEnable((Boolean) msg.obj);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * A null argument pulls the title from WebExJniInterface. A change is flagged when mTitle
	 * holds no value yet or a non-null title differs: with mTitle "Scan", a title of "Scan" leaves
	 * the flag alone, while "Result" is stored and flagged so setTitle then shows it.
	 */
	private void getTitleJniData(String defTitle) {
        String title = defTitle;
		if (title == null) {
			title = WebExJniInterface.getTitle();
		}
		if( mTitle.isNullValue() ||
			(title != null &&!mTitle.value().equals(title))) {
			mTitle.setValue(title);
		    mTitle.needUpdate();
		}
	}
	
	private void setTitle() {
		if (mTitle.isValueNeedUpdate()) {
			setToolTitleTvText(mTitle.value());
			mTitle.noNeedUpdate();
		}
	}

    public void updateTitle() {
        getTitleJniData(null);
        setTitle();
    }


	@Override
	public void sendMessage(Message msg) {
		// what is read before queuing because, once the handler has dispatched the message, the
		// Looper recycles it and its fields may be reset. For MSG_SHOW the calling thread enters
		// LockAndWait after queuing; every other message returns at once.
		int what = msg.what;
		myHandler.sendMessage(msg);
		if (what == MSG_SHOW) {
			LockAndWait();
		}
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.diag_layout_webex_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (freeBtnList != null) 
		{
			synchronized (freeBtnList)
			{
				freeBtnList.clear();
			}
		}
		synchronized (freeBtnList) 
		{
			// Buttons are copied in reverse: with a count of 3, i = 0, 1, 2 gives index 2, 1, 0,
			// so the last button added comes first in freeBtnList.
			int btnCount = WebExJniInterface.getButtonCount();
			for (int i = 0; i < btnCount; i++) 
			{
				int index = btnCount - 1 - i;
				BaseButtonInfo buttonInfo = new BaseButtonInfo();
				buttonInfo.setCaption(WebExJniInterface.getButton_Info(index)
						.getCaption());
				buttonInfo
				.setVisisble(WebExJniInterface.getButton_Info(index).isVisible());
				buttonInfo
				.setEnable(WebExJniInterface.getButton_Info(index).isEnable());
				buttonInfo.setFixed(WebExJniInterface.getButton_Info(index)
						.isLocked());
				buttonInfo.setID(WebExJniInterface.getButton_Info(index).getID());
				freeBtnList.add(buttonInfo);
			}
		}
		// These must be set before initWidget, since it calls loadHtml(loadMode), whose posted
		// tasks read urlPath and htmlData.
		urlPath = WebExJniInterface.getUrl();
		htmlData = WebExJniInterface.getHtmlData();
		loadMode = WebExJniInterface.getLoadMode();
		initWidget();
		updateTitle();
		initButtomButton();
		// When true this instance registers with UiManager; a window opened by newWindow passes
		// false and instead reports its key to onNewWindow, with key 0 if the extra is absent.
		startByDiagnose = getIntent().getBooleanExtra(
				"StartByDiagnose", false);

		if (startByDiagnose) {
			UiManager.getInstance().reset(
					this,
					this);

		} else {
			WebExJniInterface.onNewWindow(getIntent().getIntExtra("key", 0), this);
		}

	}

	@Override
	protected boolean isNeedCloseLastActivity() {
		return startByDiagnose;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the view makes the checks in CallFuncInJavaScript, LoadHtmlData and LoadHtmlUrl
		// drop messages that arrive after destruction.
		mWebView = null;
	}

	private void initWidget() {
		mLinearLayout = (LinearLayout) findViewById(R.id.pargressLayout);
		if (layoutBottomButtonContainer == null) {
			layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
		}

		mWebView = (ZalrivoWebView) findViewById(R.id.maxi_webview);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.requestFocus();
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mWebView.setWebViewClient( new SupportWebViewClient());
        // Returning true consumes every long click, so the WebView's default long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return true;
            }
        });
		WebSettings settings = mWebView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
		settings.setBuiltInZoomControls(true);
		// Exposes this activity to page scripts as ZalrivoJniCall; only @JavascriptInterface
		// methods, here SetParam, are callable from the page. It is registered before the first
		// load is requested.
		mWebView.addJavascriptInterface(this, JAVASCRIPT_CALLBACK_NAME);

		// Only modes 0 and 1 load anything; any other loadMode, such as -1 or 2, leaves the view
		// empty.
		loadHtml(loadMode);
	}
	
	/**
	 * WebView calls this on a background thread, not the main thread; the native reply is returned
	 * to the script only after LockAndSingal has run.
	 */
	@JavascriptInterface
	public String SetParam(String key, String values){
		Logger.error(TAG, "Call from Javascript,func=" + key + ",param=" + values);
		String str = WebExJniInterface.JniOnSetParam(key, values);
		LockAndSingal();
		return str;
    }
	
	private void initButtomButton() {
		// Rebuilds the bar from scratch: mLeftBtnList, the container's views and the shared static
		// list are cleared, then freeBtnList is copied into both lists. The bar is added only when
		// there are buttons; otherwise the container is hidden.
		if (mLeftBtnList != null && mLeftBtnList.size() > 0) {
			mLeftBtnList.clear();
		}
		if (layoutBottomButtonContainer == null) {
			layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
		} else {
			layoutBottomButtonContainer.removeAllViews();
		}
		if (currentLeftBtnList != null) {
			if (currentLeftBtnList.size() != 0) {
				currentLeftBtnList.clear();
			}
		}
		synchronized (freeBtnList) {
			for (int i = 0; i < freeBtnList.size(); i++) 
			{
				currentLeftBtnList.add(freeBtnList.get(i));
			}
		}
		if (currentLeftBtnList != null) {
			mLeftBtnList.addAll(currentLeftBtnList);
		}
		if (mLeftBtnList != null && !mLeftBtnList.isEmpty()) {
			buttonBarWidget = new DynamicButtonBarWidget(this, mLeftBtnList,
					null);
			buttonBarWidget.setOnButtonClickListener(this);
			layoutBottomButtonContainer.addView(buttonBarWidget);
			layoutBottomButtonContainer.setVisibility(View.VISIBLE);
		} else {
			layoutBottomButtonContainer.setVisibility(View.GONE);
		}
	}

	// 0: load a local file, 1: load html text data
	private void loadHtml(int mode) {
		if (mode == 0) 
		{
			// Posting defers the load until the current main thread task, such as onCreate, has
			// returned.
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl( "file:///" +urlPath);
				}
			});
		} else if (mode == 1) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					// With a null base URL the page gets about:blank as its base, so relative
					// links in the text do not resolve.
					mWebView.loadDataWithBaseURL(null, htmlData, "text/html",
							"utf-8", null);
				}
			});
		}
	}

	public void Uninit() {
		// Only the copied list is emptied; a bar already on screen is not rebuilt here.
		if (freeBtnList != null) {
			synchronized (freeBtnList) {
				freeBtnList.clear();
			}
		}
	}

	// 执行JS 函数
	private String mCurHtmlTextData;

	private void CallFuncInJavaScript(final String htmlTextData) {
		// Empty scripts and calls after onDestroy are ignored.
		if (TextUtils.isEmpty(htmlTextData) || mWebView == null) {
			return;
		}
		mCurHtmlTextData = htmlTextData;
		Logger.debug(TAG, "CallFuncInJavaScript thread id = "
				+ Thread.currentThread().getId() + " --- name = "
				+ Thread.currentThread().getName());
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				// The callback runs on the main thread once the script finishes; its value is
				// ignored and only JSResultReturn is signalled.
				mWebView.evaluateJavascript(htmlTextData,
						new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								Logger.info(TAG, "evaluateJavascript return");
								WebExJniInterface.JSResultReturn();
								Logger.debug(
										TAG,
										"onReceiveValue thread id = "
												+ Thread.currentThread()
														.getId()
												+ " --- name = "
												+ Thread.currentThread()
														.getName());
							}
						});
			}
		});
	}

	// send html data and load
	private void LoadHtmlData(final String HtmlTextData) {
		// An empty text, a destroyed view or a load still in progress drops the request.
		if (TextUtils.isEmpty(HtmlTextData) || mWebView == null || isReflush) {
			return;
		}
		isReflush = true;
		mCurHtmlTextData = HtmlTextData;
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadDataWithBaseURL(null, HtmlTextData,
						"text/html", "utf-8", null);
			}
		});
	}

	private void LoadHtmlUrl(final String urlStr) {
		if (TextUtils.isEmpty(urlStr) || mWebView == null) {
			return;
		}
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(urlStr);
			}
		});
	}

	private void closeWindow(int arg1) {
		if (mWebView != null) {
			mWebView.removeAllViews();
			mWebView.clearHistory();
			mWebView.clearCache(true);
			mWebView.destroy();
		}

		finish();

	}

	private void newWindow(int arg1) {
		// The child gets StartByDiagnose false and key = arg1, so its onCreate calls onNewWindow
		// with that key instead of resetting UiManager.
		Intent intentSub = new Intent();
		intentSub.setClass(this, WebExActivity.class);
		intentSub.putExtra("StartByDiagnose", false);
		intentSub.putExtra("key", arg1);
		startActivityForResult(intentSub, 1);
	}

	private class SupportWebViewClient extends WebViewClient {
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hiding the progress layout and clearing isReflush lets the next LoadHtmlData
			// through.
			mLinearLayout.setVisibility(View.GONE);
			isReflush = false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mLinearLayout.setVisibility(View.VISIBLE);
			System.out.println("start url:" + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			System.out.println("WebView error url:" + failingUrl + ",errorCode:"
					+ errorCode + ",description:" + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		// Turns the query part of the url into a result string for JNI
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Text after the last '?', or the whole URL when there is none since lastIndexOf gives
			// -1, is split into '@' groups and each group into '&' fields. Groups of three or more
			// fields become "/f1/f2/..." joined by ','; shorter groups are skipped.
			// "x?a&b&c@d&e&f" gives "/a/b/c,/d/e/f", and "x?a&b&c@d" gives "/a/b/c," because the
			// comma is added before the last group is checked.
			String[] params = url
					.substring(url.lastIndexOf("?") + 1, url.length()).split(
							"@");
			String value = "";

			for (int i = 0; i < params.length; i++) {
				String[] s = params[i].split("&");
				if (s.length > 2) {
					value += "/";
					for (int j = 0; j < s.length; j++) {
						value += s[j];
						if (j < s.length - 1) {
							value += "/";
						}
					}
					if (i < params.length - 1
							&& (params[i] != null || params[i] != "")) {
						value += ",";
					}
				}
			}
			onResult(value);

			mLinearLayout.setVisibility(View.GONE);
			// Returning true means the WebView never navigates to the URL; the page stays and only
			// the result is sent.
			return true;
		}
	}

	@Override
	public void OnEscClick() {
	}

	@Override
	public void onLeftDynamicButtonClick(int id) {
		// Forwards the ID before LockAndSingal, the same order as SetParam.
		WebExJniInterface.JniOnBtnClick(id);
		LockAndSingal();
	}

	@Override
	public void onRightDynamicButtonClick(int id) {
	}

	@Override
	protected void OnBack() {
	}

	@Override
	public void onResult(String value) {
		// Results parsed in shouldOverrideUrlLoading reach the native side here.
		WebExJniInterface.JniOnResult(value);
	}
}
