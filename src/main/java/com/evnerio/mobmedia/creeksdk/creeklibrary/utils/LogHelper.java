/*
 * Writes error and info lines to the Android log; String.valueOf turns a null message into "null".
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.util.Log;

/**
 * The module's log lines.
 */
public class LogHelper {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
