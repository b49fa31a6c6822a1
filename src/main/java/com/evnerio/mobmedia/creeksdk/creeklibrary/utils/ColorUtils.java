package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.graphics.Color;

public class ColorUtils {
    /** A colour the server sends (#RRGGBB or #AARRGGBB); one that doesn't parse is transparent. */
    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException | NullPointerException e) {
            return Color.TRANSPARENT;
        }
    }
}
