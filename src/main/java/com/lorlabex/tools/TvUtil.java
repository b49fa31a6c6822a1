/*
 * Fits text into a box by measuring it with a copy of the TextView's paint and lowering the size
 * one pixel at a time. Each public entry point first prepares the view, either as a single line or
 * without font padding, then passes to fit. fit writes the final size back to the view only once,
 * in pixels.
 */
package com.lorlabex.tools;

import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Sets a TextView's text and shrinks the text size the caller set beforehand until it fits w x h
 * pixels. A height below 0 (WRAP_CONTENT) leaves the height free.
 */
@SuppressWarnings("deprecation")
public final class TvUtil {

    public static void autoFitText(TextView tv, String text, int w, int h) {
        tv.setMaxLines(1);
        fit(tv, text, w, h, false);
    }

    public static void autoFitMoreLineWithNoPadding(TextView tv, String text, int w, int h) {
        tv.setIncludeFontPadding(false);
        fit(tv, text, w, h, true);
    }

    public static void autoFitMoreLineHtml(TextView tv, Spannable text, int w, int h) {
        tv.setIncludeFontPadding(false);
        fit(tv, text, w, h, true);
    }

    private static void fit(TextView tv, CharSequence text, int w, int h, boolean multiLine) {
        tv.setText(text);
        // The text is always set first; a null text or a width of 0 or less leaves the current
        // size unchanged.
        if (text == null || w <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(tv.getPaint());
        float size = paint.getTextSize();
        // The loop works on a copy, so the view is not resized at every step; e.g. starting at
        // 40px and fitting at 33px takes seven measurements. It stops at 1px even if the text
        // still does not fit.
        while (size > 1 && !fits(paint, text, w, h, multiLine, tv.getIncludeFontPadding())) {
            size -= 1;
            paint.setTextSize(size);
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private static boolean fits(TextPaint paint, CharSequence text, int w, int h, boolean multiLine, boolean pad) {
        // A single line is checked by its measured width and its font line height. Multiple lines
        // are wrapped at w, so only the total height of the laid-out text needs checking.
        if (!multiLine) {
            return paint.measureText(text, 0, text.length()) <= w
                    && (h < 0 || paint.getFontMetricsInt(null) <= h);
        }
        StaticLayout layout = new StaticLayout(text, paint, w, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, pad);
        return h < 0 || layout.getHeight() <= h;
    }
}
