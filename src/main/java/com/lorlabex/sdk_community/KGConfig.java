/*
 * Holds the community settings as public fields. parseConfig fills them from one flat JSON object
 * when KGCommunity.initWithConfig runs. Subclasses decide how getH5Url joins the base URL, path
 * and article into the page address, and what sdkVersion reports.
 */
package com.lorlabex.sdk_community;

import org.json.JSONObject;

/**
 * Community settings from the game's config: the H5 site (orientation 0 uses baseUrl/path,
 * anything else baseUrlV2/pathV2), the image upload API and the user.
 */
public abstract class KGConfig {

    /**
     * These stay at 0 when their keys are missing, so orientation then selects baseUrl and path.
     */
    public int orientation, cutoutWidth;
    public String baseUrl, baseUrlV2, path, pathV2, biTrackKey, uploadUrl;
    public final String os = "Android";
    /**
     * The object is final and parseConfig refills it in place, so every reader holds the same
     * instance.
     */
    public final UserInfo userInfo = new UserInfo();

    public static class UserInfo {
        public String gameId, serverId, fpid, gameUid, pkgChannel, lang, gameToken, name, avatar,
                portrait, serverTime, cityLV, lordLV, vipLV;
    }

    public abstract String getH5Url(String articleId, String articleType);

    public abstract String sdkVersion();

    /**
     * Reads every field from the key of the same name.
     */
    void parseConfig(JSONObject json) {
        // optInt gives 0 for a missing or non-numeric value.
        orientation = json.optInt("orientation");
        cutoutWidth = json.optInt("cutoutWidth");
        // optString gives "" for a missing key and turns numbers into text.
        baseUrl = json.optString("baseUrl");
        baseUrlV2 = json.optString("baseUrlV2");
        path = json.optString("path");
        pathV2 = json.optString("pathV2");
        biTrackKey = json.optString("biTrackKey");
        uploadUrl = json.optString("uploadUrl");
        // User fields come from top-level keys, not a nested object: {"gameId": 7} sets
        // userInfo.gameId to "7".
        userInfo.gameId = json.optString("gameId");
        userInfo.serverId = json.optString("serverId");
        userInfo.fpid = json.optString("fpid");
        userInfo.gameUid = json.optString("gameUid");
        userInfo.pkgChannel = json.optString("pkgChannel");
        userInfo.lang = json.optString("lang");
        userInfo.gameToken = json.optString("gameToken");
        userInfo.name = json.optString("name");
        userInfo.avatar = json.optString("avatar");
        userInfo.portrait = json.optString("portrait");
        userInfo.serverTime = json.optString("serverTime");
        userInfo.cityLV = json.optString("cityLV");
        userInfo.lordLV = json.optString("lordLV");
        userInfo.vipLV = json.optString("vipLV");
    }
}
