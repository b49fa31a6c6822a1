package com.lorlabex.sdk.help_center;

import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

/**
 * The help center's notice API.
 */
public final class ApiManager {

    public interface OnGetNewNoticeListener {
        void onResult(int code, String message, JSONObject data);
    }

    /**
     * Asks the notice API how many messages the user has not read; a failed request gives its
     * HTTP code and no data. A GET sends the values in the query as given, so they are encoded.
     */
    public static void getNewNotice(OnGetNewNoticeListener listener) {
        KGConfig config = KGHelpCenter.Instance().getConfig();
        KGRequestBody body = new KGRequestBody()
                .add("game_id", KGHttp.encode(config.gameId))
                .add("lang", KGHttp.encode(config.lang))
                .add("fpid", KGHttp.encode(config.userInfo.optString("fpid")))
                .add("uid", KGHttp.encode(config.userInfo.optString("uid")))
                .add("game_token", KGHttp.encode(config.userInfo.optString("gameToken")))
                .add("scene", String.valueOf(config.scene))
                .add("json_data", KGHttp.encode(config.jsonData));
        new KGRequest().url(config.noticeUrl)
                .get()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        JSONObject json = response.toJSONObject();
                        listener.onResult(json.optInt("code", -1), json.optString("message"), json.optJSONObject("data"));
                    }

                    @Override
                    public void onError(KGResponse response) {
                        listener.onResult(response.code(), response.message(), null);
                    }
                })
                .start();
    }
}
