/*
 * One shared instance makes FunWebViews on the current Activity with JavaScript and DOM storage
 * turned on. setWebViewClient installs the caller's client and a JsBridge bound to that client.
 * The bridge turns the JSON argument into a string map on the thread that calls it and then posts
 * the client callback to the UI thread.
 */
package com.obterex.sdk.h5;

import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.lorlabex.tools.ThreadUtil;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.widget.fun_view.FunWebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Makes the H5 web views. A page calls the SDK with {@code window.FunH5SDK.call(action, json)}:
 * the members of the JSON object reach {@link FunWebViewClient#onJavaScriptCall} as strings, on
 * the main thread.
 */
public final class FunH5SDK {

    private static final FunH5SDK INSTANCE = new FunH5SDK();

    public static FunH5SDK getInstance() {
        return INSTANCE;
    }

    public FunWebView create() {
        // The current Activity from FunSdk is the web view's context.
        FunWebView webView = new FunWebView(FunSdk.getActivity());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        return webView;
    }

    public void setWebViewClient(FunWebView webView, FunWebViewClient client) {
        webView.setWebViewClient(client);
        // The name matches window.FunH5SDK in pages; as with any JavaScript interface, pages see
        // it after the next load.
        webView.addJavascriptInterface(new JsBridge(client), "FunH5SDK");
    }

    public static final class JsBridge {
        private final FunWebViewClient client;

        JsBridge(FunWebViewClient client) {
            this.client = client;
        }

        @JavascriptInterface
        public void call(String action, String json) {
            // Bad or empty JSON becomes an empty object, so the action still arrives, with an
            // empty map.
            JSONObject object = FunJson.toJObject(json);
            Map<String, String> data = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values that are not strings arrive as text; for example the number 5 becomes
                // "5".
                data.put(key, object.optString(key));
            }
            // JavaScript interface methods run on a background thread, so the map is built there
            // and only the client call moves to the main thread.
            ThreadUtil.runOnUI(() -> client.onJavaScriptCall(action, data));
        }
    }

    public abstract static class FunWebViewClient extends WebViewClient {
        public abstract void onJavaScriptCall(String action, Map<String, String> data);
    }
}
