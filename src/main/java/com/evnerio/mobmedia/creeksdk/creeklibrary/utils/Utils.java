package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class Utils {
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Scales between the two rects: shrinking goes from full size to the size of {@code to},
     * growing from the size of {@code from} to full size, pivoting on the small rect's centre.
     */
    public static ScaleAnimation scaleAnim(boolean shrink, Rect from, Rect to) {
        Rect big = shrink ? from : to;
        Rect small = shrink ? to : from;
        float sx = big.width() == 0 ? 0f : (float) small.width() / big.width();
        float sy = big.height() == 0 ? 0f : (float) small.height() / big.height();
        float px = small.centerX() - big.left;
        float py = small.centerY() - big.top;
        return shrink
                ? new ScaleAnimation(1f, sx, 1f, sy, Animation.ABSOLUTE, px, Animation.ABSOLUTE, py)
                : new ScaleAnimation(sx, 1f, sy, 1f, Animation.ABSOLUTE, px, Animation.ABSOLUTE, py);
    }
}
