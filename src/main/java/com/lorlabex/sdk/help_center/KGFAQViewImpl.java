/*
 * Sets up the help-center web window on top of KGFAQView. It supplies a scaled background image,
 * the close controls, a load-failure dialog and the link rules for the page. initCloseView builds
 * both a toolbar (back, close, icon, title) and a floating close button, and assigns the fields
 * that onClick later compares against. Links pass through overrideUrlLoading, which can retitle
 * the toolbar, ask KGHelpCenter to stack a second window, or leave the link alone. Closing, and
 * going back past the start of the page history, report to KGHelpCenter so its list of open
 * windows stays in step.
 */
package com.lorlabex.sdk.help_center;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.transform.TransformBitmap;
import com.lorlabex.tools.imgloader.transform.TransformTo9Patch;

/**
 * 常见问题视图
 */
public final class KGFAQViewImpl extends KGFAQView implements View.OnClickListener {

    public KGFAQViewImpl(Activity activity, String url, boolean isOutside) {
        super(activity, url, isOutside);
    }

    /**
     * Passes a 1280 by 720 reference size to UIUtil.calculateScale, which derives the scale for
     * this window from it.
     */
    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    /**
     * Loads the window background from the app assets without the memory cache, and resizes it to
     * a fixed 842 by 485 bitmap before it reaches parentContainer.
     */
    @Override
    protected void setParentContainerBackground(ImageView parentContainer) {
        ImgLoader.load("android_asset://kg-help-center/sdk__window_bg.jpg")
                .skipMemoryCache()
                .transformBitmap(new TransformBitmap() {
                    @Override
                    public Bitmap transform(Request request, Bitmap bitmap) {
                        // A null decode result passes through as null, so the container then gets
                        // no scaled bitmap.
                        Bitmap result = null;
                        if (bitmap != null) {
                            result = Bitmap.createScaledBitmap(bitmap, 842, 485, true);
                            bitmap.recycle();
                        }
                        return result;
                    }
                })
                .into(parentContainer);
    }

    /**
     * Close button used when the toolbar is hidden; initCloseView assigns it and hideCloseView
     * detaches it from the layout.
     */
    private ImageView ivFloatingClose;

    /**
     * Creates every control for both layouts before picking one. The floating button's right
     * margin is realSize(10) plus top, so with top 0 it sits realSize(10) in from the right edge.
     */
    @Override
    protected void initCloseView(Context mContext, int top, boolean showToolbar) {
        // ----------------close
        int closeWidth = realSize(80);
        int closePadding = realSize(10);
        ivFloatingClose = new ImageView(mContext);
        ivFloatingClose.setScaleType(ImageView.ScaleType.FIT_XY);
        ivFloatingClose.setPadding(closePadding, closePadding, closePadding, closePadding);
        RelativeLayout.LayoutParams close_params = new RelativeLayout.LayoutParams(closeWidth, closeWidth);
        close_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        close_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        close_params.setMargins(0, 0, realSize(10) + top, 0);
        addView(ivFloatingClose, close_params);
        setBgDrawable(ivFloatingClose);
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png")
                .skipMemoryCache()
                .size(closeWidth)
                .asBitmap()
                .into(ivFloatingClose);
        // The floating close, ivClose and ivBack all share this class's onClick, which tells them
        // apart by object identity.
        ivFloatingClose.setOnClickListener(this);


        // The toolbar is 61 design units tall at the top; it and ivFloatingClose are
        // alternatives, and the end of this method shows exactly one of them.
        rlToolbar = new RelativeLayout(mContext);
        rlToolbar.setId(VTools.getId());
        RelativeLayout.LayoutParams rlToolbarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(61));
        rlToolbarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(rlToolbar, rlToolbarParams);
        ImgLoader.load("android_asset://kg-help-center/sdk__web_toolbar_bg.png")
                .asDrawable()
                .transformDrawable(new TransformTo9Patch(SCALE) {
                    @Override
                    public int[] getDivX(int drawableWidth) {
                        return new int[]{drawableWidth / 2, drawableWidth / 2 + 1};
                    }

                    @Override
                    public int[] getDivY(int drawableHeight) {
                        return new int[]{drawableHeight / 2, drawableHeight / 2 + 1};
                    }
                })
                .into(rlToolbar);

        ivBack = new ImageView(mContext);
        // ivBack needs an id because ivIcon is placed RIGHT_OF it; ivClose gets none since no
        // layout rule refers to it.
        ivBack.setId(VTools.getId());
        ivBack.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams ivBackParams = new RelativeLayout.LayoutParams(realSize(81), realSize(62));
        ivBackParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ivBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlToolbar.addView(ivBack, ivBackParams);
        ivBack.setOnClickListener(this);
        setBgDrawable(ivBack);
        ImgLoader.load("android_asset://kg-help-center/sdk__web_back.png")
                .skipMemoryCache()
                .size(ivBackParams.width, ivBackParams.height)
                .asDrawable()
                .into(ivBack);

        ivClose = new ImageView(mContext);
        RelativeLayout.LayoutParams ivCloseParams = new RelativeLayout.LayoutParams(realSize(79), realSize(58));
        ivCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ivCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivCloseParams.rightMargin = realSize(20);
        rlToolbar.addView(ivClose, ivCloseParams);
        ivClose.setOnClickListener(this);
        setBgDrawable(ivClose);
        ImgLoader.load("android_asset://kg-help-center/sdk__web_close.png")
                .skipMemoryCache()
                .size(closeWidth)
                .asDrawable()
                .into(ivClose);

        ImageView ivIcon = new ImageView(mContext);
        // tvTitle's RIGHT_OF rule points at this id, so it must be set before that rule is built.
        ivIcon.setId(VTools.getId());
        RelativeLayout.LayoutParams ivIconParams = new RelativeLayout.LayoutParams(realSize(38), realSize(41));
        ivIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ivIconParams.addRule(RelativeLayout.RIGHT_OF, ivBack.getId());
        ivIconParams.leftMargin = realSize(22);
        rlToolbar.addView(ivIcon, ivIconParams);
        ImgLoader.load("android_asset://kg-help-center/sdk__web_title_icon.png")
                .asDrawable()
                .into(ivIcon);

        tvTitle = new TextView(mContext);
        tvTitle.setTextColor(Color.parseColor("#DBD7CC"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
        // Initial title, kept until overrideUrlLoading sees a /page link that carries a title.
        tvTitle.setText("FAQ");
        RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvTitleParams.addRule(RelativeLayout.RIGHT_OF, ivIcon.getId());
        tvTitleParams.leftMargin = realSize(32);
        rlToolbar.addView(tvTitle, tvTitleParams);

        // showToolbar picks the toolbar with its own back and close, or the bare
        // ivFloatingClose.
        if (showToolbar) {
            rlToolbar.setVisibility(View.VISIBLE);
            ivFloatingClose.setVisibility(View.GONE);
        } else {
            rlToolbar.setVisibility(View.GONE);
            ivFloatingClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes only the floating close button out of the view tree; the toolbar and its own close
     * button are left as they are.
     */
    @Override
    protected void hideCloseView() {
        removeView(ivFloatingClose);
    }

    /**
     * Shows a note dialog in the help center window group. Both its confirm button and its close
     * button close only that dialog and leave this web window open.
     */
    @Override
    protected void loadFailedHintView() {
        KGLog.i(KGHelpCenter._TAG, "[KGFAQViewImpl|loadFailedHintView]==> show failed hint view");

        KGHintView.create()
                .setWindowGroupId(KGHelpCenter.GROUP_VIEW_ID)
                .setWindowId(KGHintView.class.getName())
                .setTitleText(UIUtil.getString(getContext(), "kg_help__note"))
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(getContext(), "kg_help__confirm"))
                .setMessage(UIUtil.getString(getContext(), "kg_help__load_failed"))
                .setMessageGravity(Gravity.CENTER)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View clickView) {
                        view.closeCurrentWindow();
                    }
                })
                .setCloseBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View clickView) {
                        view.closeCurrentWindow();
                    }
                })
                .show();
    }

    /**
     * Returns true when this class handled the link itself. A /page link only renames the toolbar.
     * An http or https link followed while exactly one help window is open becomes a new stacked
     * window through addFaqView. With two or more windows open, or for other schemes, false leaves
     * the link to the caller.
     */
    @Override
    protected boolean overrideUrlLoading(WebView view, Uri url, String urlString, String path) {
        if ("/page".equals(path)) {
            // A /page link without a title parameter passes null, which TextView shows as empty
            // text.
            tvTitle.setText(url.getQueryParameter("title"));
            return true;
        } else if (urlString.startsWith("http") && KGHelpCenter.Instance().currentWeb.size() == 1) {
            KGHelpCenter.Instance().addFaqView(urlString);
            return true;
        }
        return false;
    }

    /**
     * 通用监听
     */
    @Override
    public void onClick(View v) {
        // Either close button tears down every open help window and sends the closeView callback.
        // Back first walks the WebView's own history; only at its start does it remove this window
        // from KGHelpCenter's list and close it.
        if (v == ivFloatingClose || v == ivClose) {
            KGHelpCenter.Instance().closeAllView(true);
        } else if (v == ivBack) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                KGHelpCenter.Instance().closeView(this);
                closeCurrentWindow();
            }
        }
    }

    /**
     * Assigned in initCloseView and null until it runs.
     */
    private ImageView ivClose, ivBack;
    private TextView tvTitle;
    private RelativeLayout rlToolbar;
}
