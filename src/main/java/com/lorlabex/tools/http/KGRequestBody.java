package com.lorlabex.tools.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were added.
 */
public class KGRequestBody {

    protected final Map<String, String> params = new LinkedHashMap<>();

    public KGRequestBody add(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> params() {
        return params;
    }
}
