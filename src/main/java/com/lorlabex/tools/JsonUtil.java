package com.lorlabex.tools;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {

    /**
     * Never null: bad or empty text gives an empty object.
     */
    public static JSONObject buildJSONObject(String json) {
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                KGLog.w("[sdk-log]", "JsonUtil.buildJSONObject: not a JSON object: " + json);
            }
        }
        return new JSONObject();
    }

    public static JSONObject put(String key, Object value) {
        return put(new JSONObject(), key, value);
    }

    /**
     * Never throws; returns the same object so calls can be chained.
     */
    public static JSONObject put(JSONObject obj, String key, Object value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            KGLog.w("[sdk-log]", "JsonUtil.put: " + key, e);
        }
        return obj;
    }
}
