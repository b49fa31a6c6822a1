/*
 * Lays out a privacy consent dialog from bundled assets and config text. A dimmed full-screen
 * backdrop holds a 670×440 card with a title, a close icon, the tip message, two underlined links
 * and disagree/agree buttons. Text comes from string resources and from the KGConfig held by the
 * KGPrivacy singleton. Its TERMS_OF_USE and PRIVACY_POLICY entries must exist, because their
 * values are read without a null check. The close icon, both links and both buttons register this
 * view as their listener, so taps go to the inherited onClick.
 */
package com.lorlabex.privacy.impl.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.privacy.KGConfig;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.privacy.view.AutoSplitTextView;
import com.lorlabex.privacy.view.KGMessagePrivacyPopView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transform.TransformTo9Patch;

import org.json.JSONArray;

/**
 * 使用本地资源, 覆盖在线配置的隐私政策提示框界面
 */
public class KGMessagePrivacyPopViewImp extends KGMessagePrivacyPopView {

    /**
     * Passes the JSON array and version straight to the parent; this class adds only the layout.
     */
    public KGMessagePrivacyPopViewImp(JSONArray jsonArray, long version) {
        super(jsonArray, version);
    }

    @Override
    public void initView() {

        Activity activity = KGTools.getActivity();

        // The backdrop colour fills the whole view around the card.
        this.setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_150"));

        // Child views go into root rather than into this view, so their ALIGN_PARENT rules refer
        // to the card's edges.
        RelativeLayout root = new RelativeLayout(activity);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(realSize(670), realSize(440));
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(root, rootParams);
        // The background is loaded as a drawable sized to the card and set into root itself, not
        // into a separate child view.
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__privacy_bg.png")
                .asDrawable()
                .size(rootParams.width, rootParams.height)
                .into(root);

        final int titleSize = realSize(50);

        TextView titleTV = new TextView(activity);
        titleTV.setId(VTools.getId());
        titleTV.setSingleLine();
        titleTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleTV.setTextColor(Color.rgb(230, 216, 188));
        // Text sizes are given in raw pixels after scaling, so fonts grow and shrink by the same
        // factor as the layout.
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
        // The width is 670 − 50 − 50 = 570 design units. With the 53-unit left margin, the title
        // spans from 53 to 623 across the card.
        RelativeLayout.LayoutParams titleTVParams = new RelativeLayout.LayoutParams(rootParams.width - titleSize - titleSize, titleSize);
        titleTVParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleTVParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleTVParams.topMargin = realSize(15);
        titleTVParams.leftMargin = titleSize + realSize(3);
        root.addView(titleTV, titleTVParams);
        titleTV.setText(UIUtil.getString(activity, "kg_privacy_police_jp_privacy_title"));

        /*
         * 关闭提示框按钮
         */
        mCloseIv = new ImageView(activity);
        mCloseIv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams mCloseIvParams = new RelativeLayout.LayoutParams(realSize(40), realSize(40));
        mCloseIvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCloseIvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The close icon is 40×40 and sits 20 units from the card's top and right edges.
        mCloseIvParams.topMargin = realSize(20);
        mCloseIvParams.rightMargin = realSize(20);
        root.addView(mCloseIv, mCloseIvParams);
        mCloseIv.setOnClickListener(this);
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__pop_close.png").into(mCloseIv);

        final AutoSplitTextView contentTV = new AutoSplitTextView(activity);
        contentTV.setId(VTools.getId());
        contentTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        contentTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(19));
        contentTV.setTextColor(Color.parseColor("#CBC1AD"));
        contentTV.setPadding(0, 0, 0, 0);
        // The message goes in a fixed 540×130 box, centred and 40 units below the title.
        RelativeLayout.LayoutParams contentTVParams = new RelativeLayout.LayoutParams(realSize(540), realSize(130));
        contentTVParams.addRule(RelativeLayout.BELOW, titleTV.getId());
        contentTVParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentTVParams.topMargin = realSize(40);
        root.addView(contentTV, contentTVParams);

        // Reads the shared config: tipMessage fills the content box, and the two bean values
        // become the link labels.
        KGConfig kgConfig = KGPrivacy.getInstance().mConfig;

        contentTV.setText(kgConfig.tipMessage);


        final int privacyTVColor = Color.parseColor("#EFAD6C");

        this.mUsePrivacy = new TextView(activity);
        mUsePrivacy.setId(VTools.getId());
        mUsePrivacy.setGravity(Gravity.CENTER_HORIZONTAL);
        mUsePrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(22));
        mUsePrivacy.setTextColor(privacyTVColor);
        // The link has the same 540-unit width as the content box. The ids form a vertical chain:
        // content box, then the terms link 15 units below, then the policy link 15 units below
        // that.
        RelativeLayout.LayoutParams mUsePrivacyParams = new RelativeLayout.LayoutParams(contentTVParams.width, realSize(30));
        mUsePrivacyParams.addRule(RelativeLayout.BELOW, contentTV.getId());
        mUsePrivacyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mUsePrivacyParams.topMargin = realSize(15);
        root.addView(mUsePrivacy, mUsePrivacyParams);

        PrivacyBean termsOfUseBean = kgConfig.getPrivacyBean("TERMS_OF_USE");
        SpannableString spanTermsOfUse = new SpannableString(termsOfUseBean.getValue());
        // The UnderlineSpan covers the whole label, from 0 to its length, so the label reads as a
        // link.
        spanTermsOfUse.setSpan(new UnderlineSpan(), 0, spanTermsOfUse.length(), 0);
        this.mUsePrivacy.setText(spanTermsOfUse);
        mUsePrivacy.setOnClickListener(this);


        /*
         * 隐私协议
         */
        this.mPrivacyAgreement = new TextView(activity);
        // No id is set here because no other view positions itself relative to this last link.
        mPrivacyAgreement.setGravity(Gravity.CENTER_HORIZONTAL);
        mPrivacyAgreement.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(22));
        mPrivacyAgreement.setTextColor(privacyTVColor);
        RelativeLayout.LayoutParams mPrivacyAgreementParams = new RelativeLayout.LayoutParams(contentTVParams.width, realSize(30));
        mPrivacyAgreementParams.addRule(RelativeLayout.BELOW, mUsePrivacy.getId());
        mPrivacyAgreementParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mPrivacyAgreementParams.topMargin = realSize(15);
        root.addView(mPrivacyAgreement, mPrivacyAgreementParams);

        PrivacyBean privacyPolicyBean = kgConfig.getPrivacyBean("PRIVACY_POLICY");
        SpannableString spanPrivacy = new SpannableString(privacyPolicyBean.getValue());
        spanPrivacy.setSpan(new UnderlineSpan(), 0, spanPrivacy.length(), 0);
        this.mPrivacyAgreement.setText(spanPrivacy);
        mPrivacyAgreement.setOnClickListener(this);


        /*
         * 不同意
         */
        final int margin = realSize(70);
        final int margins = realSize(20);

        RelativeLayout.LayoutParams mDisagreeTvParams = new RelativeLayout.LayoutParams(realSize(240), realSize(60));
        mDisagreeTvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mDisagreeTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mDisagreeTvParams.bottomMargin = realSize(20);
        mDisagreeTvParams.leftMargin = margin;
        this.mDisagreeTv = new TextView(activity);
        mDisagreeTv.setId(VTools.getId());
        mDisagreeTv.setSingleLine();
        mDisagreeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
        mDisagreeTv.setTextColor(Color.rgb(235, 229, 217));
        mDisagreeTv.setGravity(Gravity.CENTER);
        // A 2-unit bottom padding lifts the label slightly above the button's vertical centre.
        mDisagreeTv.setPadding(0, 0, 0, realSize(2));
        root.addView(mDisagreeTv, mDisagreeTvParams);
        mDisagreeTv.setOnClickListener(this);
        mDisagreeTv.setText(UIUtil.getString(activity, "kg_privacy_police_jp_disagree"));

        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__light_orange_btn.png")
                .asDrawable()
                .transformDrawable(new TransformTo9Patch(ScaleUtil.INSTANCE().currentScale()) {
                    @Override
                    public int[] getDivX(int i) {
                        // The dividers sit at the middle of the given dimension. For i = 240 this
                        // returns {119, 120}; for an odd i = 61 it returns {29, 30}.
                        return new int[]{
                                i / 2 - 1,
                                i / 2
                        };
                    }

                    @Override
                    public int[] getDivY(int i) {
                        // The same rule applies vertically: i = 60 gives {29, 30}.
                        return new int[]{
                                i / 2 - 1,
                                i / 2
                        };
                    }
                })
                .into(mDisagreeTv);

        /*
         * 同意
         */
        mAgreeTv = new TextView(activity);
        mAgreeTv.setId(VTools.getId());
        mAgreeTv.setSingleLine();
        mAgreeTv.setGravity(Gravity.CENTER);
        mAgreeTv.setPadding(0, 0, 0, realSize(2));
        mAgreeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
        mAgreeTv.setTextColor(Color.rgb(235, 229, 217));
        RelativeLayout.LayoutParams mAgreeTvParams = new RelativeLayout.LayoutParams(realSize(240), realSize(60));
        // This mirrors the disagree button at the bottom-right, 70 units in from the right edge
        // with the same 20-unit bottom offset.
        mAgreeTvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mAgreeTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mAgreeTvParams.rightMargin = margin;
        mAgreeTvParams.bottomMargin = margins;
        root.addView(mAgreeTv, mAgreeTvParams);
        mAgreeTv.setOnClickListener(this);
        this.mAgreeTv.setText(UIUtil.getString(activity, "kg_privacy_police_jp_agree"));

        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__green_btn.png")
                .asDrawable()
                .transformDrawable(new TransformTo9Patch(ScaleUtil.INSTANCE().currentScale()) {
                    @Override
                    public int[] getDivX(int i) {
                        // Uses the same centre dividers as the disagree button, so both
                        // backgrounds are divided alike.
                        return new int[]{
                                i / 2 - 1,
                                i / 2
                        };
                    }

                    @Override
                    public int[] getDivY(int i) {
                        return new int[]{
                                i / 2 - 1,
                                i / 2
                        };
                    }
                })
                .into(mAgreeTv);

    }

    /**
     * Converts a design-unit value to whole pixels through the shared ScaleUtil instance.
     * realSizeF below is the float form used for text sizes.
     */
    private int realSize(float value) {
        return ScaleUtil.INSTANCE().realSize(value);
    }

    private float realSizeF(float value) {
        return ScaleUtil.INSTANCE().realSizeF(value);
    }
}
