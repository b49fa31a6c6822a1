package com.lorlabex.tools;

import android.util.Log;

/**
 * The KG modules' log: info and debug lines are written only while debug logging is on.
 */
public final class KGLog {

    private static boolean debug = true;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void i(String tag, Object... msgs) {
        if (debug) {
            Log.i(tag, join(msgs));
        }
    }

    public static void i_F(String tag, String pattern, Object... args) {
        if (debug) {
            Log.i(tag, format(pattern, args));
        }
    }

    public static void d_F(String tag, String pattern, Object... args) {
        if (debug) {
            Log.d(tag, format(pattern, args));
        }
    }

    public static void v_F(String tag, String pattern, Object... args) {
        if (debug) {
            Log.v(tag, format(pattern, args));
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void w_F(String tag, String pattern, Object... args) {
        Log.w(tag, format(pattern, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    private static String join(Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            sb.append(msg);
        }
        return sb.toString();
    }

    private static String format(String pattern, Object... args) {
        return StrUtil.formatStr(pattern, args);
    }
}
