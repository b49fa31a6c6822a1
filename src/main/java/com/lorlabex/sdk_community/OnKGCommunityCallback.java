package com.lorlabex.sdk_community;

import org.json.JSONObject;

/**
 * The game's callback: orientation requests, actions (close, share) and BI events, each as
 * {"code", "type", "message", "data"} (KGCommunity.buildCallbackJson).
 */
public interface OnKGCommunityCallback {
    void onCallback(JSONObject result);
}
