/*
 * Logging wrapper that writes under the "SdkPlayer" tag through android.util.Log, but only after
 * setDebug(true) has been called; otherwise every call is silently dropped.
 */
package com.obterex.fp.media.player.utils;

import android.util.Log;

public final class D {
    private static final String TAG = "SdkPlayer";

    private static boolean debug = false;

    public static void setDebug(boolean d) {
        debug = d;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String msg) {
        if (debug) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (debug) Log.i(TAG, msg);
    }

    public static void w(String msg) {
        if (debug) Log.w(TAG, msg);
    }

    /**
     * Passes the throwable on, so its stack trace is logged along with the message.
     */
    public static void w(String msg, Throwable tr) {
        if (debug) Log.w(TAG, msg, tr);
    }

    public static void e(String msg) {
        if (debug) Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        if (debug) Log.e(TAG, msg, tr);
    }
}
