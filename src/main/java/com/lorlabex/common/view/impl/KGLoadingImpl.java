/*
 * Loading indicator made of two images: a 92-unit image that spins and a 70-unit center image that
 * squeezes horizontally to almost nothing and back. Sizes are scaled through realSize against a
 * 1280 by 720 reference. Both animations are rebuilt each time the view is attached or made
 * visible, and they are cleared and set to null when it is detached or hidden. The two animation
 * fields are therefore null from a detach or hide until the next attach or show.
 */
package com.lorlabex.common.view.impl;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoading;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGLoadingImpl extends KGLoading {

    private ImageView iv_outside;
    private ImageView iv_center;

    private RotateAnimation mRotateAnimation;
    private ScaleAnimation mScaleAnimation;

    private LinearInterpolator mRotateInterpolator;
    private LinearInterpolator mScaleInterpolator;

    public KGLoadingImpl() {
        super(KGTools.getActivity());
    }

    public KGLoadingImpl(float scale) {
        super(KGTools.getActivity(), scale);
    }

    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    @Override
    protected void initView() {
        iv_outside = new ImageView(getContext());
        iv_outside.setScaleType(ImageView.ScaleType.FIT_XY);
        {
            final int size = realSize(92);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(size, size);
            // iv_outside gets no position rule, so it is laid out at the group's top-left, while
            // iv_center is centered in the group.
            addView(iv_outside, p);
            ImgLoader.load("android_asset://kg-common-view/sdk__loading.png").skipMemoryCache()
                     .size(size).into(iv_outside);
        }

        iv_center = new ImageView(getContext());
        iv_center.setScaleType(ImageView.ScaleType.FIT_XY);
        {
            final int size = realSize(70);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(size, size);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(iv_center, p);
            ImgLoader.load("android_asset://kg-common-view/sdk__loading_center.png").skipMemoryCache()
                     .size(size).into(iv_center);
        }

        // The interpolators are made once here and are reused by every new animation that
        // initAnimationAndStart builds.
        mRotateInterpolator = new LinearInterpolator();
        mScaleInterpolator = new LinearInterpolator();
    }

    private void initAnimationAndStart() {
        // Spins from 0 to 359 degrees around the image's own center, once every 800 ms, with no
        // end.
        mRotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                               RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(mRotateInterpolator);
        mRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        mRotateAnimation.setFillAfter(false);
        mRotateAnimation.setDuration(800);
        iv_outside.startAnimation(mRotateAnimation);

        // Scales only X, from 1 down to 0.01 around the center and back, with each leg taking 500
        // ms; a full squeeze and return takes 1000 ms while Y stays at 1.
        mScaleAnimation = new ScaleAnimation(1, .01f, 1, 1, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                             RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setInterpolator(mScaleInterpolator);
        mScaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);
        mScaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        mScaleAnimation.setFillAfter(false);
        mScaleAnimation.setDuration(500);
        iv_center.startAnimation(mScaleAnimation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Cancels any animation left from an earlier run before initAnimationAndStart replaces
        // both fields.
        if (mRotateAnimation != null) {
            mRotateAnimation.cancel();
        }

        if (mScaleAnimation != null) {
            mScaleAnimation.cancel();
        }

        initAnimationAndStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mRotateAnimation != null) {
            // clearAnimation stops the image, and setting the field to null marks that nothing is
            // running, which the null checks in the other methods rely on.
            iv_outside.clearAnimation();
            mRotateAnimation = null;
        }

        if (mScaleAnimation != null) {
            iv_center.clearAnimation();
            mScaleAnimation = null;
        }
    }

    @Override
    public void setVisibility(int v) {
        super.setVisibility(v);

        // VISIBLE restarts both animations from their first frame, and any other value, such as
        // INVISIBLE or GONE, stops and drops them.
        if (v == View.VISIBLE) {
            if (mRotateAnimation != null) {
                mRotateAnimation.cancel();
            }

            if (mScaleAnimation != null) {
                mScaleAnimation.cancel();
            }

            initAnimationAndStart();

        } else {
            if (mRotateAnimation != null) {
                iv_outside.clearAnimation();
                mRotateAnimation = null;
            }

            if (mScaleAnimation != null) {
                iv_center.clearAnimation();
                mScaleAnimation = null;
            }
        }
    }
}
