/*
 * Builds a help center web window: a full-size background, a transparent web view, a loading
 * spinner and the subclass's close controls, stacked in that order. The constructor asks the
 * subclass for its scale, background and close controls while it builds, so those overrides run
 * before the subclass's own fields are set. Page links pass through override to the subclass's
 * overrideUrlLoading. Finishing or failing to load removes the spinner, and a failure also shows
 * the subclass's hint. Back walks the web history before closing, and detaching destroys the web
 * view.
 */
package com.lorlabex.sdk.help_center;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lorlabex.common.view.KGLoading;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

/**
 * A help center web window: background, web page, loading spinner and the subclass's close
 * controls. A V2 FAQ opened by the game has no toolbar; a view stacked from a link always has one.
 */
public abstract class KGFAQView extends KGViewGroup implements ICalRealScale {

    /**
     * Fixed once in the constructor from the subclass's calculateScale and returned by
     * currentScale.
     */
    protected final float SCALE;
    protected KGWebView webView;
    private KGLoading loading;

    public KGFAQView(Activity activity, String url, boolean isOutside) {
        super(activity);
        setWindowGroup(KGHelpCenter.GROUP_VIEW_ID);
        setWindowIdentifier(KGFAQView.class.getName());
        // This runs the subclass's override before the subclass's constructor, so the override
        // must not rely on subclass fields.
        SCALE = calculateScale();
        boolean isFaqV2 = KGHelpCenter.Instance().getConfig().isFaqV2;
        // The toolbar is hidden only when the game opens the view (isOutside) and the FAQ is V2;
        // any other combination shows it.
        boolean showToolbar = !isOutside || !isFaqV2;

        // Added first, so the background draws beneath everything else.
        ImageView parentContainer = new ImageView(activity);
        parentContainer.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(parentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setParentContainerBackground(parentContainer);

        webView = new KGWebView(activity);
        // A transparent web view lets the subclass's background show through.
        webView.setBackgroundColor(0);
        LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // the toolbar is 61 design units tall
        webParams.topMargin = showToolbar ? realSize(61) : 0;
        addView(webView, webParams);
        // Both shouldOverrideUrlLoading overloads route to override, so older and newer WebView
        // callbacks act the same.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return override(view, Uri.parse(url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return override(view, request.getUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                removeLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KGLog.w(KGHelpCenter._TAG, "[KGFAQView|onReceivedError] " + errorCode + " " + description + " " + failingUrl);
                // On an error the spinner goes before the subclass's failure hint is shown.
                removeLoading();
                loadFailedHintView();
            }
        });

        // Added after the web view, so the spinner draws above it, centered.
        loading = KGLoading.create(0);
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT);
        addView(loading, loadingParams);

        // The close controls are added last, so they sit on top; the top offset passed is always
        // 0.
        initCloseView(activity, 0, showToolbar);
        // The page loads only after every child view is in place.
        loadUrl(url, isFaqV2);
    }

    private boolean override(WebView view, Uri uri) {
        KGLog.i(KGHelpCenter._TAG, "[KGFAQView|overrideUrlLoading]==> url: ", uri);
        return overrideUrlLoading(view, uri, uri.toString(), uri.getPath());
    }

    /**
     * The null check lets this run more than once, for example after both an error and
     * onPageFinished.
     */
    private void removeLoading() {
        if (loading != null) {
            removeView(loading);
            loading = null;
        }
    }

    public void loadUrl(String url, boolean isFaqV2) {
        KGLog.i(KGHelpCenter._TAG, "[KGFAQView|loadUrl] isFaqV2:", isFaqV2, " url:", url);
        webView.loadUrl(url);
    }

    /**
     * Back walks the page history, then closes this view.
     */
    @Override
    public void onBackPressed() {
        // A null webView, which follows onDetached, goes straight to closing.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            KGHelpCenter.Instance().closeView(this);
            closeCurrentWindow();
        }
    }

    @Override
    protected void onDetached() {
        // webView takes whatever destroyWebView returns, and onBackPressed checks it for null.
        webView = KGTools.destroyWebView(this, webView);
    }

    /** Darkens a control while it is pressed. */
    protected void setBgDrawable(View view) {
        StateListDrawable bg = new StateListDrawable();
        // Pressed controls get a 0x33 alpha (about 20%) black overlay; other states have no
        // background.
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x33000000));
        view.setBackground(bg);
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    protected abstract void setParentContainerBackground(ImageView parentContainer);

    protected abstract void initCloseView(Context context, int top, boolean showToolbar);

    protected abstract void hideCloseView();

    protected abstract void loadFailedHintView();

    /**
     * @param path the link's path ("/page" for a title link)
     * @return true when the view handled the link itself
     */
    protected abstract boolean overrideUrlLoading(WebView view, Uri url, String urlString, String path);
}
