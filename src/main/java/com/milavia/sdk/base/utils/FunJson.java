/*
 * JSON helpers over org.json and JsonUtil whose reads tolerate a null object.
 */
package com.milavia.sdk.base.utils;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public final class FunJson {

    /**
     * Never null: bad or empty text gives an empty object.
     */
    public static JSONObject toJObject(String json) {
        return JsonUtil.buildJSONObject(json);
    }

    public static String optString(JSONObject object, String key, String def) {
        // A null object gives def, and so does a missing key through optString.
        return object == null ? def : object.optString(key, def);
    }

    public static void put(JSONObject object, String key, Object value) {
        JsonUtil.put(object, key, value);
    }
}
