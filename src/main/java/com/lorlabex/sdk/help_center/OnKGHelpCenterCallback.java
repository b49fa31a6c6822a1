package com.lorlabex.sdk.help_center;

import org.json.JSONObject;

/**
 * The game's callback: BI events, the unread result and the close action, each as
 * {"code", "type", "message", "data"} (KGHelpCenter.buildJson).
 */
public interface OnKGHelpCenterCallback {
    void onCallback(JSONObject result);
}
