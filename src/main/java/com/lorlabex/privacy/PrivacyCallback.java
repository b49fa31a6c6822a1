package com.lorlabex.privacy;

import org.json.JSONObject;

/**
 * Handed in by the game through KGPrivacy.initCallback: privacy results as JSON text and BI events.
 */
public interface PrivacyCallback {

    void onPrivacyCallback(String result);

    void onBiCallback(JSONObject event);
}
