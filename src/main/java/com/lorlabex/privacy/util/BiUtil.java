/*
 * Reports privacy-dialog analytics events by building a small JSONObject and handing it to the
 * PrivacyCallback registered on the KGPrivacy singleton. Each method writes an "action" name,
 * "datafrom" set to "sdk" and one event-specific field (state, button_id or url_id). The JSON is
 * built only inside the null check, so when no callback is registered the event is dropped
 * silently.
 */
package com.lorlabex.privacy.util;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.PrivacyCallback;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public class BiUtil {

    public static void openPrivacyBI(int state) {
        PrivacyCallback callback = KGPrivacy.getInstance().getPrivacyCallback();
        if (callback != null) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "action", "open_popup");
            JsonUtil.put(json, "datafrom", "sdk");
            JsonUtil.put(json, "state", state);
            callback.onBiCallback(json);
        }
    }

    /**
     * Button events from the policy dialog and from the exit tip share the button_id key and
     * differ only in their action name.
     */
    public static void clickPrivacyBtBI(int buttonId) {
        PrivacyCallback callback = KGPrivacy.getInstance().getPrivacyCallback();
        if (callback != null) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "action", "policy_click");
            JsonUtil.put(json, "datafrom", "sdk");
            JsonUtil.put(json, "button_id", buttonId);
            callback.onBiCallback(json);
        }
    }

    public static void clickExitBtBI(int buttonId) {
        PrivacyCallback callback = KGPrivacy.getInstance().getPrivacyCallback();
        if (callback != null) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "action", "tip_click");
            JsonUtil.put(json, "datafrom", "sdk");
            JsonUtil.put(json, "button_id", buttonId);
            callback.onBiCallback(json);
        }
    }

    /**
     * Unlike the button events, the URL identifier is a String and is stored as given.
     */
    public static void clickPrivacyUrlBI(String urlId) {
        PrivacyCallback callback = KGPrivacy.getInstance().getPrivacyCallback();
        if (callback != null) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "action", "url_click");
            JsonUtil.put(json, "datafrom", "sdk");
            JsonUtil.put(json, "url_id", urlId);
            callback.onBiCallback(json);
        }
    }

}
