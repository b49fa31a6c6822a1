/*
 * A lazily created singleton holds the community config and the game's callback. initWithConfig
 * must run first, because sendMessageToSdk drops messages until a config exists. The openCommunity
 * message builds the H5 URL from the config and shows a portrait web view over the current
 * Activity. BiUtil and KGApi read getConfig and getCallback, and buildCallbackJson shapes every
 * result sent to the game.
 */
package com.lorlabex.sdk_community;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import org.json.JSONObject;

/**
 * Process-wide singleton holding the community config and the game's callback; opens the
 * community window.
 */
public final class KGCommunity {

    public static final String _TAG = "[sdk-log-community]";
    public static final String GROUP_VIEW_ID = KGCommunity.class.getName();

    private static KGCommunity INSTANCE;

    private KGConfig mConfig;
    private OnKGCommunityCallback mCallback;

    public static KGCommunity Instance() {
        if (INSTANCE == null) {
            INSTANCE = new KGCommunity();
        }
        return INSTANCE;
    }

    public void initWithConfig(String configJson, OnKGCommunityCallback listener) {
        KGLog.i(_TAG, "[KGCommunity|initWithConfig] configJson:", configJson);
        // Each call replaces the earlier callback and config outright. Bad config text parses to
        // an empty object, which leaves every field at 0 or "".
        mCallback = listener;
        mConfig = new KGConfigImpl();
        mConfig.parseConfig(JsonUtil.buildJSONObject(configJson));
    }

    /**
     * @param message {"method": "openCommunity", "parameters": {"articleId": "", "articleType": ""}}
     */
    public void sendMessageToSdk(String message) {
        // Before initWithConfig, messages are logged and discarded.
        if (mConfig == null) {
            KGLog.e(_TAG, "plz init set config");
            return;
        }
        JSONObject jObj = JsonUtil.buildJSONObject(message);
        // Any other method value is ignored without a log.
        if ("openCommunity".equals(jObj.optString("method"))) {
            JSONObject params = jObj.optJSONObject("parameters");
            // Without "parameters", nulls are passed; with it but missing a key, optString passes
            // "" instead.
            String url = params == null ? mConfig.getH5Url(null, null)
                    : mConfig.getH5Url(params.optString("articleId"), params.optString("articleType"));
            KGTools.showKGView(new KGH5ViewPortraitImpl(KGTools.getActivity(), url));
        }
    }

    public KGConfig getConfig() {
        return mConfig;
    }

    public OnKGCommunityCallback getCallback() {
        return mCallback;
    }

    /**
     * BiUtil, for example, sends (0, "bi", "ok", data) through this envelope.
     */
    public static JSONObject buildCallbackJson(int code, String type, String message, JSONObject data) {
        JSONObject root = new JSONObject();
        JsonUtil.put(root, "code", code);
        JsonUtil.put(root, "type", type);
        JsonUtil.put(root, "message", message);
        JsonUtil.put(root, "data", data);
        return root;
    }
}
