package com.lorlabex.privacy.impl.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

/**
 * Full-screen web page with a close button in the top-right corner.
 */
public class KGPrivacyWebView extends KGViewGroup {

    private KGWebView mWebView;

    /**
     * mUrl must be non-null, because it is searched for "?" before loading.
     */
    public KGPrivacyWebView(Activity mContext, String mUrl) {
        super(mContext);
        this.setWindowGroup(KGPrivacy.class.getName());

        this.mWebView = new KGWebView(mContext);
        // -1 is MATCH_PARENT in both directions.
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(-1, -1);
        this.addView(mWebView, webParams);

        ImageView mCloseIv = new ImageView(mContext);
        mCloseIv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams mCloseIvParams = new RelativeLayout.LayoutParams(realSize(30), realSize(30));
        mCloseIvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCloseIvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mCloseIvParams.setMargins(0, realSize(30), realSize(30), 0);
        this.addView(mCloseIv, mCloseIvParams);
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeCurrentWindow();
            }
        });
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__close_web.png")
                .asDrawable()
                .into(mCloseIv);

        String currentUrl = mUrl;

        // Timestamp parameter so the page is not served from cache
        if (mUrl.contains("?")) {
            currentUrl += "&ts=" + System.currentTimeMillis();
        } else {
            currentUrl += "?ts=" + System.currentTimeMillis();
        }

        mWebView.loadUrl(currentUrl);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // The web view is torn down when this window detaches, and the field takes
        // destroyWebView's return value.
        this.mWebView = KGTools.destroyWebView(this, mWebView);
    }

    private int realSize(float value) {
        return ScaleUtil.INSTANCE().realSize(value);
    }

    private float realSizeF(float value) {
        return ScaleUtil.INSTANCE().realSizeF(value);
    }
}
