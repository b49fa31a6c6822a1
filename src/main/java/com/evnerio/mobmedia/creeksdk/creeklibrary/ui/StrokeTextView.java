/*
 * Draws its text twice: first as a black stroke, then filled in the view's own color on top.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text drawn with a dark outline under it, readable over images.
 */
public class StrokeTextView extends TextView {

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeText(String text) {
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = getCurrentTextColor();
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is two density-independent pixels wide; on a density-3.0 screen that is 6 px.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setTextColor(Color.BLACK);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        // Restores the color saved before the stroke pass, so the view's text color stays as the
        // caller set it.
        setTextColor(color);
        super.onDraw(canvas);
    }
}
