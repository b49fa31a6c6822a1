/*
 * Builds the URL of the community web page and reports the SDK version. The host and path are
 * chosen by orientation, and the query carries the current user info, OS, SDK version and tracking
 * key. It also adds a top inset taken from the notch width and screen scale, plus an optional
 * article type and id.
 */
package com.lorlabex.sdk_community;

import android.text.TextUtils;

import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.KGHttp;

public final class KGConfigImpl extends KGConfig {


    @Override
    public String getH5Url(String articleId, String articleType) {
        // An orientation of 0 selects baseUrl and path, and any other value selects the V2 pair.
        // The same test picks the path below, so the host and path always come from the same set.
        String baseUrl = (this.orientation == 0) ? this.baseUrl : this.baseUrlV2;
        StringBuilder url = new StringBuilder();
        // Parameters are appended in a fixed order. Each user-supplied value goes through
        // KGHttp.encode before it is joined with "=" and "&", so that a name or token cannot break
        // the query structure.
        url.append(baseUrl)
                .append("/")
                .append((this.orientation == 0) ? this.path : this.pathV2)
                .append("?")
                .append("gameid")
                .append("=")
                .append(KGHttp.encode(userInfo.gameId))
                .append("&")
                .append("sid")
                .append("=")
                .append(KGHttp.encode(userInfo.serverId))
                .append("&")
                .append("fpid")
                .append("=")
                .append(KGHttp.encode(userInfo.fpid))
                .append("&")
                .append("uid")
                .append("=")
                .append(KGHttp.encode(userInfo.gameUid))
                .append("&")
                .append("os")
                .append("=")
                .append(KGHttp.encode(os))
                .append("&")
                .append("channel")
                .append("=")
                .append(KGHttp.encode(userInfo.pkgChannel))
                .append("&")
                .append("lang")
                .append("=")
                .append(KGHttp.encode(userInfo.lang))
                .append("&")
                .append("game_token")
                .append("=")
                .append(KGHttp.encode(userInfo.gameToken))
                .append("&")
                .append("sdk_version")
                .append("=")
                .append(KGHttp.encode(sdkVersion()))
                .append("&")
                .append("track_key")
                .append("=")
                .append(KGHttp.encode(biTrackKey))
                .append("&")
                .append("name")
                .append("=")
                .append(KGHttp.encode(userInfo.name))
                .append("&")
                .append("avatar")
                .append("=")
                .append(KGHttp.encode(userInfo.avatar))
                .append("&")
                .append("portrait")
                .append("=")
                .append(KGHttp.encode(userInfo.portrait))
                .append("&")
                .append("server_time")
                .append("=")
                .append(KGHttp.encode(userInfo.serverTime))
                .append("&")
                .append("city_lv")
                .append("=")
                .append(KGHttp.encode(userInfo.cityLV))
                .append("&")
                .append("lord_lv")
                .append("=")
                .append(KGHttp.encode(userInfo.lordLV))
                .append("&")
                .append("vip_lv")
                .append("=")
                .append(KGHttp.encode(userInfo.vipLV))
                .append("&")
                .append("top")
                .append("=")
                .append(Util.getMaxNotchWidth() + (int)(14.f * UIUtil.calculateScale(new int[]{1280, 720})))
                .append("&")
                .append("bottom")
                .append("=")
                .append(0);
        // Each article parameter is appended only when it is non-empty, so null or "" leaves it
        // out entirely. When both are present, the type comes before the id.
        if (!TextUtils.isEmpty(articleType)) {
            url.append("&").append("article_type").append("=").append(KGHttp.encode(articleType));
        }
        
        if (!TextUtils.isEmpty(articleId)) {
            url.append("&").append("article_id").append("=").append(KGHttp.encode(articleId));
        }
        
        return url.toString();
    }

    @Override
    public String sdkVersion() {
        // This fixed string is what getH5Url sends as the sdk_version query parameter.
        return "2.4";
    }
}
