package com.lorlabex.sdk_community;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * The community window's loading events, sent to the game's callback as type "bi".
 */
final class BiUtil {

    static void loadWebView(String event) {
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "action", event);
        send(data);
    }

    /** A failed load: the URL, the error code and message. */
    static void loadWebView(String url, int code, String msg) {
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "action", "webview_error");
        JsonUtil.put(data, "url", url);
        JsonUtil.put(data, "errorCode", code);
        JsonUtil.put(data, "errorMsg", msg);
        send(data);
    }

    private static void send(JSONObject data) {
        OnKGCommunityCallback callback = KGCommunity.Instance().getCallback();
        if (callback != null) {
            JsonUtil.put(data, "sdkEvent", "webview");
            JsonUtil.put(data, "biTrackKey", KGCommunity.Instance().getConfig().biTrackKey);
            callback.onCallback(KGCommunity.buildCallbackJson(0, "bi", "ok", data));
        }
    }
}
