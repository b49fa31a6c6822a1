/*
 * Each event is stamped with the time of the call, not the time it is sent, and posted
 * asynchronously through Retrofit's enqueue. The response code or the error is only logged, and
 * there is no retry. The two helpers each wrap one string property into the properties object and
 * pass it to reportEvent.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import com.evnerio.mobmedia.creeksdk.creeklibrary.BuildConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BIBasicBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.DataApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.google.gson.JsonObject;

import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * BI events of the streaming screens: each is sent as one BIBasicBean to the BI collector
 * (BuildConfig.DATA_URL), its properties as the detail, with the logged-in user, the package
 * channel of the game's init and a launch id made once per start. A failed send is logged.
 */
public class BIEventHelper {
    private static final String TAG = "BIEvent";
    private static final BIEventHelper INSTANCE = new BIEventHelper();

    /**
     * Made once when the singleton is created, so every event sent during this run carries the
     * same id.
     */
    private final String launchId = UUID.randomUUID().toString();

    public static BIEventHelper getInstance() {
        return INSTANCE;
    }

    public void reportEvent(String event, JsonObject properties) {
        AuthBean auth = GSSLib.getAuthBean();
        // Before login the auth bean is null and the user id is empty. Otherwise the RTM uid is
        // turned into text, e.g. 1234 becomes "1234".
        BIBasicBean bean = new BIBasicBean("", "", launchId, "", auth == null ? "" : String.valueOf(auth.getRtmUid()), "", GSSLib.getPkgChannel());
        bean.setEvent(event);
        // Milliseconds since the epoch at the moment reportEvent is called.
        bean.setEventTs(System.currentTimeMillis());
        bean.setDetail(properties);
        RequestClient.getApi(DataApi.class, null).reportBIEvent(BuildConfig.DATA_URL, bean).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Every HTTP answer ends here, error codes included, and is only logged.
                LogHelper.i(TAG, event + " " + properties + " sent: " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogHelper.e(TAG, event + " not sent: " + t);
            }
        });
    }

    public void reportSourceEvent(String event, String source) {
        JsonObject properties = new JsonObject();
        // For example, reportSourceEvent(e, "home") sends the detail {"source":"home"}. A null
        // source is stored by Gson as a JSON null.
        properties.addProperty("source", source);
        reportEvent(event, properties);
    }

    public void reportChannelIdEvent(String event, String channelId) {
        JsonObject properties = new JsonObject();
        properties.addProperty("channel_id", channelId);
        reportEvent(event, properties);
    }
}
