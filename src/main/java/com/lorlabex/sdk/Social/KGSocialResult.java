/*
 * Builds the JSON strings that the social sign-in helpers hand to a SocialAuthHandler. success
 * carries errorCode 0 and four account fields, while fail carries the given code and message.
 */
package com.lorlabex.sdk.Social;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * The socialAuthCallback answers, in the form KGAppleHelper sends: errorCode 0 with the account,
 * 46001 when signing in failed, 46002 when the user cancelled.
 */
final class KGSocialResult {

    static final int AUTH_FAILED = 46001;
    static final int AUTH_CANCEL = 46002;

    /**
     * A null argument becomes "", so all four keys are always present; for example, success("42",
     * null, "", "t") yields socialEmail "".
     */
    static String success(String id, String email, String name, String token) {
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "errorCode", 0);
        JsonUtil.put(data, "socialId", id == null ? "" : id);
        JsonUtil.put(data, "socialEmail", email == null ? "" : email);
        JsonUtil.put(data, "socialName", name == null ? "" : name);
        JsonUtil.put(data, "socialToken", token == null ? "" : token);
        return data.toString();
    }

    static String fail(int errorCode, String errorMessage) {
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "errorCode", errorCode);
        JsonUtil.put(data, "errorMessage", errorMessage);
        return data.toString();
    }
}
