/*
 * Every getter and setter reaches the same private preferences file through sp(), so the file name
 * and mode are defined in one place. Only putSync blocks the calling thread until the value is
 * written to disk.
 */
package com.lorlabex.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The KG modules' SharedPreferences ("kg_sdk_sp"). put* applies in the background, putSync commits at once.
 */
public final class SPUtil {

    /**
     * Going through getApplicationContext lets any Context, such as an Activity or a Service,
     * reach the same file.
     */
    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences("kg_sdk_sp", Context.MODE_PRIVATE);
    }

    public static boolean getBool(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void putBool(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getStr(Context context, String key) {
        // A missing key reads as an empty string rather than null.
        return sp(context).getString(key, "");
    }

    public static long getLong(Context context, String key, long def) {
        return sp(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static void putSync(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).commit();
    }

    public static void putSync(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }
}
