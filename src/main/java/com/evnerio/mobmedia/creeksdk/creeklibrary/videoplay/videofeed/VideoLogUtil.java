/*
 * Records one video-feed event in two ways: the same map is posted to the event endpoint and also
 * converted to a JSON object for the game. The upload is asynchronous and its result is only
 * logged, so the game gets the message whether or not the upload succeeds.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed;

import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSDK;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;

import org.json.JSONObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The video feed's events: posted to the video event host (AuthApi.uploadVideoEvent) and handed
 * to the game as a video message.
 */
public class VideoLogUtil {
    private static final String TAG = "VideoLogUtil";

    public static void uploadEvent(Context context, String category, String event, HashMap<String, Object> params) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("category", category);
        body.put("event", event);
        body.put("properties", params);
        // The timestamp is wall-clock milliseconds taken when the event is built, not when the
        // upload finishes.
        body.put("event_ts", System.currentTimeMillis());
        RequestClient.getApi(AuthApi.class, context).uploadVideoEvent(body).enqueue(new Callback<BaseModel<Object>>() {
            @Override
            public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                LogHelper.i(TAG, event + " uploaded: " + response.code());
            }

            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                LogHelper.e(TAG, event + " not uploaded: " + t);
            }
        });
        // new JSONObject(Map) also converts the nested properties map, so the game sees the
        // parameters under "properties".
        GSSDK.sendVideoMessage(category, new JSONObject(body));
    }
}
