package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import java.util.Locale;

public class TimeUtils {
    /** Milliseconds as m:ss (a started second counts as a whole one). */
    public static String formatDuration(long millis) {
        long seconds = (millis + 999) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
