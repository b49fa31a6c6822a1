/*
 * Converts between JSON text and objects through one shared Gson instance; the Type overload
 * handles generic targets such as a list of beans.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T json2Bean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T json2Bean(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String bean2Json(Object object) {
        return GSON.toJson(object);
    }
}
