package com.lorlabex.sharesdk;

import org.json.JSONObject;

/**
 * The game's callback for share results and auth results of KGShareSDK.
 */
public interface OnShareSDKCallback {
    void onShareSDKCallback(JSONObject result);
}
