/*
 * Draws a white 270-degree arc, inset by its stroke width, and advances its start angle by 12
 * degrees per frame. It redraws about every 30 ms, but only while it is visible and attached.
 */
package com.lorlabex.tools.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A small spinner: an arc that turns while the view is shown.
 */
public class KGLoading2 extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int angle;

    public KGLoading2(Activity activity) {
        super(activity);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side but at least 2px; e.g. a 60x40 view gets 4px.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, angle, 270, false, paint);
        // Wrapping at 360 keeps the angle within 0 to 348, so it never grows without bound.
        angle = (angle + 12) % 360;
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            postInvalidateDelayed(30);
        }
    }
}
