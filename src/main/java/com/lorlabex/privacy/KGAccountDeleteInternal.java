package com.lorlabex.privacy;

import android.net.Uri;

import com.lorlabex.privacy.impl.view.KGPrivacyWebView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

/**
 * Account deletion: the server's delete-account page, and cancelling a deletion still pending.
 * The account (fpid), language and token come from the privacy config the game set last. Results
 * go to the AccountCallback as {"code":n,"message":text}: 0 done, 2 server error.
 */
public enum KGAccountDeleteInternal {
    INSTANCE;

    public void openDeleteAccountWeb(String baseUrl, String gameId, AccountCallback callback) {
        KGConfig config = KGPrivacy.getInstance().getConfig();
        String url = Uri.parse(baseUrl + "/user/unregister").buildUpon()
                .appendQueryParameter("game_id", gameId)
                .appendQueryParameter("fpid", String.valueOf(config.getFpid()))
                .appendQueryParameter("lang", String.valueOf(config.getLang()))
                .build().toString();
        KGLog.i(KGPrivacy.TAG, "[openDeleteAccountWeb] ==> ", url);
        // The game hears when the page is closed, to check the account again.
        KGTools.showKGView(new KGPrivacyWebView(KGTools.getActivity(), url) {
            @Override
            protected void onDetached() {
                super.onDetached();
                callback.onAccountCallback(getResult(0, "delete page closed"));
            }
        });
    }

    public void restoreAccount(String baseUrl, String gameId, AccountCallback callback) {
        KGConfig config = KGPrivacy.getInstance().getConfig();
        ApiManager.cancelUnregister(baseUrl, gameId, config.getFpid(), config.getLang(), config.getToken(), new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                KGLog.i(KGPrivacy.TAG, "[ApiManager|cancelUnregister|onResponse]==> ", response.string());
                JSONObject json = response.toJSONObject();
                if (json.optInt("code", -1) == 0) {
                    callback.onAccountCallback(getResult(0, "account restored"));
                } else {
                    callback.onAccountCallback(getResult(2, "server error!" + json.optString("message")));
                }
            }

            @Override
            public void onError(KGResponse response) {
                KGLog.e(KGPrivacy.TAG, "[ApiManager|cancelUnregister|onError]==> " + response.toString());
                callback.onAccountCallback(getResult(2, "server error!" + response.message()));
            }
        });
    }

    private String getResult(int code, String message) {
        JSONObject jsonObject = JsonUtil.put("code", code);
        JsonUtil.put(jsonObject, "message", message);
        return jsonObject.toString();
    }
}
