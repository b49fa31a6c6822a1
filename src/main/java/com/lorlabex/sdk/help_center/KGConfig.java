package com.lorlabex.sdk.help_center;

import org.json.JSONObject;

/**
 * Help center settings: the game's config (initWithConfig) plus the values each
 * sendMessageToSdk call brings.
 */
public abstract class KGConfig {

    public String faqUrl, ticketsUrl, noticeUrl, gameId, lang;
    public String biTrackKey = "", avatar = "", portrait = "", serverTime = "", name = "";
    public String jsonData = "{}";
    public boolean isRedirect, isFaqV2;
    public int scene = 1, payAmount;
    /** fpid, uid and gameToken, as the game's messages give them. */
    public final JSONObject userInfo = new JSONObject();

    public abstract void parseConfig(JSONObject config);

    /** The FAQ page with the user's values in its (encoded) query. */
    public abstract String getEncodeFAQUrl();

    /** The tickets page, or "" when the config names none. */
    public abstract String getTicketsUrl();
}
