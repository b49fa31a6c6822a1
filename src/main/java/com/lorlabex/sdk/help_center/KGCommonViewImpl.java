/*
 * Shows the tickets page as a help center web window that draws a white background and a
 * pressed-darkening close button at the top right. The base KGFAQView constructor calls this
 * class's overrides while building the layout, and the close button and a load failure both go
 * through KGHelpCenter and the window stack. Every link is left to the web view to load.
 */
package com.lorlabex.sdk.help_center;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

/**
 * The tickets window: the tickets page on white with a close button at the top right.
 */
public final class KGCommonViewImpl extends KGFAQView {

    /**
     * Assigned from within the superclass constructor via initCloseView, so it must keep no
     * initializer; one would reset it to null once that constructor returns.
     */
    private ImageView ivClose;

    public KGCommonViewImpl(Activity activity, String url, boolean isOutside) {
        super(activity, url, isOutside);
        setWindowIdentifier(KGCommonViewImpl.class.getName());
    }

    @Override
    public float calculateScale() {
        // Called by the superclass constructor before this class's fields exist, so it must read
        // none of them; 1280x720 is the design size passed to UIUtil.calculateScale.
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    @Override
    protected void setParentContainerBackground(ImageView parentContainer) {
        parentContainer.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void initCloseView(Context context, int top, boolean showToolbar) {
        // realSize turns design units into pixels, so the button is 60 units square.
        int closeWidth = realSize(60);
        ivClose = new ImageView(context);
        ivClose.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = new LayoutParams(closeWidth, closeWidth);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        // Only a right margin is set, 10 units plus the top offset the base passes (0).
        params.setMargins(0, 0, realSize(10) + top, 0);
        addView(ivClose, params);
        setBgDrawable(ivClose);
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png").size(closeWidth).asBitmap().into(ivClose);
        ivClose.setOnClickListener(v -> {
            // The help center is told about the close before the window itself closes.
            KGHelpCenter.Instance().closeView(this);
            closeCurrentWindow();
        });
    }

    @Override
    protected void hideCloseView() {
        removeView(ivClose);
    }

    @Override
    protected void loadFailedHintView() {
        // The hint's single confirm button closes only the hint, leaving this view and its page in
        // place.
        KGHintView.create()
                .setWindowGroupId(KGHelpCenter.GROUP_VIEW_ID)
                .setWindowId(KGHintView.class.getName())
                .setTitleText(UIUtil.getString(getContext(), "kg_help__note"))
                .setFirstBtnText(UIUtil.getString(getContext(), "kg_help__confirm"))
                .setMessage(UIUtil.getString(getContext(), "kg_help__load_failed"))
                .setMessageGravity(Gravity.CENTER)
                .setFirstBtnClickListener((view, clickView) -> view.closeCurrentWindow())
                .show();
    }

    @Override
    protected boolean overrideUrlLoading(WebView view, Uri url, String urlString, String path) {
        // Returning false lets the web view load every link itself.
        return false;
    }
}
