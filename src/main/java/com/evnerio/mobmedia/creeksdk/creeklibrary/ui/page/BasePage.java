package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.evnerio.mobmedia.creeksdk.creeklibrary.BuildConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameRankDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

/**
 * One page of the overlay (256 home, 257 live, 258 video). GameLiveView drives it:
 * onCreateView, onStartView(previous page id) when shown, onStopView when hidden, onDestroy when
 * popped. Its lifecycle is CREATED, RESUMED while shown, DESTROYED at the end, so the pages'
 * LiveData observers fire only while the page is shown.
 */
public abstract class BasePage implements LifecycleOwner, View.OnTouchListener {
    protected final Context context;
    protected View rootView;
    Object backObject;
    Object extentObject;
    GameLiveView.ActivityStatus mActivityState = GameLiveView.ActivityStatus.RESUMED;
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private GameRankDialog rankDialog;

    protected BasePage(Context context) {
        this.context = context;
    }

    abstract int getPageId();

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    protected void onCreateView() {
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
    }

    protected void setContentView(int layoutId) {
        rootView = LayoutInflater.from(context).inflate(layoutId, null);
        rootView.setOnTouchListener(this);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    protected String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    void show(FrameLayout parent) {
        if (rootView != null) {
            parent.addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    protected void onStartView(int previousPageId) {
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    protected void onStopView() {
        if (rankDialog != null) {
            rankDialog.dismiss();
        }
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
    }

    protected void onDestroy() {
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    /** Stops the page if it is shown and destroys it (the overlay is going away). */
    void releaseView() {
        if (lifecycleRegistry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            onStopView();
        }
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.DESTROYED) {
            onDestroy();
        }
    }

    protected void onActivityPaused() {
        mActivityState = GameLiveView.ActivityStatus.PAUSED;
    }

    protected void onActivityResumed() {
        mActivityState = GameLiveView.ActivityStatus.RESUMED;
    }

    protected void enterAudioMode() {
    }

    protected void exitAudioMode() {
    }

    public void exitLiveFloatMode() {
    }

    void setBackObject(Object backObject) {
        this.backObject = backObject;
    }

    void setExtentObject(Object extentObject) {
        this.extentObject = extentObject;
    }

    /** The page's own back button: the same as the BACK key on the overlay. */
    protected void onBack() {
        for (ViewParent p = rootView == null ? null : rootView.getParent(); p != null; p = p.getParent()) {
            if (p instanceof GameLiveView) {
                ((GameLiveView) p).onBack();
                return;
            }
        }
    }

    /**
     * The game-rank panel: no answer read by these pages names a rank page, so it is the rank page
     * of the streaming H5 host.
     */
    protected void showRankDialog() {
        if (rankDialog == null) {
            rankDialog = new GameRankDialog(context);
        }
        rankDialog.show(BuildConfig.H5_BASE_URL + "/rank");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The page's root takes the touches so they don't reach the game under the overlay.
        return true;
    }
}
