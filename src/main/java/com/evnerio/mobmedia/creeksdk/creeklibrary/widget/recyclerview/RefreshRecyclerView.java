/*
 * Stacks a progress-bar head above a RecyclerView in a vertical layout and turns a downward pull
 * into a refresh. The layout watches touches on their way to the list. Once a move has gone far
 * enough down while the list can't scroll up, it takes over the gesture, and lifting the finger
 * starts autoRefresh(). The refreshing flag stops the listener from firing again until
 * finishRefresh() clears it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView under a refresh head. Pulling down while the list is at its top, or
 * autoRefresh(), shows the head and calls the refresh listener; finishRefresh() hides it.
 */
public class RefreshRecyclerView extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(RefreshRecyclerView refreshLayout);
    }

    private final RecyclerView recyclerView;
    private final View recycler_view_head;
    private OnRefreshListener onRefreshListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    /**
     * Set from autoRefresh() until finishRefresh(); while it is set, further pulls do nothing.
     */
    private boolean refreshing;
    private float downY;
    /**
     * Four times the touch slop, for example 32px when the slop is 8px.
     */
    private final int pullDistance;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        recycler_view_head = new ProgressBar(context);
        recycler_view_head.setVisibility(GONE);
        addView(recycler_view_head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView = new RecyclerView(context);
        // Height 0 with weight 1 lets the list take all the height the head leaves.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public View getRecycler_view_head() {
        return recycler_view_head;
    }

    public void autoRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        recycler_view_head.setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    public void finishRefresh() {
        refreshing = false;
        recycler_view_head.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // downY serves both the intercept test and the later ACTION_UP check in onTouchEvent.
            downY = ev.getY();
        }
        // canScrollVertically(-1) is false only at the top of the list, so a pull in the middle of
        // the list scrolls it instead.
        return enableRefresh && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() - downY > pullDistance && !recyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // After the intercept, the rest of the gesture arrives here; the refresh starts on
        // release, measured from the same downY.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && enableRefresh && ev.getY() - downY > pullDistance) {
            autoRefresh();
        }
        // Always true, so the layout keeps receiving the gesture through ACTION_UP.
        return true;
    }
}
