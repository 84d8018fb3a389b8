/*
 * Shows a payment page in a WebView and watches its navigation to learn when payment has returned.
 * initViewAndEvents reads the title, page content and order item from the Intent, configures the
 * WebView and loads the content. Whenever a navigated URL contains "paypal/return", it asks
 * PaymentPresenter to start payment for the order code with pollTime. The presenter reports back
 * through the PaymentContract.PaymentView methods, and toPaymentSuccess opens PayResultActivity
 * with the same order item. Cookies are wiped when the activity is destroyed.
 */
package com.zalrivo.mobvdt200.activity.Payment.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.activity.PayResultActivity;
import com.zalrivo.mobvdt200.activity.Payment.PaymentContract;
import com.zalrivo.mobvdt200.activity.Payment.presenter.PaymentPresenter;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.QueryOrderListResultItem;

/**
 * description：业务：【购买方案页】进入Paypal支付==>【WebActivity】：根据回调URL来判断是否支付成功
 */
public class WebActivity extends BaseActivity implements PaymentContract.PaymentView{

    @BindView(R.id.webview)
    WebView webView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private String url;
    private String title;

    private QueryOrderListResultItem orderItem;
    private String orderCode;
    /**
     * Sent unchanged as the second argument of every startPayment call; what it means is decided
     * by the presenter.
     */
    private final int pollTime = 10;

    private PaymentPresenter presenter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initViewAndEvents() {
        ButterKnife.bind(this);

        //初始化工具栏
        setToolLeftImageResource(R.mipmap.tool_return);

        // The presenter gets this activity as its view, so its results arrive in toPaymentSuccess,
        // toPaymentFailed and the progress-dialog callbacks below.
        presenter = new PaymentPresenter(this);

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("URL_STR");
            title = intent.getStringExtra("TITLE");
            orderItem = intent.getParcelableExtra("ORDER_LIST_RESULT_ITEM");
            if (orderItem != null) {
               // Without an order item, orderCode stays null, and that null is what startPayment
               // receives.
               orderCode =  orderItem.getCode();
            }

            if (title != null) {
                setToolTitleTvText(title);
            }

            webView.getSettings().setJavaScriptEnabled(true);
            // Cache and history are cleared before loading so the page does not start from an
            // earlier session's state.
            webView.clearCache(true);
            webView.clearHistory();
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //paypal支付成功后的回调地址，用来判断支付是否成功
                    if (url.contains("paypal/return")) {
                        // This runs on each navigation whose URL contains the marker, so two such
                        // redirects start payment twice.
                        presenter.startPayment(orderCode, pollTime);
                    }
                    // The default WebViewClient returns false, so the WebView still loads the
                    // return URL itself after the check.
                    return super.shouldOverrideUrlLoading(webView, url);

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The bar may be null, so each progress callback checks it before use.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (progressBar != null) {
                        progressBar.setProgress(newProgress);
                    }
                }
            });

            // The URL_STR extra is passed as the data argument, not as an address, so it must
            // carry HTML markup; it is rendered with an empty base URL and an empty history URL.
            webView.loadDataWithBaseURL("", url, "text/html", "UTF-8", "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown and removes the cookies shared by all of the app's
        // WebViews, through the app-wide CookieManager.
        clearCookies();
    }

    public void clearCookies() {
        // On API 22 and up, the asynchronous removeAllCookies (no completion callback) is followed
        // by flush to write the change to storage; older versions go through the deprecated
        // CookieSyncManager, which is created before CookieManager is used and synced afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        // The back button closes the page without waiting for the presenter.
        finish();
    }

    @Override
    public void toPaymentSuccess(String orderCode) {
        //后台已标记为付费成功
        //隐藏返回按钮，避免支付完成界面能返回
        setToolLeftImageResource(0);
        //进入支付结果页面
        Intent intent = new Intent(this, PayResultActivity.class);
        // Forwards the order item from the Intent, not the orderCode argument.
        intent.putExtra("ORDER_LIST_RESULT_ITEM", orderItem);
        startActivity(intent);
    }

    @Override
    public void toPaymentFailed(String orderCode, String msg) {

    }

    @Override
    public void toShowProgressDialog() {

    }

    @Override
    public void toDismissProgressDialog() {

    }
}
