/*
 * Concrete popup built by FPH5View.create, sizing views against a 750 by 1334 design through
 * FunSizeAdapter. After each main page finish it makes itself visible and relayouts; its
 * background and layout hooks do nothing, so the base constructor's layout stands.
 */
package com.obterex.sdk.vip.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.vip.FPVipPopupCallback;

public class FPH5ViewImpl extends FPH5View {
    FPH5ViewImpl(Context context, String openUrl, FPVipPopupCallback callback) {
        super(context, openUrl, callback);
    }

    @Override
    protected FunSizeAdapter initRealSize() {
        return FunSizeAdapter.obtain(750, 1334);
    }

    @Override
    protected void onWebViewPageFinished(WebView view, String url) {
        setVisibility(VISIBLE);
        requestLayout();
    }

    @Override
    protected void setRootViewBackground(View backgroundView) {

    }

    @Override
    protected void setWebViewBackground(FunWebView webView) {

    }

    @Override
    protected void setWebViewLayoutParams(FunWebView webView) {

    }
}
