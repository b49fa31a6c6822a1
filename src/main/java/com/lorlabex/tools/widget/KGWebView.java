package com.lorlabex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with JavaScript and DOM storage on, and a helper to call a page's JS function.
 */
public class KGWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public KGWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Runs apiName(param) in the page; param is passed as a JS string.
     */
    public void callJSApi(String apiName, String param) {
        String arg = param == null ? "" : org.json.JSONObject.quote(param);
        evaluateJavascript(apiName + "(" + arg + ")", null);
    }
}
