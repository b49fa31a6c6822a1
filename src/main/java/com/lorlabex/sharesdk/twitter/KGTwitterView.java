/*
 * Shows a web sign-in page for an OAuth 1.0a flow over a translucent backdrop, with a loading
 * spinner and a close button. Each navigation is checked, and once the page redirects to the
 * helper's callback URL with a token and verifier, the view swaps its content for a mask and
 * spinner. It then signs a GET access-token request with HMAC-SHA1 and sends it. The form-encoded
 * reply is parsed into the user id, screen name and token credentials, which are stored on the
 * helper and passed to its success callback. Denial, close, back, missing parameters and request
 * errors go to the helper's failure callback with code 1001 or 1002. While attached, the view
 * shrinks the web view by the soft keyboard's height.
 */
package com.lorlabex.sharesdk.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KeyBoardListener;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.widget.KGLoading2;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class KGTwitterView extends KGViewGroup implements KeyBoardListener.OnKeyBoardChangeListener {
    private Activity mActivity;
    /**
     * Shared state: the flow reads its callback URL, consumer key and secret, token and token
     * secret, and overwrites the token pair once the access token arrives.
     */
    private KGTwitterHelper    helper;
    private KGWebView          webView;
    /**
     * Registered at the end of the constructor and unregistered in onDetached.
     */
    private final KeyBoardListener keyBoardListener;

    public KGTwitterView(Activity activity, String url, KGTwitterHelper helper) {
        super(activity);
        this.mActivity = activity;
        this.helper = helper;

        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_180"));

        // The web view is added first, so the spinner and close button, added later, are drawn
        // above it.
        webView = new KGWebView(activity);
        RelativeLayout.LayoutParams webLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(webView, webLp);

        final KGLoading2 loading = new KGLoading2(activity);
        RelativeLayout.LayoutParams loadingLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loading, loadingLp);

        ImageView close = new ImageView(activity);
        close.setBackground(null);
        close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int wh = UIUtil.dp2px(activity, 30);
        int m = UIUtil.dp2px(activity, 5);
        close.setPadding(m, m, m, m);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(wh, wh);
        layoutParams.setMargins(m, m, m, m);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(close, layoutParams);
        close.setImageResource(R.drawable.kg_sharesdk_twitter__close_pop);
        close.setOnClickListener(v -> {
            closeCurrentWindow();
            // Closing by hand is reported with the same code 1002 as the back key and a denied
            // redirect.
            callback(1002, "Twitter: user cancel");
        });

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The spinner is hidden at 99% progress or on page finish, whichever comes first;
                // both paths check visibility so the second call does nothing.
                if (newProgress >= 99 && loading.getVisibility() == View.VISIBLE) {
                    loading.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.i("[sdk-log-shareSdk]", "[KGTwitterView|onPageFinished]==> url: ", url);
                if (loading.getVisibility() == View.VISIBLE) {
                    loading.setVisibility(View.GONE);
                }
                WebSettings settings = view.getSettings();
                // Image loading is switched on after a page finishes if it was off.
                if (!settings.getLoadsImagesAutomatically()) {
                    settings.setLoadsImagesAutomatically(true);
                }
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                KGLog.w("[sdk-log-shareSdk]", "[KGTwitterView|onRenderProcessGone]");
                // Returning true keeps the app process alive after the renderer dies; only a
                // warning is logged and nothing is reloaded.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KGLog.i("[sdk-log-shareSdk]", "[KGTwitterView|shouldOverrideUrlLoading]==> url: ", url);
                // URLs handled here are never loaded by the web view.
                if (overrideUrlLoading(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(url);

        // init keyBoardListener
        keyBoardListener = new KeyBoardListener(mActivity);
        keyBoardListener.registerKeyBoardChangeListener(this);
    }

    private boolean overrideUrlLoading(WebView view, String url) {
        // Any URL starting with the callback URL is consumed, even one carrying neither a token
        // nor a denial, so the web view never opens the callback page itself.
        if (url.startsWith(helper.callback_url)) {
            // The literal "?oauth_token" matches only when oauth_token is the first query
            // parameter.
            if (url.contains("?oauth_token")) {
                Uri uri = Uri.parse(url);
                String oauth_token    = uri.getQueryParameter("oauth_token");
                String oauth_verifier = uri.getQueryParameter("oauth_verifier");
                if (TextUtils.isEmpty(oauth_token) || TextUtils.isEmpty(oauth_verifier)) {
                    closeCurrentWindow();
                    callback(1001, "Twitter: auth failed");
                    return true;
                }

                // The web view leaves the layout here, but the field still refers to it, so
                // onDetached can still destroy it.
                removeAllViews();
                addView(new KGMaskView(mActivity), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                KGLoading2 loading = new KGLoading2(mActivity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                addView(loading, layoutParams);

                // The nonce is an MD5 of a random UUID plus the current milliseconds. The
                // timestamp is in whole seconds, for example 12345678 ms becomes "12345".
                String nonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());
                String timestamp = Long.toString(System.currentTimeMillis() / 1000);

                // Pairs are appended in alphabetical key order, as OAuth signing needs sorted
                // parameters. The token signed is the one stored on the helper, not the
                // oauth_token read from the redirect URL.
                String paramString = new StringBuilder(300)
                            .append(KGHttp.encode("oauth_consumer_key")).append('=').append(KGHttp.encode(helper.oauth_consumer_key)).append('&')
                            .append(KGHttp.encode("oauth_nonce"))       .append('=').append(KGHttp.encode(nonce)).append('&')
                            .append(KGHttp.encode("oauth_signature_method")).append('=').append(KGHttp.encode(helper.oauth_signature_method)).append('&')
                            .append(KGHttp.encode("oauth_timestamp"))        .append('=').append(KGHttp.encode(timestamp)).append('&')
                            .append(KGHttp.encode("oauth_token"))             .append('=').append(KGHttp.encode(helper.oauth_token)).append('&')
                            .append(KGHttp.encode("oauth_verifier"))        .append('=').append(KGHttp.encode(oauth_verifier)).append('&')
                            .append(KGHttp.encode("oauth_version"))          .append('=').append(KGHttp.encode(helper.oauth_version)).toString();

                String httpMethod = "GET";
                // Base string is METHOD&url&params. The parameter string is percent-encoded a
                // second time here, so "a=b&c" becomes "a%3Db%26c".
                String baseString = new StringBuilder(400)
                            .append(KGHttp.encode(httpMethod)).append('&')
                            .append(KGHttp.encode(helper.access_token_url)).append('&')
                            .append(KGHttp.encode(paramString)).toString();
                // The signing key is the consumer secret and token secret joined by '&'. If the
                // token secret is empty, the key simply ends with '&'.
                String sigKey = new StringBuilder(128).append(helper.oauth_consumer_secret).append('&').append(helper.oauth_token_secret).toString();
                String signature = helper.hmacSHA1(baseString, sigKey);

                KGRequestBody body = new KGRequestBody()
                            .add("oauth_consumer_key", helper.oauth_consumer_key)
                            .add("oauth_nonce", nonce)
                            .add("oauth_signature", KGHttp.encode(signature))
                            .add("oauth_signature_method", helper.oauth_signature_method)
                            .add("oauth_timestamp", timestamp)
                            .add("oauth_token", helper.oauth_token)
                            .add("oauth_verifier", oauth_verifier)
                            .add("oauth_version", helper.oauth_version);

                KGRequest req = new KGRequest();
                req.url(helper.access_token_url).body(body).get().callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse resp) {
                        KGLog.i("[sdk-log-shareSdk]", "[KGTwitterView|onResponse]==> ", resp);
                        // The panel closes before the reply is parsed, so it is gone whatever the
                        // content of the reply.
                        closeCurrentWindow();

                        String response = resp.string();
                        HashMap<String, String> map = new HashMap<>();
                        StringBuilder keyBuffer = new StringBuilder(64);
                        String key = null;
                        // Parses a form-encoded reply: '=' ends a key, '&' stores the pending
                        // pair, and the last pair is stored after the loop. For example,
                        // "oauth_token=ab&user_id=7" gives {oauth_token: ab, user_id: 7}. An empty
                        // reply stores only a null key, so every lookup below returns null.
                        for (int i = 0; i < response.length(); i++) {
                            char ch = response.charAt(i);
                            if (ch == '=') {
                                key = keyBuffer.toString();
                                keyBuffer.setLength(0);
                            } else if (ch == '&') {
                                map.put(key, keyBuffer.toString());
                                keyBuffer.setLength(0);
                            } else {
                                keyBuffer.append(ch);
                            }
                        }
                        map.put(key, keyBuffer.toString());

                        JSONObject data = new JSONObject();
                        JsonUtil.put(data, "type", "auth");
                        JsonUtil.put(data, "platform", helper.getSocialType());
                        JSONObject social_info = new JSONObject();
                        JsonUtil.put(social_info, "user_id", map.get("user_id"));
                        JsonUtil.put(social_info, "screen_name", map.get("screen_name"));
                        JsonUtil.put(data, "social_info", social_info);

                        JSONObject social_verify_info = new JSONObject();
                        JsonUtil.put(social_verify_info, "oauth_token", map.get("oauth_token"));
                        // The helper's request token is replaced by the access token, and the
                        // secret below likewise, so later signed calls use them.
                        helper.oauth_token = map.get("oauth_token");
                        JsonUtil.put(social_verify_info, "oauth_token_secret", map.get("oauth_token_secret"));
                        helper.oauth_token_secret = map.get("oauth_token_secret");
                        JsonUtil.put(data, "social_verify_info", social_verify_info);

                        // The helper reports success as code 0 with the platform, user ids and
                        // access credentials in data.
                        helper.authSuccessCallback(data);
                    }

                    @Override
                    public void onError(KGResponse resp) {
                        KGLog.w("[sdk-log-shareSdk]", "[KGTwitterView|onError]==> " + resp);
                        closeCurrentWindow();
                        // Network or server errors are reported as 1001 with the response's
                        // message.
                        helper.authFailedCallback(1001, resp.message());
                    }
                }).start();
            } else if (url.contains("?denied")) {
                closeCurrentWindow();
                callback(1002, "Twitter: user cancel");
            }

            // Both the token branch and the denied branch, and any other callback URL, end here,
            // so the redirect is always consumed.
            return true;
        }
        // Other URLs fall back to the default WebViewClient handling.
        return false;
    }

    /**
     * Used only on failure paths: user cancel (1002) and auth failure (1001).
     */
    private void callback(int code, String msg) {
        helper.authFailedCallback(code, msg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        callback(1002, "Twitter: user cancel");
    }

    @Override
    protected void onDetached() {
        // The field takes the value returned by destroyWebView, which the keyboard callbacks check
        // for null before touching layout.
        webView = KGTools.destroyWebView(this, webView);
        // release the keyboard listening event
        keyBoardListener.unRegisterKeyBoardChangeListener();
    }

    @Override
    public void keyBoardShow(int keyBoardHeight) {
        if (webView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            // A bottom margin equal to the keyboard height keeps the page above it; for example,
            // an 800px-tall view with a 300px keyboard leaves 500px for the web view.
            layoutParams.bottomMargin = keyBoardHeight;
            webView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void keyBoardHide(int keyBoardHeight) {
        if (webView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            // The margin is reset to 0 whatever height is passed, restoring the full-size web
            // view.
            layoutParams.bottomMargin = 0;
            webView.setLayoutParams(layoutParams);
        }
    }
}
