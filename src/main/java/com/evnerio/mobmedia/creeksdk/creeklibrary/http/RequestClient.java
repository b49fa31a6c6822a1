/*
 * Builds one shared Retrofit instance lazily and hands out one cached proxy per service interface.
 * getApi is synchronized and is the only caller of getRetrofit, so the instance and the cache are
 * created under one lock. Request bodies are JSON written by Gson, and Retrofit callbacks are
 * posted to the main looper.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evnerio.mobmedia.creeksdk.creeklibrary.BuildConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit services of the streaming API (BuildConfig.BASE_URL), JSON through Gson. Callbacks
 * run on the main thread, where the view models set their LiveData.
 */
public class RequestClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static Retrofit retrofit;
    private static final Map<Class<?>, Object> apis = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getApi(Class<T> service, Context context) {
        Object api = apis.get(service);
        if (api == null) {
            api = getRetrofit().create(service);
            apis.put(service, api);
        }
        return (T) api;
    }

    /**
     * Serializes the map to a JSON object with a new Gson on each call, sent with the JSON media
     * type above.
     */
    public static RequestBody makeRequestBody(Map<String, Object> map) {
        return RequestBody.create(new Gson().toJson(map), JSON);
    }

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            Handler main = new Handler(Looper.getMainLooper());
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(RequestClient::toStandIn)
                    .build();
            // Retrofit needs a base URL that ends with a slash, so one is appended.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.BASE_URL + "/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(main::post)
                    .build();
        }
        return retrofit;
    }

    /** With -Dgss.host, an absolute URL of the API (the video event host) goes there too. */
    private static Response toStandIn(Interceptor.Chain chain) throws IOException {
        // Without the gss.host system property, or for a request already on the base host, the
        // request passes unchanged. Otherwise it keeps its path and query but takes the base URL's
        // scheme, host and port, so a request to another host goes to the base host.
        HttpUrl base = HttpUrl.get(BuildConfig.BASE_URL);
        HttpUrl url = chain.request().url();
        if (System.getProperty("gss.host") == null || url.host().equals(base.host())) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder().url(url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()).build());
    }
}
