/*
 * Immutable result of one KGRequest: the status code (-1 when no answer came), the message, and
 * the whole body as text, which can also be read as JSON.
 */
package com.lorlabex.tools.http;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public class KGResponse {

    private final int code;
    private final String message;
    private final String body;

    KGResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public String string() {
        return body;
    }

    /**
     * The body as a JSON object; empty when it is not one.
     */
    public JSONObject toJSONObject() {
        // The stored text is handed to JsonUtil at every call; nothing is kept here.
        return JsonUtil.buildJSONObject(body);
    }

    @Override
    public String toString() {
        return "KGResponse{code=" + code + ", message=" + message + ", body=" + body + "}";
    }
}
