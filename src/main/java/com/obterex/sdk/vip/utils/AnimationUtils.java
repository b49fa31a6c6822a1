/*
 * Static factories for view animations: a fade, an endless spin, vertical slides of one full
 * screen height in absolute pixels, and horizontal slides of one parent width. The two "right"
 * factories mirror their direction when FunLanguageUtils reports a layout that is not
 * left-to-right. Nothing is cached, and each call returns a new Animation.
 */
package com.obterex.sdk.vip.utils;

import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.milavia.sdk.base.utils.FunLanguageUtils;

public class AnimationUtils {

    /**
     * Fades from start to end alpha over 400 ms, where 0 is transparent and 1 is opaque.
     */
    public static Animation setAlphaAnimation(float start, float end) {
        AlphaAnimation animation = new AlphaAnimation(start, end);
        animation.setDuration(400);
        return animation;
    }

    /**
     * Spins around the view's own centre (0.5, 0.5) once per second at constant speed, since the
     * interpolator is linear, and repeats until the animation is cleared.
     */
    public static Animation setRotateAnimation() {
        Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        return rotate;
    }

    /**
     * Slides from y = -screenHeight to 0, so a 1920 px screen starts the view 1920 px above its
     * place and brings it down over 500 ms. fillAfter holds the end position once the animation
     * finishes.
     */
    public static Animation inFromTopAnimation(Context context) {
        Animation inFromTop = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -DensityUtils.getScreenHeight(context),
                Animation.ABSOLUTE, 0.0f);
        inFromTop.setFillAfter(true);
        inFromTop.setDuration(500);
        inFromTop.setRepeatMode(Animation.INFINITE);
        return inFromTop;
    }

    /**
     * Slides from 0 up to -screenHeight, and fillAfter keeps the view drawn off-screen after it
     * ends until another animation replaces this one.
     */
    public static Animation outToTopAnimation(Context context) {
        Animation outToTop = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -DensityUtils.getScreenHeight(context));
        outToTop.setFillAfter(true);
        outToTop.setDuration(500);
        outToTop.setRepeatMode(Animation.INFINITE);
        return outToTop;
    }

    /**
     * Mirrors inFromTopAnimation, starting one screen height below the view's place.
     */
    public static Animation inFromBottomAnimation(Context context) {
        Animation inFromBottom = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, DensityUtils.getScreenHeight(context),
                Animation.ABSOLUTE, 0.0f);
        inFromBottom.setFillAfter(true);
        inFromBottom.setDuration(500);
        inFromBottom.setRepeatMode(Animation.RESTART);
        return inFromBottom;
    }

    /**
     * Mirrors outToTopAnimation, ending one screen height below and held there by fillAfter.
     */
    public static Animation outToBottomAnimation(Context context) {
        Animation outToBottom = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, DensityUtils.getScreenHeight(context));
        outToBottom.setFillAfter(true);
        outToBottom.setDuration(500);
        outToBottom.setRepeatMode(0);
        return outToBottom;
    }

    /**
     * A value of -1 relative to the parent is one parent width to the left, so a 1080 px parent
     * starts the view at x = -1080. The accelerate interpolator starts slowly and speeds up.
     */
    public static Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * Takes 1000 ms, twice as long as the entry slides. Without fillAfter, the view goes back to
     * its layout position when the animation ends.
     */
    public static Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(1000);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * In left-to-right layouts the view enters from one parent width to the right. Otherwise it
     * enters from the left, so "right" means the trailing side, and it eases in and out over 500
     * ms.
     */
    public static Animation inFromRightAnimation() {
        if (FunLanguageUtils.isLTR()) {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromRight.setDuration(500);
            inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
            return inFromRight;
        } else {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromRight.setDuration(500);
            inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
            return inFromRight;
        }
    }

    /**
     * Exits over 300 ms toward the trailing side: right in left-to-right layouts, left otherwise.
     */
    public static Animation outToRightAnimation() {
        if (FunLanguageUtils.isLTR()) {
            Animation outtoRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, +1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            outtoRight.setDuration(300);
            outtoRight.setInterpolator(new AccelerateInterpolator());
            return outtoRight;
        } else {
            Animation outtoRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            outtoRight.setDuration(300);
            outtoRight.setInterpolator(new AccelerateInterpolator());
            return outtoRight;
        }
    }
}
