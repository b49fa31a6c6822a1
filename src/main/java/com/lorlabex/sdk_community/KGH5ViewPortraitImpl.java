/*
 * Builds a full-screen portrait web view on top of KGH5View. It sizes elements against a 1280 by
 * 720 design and paints a white background. It places a close button in the top-right corner below
 * the status bar, and shows a hint window when loading fails. changeCloseMode can later restyle or
 * hide the close icon, and it remembers the last mode it applied.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGH5ViewPortraitImpl extends KGH5View {

    private ImageView iv_close;
    private String lastMode;

    public KGH5ViewPortraitImpl(Activity activity, String url) {
        super(activity, url);
    }

    @Override
    public float calculateScale() {
        // The 1280 by 720 pair is the reference size handed to UIUtil.calculateScale; its result
        // becomes the SCALE that realSizeF multiplies by.
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    @Override
    public float realSizeF(float size) {
        // Scales a design-pixel size linearly; with SCALE 1.5, realSizeF(35) gives 52.5.
        return SCALE * size;
    }

    @Override
    protected void setParentContainerBackground() {
        this.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void initCloseView(Context context, int statusBarHeight) {
        iv_close = new ImageView(context);
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        int w = this.realSize(35);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, w);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The top margin adds statusBarHeight so the button sits below the status bar; a scaled 27
        // of 40 plus a 60 pixel status bar puts it 100 pixels down.
        lp.setMargins(0, this.realSize(27) + statusBarHeight, this.realSize(21), 0);
        this.addView(iv_close, lp);
        // The dark icon is the initial look, loaded at the button's own square size w and skipping
        // the memory cache.
        ImgLoader.load("android_asset://kg-community/sdk__web_portrait_dark_close.png").skipMemoryCache().size(w).asBitmap().into(iv_close);
        iv_close.setOnClickListener(view -> closeCurrentWindow());
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Runs after the superclass attach logic and passes 2; onDetached passes 1 after its own
        // superclass call.
        super.callbackSetOrientation(2);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        super.callbackSetOrientation(1);
    }

    @Override
    protected void hideCloseView() {

    }

    @Override
    protected void changeCloseMode(String mode) {
        // Null or empty modes and a repeat of the last applied mode are ignored, so the same icon
        // is not reloaded twice in a row.
        if (TextUtils.isEmpty(mode) || mode.equals(lastMode)) {
            return;
        }
        switch (mode) {
            // light and dark both make the button visible and swap its icon; show and hide only
            // toggle visibility and keep the current icon.
            case "light":
                iv_close.setVisibility(View.VISIBLE);
                ImgLoader.load("android_asset://kg-community/sdk__web_portrait_light_close.png").into(iv_close);
                break;
            case "dark":
                iv_close.setVisibility(View.VISIBLE);
                ImgLoader.load("android_asset://kg-community/sdk__web_portrait_dark_close.png").into(iv_close);
                break;
            case "show":
                iv_close.setVisibility(View.VISIBLE);
                break;
            case "hide":
                iv_close.setVisibility(View.GONE);
                break;
        }
        lastMode = mode;
    }


    @Override
    protected void loadFailedHintView() {
        // Opens a single-button notice in the community window group, keyed by the KGHintView
        // class name; the confirm and close buttons both close just that notice.
        KGHintView.create()
                .setWindowGroupId(KGCommunity.GROUP_VIEW_ID)
                .setWindowId(KGHintView.class.getName())
                .setTitleText(UIUtil.getString(getContext(), "kg_community__note"))
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(getContext(), "kg_community__confirm"))
                .setMessage(UIUtil.getString(getContext(), "kg_community__load_failed"))
                .setMessageGravity(Gravity.CENTER)
                .setFirstBtnClickListener((window, view) -> window.closeCurrentWindow())
                .setCloseBtnClickListener((window, view) -> window.closeCurrentWindow())
                .show();
    }

    @Override
    protected boolean overrideUrlLoading(WebView webView, Uri uri, String url, String path) {
        return false;
    }
}
