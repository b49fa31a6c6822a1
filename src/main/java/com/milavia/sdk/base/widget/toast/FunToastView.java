/*
 * Base class for custom views shown as a full-screen toast. show() attaches the view over the
 * current activity's content area, plays the optional show animation and schedules cancel() on the
 * UI thread after the given delay. A static list tracks attached instances through the attach and
 * detach callbacks, and each show() first cancels every listed toast so that only the newest one
 * stays up. Subclasses give their design size through initAxureSize() and set any show or cancel
 * animation before calling show().
 */
package com.milavia.sdk.base.widget.toast;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.lorlabex.tools.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义视图通用的Toast
 */
public abstract class FunToastView extends LinearLayout {

    /**
     * Changed only by onAttachedToWindow and onDetachedFromWindow, so it holds the toasts
     * currently attached; it is static and shared by all subclasses.
     */
    private static final List<FunToastView> sCurrentList = new ArrayList<>(5);

    /**
     * 清除在当前之前的Toast
     */
    public static void clearBeforeToast() {
        if (sCurrentList.isEmpty()) return;
        // cancel() may detach the view, which removes it from sCurrentList
        for (FunToastView toastView : new ArrayList<>(sCurrentList)) {
            if (toastView != null) {
                toastView.cancel();
            }
        }
    }

    private Animation mShowAnim; // 显示动画
    private Animation mCancelAnim; // 取消动画
    protected FunSizeAdapter mSizeAdapter;

    protected FunToastView(Context context) {
        super(context);
        // Called from the constructor, so a subclass override runs before the subclass's own
        // fields are initialised and must not rely on them.
        FunSizeAdapter.FPSize axureSize = initAxureSize();
        this.mSizeAdapter = FunSizeAdapter.obtain(axureSize.width, axureSize.height);
    }

    protected FunSizeAdapter.FPSize initAxureSize() {
        // Default design size, passed to FunSizeAdapter.obtain as width 1334 and height 750.
        return new FunSizeAdapter.FPSize(1334, 750);
    }

    public void show() {
        // Default display time: cancel() is scheduled 3000 ms after showing.
        show(3000);
    }

    public void show(long duration) {
        clearBeforeToast();
        // -1 is MATCH_PARENT for both dimensions, so the toast covers the whole content frame;
        // attaching it fires onAttachedToWindow, which adds it to sCurrentList.
        getActivityContentView().addView(this, new ViewGroup.LayoutParams(-1, -1));
        if (mShowAnim != null) {
            startAnimation(mShowAnim);
        }
        // If the toast was already removed, for example by a newer show(), getParent() is null and
        // this scheduled cancel() has no effect.
        ThreadUtil.runOnUI(this::cancel, duration);
    }

    /**
     * 取消当前toast
     */
    public void cancel() {
        ViewParent parent = getParent();
        // A toast without a ViewGroup parent is left untouched, so repeated cancel() calls do
        // nothing.
        if (parent instanceof ViewGroup) {
            if (null == mCancelAnim) {
                ((ViewGroup) parent).removeView(this);
            } else {
                final FunToastView toast = this;
                startAnimation(mCancelAnim);
                // The listener removes the view as soon as the cancel animation starts, not when
                // it ends.
                mCancelAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ((ViewGroup) parent).removeView(toast);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // do nothing
                    }
                });
            }
        }
    }

    protected void setShowAnimation(Animation showAnim) {
        mShowAnim = showAnim;
    }

    protected void setCancelAnimation(Animation cancelAnim) {
        mCancelAnim = cancelAnim;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the removal in onDetachedFromWindow, so clearBeforeToast() only sees toasts
        // that are still attached.
        sCurrentList.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sCurrentList.remove(this);
    }

    private ViewGroup getActivityContentView() {
        // Requires FunSdk to hold a current activity; the toast goes into that activity's
        // android.R.id.content frame.
        return FunSdk.getActivity().findViewById(android.R.id.content);
    }
}
