package com.milavia.sdk.base.log;

import com.lorlabex.tools.KGLog;

/**
 * The base SDK's log, written through KGLog under one tag. i and w take {0}-style patterns.
 */
public final class FunLog {

    private static final String TAG = "F+Sdk";

    public static void i(String pattern, Object... args) {
        KGLog.i_F(TAG, pattern, args);
    }

    public static void w(String pattern, Object... args) {
        KGLog.w_F(TAG, pattern, args);
    }

    public static void d(String msg) {
        KGLog.d(TAG, msg);
    }

    public static void e(String msg) {
        KGLog.e(TAG, msg);
    }
}
