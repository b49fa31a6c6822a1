/*
 * Moves itself inside its parent by changing its translation as the finger drags, while a
 * GestureDetector watches the same events for single and double taps. Each ACTION_MOVE adds the
 * finger's movement since the previous event to the translation, clamped so the view stays within
 * the parent.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A window the finger can drag inside its parent; a tap and a double tap go to the listener.
 */
public class DragView extends FrameLayout {

    public interface OnDragViewClickListener {
        void onDragViewClick(View view);

        void onDoubleViewClick(View view);
    }

    private OnDragViewClickListener listener;
    private float lastX;
    private float lastY;
    private final GestureDetector detector;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onDragViewClick(DragView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleViewClick(DragView.this);
                }
                return true;
            }
        });
    }

    public void setOnDragViewClickListener(OnDragViewClickListener listener) {
        this.listener = listener;
    }

    /** Back to where the layout put it. */
    public void initPosition() {
        setTranslationX(0);
        setTranslationY(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, drags included; its return value is ignored.
        detector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are used because moving the view shifts the event's own
            // coordinates, which would distort the next delta.
            lastX = event.getRawX();
            lastY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getParent() instanceof View) {
            View parent = (View) getParent();
            float x = getTranslationX() + event.getRawX() - lastX;
            float y = getTranslationY() + event.getRawY() - lastY;
            // The bounds keep the left edge at or right of the parent's left and the right edge
            // within the parent's width. For example, left 100 and right 300 in a 1080-wide parent
            // allow translations from -100 to 780.
            setTranslationX(Math.max(-getLeft(), Math.min(x, parent.getWidth() - getRight())));
            setTranslationY(Math.max(-getTop(), Math.min(y, parent.getHeight() - getBottom())));
            lastX = event.getRawX();
            lastY = event.getRawY();
        }
        // Returning true claims the whole gesture, so the view keeps receiving moves and the final
        // up.
        return true;
    }
}
