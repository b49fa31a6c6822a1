/*
 * Fills the help center settings from the game's config JSON and builds the FAQ and tickets page
 * URLs from them. parseConfig sets the page addresses, game id, language and V2 flag. Both URL
 * builders then share userQuery, which appends the game id and the user's values, so those values
 * must be set before a URL is built. Every value goes through KGHttp.encode before it is added to
 * a URL.
 */
package com.lorlabex.sdk.help_center;

import android.text.TextUtils;

import com.lorlabex.tools.http.KGHttp;

import org.json.JSONObject;

public final class KGConfigImpl extends KGConfig {

    /**
     * @param config {"gameId", "lang", "faqUrl", "ticketsUrl", "noticeUrl", "isFaqV2"}
     */
    @Override
    public void parseConfig(JSONObject config) {
        // optString and optBoolean give "" and false for missing keys, so parsing never throws on
        // an absent field.
        gameId = config.optString("gameId");
        lang = config.optString("lang");
        faqUrl = config.optString("faqUrl");
        ticketsUrl = config.optString("ticketsUrl");
        noticeUrl = config.optString("noticeUrl");
        isFaqV2 = config.optBoolean("isFaqV2");
    }

    @Override
    public String getEncodeFAQUrl() {
        // Query order: the user's values from userQuery, then the avatar, portrait, server time
        // and redirect flag as "1" or "0".
        StringBuilder url = userQuery(faqUrl);
        param(url, "avatar", avatar);
        param(url, "portrait", portrait);
        param(url, "server_time", serverTime);
        param(url, "is_redirect", isRedirect ? "1" : "0");
        return url.toString();
    }

    @Override
    public String getTicketsUrl() {
        // A null or empty ticketsUrl gives "" instead of a URL made of bare parameters.
        if (TextUtils.isEmpty(ticketsUrl)) {
            return "";
        }
        StringBuilder url = userQuery(ticketsUrl);
        param(url, "scene", String.valueOf(scene));
        param(url, "pay_amount", String.valueOf(payAmount));
        return url.toString();
    }

    private StringBuilder userQuery(String page) {
        // "faq?x=1" continues with "&", while "faq" starts its query with "?".
        StringBuilder url = new StringBuilder(page).append(page.contains("?") ? "&" : "?");
        // The first parameter gets no leading "&", because the separator was appended just before.
        url.append("game_id=").append(KGHttp.encode(gameId));
        param(url, "lang", lang);
        param(url, "fpid", userInfo.optString("fpid"));
        param(url, "uid", userInfo.optString("uid"));
        param(url, "game_token", userInfo.optString("gameToken"));
        param(url, "name", name);
        param(url, "track_key", biTrackKey);
        // jsonData defaults to "{}", so an encoded empty object is always sent.
        param(url, "json_data", jsonData);
        return url;
    }

    private static void param(StringBuilder url, String key, String value) {
        url.append('&').append(key).append('=').append(KGHttp.encode(value));
    }
}
