/*
 * Full-screen, non-cancelable loading overlay: a centered image spinning under a rotate animation.
 * It is driven only through static methods that post to the UI thread. showView builds and shows a
 * new instance each time, while dismissView closes whatever view is registered under group
 * "fp_vip_popup" and PAGE_ID. FPH5View shows it when a reload is requested and dismisses it on
 * page finish, on the error page, and on the page's fp_closeLoading command.
 */
package com.obterex.sdk.vip.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.lorlabex.tools.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.obterex.sdk.vip.utils.AnimationUtils;

/**
 * 全局loading的整个视图
 */
public class FPLoadingView extends FunViewGroup<FPLoadingView> {
    /**
     * Shared by the constructor's registration and dismissView, so the two must stay equal for
     * dismissal to find the view.
     */
    private static final String PAGE_ID = "fp_fp_vip_popup_loading";

    public FPLoadingView(Context context) {
        super(context);
        setAxureSize(1332, 750);
        setGroupAndViewId("fp_vip_popup", PAGE_ID);
        setCancelable(false);
        initView();
    }

    /**
     * Built on FunSdk.getActivity(), then faded in from alpha 0 to 1 after being shown.
     */
    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            FPLoadingView view = new FPLoadingView(FunSdk.getActivity());
            FunViewManager.showView(view);
            view.startAnimation(AnimationUtils.setAlphaAnimation(0F, 1F));
        });
    }

    /**
     * Closes by group and id rather than by instance, so it needs no reference to the view
     * showView created.
     */
    public static void dismissView() {
        ThreadUtil.runOnUI(() -> {
            FunViewManager.closeView("fp_vip_popup", PAGE_ID);
        });
    }

    private void initView() {
        // The image is added to a vertical LinearLayout centered in the overlay.
        setClickable(false);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        addView(linearLayout);

        ImageView loadingImage = new ImageView(getContext());
        ImgLoader.load("android_asset://fp_vip_popup/fp__cms_loading.png").asDrawable().into(loadingImage);
        loadingImage.startAnimation(AnimationUtils.setRotateAnimation());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(50), getSizeAdapter().realSize(50));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.addView(loadingImage, params);
    }
}
