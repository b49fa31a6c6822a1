/*
 * Fluent setters return the concrete subtype T, so calls chain without casts. Each view carries a
 * group and an id that FunViewManager matches, a cancel flag tied to focus, and a size adapter for
 * design units. Detaching first takes the view off the manager's list and then runs the onDetached
 * hook.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;

/**
 * Base of the base SDK's full-screen views, shown and closed through FunViewManager by group and
 * id. A cancelable view closes on the Back key.
 */
public class FunViewGroup<T extends FunViewGroup<T>> extends RelativeLayout {

    /**
     * The empty defaults keep getGroup and getViewId non-null for FunViewManager's equals checks,
     * unless null is passed in.
     */
    private String group = "";
    private String viewId = "";
    private boolean cancelable;
    /**
     * The default design is 1334 x 750, and the scale is fixed when the adapter is made; on a 2400
     * x 1080 screen it is min(2400/1334, 1080/750) = 1.44.
     */
    private FunSizeAdapter sizeAdapter = FunSizeAdapter.obtain(1334, 750);

    public FunViewGroup(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public T setGroupAndViewId(String group, String viewId) {
        this.group = group;
        this.viewId = viewId;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // Only a cancelable view takes focus in touch mode, which it needs to receive the Back
        // key.
        setFocusableInTouchMode(cancelable);
        return (T) this;
    }

    public String getGroup() {
        return group;
    }

    public String getViewId() {
        return viewId;
    }

    public void setAxureSize(int designW, int designH) {
        sizeAdapter = FunSizeAdapter.obtain(designW, designH);
    }

    public FunSizeAdapter getSizeAdapter() {
        return sizeAdapter;
    }

    public void closeCurrentView() {
        // Removing the view from its parent triggers onDetachedFromWindow, and that is where the
        // manager's list is updated.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of Back are consumed, but only the up closes the view, so
        // one press closes it once.
        if (cancelable && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                closeCurrentView();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setCancelable must be called before the view is attached, or focus is not requested
        // here.
        if (cancelable) {
            requestFocus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FunViewManager.onViewDetached(this);
        onDetached();
    }

    /**
     * Called once the view has left the window.
     */
    protected void onDetached() {
    }
}
