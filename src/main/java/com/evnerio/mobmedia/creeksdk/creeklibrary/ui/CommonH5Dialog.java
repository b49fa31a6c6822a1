/*
 * Shows a web page in a full-screen, transparent dialog backed by a CompatWebView. loadPage shows
 * the dialog and then loads the page. loadDelayedPage loads the page while the dialog stays
 * hidden, and shows it only when the web view calls onFinish; onError dismisses it instead. The
 * isLoadDelayedPage flag links these steps and makes isShowing return true while a hidden load is
 * pending. release nulls the web view, so it must be the last call made.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;

public class CommonH5Dialog extends GSSDialog implements CompatWebView.WebViewCallback {
    private static final String TAG = CommonH5Dialog.class.getSimpleName();

    private CompatWebView webView;

    /**
     * Set during a hidden load; cleared by loadPage, dismiss, onError and onFinish.
     */
    private boolean isLoadDelayedPage = false;

    public CommonH5Dialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);
        // The web view sits in a FrameLayout that becomes the dialog's content.
        FrameLayout fm = new FrameLayout(getContext());
        webView = new CompatWebView(getContext());
        // A transparent background lets only the page's own pixels cover the app.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The dialog receives the web view's onStart, onError, onFinish and handleEvent callbacks.
        webView.setCallback(this);
        fm.addView(webView);
        setContentView(fm);
        setCanceledOnTouchOutside(true);
        initDialogStyle();
        setType(TYPE.WEB);
    }

    public CompatWebView getWebView(){
        return webView;
    }

    public void setWebViewId(int id) {
        webView.setId(id);
    }

    public void loadPage(String url) {
        // A normal load cancels a pending delayed show, so the next onFinish does nothing.
        isLoadDelayedPage = false;
        if (!isShowing()) {
            show();
        }
        webView.loadPage(url);
    }

    public void loadDelayedPage(String url) {
        isLoadDelayedPage = true;
        // Loads through the inner web view directly and leaves the dialog hidden until onFinish.
        webView.getWebView().loadUrl(url);
    }

    @Override
    public boolean isShowing() {
        // While a hidden load is pending, callers see the dialog as showing even though its window
        // is not shown.
        if (isLoadDelayedPage) {
            return true;
        }
        return super.isShowing();
    }

    @Override
    protected void initTextView() {

    }

    @Override
    protected void initView(Context context) {

    }

    /**
     * Sets the window to full screen with a transparent, unpadded decor view that fills the
     * parent.
     */
    private void initDialogStyle() {
        Window window = getWindow();
        if (null != window){
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setPadding(0,0,0,0);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;

            // On API 28 and later the content may extend into the display cutout on the short
            // edges.
            if (Build.VERSION.SDK_INT >= 28) {
                attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);
                window.getDecorView().setSystemUiVisibility(0x0500);
            }

            window.setAttributes(attributes);
        }
    }

    public void setWebViewInfoInterface(WebViewInfoInterface webViewInfoInterface) {
        if(null != webView){
            webView.setWebViewInfoInterface(webViewInfoInterface);
        }
    }

    @Override
    public void release() {
        // The web view is released before the dialog, and then the field is nulled.
        webView.release();
        webView = null;
        super.release();
    }

    @Override
    public void dismiss() {
        // A delayed page still loading no longer shows the dismissed dialog.
        isLoadDelayedPage = false;
        // The null check covers a dismiss after release, which nulls webView.
        if (null != webView) {
            webView.getWebView().loadWebUrl("");
        }
        super.dismiss();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onError() {
        isLoadDelayedPage = false;
        dismiss();
    }

    @Override
    public void onFinish() {
        // Only a hidden load shows the dialog here, because a normal load has already shown it.
        if(isLoadDelayedPage){
            isLoadDelayedPage = false;
            webView.setVisibility(View.VISIBLE);
            show();
        }
    }

    @Override
    public void handleEvent(String event, String data) {

    }
}
