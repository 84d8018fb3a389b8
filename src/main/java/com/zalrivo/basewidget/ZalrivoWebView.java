/*
 * Configures a WebView so that each constructor turns on JavaScript and DOM storage in its
 * settings.
 */
package com.zalrivo.basewidget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView used by the diagnosis web screens, with JavaScript and DOM storage switched on.
 */
public class ZalrivoWebView extends WebView {

    public ZalrivoWebView(Context context) {
        super(context);
        init();
    }

    public ZalrivoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZalrivoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this right after the WebView superclass is built, so the
     * settings are in place before any page loads.
     */
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
