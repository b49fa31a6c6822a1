/*
 * Wraps a JavaScript-enabled GSSWebView in a frame and forwards its page-load events and script
 * events to one WebViewCallback. Loads go through loadPage, which sends an empty address to
 * about:blank. release detaches and destroys the WebView and drops the callback, so the view must
 * not load pages afterwards.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;

/**
 * The module's H5 pages: a WebView whose page load (start, error, finish) and page events (the
 * page's script calls gss.handleEvent(event, data)) reach the callback.
 */
public class CompatWebView extends FrameLayout {

    public interface WebViewCallback {
        void onStart();

        void onError();

        void onFinish();

        void handleEvent(String event, String data);
    }

    /** The page itself; loadWebUrl("") empties it. */
    public static class GSSWebView extends WebView {
        public GSSWebView(Context context) {
            super(context);
        }

        public void loadWebUrl(String url) {
            // TextUtils.isEmpty covers null too, so both null and empty show a blank page.
            loadUrl(TextUtils.isEmpty(url) ? "about:blank" : url);
        }
    }

    private GSSWebView webView;
    private WebViewCallback callback;
    private WebViewInfoInterface webViewInfoInterface;

    public CompatWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public CompatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new GSSWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors from subresources such as images are ignored; only a failure of the page
                // itself reports onError.
                if (request.isForMainFrame() && callback != null) {
                    callback.onError();
                }
            }
        });
        // The object is exposed to page script as window.gss; JavaScript bridge calls arrive on a
        // background thread, so post moves them onto the UI thread before the callback is touched.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void handleEvent(String event, String data) {
                // The null check runs at delivery, so an event posted before release is dropped
                // instead of reaching a cleared callback.
                post(() -> {
                    if (callback != null) {
                        callback.handleEvent(event, data);
                    }
                });
            }
        }, "gss");
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    public void setWebViewInfoInterface(WebViewInfoInterface webViewInfoInterface) {
        this.webViewInfoInterface = webViewInfoInterface;
    }

    public GSSWebView getWebView() {
        return webView;
    }

    public void loadPage(String url) {
        LogHelper.i("CompatWebView", "load " + url);
        webView.loadWebUrl(url);
    }

    /**
     * After this the WebView is destroyed and detached, so loadPage must not be called again on
     * this instance.
     */
    public void release() {
        removeView(webView);
        webView.destroy();
        callback = null;
        webViewInfoInterface = null;
    }
}
