package com.milavia.sdk.base.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales sizes given in design units (a design of designW x designH) to pixels of this screen. The
 * design's long side is matched to the screen's long side, so one design serves both orientations.
 */
public final class FunSizeAdapter {

    private final float scale;

    private FunSizeAdapter(int designW, int designH) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        scale = Math.min((float) screenLong / Math.max(designW, designH), (float) screenShort / Math.min(designW, designH));
    }

    public static FunSizeAdapter obtain(int designW, int designH) {
        return new FunSizeAdapter(designW, designH);
    }

    public int realSize(int designSize) {
        return Math.round(designSize * scale);
    }

    public static class FPSize {
        public final int width;
        public final int height;

        public FPSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
