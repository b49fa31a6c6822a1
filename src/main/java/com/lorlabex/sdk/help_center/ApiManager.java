package com.lorlabex.sdk.help_center;

import com.lorlabex.tools.http.Callback;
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
     * HTTP code and no data.
     */
    public static void getNewNotice(OnGetNewNoticeListener listener) {
        KGConfig config = KGHelpCenter.Instance().getConfig();
        KGRequestBody body = new KGRequestBody()
                .add("game_id", config.gameId)
                .add("lang", config.lang)
                .add("fpid", config.userInfo.optString("fpid"))
                .add("uid", config.userInfo.optString("uid"))
                .add("game_token", config.userInfo.optString("gameToken"))
                .add("scene", String.valueOf(config.scene))
                .add("json_data", config.jsonData);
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
