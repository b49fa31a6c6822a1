package com.lorlabex.privacy.data;

import org.json.JSONObject;

/**
 * One privacy document from the server: its key (e.g. TERMS_OF_USE), the text shown for it and
 * the page it links to. A null object gives empty fields.
 */
public class PrivacyBean {

    private final String key;
    private final String value;
    private final String link;

    public PrivacyBean(JSONObject object) {
        JSONObject json = object == null ? new JSONObject() : object;
        key = json.optString("key");
        value = json.optString("value");
        link = json.optString("link");
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getLink() {
        return link;
    }
}
