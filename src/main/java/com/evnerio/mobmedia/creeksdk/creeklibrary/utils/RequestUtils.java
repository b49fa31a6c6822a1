/*
 * Sends the shared requests through Retrofit and routes each answer to a view model, a config
 * holder and the caller's callback. Login is two calls in a row: the login answer is stored, then
 * its access token goes into the auth check, and only that second call ends the login with
 * onSuccess. Each handler checks the LifecycleOwner first; once the owner is null or destroyed,
 * the caller's callback is skipped. Retrofit on Android delivers these callbacks on the main
 * thread, which LiveData.setValue requires.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.evnerio.mobmedia.creeksdk.creeklibrary.BuildConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthCheckBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthCheckBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SubscribeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.HomeViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The requests the pages share. The view models come from GSSLib.globalViewModelStore, the same
 * instances the pages get from it.
 */
public class RequestUtils {
    private static final String TAG = "RequestUtils";

    public interface StateInterface {
        void onSuccess();

        void onFailure(String reason);
    }

    public interface DataStateInterface {
        void onSuccess(BaseModel data);

        void onFailure(String reason);
    }

    /**
     * Because the store is global, every call returns the same HomeViewModel; NewInstanceFactory
     * builds it with its no-argument constructor the first time.
     */
    public static HomeViewModel getHomeViewModel() {
        return new ViewModelProvider(GSSLib.globalViewModelStore, new ViewModelProvider.NewInstanceFactory()).get(HomeViewModel.class);
    }

    public static LiveViewModel getLiveViewModel() {
        return new ViewModelProvider(GSSLib.globalViewModelStore, new ViewModelProvider.NewInstanceFactory()).get(LiveViewModel.class);
    }

    /**
     * A null owner counts as gone, so passing null suppresses every callback.
     */
    private static boolean isGone(LifecycleOwner owner) {
        return owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
    }

    /**
     * Logs in with the game's token (the answer goes to HomeViewModel.loginAuthLiveData), then
     * reads the game's switches (/sdk/check) into AuthCheckConfig and LiveCheckConfig.
     */
    public static void requestLogin(Context context, LifecycleOwner owner, String gameToken, StateInterface callback) {
        RequestClient.getApi(AuthApi.class, context).login(new AuthBeanBody(gameToken)).enqueue(new Callback<BaseModel<AuthBean>>() {
            @Override
            public void onResponse(Call<BaseModel<AuthBean>> call, Response<BaseModel<AuthBean>> response) {
                // For a destroyed page the answer is dropped entirely, so neither the LiveData nor
                // the auth check is touched.
                if (isGone(owner)) {
                    return;
                }
                BaseModel<AuthBean> body = response.body();
                // An HTTP error, an empty body, a failed code or missing data all fail the login.
                // The reason is the server's message when a body exists, otherwise the HTTP status
                // message.
                if (!response.isSuccessful() || body == null || !body.isSuccess() || body.getData() == null) {
                    LoganHelper.DataStoreModuleReport("Login", "Error: " + (body != null ? body.getCode() + " " + body.getMessage() : response.message()));
                    callback.onFailure(body != null ? body.getMessage() : response.message());
                    return;
                }
                // This is stored before the auth check, so observers see the login even if the
                // check fails afterwards.
                getHomeViewModel().getLoginAuthLiveData().setValue(body);
                requestAuthCheck(context, owner, body.getData().getAccessToken(), callback);
            }

            @Override
            public void onFailure(Call<BaseModel<AuthBean>> call, Throwable t) {
                // The failure is logged even when the page is gone; only the callback is skipped.
                LoganHelper.DataStoreModuleReport("Login", "ResponseError: " + t.getMessage());
                if (!isGone(owner)) {
                    callback.onFailure(t.getMessage());
                }
            }
        });
    }

    private static void requestAuthCheck(Context context, LifecycleOwner owner, String accessToken, StateInterface callback) {
        RequestClient.getApi(AuthApi.class, context).authCheck(new AuthCheckBody(accessToken, BuildConfig.AAR_VER_CODE)).enqueue(new Callback<BaseModel<AuthCheckBean>>() {
            @Override
            public void onResponse(Call<BaseModel<AuthCheckBean>> call, Response<BaseModel<AuthCheckBean>> response) {
                BaseModel<AuthCheckBean> body = response.body();
                // Both config holders get the same data, and only when the server reports success.
                if (body != null && body.isSuccess()) {
                    AuthCheckConfig.getInstance(context).update(body.getData());
                    LiveCheckConfig.getInstance().update(body.getData());
                } else {
                    LoganHelper.DataStoreModuleReport("AuthCheck", "Error: " + response.message());
                }
                // The caller gets onSuccess whether the check worked or not, so login never fails
                // at this step; the configs simply keep their previous values.
                if (!isGone(owner)) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<AuthCheckBean>> call, Throwable t) {
                LoganHelper.DataStoreModuleReport("AuthCheck", "ResponseError: " + t.getMessage());
                if (!isGone(owner)) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Reads a channel (/sdk/getChannel). A success goes to HomeViewModel.channelInfoData; every
     * answer goes to the callback, which tells the error codes apart.
     */
    public static void getChannel(Context context, long channelID, LifecycleOwner owner, DataStateInterface callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("channelID", channelID);
        RequestClient.getApi(AuthApi.class, context).refreshChannel(map).enqueue(new Callback<BaseModel<ChannelBean.DataBean>>() {
            @Override
            public void onResponse(Call<BaseModel<ChannelBean.DataBean>> call, Response<BaseModel<ChannelBean.DataBean>> response) {
                if (isGone(owner)) {
                    return;
                }
                BaseModel<ChannelBean.DataBean> body = response.body();
                // Only an HTTP error or a missing body goes to onFailure. A body with an error
                // code goes to onSuccess, so the caller can read its code.
                if (!response.isSuccessful() || body == null) {
                    callback.onFailure(response.message());
                    return;
                }
                if (body.isSuccess()) {
                    // Only a successful answer updates the LiveData; a failure leaves the last
                    // channel in place.
                    getHomeViewModel().getChannelInfoData().setValue(body.getData());
                }
                callback.onSuccess(body);
            }

            @Override
            public void onFailure(Call<BaseModel<ChannelBean.DataBean>> call, Throwable t) {
                LogHelper.e(TAG, "getChannel: " + t.getMessage());
                if (!isGone(owner)) {
                    // A network failure passes an empty reason; the exception message is only
                    // logged.
                    callback.onFailure("");
                }
            }
        });
    }

    public static void requestSubscribeApi(Context context, LifecycleOwner owner, String streamID, int type, StateInterface callback) {
        // Subscribe and unsubscribe share one handler, and the flag tells LiveViewModel which
        // state to record for the stream.
        subscribe(RequestClient.getApi(AuthApi.class, context).subscribeApi(new SubscribeBean(streamID, type)), owner, streamID, true, callback);
    }

    public static void requestUnSubscribeApi(Context context, LifecycleOwner owner, String streamID, StateInterface callback) {
        // Unsubscribing sends type 0.
        subscribe(RequestClient.getApi(AuthApi.class, context).unSubscribeApi(new SubscribeBean(streamID, 0)), owner, streamID, false, callback);
    }

    private static void subscribe(Call<BaseModel<JsonObject>> call, LifecycleOwner owner, String streamID, boolean subscribed, StateInterface callback) {
        call.enqueue(new Callback<BaseModel<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseModel<JsonObject>> call, Response<BaseModel<JsonObject>> response) {
                if (isGone(owner)) {
                    return;
                }
                BaseModel<JsonObject> body = response.body();
                if (body != null && body.isSuccess()) {
                    // streamID must be a decimal number, because Long.parseLong throws on anything
                    // else before the callback runs. For example, "12345" after
                    // requestSubscribeApi marks stream 12345 as subscribed.
                    getLiveViewModel().changeSubscribeData(Long.parseLong(streamID), subscribed);
                    callback.onSuccess();
                } else {
                    // The reason is the server's message when a body exists, otherwise the HTTP
                    // status text.
                    callback.onFailure(body != null ? body.getMessage() : response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<JsonObject>> call, Throwable t) {
                if (!isGone(owner)) {
                    callback.onFailure(t.getMessage());
                }
            }
        });
    }
}
