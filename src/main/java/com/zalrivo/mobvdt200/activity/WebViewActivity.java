/*
 * Shows a page in a WebView, chosen by the "data_path" intent extra, with a title from "title" and
 * an optional share button from "has_share". initViewAndEvents reads these extras and sets up the
 * toolbar. setupWebView then configures the settings and maps the path to a URL: an .xlsx path
 * becomes its sibling .html file, absolute paths load as files, http addresses load as given, and
 * four asset prefixes map to the app's assets. Any other path, or a file that does not exist,
 * finishes the activity. Back walks the WebView history first, and the WebView is torn down on
 * destroy.
 */
package com.zalrivo.mobvdt200.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.DeviceInfo;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.AbBaseActivity;
import com.zalrivo.mobvdt200.net.netstate.NetStateUtils;

import java.io.File;

/**
 * 说    明：WebView界面
 */
public class WebViewActivity extends AbBaseActivity{

	public static final String TAG = WebViewActivity.class.getSimpleName();
	
	private WebView webView = null;
	/**
	 * data_path is required, because setupWebView calls methods on it without a null check.
	 */
	private String title = null;
	private String dataPath = null;
	//是否有分享按钮
	private boolean hasShare = false;
	
	@Override
	protected int getSystemBarColor() {
		return getResources().getColor(R.color.colorPrimary);
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_web_view;
	}

	@Override
	protected void initViewAndEvents() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		dataPath = intent.getStringExtra("data_path");
		hasShare = intent.getBooleanExtra("has_share", false);
		
		setToolTitleTvText(title);
		setToolLeftImageResource(R.mipmap.tool_return);
		// The right button stays hidden unless has_share is set. Without sharing and outside a
		// Chinese locale, the title padding is adjusted instead.
		setToolRightVisible(View.INVISIBLE);
		if( hasShare ){
			setToolRightImageResource(R.mipmap.share_normal);
			setToolRightVisible(View.VISIBLE);
		}else {
			if( !LanguageManager.isChineseLocale() ){
				setTitleTvPaddingLeftRight((int)getResources().getDimension(R.dimen.acti_datastream_setting_tv_name_height), DeviceInfo.dpToPx(this, 10.0f));
			}
		}
		webView = (WebView)findViewById(R.id.webview);
		setupWebView();
	}
	
	private void setupWebView(){
		WebSettings webSettings = webView.getSettings();
		//步骤一：允许JS
        webSettings.setJavaScriptEnabled(true);
        // 步骤二：设置自适应屏幕
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        // Overview mode starts off and is switched on below only when there is no share button, so
        // only pages without sharing are fitted to the width.
        webSettings.setLoadWithOverviewMode(false); // 缩放至屏幕的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //没有分享按钮时把内容缩放至WebView的宽度
        if( !hasShare ){
        	webSettings.setLoadWithOverviewMode(true);
        }
        
        // 步骤三：页面缩放相关配置统一和设置WbView支持缩放
        webSettings.setSupportZoom(true);   // 支持缩放
        webSettings.setBuiltInZoomControls(true);  //支持缩放
        webSettings.setDisplayZoomControls(false);  //隐藏原生的缩放控件
        
        //步骤四：页面缓存配置(设置缓存模式)
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //本地页面中的脚本不能读取其他本地文件或跨域访问
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //支持通过JS打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动打开图片
        webSettings.setLoadsImagesAutomatically(true);

        //有网络时使用默认缓存策略，否则优先使用缓存
        if (NetStateUtils.isNetworkConnected(getApplicationContext())) {
            // This overrides the cache mode set above, so the final mode depends on whether a
            // network is connected when setupWebView runs.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //设置默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        
		// lowerPath is used only for the asset prefix tests; the .xlsx, "/" and http checks are
		// case-sensitive on dataPath.
		String lowerPath = dataPath.toLowerCase();
		// For example, "/sdcard/r.xlsx" loads "/sdcard/r.html". String.replace rewrites every
		// ".xlsx" in the path, not only the suffix.
		if( dataPath.endsWith(".xlsx") ) {
			String site = dataPath.replace(".xlsx", ".html");
			File file = new File(site);
			if (!file.exists()) {
				// Returning right after finish means no WebViewClient or WebChromeClient is set
				// for a path that was rejected.
				finish();
				return;
			}
			Uri uri = Uri.fromFile(file);
			Logger.e(TAG, "-----uri: " + uri.toString());
			webView.loadUrl(uri.toString());
		}
		else if( dataPath.startsWith("/")){
			File file = new File(dataPath);
			if( !file.exists() ){
				finish();
				return;
			}
			Uri uri = Uri.fromFile(file);
			Logger.e(TAG, "-----uri: " + uri.toString());
			webView.loadUrl(uri.toString());
		}else if( dataPath.startsWith("http") || dataPath.startsWith("https") ){
			webView.loadUrl(dataPath);
		}else if( lowerPath.startsWith("file://android_assets/") ) {
			String site = dataPath.substring("file://android_assets/".length());
			webView.loadUrl("file:///android_asset/" + site);
		}else if( lowerPath.startsWith("file://android_asset/")){
			String site = dataPath.substring("file://android_asset/".length());
			webView.loadUrl("file:///android_asset/" + site);
		}else if( lowerPath.startsWith("assets://") ){
			String site = dataPath.substring("assets://".length());
			webView.loadUrl("file:///android_asset/" + site);
		}else if( lowerPath.startsWith("asset://")){
			String site = dataPath.substring("asset://".length());
			webView.loadUrl("file:///android_asset/" + site);
		}else{
			finish();
			return;
		}

        //步骤五：设置是否需要处理webView回调
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation loads in this same WebView, and returning true keeps the system
                // from handing the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //设定加载开始
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //设定加载结束
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

        });
        //通知HTML5的客户端
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        //使其支持键盘输入等事件(不可省略，否则不能输入)
		webView.requestFocus();
	}

	@Override
	protected void clickToolLeftBt() {
		onBackPressed();
	}

	@Override
	protected void clickToolRightBt() {
		// Only the has_share case acts, which matches the button being visible only then.
		if( hasShare ) {
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("*/*");
			// The shared stream is always the raw data_path as a file Uri, so an .xlsx source
			// shares the spreadsheet rather than the .html shown.
			it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(dataPath)));
			startActivity(Intent.createChooser(it, getResources().getString(R.string.share_to)));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onDestroy() {
		if( webView != null ) {
			// The page and history are blanked before the view is detached from its parent and
			// destroyed. Setting the field to null makes a repeated teardown skip this block.
			webView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The toolbar's left button routes here too, so both back paths step through page history
		// before closing the activity.
		if( webView.canGoBack() ){
			webView.goBack();	
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
