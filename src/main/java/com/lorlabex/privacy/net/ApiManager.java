/*
 * Builds and starts HTTP requests to the privacy endpoints, each carrying a KGRequestSignBody of
 * parameters through KGRequest with the caller's Callback. The first three methods read the base
 * URL, game id, fpid, language or package channel from the config held by the KGPrivacy singleton,
 * so that config must be set before they are called. getGlobalPrivacy and cancelUnregister take
 * those values as arguments instead. Every request also sends the static KGConfig.sdkVersion, and
 * results come back only through the callback.
 */
package com.lorlabex.privacy.net;

import android.text.TextUtils;

import com.lorlabex.privacy.KGConfig;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;

public class ApiManager {

    /**
     * Sent as the "os" parameter by updateCnPrivacy and getGlobalPrivacy.
     */
    public static final String OS = "Android";

    /**
     * 获取用户隐私政策
     */
    public static void getUserPrivacy(Callback callback) {
        // Same four parameters as agreePrivacy; the two differ only in path and in using GET here
        // and POST there.
        KGConfig config = KGPrivacy.getInstance().mConfig;
        KGRequestBody body = new KGRequestSignBody()
                .add("game_id", config.getGameId())
                .add("fpid", config.getFpid())
                .add("language", config.getLang())
                .add("sdk_ver", KGConfig.sdkVersion);
        new KGRequest().url(config.getBaseUrl() + "/user/privacy")
                .get()
                .body(body)
                .callback(callback)
                .start();
    }

    /**
     * 同意隐私政策
     */
    public static void agreePrivacy(Callback callback) {
        KGConfig config = KGPrivacy.getInstance().mConfig;
        KGRequestBody body = new KGRequestSignBody()
                .add("game_id", config.getGameId())
                .add("fpid", config.getFpid())
                .add("language", config.getLang())
                .add("sdk_ver", KGConfig.sdkVersion);
        new KGRequest().url(config.getBaseUrl() + "/user/agree_all")
                .post()
                .body(body)
                .callback(callback)
                .start();
    }

    /**
     * CN 服获取最新隐私版本信息
     */
    public static void updateCnPrivacy(Callback callback) {
        // Unlike the two calls above, this one sends os and pkg_channel but no language.
        KGConfig config = KGPrivacy.getInstance().mConfig;
        KGRequestBody body = new KGRequestSignBody()
                .add("game_id", config.getGameId())
                .add("os", OS)
                .add("fpid", config.getFpid())
                .add("pkg_channel", config.getPkgChannel())
                .add("sdk_ver", KGConfig.sdkVersion);
        new KGRequest().url(config.getBaseUrl() + "/user/privacy_latest")
                .get()
                .body(body)
                .callback(callback)
                .start();
    }

    /**
     * 获取最近隐私版本
     */
    public static void getGlobalPrivacy(String baseUrl, String gameId, String fpid, String lang, String pkgChannel, String version, Callback callback) {
        KGRequestBody body = new KGRequestSignBody()
                .add("game_id", gameId)
                .add("fpid", fpid)
                .add("os", OS)
                .add("language", lang)
                .add("pkg_channel", pkgChannel)
                .add("sdk_ver", KGConfig.sdkVersion)
                .add("version", version);
        // Only this request normalises its base URL, so a base ending in a slash still gives a
        // single slash before the path.
        new KGRequest().url(getRealBaseUrl(baseUrl) + "/user/privacy_latest")
                .get()
                .body(body)
                .callback(callback)
                .start();
    }

    /**
     * 取消注销请求
     */
    public static void cancelUnregister(String baseUrl, String gameId, String fpid, String lang, String token, Callback callback) {
        // Language goes under the key "lang" here rather than "language", and baseUrl is used
        // exactly as given.
        KGRequestBody body = new KGRequestSignBody()
                .add("game_id", gameId)
                .add("fpid", fpid)
                .add("lang", lang)
                .add("sdk_ver", KGConfig.sdkVersion)
                .add("token", token);
        new KGRequest().url(baseUrl + "/user/unregister/cancel")
                .post()
                .body(body)
                .callback(callback)
                .start();
    }

    private static String getRealBaseUrl(String baseUrl) {
        // Null or empty input returns an empty string, which leaves a path-only URL. Only one
        // trailing slash is removed, so "api/" becomes "api" and "api//" becomes "api/".
        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        }
        return "";
    }
}
