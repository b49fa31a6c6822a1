/*
 * Shows this container with an optional enter animation, hides it again after a set time with an
 * optional exit animation, and fades in its GONE children after a chosen delay. show(delayed)
 * calls enterAnimation, which makes the view visible and posts a stop message timed to fire after
 * the enter animation plus duration. It also posts a message that fades in every GONE child. The
 * stop message plays the exit animation, then nextView cancels any pending child fade-in, hides
 * the view and notifies the listener. stopAnimation forces that exit at once, while
 * clearViewAnimation hides the view with no exit animation and no callback.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 用于处理所有的 显示/隐藏 动画
 * 包括入场动画和出场动画
 * 包括动画显示的时间
 *
 */

public class AnimationGhostView extends ConstraintLayout {
    /**
     * Exit animation length in ms; it replaces whatever duration the caller set on the exit
     * animation.
     */
    private final long ANIMATION_INTERVAL_TIME = 1000;
    /**
     * The two codes differ so removeMessages can cancel the auto-exit and the child fade-in
     * separately.
     */
    private final int STOP_ANIMATION_WHAT = 256;
    private final int SHOW_GONE_VIEW_WHAT = 257;

    /**
     * Milliseconds to stay visible after the enter animation ends; 0 disables the auto-exit, and
     * setDuration never stores a negative value.
     */
    private long duration;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private Animation showViewAnimation;

    /**
     * Messages run on the looper of the thread that builds the view, so the exit and the fade-in
     * run there too.
     */
    private final Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == STOP_ANIMATION_WHAT){
                if (exitAnimation != null){
                    //离场时长设置为1000ms
                    exitAnimation.setDuration(ANIMATION_INTERVAL_TIME);
                    // A fresh listener is set each time, so the view is hidden only after the exit
                    // animation has finished.
                    exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            nextView();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    startAnimation(exitAnimation);
                } else {
                    // With no exit animation the view is hidden at once.
                    nextView();

                }
            } else if (msg.what == SHOW_GONE_VIEW_WHAT){
                // Only children that are GONE are faded in; VISIBLE and INVISIBLE children are
                // left as they are.
                int count = getChildCount();
                if (count > 0){
                    for (int i = 0; i < count; i++){
                        View view = getChildAt(i);
                        if (view.getVisibility() == View.GONE){
                            animationShowView(view);
                        }
                    }
                }
            }
        }
    };



    private AnimationListener animationListener;

    public AnimationGhostView(@NonNull Context context) {
        super(context);
    }

    public AnimationGhostView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationGhostView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every GONE child shares one AlphaAnimation from 0 to 1 with a 400 ms duration.
     */
    private void animationShowView(View view){
        if (showViewAnimation == null){
            showViewAnimation = new AlphaAnimation(0,1);
        }
        showViewAnimation.setDuration(400);

        view.startAnimation(showViewAnimation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Ends a show: it drops a pending child fade-in so it cannot run on the hidden view, then
     * hides the view and calls the listener, which happens only on this path.
     */
    private void nextView() {
        if (handler != null) {
            handler.removeMessages(SHOW_GONE_VIEW_WHAT);
        }

        setVisibility(View.GONE);

        if (animationListener != null){
            animationListener.onAnimationEnd();
        }
    }

    private void enterAnimation(){
        if(null != enterAnimation){
            startAnimation(enterAnimation);
        }
        setVisibility(VISIBLE);
        // An earlier show's pending auto-exit is dropped; this show sets its own.
        if (handler != null) {
            handler.removeMessages(STOP_ANIMATION_WHAT);
        }

        // Zero means stay visible until stopAnimation or clearViewAnimation is called.
        if (duration == 0){
            return;
        }
        // Example: with duration 3000 and a 500 ms enter animation, the stop fires at 3500 ms, and
        // the 1000 ms exit hides the view at about 4500 ms.
        handler.sendEmptyMessageDelayed(STOP_ANIMATION_WHAT, duration + (enterAnimation == null ? 0 : enterAnimation.getDuration()));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null){
            handler.removeMessages(SHOW_GONE_VIEW_WHAT);
            handler.removeMessages(STOP_ANIMATION_WHAT);
        }
        clearAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * 设置入场和离场动画
     */
    public void setAnimation(Animation enterAnimation, Animation exitAnimation){
        this.enterAnimation = enterAnimation;
        this.exitAnimation = exitAnimation;
    }

    public void show(long delayed){
        enterAnimation();

        if (handler == null){
            return;
        }
        // A negative delay skips the child fade-in, and 0 queues it right away.
        if (delayed >= 0){
            handler.sendEmptyMessageDelayed(SHOW_GONE_VIEW_WHAT, delayed);
        }
    }

    public void stopAnimation(){
        if (handler != null){
            // Removing first keeps a pending auto-exit from starting a second exit; the exit
            // itself runs on the next pass of the looper.
            handler.removeMessages(STOP_ANIMATION_WHAT);

            handler.sendEmptyMessage(STOP_ANIMATION_WHAT);
        }
    }

    /**
     *  设置动画播放时间
     */
    public void setDuration(long duration){
        // A negative value is clamped to 0, which turns off the auto-exit.
        if (duration < 0){
            this.duration = 0;
            return;
        }
        this.duration = duration;
    }

    /**
     * Hides the view at once, with no exit animation and no listener call.
     */
    public void clearViewAnimation(){
        if(null != handler){
            handler.removeMessages(STOP_ANIMATION_WHAT);
            handler.removeMessages(SHOW_GONE_VIEW_WHAT);
        }
        clearAnimation();
        setVisibility(GONE);
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    interface AnimationListener{
        void onAnimationEnd();
    }
}
