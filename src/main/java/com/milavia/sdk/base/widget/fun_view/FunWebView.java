package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

public class FunWebView extends WebView {

    public FunWebView(Context context) {
        super(context);
    }

    /**
     * Removes the web view from its parent and destroys it; returns null for the caller's field.
     */
    public static FunWebView destroyWebView(ViewGroup parent, FunWebView webView) {
        if (webView != null) {
            parent.removeView(webView);
            webView.destroy();
        }
        return null;
    }
}
