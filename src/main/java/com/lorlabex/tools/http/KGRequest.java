/*
 * Collects the URL, method, headers, parameters and callback of one call, then in start turns them
 * into an OkHttp request and enqueues it on the shared client. A URL the builder rejects is not
 * thrown. Like a network failure, it reaches onError with code -1. Any answer is passed on as a
 * KGResponse with its status, message and body text. Every outcome goes through deliver, which
 * picks onResponse or onError and the thread to run on.
 */
package com.lorlabex.tools.http;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP call, built in any order and sent by start(). A GET puts the body's values into the
 * query as given (callers encode what needs it); a POST sends them as an encoded form. The callback
 * runs on the main thread unless backOnThread() was called.
 */
public class KGRequest {

    /**
     * Headers go straight onto the OkHttp builder as they are added. The url and method are set on
     * it only in start, so the setters can be called in any order.
     */
    private final Request.Builder builder = new Request.Builder();
    private String url;
    private boolean post;
    private KGRequestBody body;
    private Callback callback;
    private boolean backOnThread;

    public KGRequest url(String url) {
        this.url = url;
        return this;
    }

    public KGRequest get() {
        post = false;
        return this;
    }

    public KGRequest post() {
        post = true;
        return this;
    }

    public KGRequest body(KGRequestBody body) {
        this.body = body;
        return this;
    }

    public KGRequest addHeader(String name, String value) {
        builder.addHeader(name, value);
        return this;
    }

    public KGRequest callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public KGRequest backOnThread() {
        backOnThread = true;
        return this;
    }

    public void start() {
        // A missing body sends no parameters.
        Map<String, String> params = body == null ? java.util.Collections.emptyMap() : body.params();
        try {
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Null values are sent as empty strings, both here and in the query below.
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
                builder.url(url).post(form.build());
            } else {
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Keys and values are appended without encoding; e.g. {a=1, b=null} gives
                    // "a=1&b=".
                    query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                            .append(e.getValue() == null ? "" : e.getValue());
                }
                // HttpUrl.get throws on a null, malformed or non-http(s) url, and the catch below
                // turns that into an error callback.
                HttpUrl httpUrl = HttpUrl.get(url);
                builder.url(query.length() == 0 ? httpUrl
                        : httpUrl.newBuilder().encodedQuery(join(httpUrl.encodedQuery(), query.toString())).build()).get();
            }
        } catch (RuntimeException e) {
            // The callback still runs once, with code -1 and the exception message, and nothing is
            // enqueued.
            KGLog.w("[sdk-log-http]", "[KGRequest|start]==> bad request: " + url, e);
            deliver(new KGResponse(-1, String.valueOf(e.getMessage()), ""), false);
            return;
        }
        // enqueue returns at once, and OkHttp calls back on one of its own threads.
        KGHttp.CLIENT.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(new KGResponse(-1, String.valueOf(e.getMessage()), ""), false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as text here, on OkHttp's thread, before the callback is
                // scheduled.
                String text = response.body() == null ? "" : response.body().string();
                // isSuccessful means a 2xx status, so e.g. a 404 with a body still reaches onError
                // with its code and text.
                deliver(new KGResponse(response.code(), response.message(), text), response.isSuccessful());
                response.close();
            }
        });
    }

    /**
     * The new parameters go after an existing query, with '&' only when that query is non-empty.
     */
    private static String join(String first, String second) {
        return first == null || first.isEmpty() ? second : first + "&" + second;
    }

    /**
     * Without a callback the result is dropped. With backOnThread the callback runs on the current
     * thread: OkHttp's thread for answers and failures, or start's caller for a bad request.
     * Otherwise the callback goes through ThreadUtil.runOnUI.
     */
    private void deliver(KGResponse response, boolean ok) {
        if (callback == null) {
            return;
        }
        Runnable task = () -> {
            if (ok) {
                callback.onResponse(response);
            } else {
                callback.onError(response);
            }
        };
        if (backOnThread) {
            task.run();
        } else {
            ThreadUtil.runOnUI(task);
        }
    }
}
