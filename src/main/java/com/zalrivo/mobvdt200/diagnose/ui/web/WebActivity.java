/*
 * Shows a diagnostic page in a WebView and passes the user's choices back to WebJniInterface,
 * which also supplies the page source, the title and the bottom buttons. onCreate reads the button
 * list and load mode from the native side, configures the WebView and posts the load. myHandler
 * later receives native requests to run a URL string, load new HTML or add a button, and it also
 * receives download results. Button clicks, the Esc key and links the page tries to follow become
 * a button index or a result string for WebJniInterface, each followed by LockAndSingal, while
 * sendMessage pairs MSG_SHOW with LockAndWait. Downloads started by the page run on a worker
 * thread that posts a form, saves the reply under the application data folder and reports a status
 * code to myHandler.
 */
package com.zalrivo.mobvdt200.diagnose.ui.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrivo.basewidget.ZalrivoWebView;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.common.util.StreamUtils;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.UnBlockedActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * web view activity
 */
public class WebActivity extends UnBlockedActivity implements WebJavaInterface, DynamicButtonBarWidget.OnButtonClickListener {
    public static final String TAG = WebActivity.class.getSimpleName();
    /**
     * Holds the title with a pending-update flag, so the toolbar text is rewritten only when the
     * value has actually changed.
     */
    private DiagTypeValue<String> mTitle = new DiagTypeValue<String>("");
    private ZalrivoWebView mWebView;
    private String mCurHtmlTextData;
    private DynamicButtonBarWidget buttonBarWidget;
    private LinearLayout layoutBottomButtonContainer;
    private LinearLayout mLinearLayout;
    /**
     * Static snapshot of freeBtnList, rebuilt on every initButtomButton call; being static, it is
     * shared by all instances of this activity.
     */
    private static Vector<BaseButtonInfo> currentLeftBtnList = new Vector<BaseButtonInfo>();
    private int screenWidth = AppUtils.getScreenWidth();
    /**
     * Set from freeBtnList.size() under the list lock in AddButton and reset to 0 in Uninit.
     */
    private static int btnId = 0;
    private String urlPath = null;
    private String htmlData = null;
    private String inetUrl = null;
    /**
     * Selects the source in loadHtml: 0 is a local file, 1 is inline HTML, 2 is an internet URL;
     * the initial -1 and any other value load nothing.
     */
    private int loadMode = -1;

    private boolean isNeedUpdateStaticList;
    private boolean isNeedUpdateFreeList;

    private static final String JAVASCRIPT_CALLBACK_NAME = "ZalrivoJniCall";

    /**
     * A null argument means the title is fetched from WebJniInterface. The value is stored and
     * flagged when nothing is stored yet or when the new title differs, so an unchanged title
     * causes no toolbar redraw.
     */
    private void getTitleJniData(String title) {
        if (title == null)
            title = WebJniInterface.getTitle();
        if (mTitle.isNullValue() || (title != null && !mTitle.value().equals(title))) {
            mTitle.setValue(title);
            mTitle.needUpdate();
        }
    }

    /**
     * Consumes the flag set by getTitleJniData, so a second call without a new title does nothing.
     */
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
        // what is read before the message is handed on, because a Message can be recycled by the
        // Looper once it has been handled.
        int what = msg.what;
        myHandler.sendMessage(msg);

        switch (what) {
            case MSG_SHOW:
                Show();
                // Show runs first, then the caller blocks in LockAndWait; the matching
                // LockAndSingal calls are in onResult, OnEscClick and onLeftDynamicButtonClick.
                LockAndWait();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is emptied first so a new activity does not keep buttons left over from an
        // earlier page.
        if (freeBtnList != null) {
            synchronized (freeBtnList) {
                freeBtnList.clear();
            }
        }

        synchronized (freeBtnList) {
            for (int i = 0; i < WebJniInterface.getButtonCount(); i++) {
                BaseButtonInfo buttonInfo = new BaseButtonInfo();
                buttonInfo.setCaption(WebJniInterface.getButton_Info(i).getCaption());
                buttonInfo.setVisisble(WebJniInterface.getButton_Info(i).isVisible());
                buttonInfo.setEnable(WebJniInterface.getButton_Info(i).isEnable());
                buttonInfo.setFixed(WebJniInterface.getButton_Info(i).isLocked());
                // Each ID equals the button's position in freeBtnList (0, 1, 2 ...), which is the
                // index later sent back through JniOnBtnClick.
                buttonInfo.setID(freeBtnList.size());
                freeBtnList.add(buttonInfo);
            }
        }
        addEscBtn(null);

        // These fields must be set before initWeight, because initWeight calls loadHtml(loadMode)
        // and the posted runnables read urlPath, htmlData and inetUrl.
        loadMode = WebJniInterface.getLoadMode();
        urlPath = WebJniInterface.getFileUrl();
        htmlData = WebJniInterface.getHtmlTextData();
        inetUrl = WebJniInterface.getInetUrl();
        initWeight();
        updateTitle();
        initButtomButton();

        UiManager.getInstance().reset(this, this);
    }

    /**
     * Sets up the progress layout and the WebView with JavaScript, file access and the script
     * bridge, then starts the first load. The WebViewClient must be installed before loading so
     * that the page events and link interception apply.
     */
    private void initWeight() {
        mWebView = (ZalrivoWebView) findViewById(R.id.maxi_webview);
        if (layoutBottomButtonContainer == null)
            layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
        mLinearLayout = (LinearLayout) findViewById(R.id.pargressLayout);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.requestFocus();
        mWebView.setWebViewClient(new SupportWebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);    //设置允许JS弹窗

        // Page scripts reach JniCallJavaScriptInterface through the global object named by
        // JAVASCRIPT_CALLBACK_NAME.
        mWebView.addJavascriptInterface(new JniCallJavaScriptInterface(), JAVASCRIPT_CALLBACK_NAME);
        mWebView.setDownloadListener(myDownloadListener);
        loadHtml(loadMode);
    }

    private void loadHtml(int mode) {
        if (mode == 0) {//urlPath
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("file:///" + urlPath);
                }
            });
        } else if (mode == 1) {//htmlData
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
                }
            });
        } else if (mode == 2) {//inetUrl
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(inetUrl);
                }
            });
        }
    }

    /**
     * Rebuilds the bottom bar from scratch: it clears the old list and views, copies freeBtnList
     * under its lock, and adds a new widget only when at least one button exists.
     */
    private void initButtomButton() {
        if (mLeftBtnList != null && mLeftBtnList.size() > 0) {
            mLeftBtnList.clear();
        }

        if (layoutBottomButtonContainer == null)
            layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
        else
            layoutBottomButtonContainer.removeAllViews();

        if (currentLeftBtnList != null && currentLeftBtnList.size() != 0) {
            currentLeftBtnList.clear();
        }
        synchronized (freeBtnList) {
            for (int i = 0; i < freeBtnList.size(); i++) {
                currentLeftBtnList.add(freeBtnList.get(i));
            }
        }

        // Dynamic buttons are added before the static ones, so mLeftBtnList begins with the
        // freeBtnList entries in their ID order.
        if (currentLeftBtnList != null)
            mLeftBtnList.addAll(currentLeftBtnList);
        if (staticBtnList != null)
            mLeftBtnList.addAll(staticBtnList);

        if (mLeftBtnList != null && !mLeftBtnList.isEmpty()) {
            buttonBarWidget = new DynamicButtonBarWidget(this, mLeftBtnList, null);
            buttonBarWidget.setOnButtonClickListener(WebActivity.this);
            layoutBottomButtonContainer.addView(buttonBarWidget);
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.diag_layout_web_activity;
    }

    /**
     * Hands the result string to the native side and then releases the thread waiting in
     * sendMessage.
     */
    @Override
    public void onResult(String result) {
        WebJniInterface.onResult(result);
        LockAndSingal();
    }

    /**
     * A null caption is ignored. Otherwise the button is appended with the next sequential ID and
     * a UI refresh is queued.
     */
    public void AddButton(String caption, boolean isEnable, boolean isLocked) {
        if (caption != null) {
            BaseButtonInfo buttonInfo = new BaseButtonInfo();
            buttonInfo.setCaption(caption);
            buttonInfo.setVisisble(true);
            buttonInfo.setEnable(isEnable);
            buttonInfo.setFixed(isLocked);
            synchronized (freeBtnList) {
                btnId = freeBtnList.size();
                buttonInfo.setID(btnId);
                btnId++;
                freeBtnList.add(buttonInfo);
            }
            Logger.log("BUTTON", buttonInfo.toString());
            // Leads to handleUpdate with UPDATE_ADD_BUTTON, which rebuilds the bar through
            // updateAddButton.
            myAddMessage(UPDATE_ADD_BUTTON);
        }
    }

    private void myAddMessage(int msg) {
        Lock();
        addMessage(msg);
        Unlock();
    }

    public void Uninit() {
        if (freeBtnList != null) {
            synchronized (freeBtnList) {
                freeBtnList.clear();
            }
        }
        btnId = 0;
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the activity, so
     * messages sent from the download thread or the native side are handled there, including the
     * Toasts and the mDownloading reset.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UNINIT:
                    Uninit();
                    break;
                case WebJniInterface.MSG_CALL_JAVASCRIPT_FUNC:
                    CallFuncInJavaScript((String) msg.obj);
                    break;
                case WebJniInterface.MSG_LOAD_HTML_DATA:
                    LoadHtmlData((String) msg.obj);
                    break;
                case WebJniInterface.MSG_ADD_BUTTON:
                    DiagUtils.Button_Info bottomBtnInfo = (DiagUtils.Button_Info) msg.obj;
                    AddButton(bottomBtnInfo.getCaption(), bottomBtnInfo.isEnable(), bottomBtnInfo.isLocked());
                    break;
                // Status codes in arg1: 1 means a download was already running, 0 means success,
                // and negative values mean failure (-1 no Content-Disposition, -2 no usable file
                // name, -3 no connection, -4 non-200 reply, -5 exception, -6 no stream, -7 write
                // error).
                case MSG_DOWNLOAD_FIN:
                    if (msg.arg1 > 0) {
                        // a download is still running, keep the busy flag
                        Toast.makeText(WebActivity.this, "Download Busy!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (msg.arg1 == 0) {
                        Toast.makeText(WebActivity.this, "Download Finish!", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(WebActivity.this, "Download Fail!", Toast.LENGTH_SHORT).show();
                    // The flag is cleared only on success or failure, so onDownloadStart can
                    // accept a new download.
                    mDownloading = false;
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The given string is loaded as a URL and also recorded in mCurHtmlTextData; empty input, or a
     * call before the WebView exists, is ignored.
     */
    private void CallFuncInJavaScript(final String java_excute_url_str) {
        if (TextUtils.isEmpty(java_excute_url_str) || mWebView == null) {
            return;
        }
        mCurHtmlTextData = java_excute_url_str;
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(java_excute_url_str);
            }
        });
    }

    /**
     * Replaces the page with inline HTML without a base URL; empty input, or a call before the
     * WebView exists, is ignored.
     */
    private void LoadHtmlData(final String html_data_str) {
        if (TextUtils.isEmpty(html_data_str) || mWebView == null) {
            return;
        }
        mCurHtmlTextData = html_data_str;
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadDataWithBaseURL(null, html_data_str, "text/html", "utf-8", null);
            }
        });
    }

    /**
     * Only UPDATE_ADD_BUTTON is handled; other codes pass through between Lock and Unlock
     * unchanged.
     */
    @Override
    protected void handleUpdate(Activity activity, Message msg) {
        Lock();
        switch (msg.what) {
            case UPDATE_ADD_BUTTON:
                updateAddButton();
                break;
            default:
                break;
        }
        Unlock();
    }

    public void updateAddButton() {
        Lock();
        initButtomButton();
        Unlock();
    }

    /**
     * Update runs between the DiagUtils start and end hooks.
     */
    public void Show() {
        DiagUtils.onActivityShowStart();
        Update();
        DiagUtils.onActivityShowEnd(this);
    }

    /**
     * Sends -1, which marks the Back key, to the native side and then releases the thread waiting
     * in sendMessage.
     */
    @Override
    public void OnEscClick() {
        WebJniInterface.JniOnBtnClick(-1);//-1代表返回键被按下
        LockAndSingal();
    }

    @Override
    protected void OnBack() {
        OnEscClick();
    }

    private void onStaticBtnClick(int index) {
        switch (index) {
            case BUTTON_ID_ESC: /* Back */
                OnEscClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLeftDynamicButtonClick(int index) {
        // Negative indexes are treated as static buttons, and only BUTTON_ID_ESC is acted on;
        // non-negative indexes are the freeBtnList IDs and go straight to the native side.
        if (index < 0) {
            onStaticBtnClick(index);
        } else {
            WebJniInterface.JniOnBtnClick(index);
            LockAndSingal();
        }
    }

    @Override
    public void onRightDynamicButtonClick(int id) {

    }


    @SuppressWarnings("deprecation")
    private class SupportWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress layout shown in onPageStarted is hidden 600 ms after the page finishes.
            mLinearLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLinearLayout != null)
                        mLinearLayout.setVisibility(View.GONE);
                }
            }, 600);

            System.out.println("finish url:" + url);

        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            mLinearLayout.setVisibility(View.VISIBLE);
            System.out.println("start url:" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            System.out.println("WebView error url:" + failingUrl+ "" +
                    ",errorCode:" + errorCode + ",description:" + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /*
         * Turns the query part of the clicked link into the result string
         * passed back to the native side; the page itself is not navigated.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The text after the last "?" is split into groups on "@", and each group into fields
            // on "&". Without a "?", lastIndexOf gives -1 and the whole URL is used.
            String[] strResponse = url
                    .substring(url.lastIndexOf("?") + 1, url.length()).split(
                            "@");
            String jniStr = "";
            for (int i = 0; i < strResponse.length; i++) {
                String[] strResponseArr = strResponse[i].split("&");
                // Only groups with three or more fields are kept, each written as "/f1/f2/f3". For
                // example "?a&b&c@d&e&f" gives "/a/b/c,/d/e/f", while a group "x&y" adds nothing.
                if (strResponseArr.length > 2) {
                    jniStr += "/";
                    for (int j = 0; j < strResponseArr.length; j++) {
                        jniStr += strResponseArr[j];
                        if (j < strResponseArr.length - 1) {
                            jniStr += "/";
                        }
                    }
                    if (i < strResponse.length - 1
                            && (strResponse[i] != null || strResponse[i] != "")) {
                        jniStr += ",";
                    }
                }
            }
            // onResult also calls LockAndSingal, so following a link acts like pressing a button
            // that carries this result.
            onResult(jniStr);
            mLinearLayout.setVisibility(View.GONE);
            // Returning true tells the WebView that the URL has been handled here.
            return true;
        }
    }

    /**
     * js call java
     */
    final class JniCallJavaScriptInterface {
        public JniCallJavaScriptInterface() {
        }

        @JavascriptInterface
        public String SetParam(String param1, String param2) {
            return WebJniInterface.JniOnSetParam(param1, param2);
        }

    }

    /**
     * download related methods
     */
    private String getFileName(String submitstring, String splitstr) {
        // Returns the text that follows the split string, up to the first ";" or ",", or null when
        // the split string is absent or ends the input. The skip of 9 characters matches the
        // length of "filename=" used by the caller. Example: "attachment; filename=a.txt; x=1"
        // gives "a.txt". Quotes are kept.
        int submitlen = submitstring.length(), pos, endpos, holwlen = splitstr.length();
        String retval = null;
        if ((pos = submitstring.indexOf(splitstr)) >= 0
                && (holwlen + pos) < submitlen) {
            retval = submitstring.substring(pos + 9).replace(";", ",");
            if ((endpos = retval.indexOf(',')) >= 0 && endpos < retval.length())
                retval = retval.substring(0, endpos);
        }
        return retval;
    }

    private DownloadListener myDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // A second request while one is running is rejected with status 1, which shows
            // "Download Busy!" and leaves the flag set.
            if (mDownloading)
                sendDownloadMessage(MSG_DOWNLOAD_FIN, 1);
            else {
                System.out.println("onDownloadStart url:" + url);
                System.out.println("content:" + contentDisposition + ",contentLength:" + contentLength);
                System.out.println("mimetype:" + mimetype);
                mDownloading = true;
                downloadOnHttpConnection(url, userAgent, contentDisposition,
                        mimetype, contentLength);
            }
        }
    };

    private boolean mDownloading = false;
    private static final int MSG_DOWNLOAD_FIN = 4098;

    /**
     * Runs the whole exchange on a new thread, because network I/O is not allowed on the main
     * thread. Every exit path sends exactly one MSG_DOWNLOAD_FIN status.
     */
    private void downloadOnHttpConnection(final String sourceUrl,
                                          final String userAgent,
                                          final String contentDisposition,
                                          final String mimetype,
                                          final long contentLength) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpUrl = null;
                try {
                    // get file name from contentDisposition, post it and save the response

                    if (contentDisposition == null
                            || contentDisposition.isEmpty()) {
                        sendDownloadMessage(MSG_DOWNLOAD_FIN, -1);
                        return;
                    }
                    String fileName = getFileName(contentDisposition,
                            "filename=");
                    if (fileName == null || fileName.isEmpty()) {
                        sendDownloadMessage(MSG_DOWNLOAD_FIN, -2);
                        return;
                    }
                    // Canonical paths are compared so that a name such as "../x" that resolves
                    // outside the Download folder is rejected with -2.
                    File downloadDir = new File(MobVdtApplication.dataPath + "/Download/");
                    File saveFile = new File(MobVdtApplication.dataPath + "/Download/" + fileName);
                    if (!isInsideFolder(downloadDir, saveFile)) {
                        sendDownloadMessage(MSG_DOWNLOAD_FIN, -2);
                        return;
                    }

                    // the posted name has no extension, the saved file keeps it
                    String postName = fileName;
                    // The name is cut at its first dot. For example "a.b.txt" posts "a" but is
                    // still saved as "a.b.txt".
                    int endPos = fileName.indexOf('.');
                    if (endPos >= 0 && endPos < fileName.length())
                        postName = fileName.substring(0, endPos);

                    StringBuffer sb = new StringBuffer();
                    sb.append("filename=").append(
                            URLEncoder.encode(postName, "utf-8"));

                    // The body is built before the connection is opened so its byte length can be
                    // sent as Content-Length.
                    byte[] data = sb.toString().getBytes();

                    URL url = new URL(sourceUrl);
                    httpUrl = (HttpURLConnection) url
                            .openConnection();

                    if (httpUrl == null) {
                        sendDownloadMessage(MSG_DOWNLOAD_FIN, -3);
                        return;
                    }
                    // Only the connect timeout is limited (5000 ms); doOutput is required for the
                    // POST body to be written.
                    httpUrl.setConnectTimeout(5000);
                    httpUrl.setDoInput(true);
                    httpUrl.setDoOutput(true);
                    httpUrl.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    httpUrl.setRequestProperty("Content-Length",
                            String.valueOf(data.length));

                    httpUrl.setRequestMethod("POST");
                    // The output stream is closed before getResponseCode, which completes the
                    // request and reads the reply status.
                    OutputStream outputStream = httpUrl.getOutputStream();
                    try {
                        outputStream.write(data);
                    } finally {
                        outputStream.close();
                    }

                    int responseCode = httpUrl.getResponseCode();

                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        InputStream inputStream = httpUrl.getInputStream();
                        if (inputStream == null) {
                            sendDownloadMessage(MSG_DOWNLOAD_FIN, -6);
                            return;
                        }
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(saveFile);
                            byte[] buffer = new byte[4096];
                            int readsize = 0;
                            // Copies in 4096-byte blocks until read returns -1; both streams are
                            // closed in the finally block even after a write error.
                            while ((readsize = inputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, readsize);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            sendDownloadMessage(MSG_DOWNLOAD_FIN, -7);
                            return;
                        } finally {
                            StreamUtils.closeQuietly(inputStream);
                            StreamUtils.closeQuietly(fileOutputStream);
                        }
                        System.out.println("http download done,save to " + fileName);
                        sendDownloadMessage(MSG_DOWNLOAD_FIN, 0);
                    } else {
                        System.out.println("downloadOnHttpConnection post response code:" + responseCode);
                        sendDownloadMessage(MSG_DOWNLOAD_FIN, -4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Also catches the IOException that isInsideFolder can throw, and any
                    // malformed URL or connection error, reporting them all as -5.
                    sendDownloadMessage(MSG_DOWNLOAD_FIN, -5);
                } finally {
                    // The connection is released on every path, including early returns after it
                    // was opened.
                    if (httpUrl != null)
                        httpUrl.disconnect();
                }
            }
        }).start();
    }

    /**
     * A separator is appended to the base path so that a sibling folder sharing its prefix, such
     * as ".../Download2/f", is not taken as inside ".../Download".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator))
            base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * obtainMessage takes a Message from the shared pool; the status travels in arg1, which the
     * MSG_DOWNLOAD_FIN case reads.
     */
    private void sendDownloadMessage(int what, int status) {
        Message msg = myHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = status;
        myHandler.sendMessage(msg);
    }
}
