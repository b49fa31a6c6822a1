/*
 * Builds a share panel anchored to the bottom of the screen from a JSON array of channel names and
 * a map of share fields. onAttached triggers createSharePopupView, which sizes everything in
 * scaled design units and places one icon per channel by margins in a grid, with an optional intro
 * and reward line below it. An icon's position among its siblings maps back to the same index in
 * shareChannels, and that channel's BaseSocial instance from KGShareSDK does the share. The share
 * result goes to the SDK callback as JSON. closeCurrentWindow posts a slide-down animation and
 * detaches the real view from its parent.
 */
package com.lorlabex.sharesdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.sharesdk.BaseSocial;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.KGShareView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.Map;

import org.json.JSONArray;

/**
 * Bottom share panel: one icon per entry of shareChannels in rows of up to five, plus an optional intro
 * line. Backdrop and icon taps close it only when "click_close" is 1.
 */
public final class KGShareViewImpl extends KGShareView {
    public KGShareViewImpl(Activity activity, JSONArray shareChannels, Map<String, Object> shareInfos) {
        super(activity);

        // At least four columns, so a short list keeps a fixed-width row; five or more channels
        // get five, the most that fit the panel, e.g. 3 channels give 4 columns, 6 give 5.
        mItemColumn = shareChannels.length() < 5
                ? 4
                : 5;
        // Array order matters: the channel at index i becomes the i-th child of the grid, and a
        // tap is mapped back to its channel by that child index.
        this.shareChannels = shareChannels;
        this.shareInfo = shareInfos;
    }

    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Each call of createSharePopupView adds another container to this view, so the panel is
        // built here and not in the constructor.
        createSharePopupView();
    }

    @Override
    protected void initView() {
        // A missing key becomes the string "null" before conversion; only a value that converts to
        // 1 makes the backdrop close the panel.
        if (NumberUtil.toInt(String.valueOf(shareInfo.get("click_close"))) == 1) {
            setCancelable(true);
            setBackground(null);
            setOnClickListener((v) -> closeCurrentWindow());
        } else {
            setCancelable(false);
            setBackground(null);
            setOnClickListener(null);
            // setOnClickListener makes a view clickable even when given null, so clickability has
            // to be cleared after that call.
            setClickable(false);
        }
    }

    @Override
    public void closeCurrentWindow() {
        // Posted to the view's queue, so getParent and getHeight are read when the runnable runs
        // rather than at call time.
        post(() -> {
            final ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                // Moves the view from its place down by its own height, so it slides off the
                // bottom edge.
                final TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, getHeight());
                animation.setDuration(200);
                animation.setRepeatCount(0);
                animation.setFillAfter(false);
                getRealView().startAnimation(animation);
                ((ViewGroup) parent).removeView(getRealView());
            }
        });
    }

    private void createSharePopupView() {
        // A null value means no intro; String.valueOf lets non-string values be shown as text.
        final String intro = shareInfo.get("intro") == null ? null : String.valueOf(shareInfo.get("intro"));
        // The intro row is 80 units tall, or zero without an intro, so the container is then
        // exactly the grid height.
        final int introH = TextUtils.isEmpty(intro) ? 0 : realSize(80f);
        final int containerW = realSize(750f);
        final int itemH = realSize(140f), itemW = realSize(140f);
        final int iconSize = realSize(100f);
        // With 140-unit cells and 100-unit icons this gives 20 units of padding on each side.
        final int paddingH = (itemW - iconSize) / 2;
        final int paddingV = (itemH - iconSize) / 2;
        // One row per mItemColumn channels, and one row for an empty list: 3 channels give one
        // row, 6 give two.
        final int boxH = (Math.max(shareChannels.length() - 1, 0) / mItemColumn + 1) * itemH;

        final LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_150"));
        // The container is 750 units wide and as tall as the grid plus the intro row, centred
        // horizontally at the bottom of this view.
        RelativeLayout.LayoutParams containerP = new RelativeLayout.LayoutParams(containerW, boxH + introH);
        containerP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        containerP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(container, containerP);
        // Setting a listener makes the container clickable, so taps on the panel itself stop here
        // and don't reach the backdrop's close listener.
        container.setOnClickListener(getIgnoreClickListener());

        RelativeLayout itemLayout = new RelativeLayout(getContext());
        // The grid is only as wide as its columns, e.g. 4 × 140 = 560 units, and the container's
        // gravity centres it.
        container.addView(itemLayout, new LinearLayout.LayoutParams(mItemColumn * itemW, boxH));
        // Children are added in channel order; handleClickItemView depends on a child's index
        // equalling its channel's index.
        for (int i = 0; i < shareChannels.length(); i++)
            itemLayout.addView(createItemView(i, paddingH, paddingV, itemW, itemH));

        if (!TextUtils.isEmpty(intro)) {
            LinearLayout l = new LinearLayout(getContext());
            l.setOrientation(LinearLayout.HORIZONTAL);
            l.setGravity(Gravity.START);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, introH);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(l, p);

            TextView txt = new TextView(getContext());
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(25f));
            txt.setTextColor(Color.WHITE);
            txt.setSingleLine();
            l.addView(txt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, introH));
            txt.setText(intro);

            // The reward is only read inside the intro branch, so without an intro no reward is
            // shown.
            String reward = shareInfo.get("reward") == null ? null : String.valueOf(shareInfo.get("reward"));
            if (!TextUtils.isEmpty(reward)) {
                ImageView icon = new ImageView(getContext());
                int padding = realSize(5f);
                icon.setPadding(padding, padding, padding, padding);
                icon.setScaleType(ImageView.ScaleType.FIT_XY);
                l.addView(icon, new LinearLayout.LayoutParams(introH, introH));
                // The capsule icon comes from the app's assets and is loaded at the intro row's
                // height.
                ImgLoader.load("android_asset://kg-share/sdk__capsule.png").asBitmap().skipMemoryCache().size(introH).into(icon);

                TextView rewardTxt = new TextView(getContext());
                rewardTxt.setGravity(Gravity.CENTER_VERTICAL);
                rewardTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(25f));
                rewardTxt.setTextColor(Color.GREEN);
                rewardTxt.setSingleLine();
                l.addView(rewardTxt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, introH));
                rewardTxt.setText(reward);
            }
        }
    }

    private View createItemView(final int index, final int paddingH, final int paddingV, final int itemW, final int itemH) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image is the cell minus padding on both sides: 140 − 2 × 20 = 100 units each way.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(itemW - paddingH * 2, itemH - paddingV * 2);
        // Cells are placed by margins: left edge at the column × itemW plus padding, top edge at
        // the row × itemH plus padding.
        p.leftMargin = itemW * (index % mItemColumn) + paddingH;
        p.rightMargin = paddingV;
        // E.g. index 6 with 5 columns is row 1, column 1: left margin 140 + 20 = 160, top margin
        // 140 + 20 = 160.
        p.topMargin = (index / mItemColumn) * itemH + paddingV;
        p.bottomMargin = paddingV;
        imageView.setLayoutParams(p);

        // optString gives "" for a missing entry, and findIconPath returns null for any name it
        // doesn't know.
        String path = findIconPath(shareChannels.optString(index));
        ImgLoader.load(path).asBitmap().skipMemoryCache().size(itemW, itemH).into(imageView);

        imageView.setOnClickListener(v -> {
            handleClickItemView(v);
            // The share is started first; the panel then closes only when "click_close" is 1.
            if (NumberUtil.toInt(String.valueOf(shareInfo.get("click_close"))) == 1) {
                closeCurrentWindow();
            }
        });
        return imageView;
    }

    /**
     * Names match case-insensitively; the last three build the asset name from the lowercased
     * channel, so "WhatsApp" maps to sdk__whatsapp.png.
     */
    private String findIconPath(String sType) {
        if ("facebook".equalsIgnoreCase(sType)) {
            return "android_asset://kg-share/sdk__facebook.png";
        }
        else if ("instagram".equalsIgnoreCase(sType)) {
            return "android_asset://kg-share/sdk__instagram.png";
        }
        else if ("vk".equalsIgnoreCase(sType)) {
            return "android_asset://kg-share/sdk__vk.png";
        }
        else if ("discord".equalsIgnoreCase(sType)) {
            return "android_asset://kg-share/sdk__discord.png";
        }
        else if ("kakaostory".equalsIgnoreCase(sType)) {
            return "android_asset://kg-share/sdk__kakaostory.png";
        }
        else if ("twitter".equalsIgnoreCase(sType)) {
            return "android_asset://kg-share/sdk__twitter.png";
        }
        else if ("whatsapp".equalsIgnoreCase(sType) || "messenger".equalsIgnoreCase(sType) || "system".equalsIgnoreCase(sType)) {
            return "android_asset://kg-share/sdk__" + sType.toLowerCase() + ".png";
        }
        return null;
    }

    private void handleClickItemView(View view) {
        try {
            // Any exception in this block, including one from the share call itself, is logged and
            // the tap otherwise has no effect.
            ViewGroup vg = (ViewGroup) view.getParent();
            int index = vg.indexOfChild(view);
            String type = shareChannels.optString(index);
            BaseSocial baseSocial = KGShareSDK.getInstance().getSocialInstance(type);
            // The share result is passed to the SDK callback as JSON built from the social type
            // and result code.
            baseSocial.share(shareInfo, (social, resultCode) -> {
                KGShareSDK.getInstance().getCallback()
                        .onShareSDKCallback(KGShareSDK.buildShareResultJson(social, resultCode));
            });
            KGLog.i_F("[sdk-log-shareSdk]", "[KGShareViewImpl|handleClickItemView]==> click share to {0}, infos: {1}", type, shareInfo);
        }
        catch (Exception e) {
            KGLog.w("[sdk-log-shareSdk]", "[KGShareViewImpl|handleClickItemView]==> share failed", e);
        }
    }

    /**
     * Fixed at construction: 4 or 5, used for both the grid width and each icon's row and column.
     */
    private final int mItemColumn;
    private JSONArray shareChannels;
    private Map<String, Object> shareInfo;
}
