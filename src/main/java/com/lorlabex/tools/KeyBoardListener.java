/*
 * Detects the soft keyboard showing or hiding for an activity by checking each global layout pass
 * of its decor view and comparing the visible window frame with the decor view's height.
 * Registering stores the callback and attaches one shared layout listener, and unregistering
 * removes that listener and drops the callback. The isVisibleForLast flag makes callbacks fire
 * only when the state flips, and the static keyboardHeight keeps the last measured height for all
 * instances.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyBoardListener {
    /**
     * Shared by every instance; it is written only on a show transition and keeps its old value
     * after a hide.
     */
    public static int keyboardHeight = 0;

    private View rootView;//activity的根视图
    boolean isVisibleForLast = false;//记录上一次的键盘是否是显示的状态。默认为“假”
    private OnKeyBoardChangeListener mKeyBoardChangeListener;

    public KeyBoardListener(Activity activity) {
        this.rootView = activity.getWindow().getDecorView();//获取activity最外层的容器
    }


    /**
     * Replaces any earlier callback, then attaches the layout listener to the decor view's
     * observer.
     */
    private void setKeyBoardChangeListener(OnKeyBoardChangeListener listener) {
        mKeyBoardChangeListener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    public void registerKeyBoardChangeListener(OnKeyBoardChangeListener listener) {
        setKeyBoardChangeListener(listener);
    }

    public void unRegisterKeyBoardChangeListener() {
        mKeyBoardChangeListener = null;
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * Built once per instance, so add and remove pass the same object and removal can find it.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = getOnGlobalLayoutListener();

    private ViewTreeObserver.OnGlobalLayoutListener getOnGlobalLayoutListener() {
        return () -> {
            //获取当前界面可视部分
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            int visibleHeight = rect.bottom - rect.top;
            //获取屏幕的高度
            int screenHeight = KeyBoardListener.this.rootView.getHeight();
            //此处就是用来获取键盘高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为 键盘高度
            int heightDifference = screenHeight - visibleHeight;

            boolean isVisible = false;
            // Example: decor height 2000 and visible frame 1200 gives 0.6, so it counts as shown
            // with heightDifference 800. A visible frame of 1900 with only system bars gives 0.95,
            // so it counts as hidden. If the decor height is 0, the double division gives Infinity
            // or NaN, the test is false and it counts as hidden.
            if ((double) visibleHeight / screenHeight < 0.8) {
                isVisible = true;
            }

            // Layout passes that keep the same state report nothing, so each show or hide is sent
            // once.
            if (isVisibleForLast == isVisible) {
                return;
            }
            isVisibleForLast = isVisible;

            if (isVisibleForLast) {
                keyboardHeight = heightDifference;
                KGLog.i("F+Sdk", "KeyBoardListener - " + keyboardHeight);
                if (mKeyBoardChangeListener != null) {
                    mKeyBoardChangeListener.keyBoardShow(keyboardHeight);
                }
            } else {
                if (mKeyBoardChangeListener != null) {
                    // A hide always reports 0, whatever height was measured.
                    mKeyBoardChangeListener.keyBoardHide(0);
                }
                KGLog.i("F+Sdk", "KeyBoardListener - keyBoardHide");
            }
        };
    }

    public interface OnKeyBoardChangeListener {
        void keyBoardShow(int keyBoardHeight);

        void keyBoardHide(int keyBoardHeight);
    }
}
