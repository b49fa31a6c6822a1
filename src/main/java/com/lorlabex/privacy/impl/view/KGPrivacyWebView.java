/*
 * Shows a web page full-screen with a close icon over its top-right corner, in the window group
 * named after KGPrivacy. Before loading, the constructor appends a ts query parameter holding the
 * current time in milliseconds. onDetached hands the web view to KGTools for destruction.
 */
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

public class KGPrivacyWebView extends KGViewGroup {

    private KGWebView mWebView;

    /**
     * url must be non-null, because it is searched for "?" before loading.
     */
    public KGPrivacyWebView(Activity activity, String url) {
        super(activity);
        this.setWindowGroup(KGPrivacy.class.getName());

        this.mWebView = new KGWebView(activity);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The web view is added before the close icon, so the icon draws on top of the page.
        this.addView(mWebView, webParams);

        ImageView closeIv = new ImageView(activity);
        closeIv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams closeIvParams = new RelativeLayout.LayoutParams(realSize(30), realSize(30));
        closeIvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeIvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeIvParams.setMargins(0, realSize(30), realSize(30), 0);
        this.addView(closeIv, closeIvParams);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this window through the KGViewGroup base.
                closeCurrentWindow();
            }
        });
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__close_web.png")
                .asDrawable()
                .into(closeIv);

        String currentUrl = url;

        // Timestamp parameter so the page is not served from cache
        if (url.contains("?")) {
            // If the url already has a query string, "&ts=" and the time are appended; otherwise
            // "?ts=" starts one. For example, page?id=1 becomes page?id=1&ts= followed by the
            // millisecond time.
            currentUrl += "&ts=" + System.currentTimeMillis();
        } else {
            currentUrl += "?ts=" + System.currentTimeMillis();
        }

        mWebView.loadUrl(currentUrl);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Keeps whatever destroyWebView returns as the new mWebView reference.
        this.mWebView = KGTools.destroyWebView(this, mWebView);
    }

    private int realSize(float value) {
        return ScaleUtil.INSTANCE().realSize(value);
    }
}
