package com.lorlabex.tools.widget;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.lorlabex.tools.KGWindowManager;

/**
 * Base of every KG window: a full-screen layout over the game that KGTools.showKGView adds. It
 * takes focus to get the Back key; Back closes it when it is cancelable.
 */
public class KGViewGroup extends RelativeLayout implements INativeWindow {

    private String windowGroup;
    private String windowIdentifier;
    private boolean cancelable = true;

    private final View.OnClickListener ignoreClickListener = v -> { };

    public KGViewGroup(Activity activity) {
        super(activity);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setWindowGroup(String group) {
        windowGroup = group;
    }

    public String getWindowGroup() {
        return windowGroup;
    }

    public void setWindowIdentifier(String identifier) {
        windowIdentifier = identifier;
    }

    public String getWindowIdentifier() {
        return windowIdentifier;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * The view that is shown and removed; the window itself.
     */
    public View getRealView() {
        return this;
    }

    /**
     * A click listener that does nothing, so taps on a panel do not reach the window behind it.
     */
    public View.OnClickListener getIgnoreClickListener() {
        return ignoreClickListener;
    }

    @Override
    public void closeCurrentWindow() {
        KGWindowManager.remove(this);
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    public void onBackPressed() {
        if (cancelable) {
            closeCurrentWindow();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    protected void onAttached() {
    }

    protected void onDetached() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
        onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KGWindowManager.remove(this);
        onDetached();
    }
}
