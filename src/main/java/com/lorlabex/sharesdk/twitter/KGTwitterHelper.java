/*
 * Shares to Twitter in two ways: a plain ACTION_SEND intent aimed at the com.twitter.android
 * package, or, when a card_uri is given, an OAuth 1.0 flow signed with HMAC-SHA1. For the card
 * path, requestToken stores a request token in oauth_token and oauth_token_secret.
 * requestAuthorize then signs an authorize URL with that token and shows it in a KGTwitterView,
 * and the TwitterOauthCallback stored by requestToken later opens a KGTwitterShareView.
 * sendCardUri and getOauth sign and post a status with the same token fields. initWithConfig must
 * run first, because the consumer key, consumer secret and callback URL it stores go into every
 * signature.
 */
package com.lorlabex.sharesdk.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.lorlabex.sharesdk.BaseSocial;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class KGTwitterHelper extends BaseSocial {

    /**
     * Receives the outcome of one requestToken flow; authSuccessCallback and authFailedCallback
     * post to it on the UI thread.
     */
    public interface TwitterOauthCallback {
        void onSuccess(JSONObject object);

        void onFail(String error);
    }

    /**
     * Used both as getSocialType and as the type passed to ShareCallback on the card path.
     */
    private static final String TWITTER_TYPE = "twitter";
    // The API host; the system property "kg.twitter.api" points it at another server (e.g. a stand-in).
    static final String API_HOST = System.getProperty("kg.twitter.api", "https://api.twitter.com");
    /**
     * This exact URL is part of the base string signed in sendCardUri, so the signed URL and the
     * posted URL must stay identical.
     */
    public static final String SEND_TWITTER = API_HOST + "/1.1/statuses/update.json";
    /**
     * Sent as a parameter and also named in the Authorization header; hmacSHA1 must produce the
     * matching algorithm.
     */
    final String oauth_signature_method = "HMAC-SHA1";//签名算法
    final String oauth_version = "1.0";//oauth版本号

    String oauth_consumer_key;//申请应用时分配的AppKey
    String oauth_consumer_secret;//用于组成oauth_signature的Key的一部分,申请应用时分配的AppSecret

    String callback_url;//认证成功后回调页面

    /**
     * Serves as both the request target and the URL inside that request's signed base string.
     */
    private String oauth_request_token_url = API_HOST + "/oauth/request_token";//获取未认证的Request Token的URL
    private String authorize_url = API_HOST + "/oauth/authorize";//获取已授权的Request Token的URL
    String access_token_url = API_HOST + "/oauth/access_token";//用未认证的Request Token换已认证的Request Token

    /**
     * Null until a request token response confirms the callback and carries a non-empty token and
     * secret; requestAuthorize, sendCardUri and getOauth all read it.
     */
    String oauth_token;//通过Get Request Token接口获得
    String oauth_token_secret;//与oauth_token一一对应

    @Override
    public void initWithConfig(JSONObject config) {
        // optString yields an empty string for a missing key, so absent config still leads to
        // signing with empty values rather than null.
        oauth_consumer_key = config.optString("oauth_consumer_key");
        oauth_consumer_secret = config.optString("oauth_consumer_secret");
        callback_url = config.optString("callback_url");
    }

    @Override
    public void auth(Map<String, String> params) {
        // The params are ignored, and passing no callback routes the result to the SDK-wide
        // callback from KGShareSDK.
        requestToken(null);
    }

    /**
     * Starts the OAuth flow by asking for an unauthorized request token; on a valid reply it moves
     * on to requestAuthorize, and otherwise it reports failure code 1001.
     */
    public void requestToken(TwitterOauthCallback oauthCallback) {
        // Stored before the request so the success and failure helpers can find it; a later call
        // replaces it, and null sends results to the SDK callback.
        twitterOauthCallback = oauthCallback;

        // A fresh nonce per request, taken as the MD5 of a random UUID plus the current
        // milliseconds.
        String oauth_nonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());

        // OAuth expects whole seconds, so 1700000000123 ms becomes "1700000000".
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);

        StringBuilder base = new StringBuilder(256);
        // Pairs are appended in ascending key order, as the OAuth base string requires sorted
        // encoded parameters; adding a key out of order breaks the signature.
        String baseParams = base.append(KGHttp.encode("oauth_callback")).append('=').append(KGHttp.encode(callback_url)).append('&')
                .append(KGHttp.encode("oauth_consumer_key")).append('=').append(KGHttp.encode(oauth_consumer_key)).append('&')
                .append(KGHttp.encode("oauth_nonce")).append('=').append(KGHttp.encode(oauth_nonce)).append('&')
                .append(KGHttp.encode("oauth_signature_method")).append('=').append(KGHttp.encode(oauth_signature_method)).append('&')
                .append(KGHttp.encode("oauth_timestamp")).append('=').append(KGHttp.encode(timestamp)).append('&')
                .append(KGHttp.encode("oauth_version")).append('=').append(KGHttp.encode(oauth_version)).toString();

        base.setLength(0);
        // The base string is METHOD&URL&params, each part encoded, so the parameter string ends up
        // encoded twice.
        String baseString = base.append(KGHttp.encode("GET")).append('&')
                .append(KGHttp.encode(oauth_request_token_url)).append('&')
                .append(KGHttp.encode(baseParams)).toString();

        // No token secret exists yet, so the key is the consumer secret plus a trailing "&", for
        // example "abc&".
        String signingKey = oauth_consumer_secret + "&";
        String oauth_signature = hmacSHA1(baseString, signingKey);

        // The body repeats the signed values, with the signature sent encoded.
        KGRequestBody body = new KGRequestBody()
                .add("oauth_callback", KGHttp.encode(callback_url))
                .add("oauth_consumer_key", oauth_consumer_key)
                .add("oauth_nonce", oauth_nonce)
                .add("oauth_signature", KGHttp.encode(oauth_signature))
                .add("oauth_signature_method", oauth_signature_method)
                .add("oauth_timestamp", timestamp)
                .add("oauth_version", oauth_version);

        new KGRequest()
                .url(oauth_request_token_url)
                .get()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {

                        KGLog.i("[sdk-log-shareSdk]", "[KGTwitterHelper|onResponse]==> ", response);
                        // A valid body is form-encoded, such as
                        // "oauth_token=a&oauth_token_secret=b&oauth_callback_confirmed=true".
                        String res = response.string();

                        // All three keys must appear; otherwise the raw body is appended to the
                        // failure message.
                        if (!res.contains("oauth_callback_confirmed=") || !res.contains("oauth_token=") || !res.contains("oauth_token_secret=")) {
                            authFailedCallback(1001, "auth failed" + res);
                            return;
                        }

                        // Splitting on "&" and looking up each prefix turns the example above into
                        // token "a", secret "b" and confirmed "true".
                        String[] paramsStr = res.split("&");
                        String oauth_callback_confirmed = findParamValue(paramsStr, "oauth_callback_confirmed=");
                        // Only the literal "true" continues. Any other value, or an empty token or
                        // secret, falls through to the same 1001 failure below.
                        if ("true".equals(oauth_callback_confirmed)) {
                            oauth_token = findParamValue(paramsStr, "oauth_token=");
                            oauth_token_secret = findParamValue(paramsStr, "oauth_token_secret=");

                            if (!TextUtils.isEmpty(oauth_token) && !TextUtils.isEmpty(oauth_token_secret)) {
                                // requestAuthorize reads the fields just assigned, so they must be
                                // set before this call.
                                requestAuthorize();
                                return;
                            }
                        }

                        authFailedCallback(1001, "auth failed" + res);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-shareSdk]", "[KGTwitterHelper|onError]==> request token failed: " + response);
                        // A transport error is reported with the same code 1001 and the response
                        // message.
                        authFailedCallback(1001, response.message());
                    }
                }).backOnThread()
                .start();
    }

    /**
     * Set by requestToken; when null, results go to the SDK-wide callback instead.
     */
    TwitterOauthCallback twitterOauthCallback;

    /**
     * Prefers the stored TwitterOauthCallback. Otherwise it wraps the code and "Twitter: " plus
     * msg in JSON for the SDK callback, and if neither exists the result is dropped.
     */
    void authFailedCallback(int code, String msg) {
        OnShareSDKCallback callback = KGShareSDK.getInstance().getCallback();
        if (twitterOauthCallback != null) {
            ThreadUtil.runOnUI(() -> twitterOauthCallback.onFail(msg));
        } else if (callback != null) {
            JSONObject res = new JSONObject();
            JsonUtil.put(res, "code", code);
            JsonUtil.put(res, "message", "Twitter: " + msg);
            ThreadUtil.runOnUI(() -> callback.onShareSDKCallback(res));
        }
    }

    /**
     * Same routing as authFailedCallback, but the JSON carries code 0, message "ok" and the data
     * object.
     */
    void authSuccessCallback(JSONObject data) {
        OnShareSDKCallback callback = KGShareSDK.getInstance().getCallback();
        if (twitterOauthCallback != null) {
            ThreadUtil.runOnUI(() -> twitterOauthCallback.onSuccess(data));
        } else if (callback != null) {
            JSONObject res = new JSONObject();
            JsonUtil.put(res, "code", 0);
            JsonUtil.put(res, "message", "ok");
            JsonUtil.put(res, "data", data);
            ThreadUtil.runOnUI(() -> callback.onShareSDKCallback(res));
        }
    }

    /**
     * Returns the text after the first element that starts with prefix, or null if none does.
     * Because the prefix ends in "=", "oauth_token=" does not match "oauth_token_secret=b".
     */
    private String findParamValue(String[] arr, String prefix) {
        try {
            for (String s : arr) {
                if (s.startsWith(prefix)) {
                    return s.substring(prefix.length());
                }
            }
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[KGTwitterHelper|findParamValue]==> prefix: " + prefix, e);
        }
        return null;
    }

    /**
     * Signs a GET to the authorize URL with the consumer key and request token, then shows the
     * signed URL in a KGTwitterView.
     */
    private void requestAuthorize() {

        String oauth_nonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());
        String timestamp = Long.toString((System.currentTimeMillis() / 1000));

        StringBuilder base = new StringBuilder(256);
        // oauth_token sorts between oauth_timestamp and oauth_version, keeping the pairs in the
        // sorted order the signature needs.
        String baseParams = base.append(KGHttp.encode("oauth_consumer_key")).append('=').append(KGHttp.encode(oauth_consumer_key)).append('&')
                .append(KGHttp.encode("oauth_nonce")).append('=').append(KGHttp.encode(oauth_nonce)).append('&')
                .append(KGHttp.encode("oauth_signature_method")).append('=').append(KGHttp.encode(oauth_signature_method)).append('&')
                .append(KGHttp.encode("oauth_timestamp")).append('=').append(KGHttp.encode(timestamp)).append('&')
                .append(KGHttp.encode("oauth_token")).append('=').append(KGHttp.encode(oauth_token)).append('&')
                .append(KGHttp.encode("oauth_version")).append('=').append(KGHttp.encode(oauth_version)).toString();

        base.setLength(0);
        String baseString = base.append(KGHttp.encode("GET")).append('&')
                .append(KGHttp.encode(authorize_url)).append('&')
                .append(KGHttp.encode(baseParams)).toString();

        StringBuilder signingKeyBuilder = new StringBuilder(128);

        // Both secrets are joined by "&" now that a request token secret is known.
        String signingKey = signingKeyBuilder.append(oauth_consumer_secret).append('&').append(oauth_token_secret).toString();
        String oauth_signature = hmacSHA1(baseString, signingKey);

        StringBuilder sbUrl = new StringBuilder(360);
        // The query carries the same parameters that were signed, with oauth_signature appended
        // last.
        String signedAuthorizeUrl = sbUrl.append(authorize_url).append('?')
                .append("oauth_consumer_key").append('=').append(oauth_consumer_key).append('&')
                .append("oauth_nonce").append('=').append(oauth_nonce).append('&')
                .append("oauth_signature_method").append('=').append(oauth_signature_method).append('&')
                .append("oauth_timestamp").append('=').append(timestamp).append('&')
                .append("oauth_token").append('=').append(oauth_token).append('&')
                .append("oauth_version").append('=').append(oauth_version).append('&')
                .append("oauth_signature").append('=').append(KGHttp.encode(oauth_signature)).toString();

        // Android views must be created on the UI thread, and this method is reached from the HTTP
        // callback, so the work is posted to it.
        KGTools.getActivity().runOnUiThread(() -> {
            KGTwitterView twitterView = new KGTwitterView(KGTools.getActivity(), signedAuthorizeUrl, KGTwitterHelper.this);
            KGTools.showKGView(twitterView);
        });
    }

    /**
     * Computes HMAC-SHA1 of baseString keyed by signingKey and returns it Base64-encoded with
     * NO_WRAP, so no line break enters a parameter or header.
     */
    String hmacSHA1(String baseString, String signingKey) {
        try {

            SecretKeySpec spec = new SecretKeySpec(signingKey.getBytes(), "HmacSHA1");
            Mac m = Mac.getInstance("HmacSHA1");
            m.init(spec);
            byte[] byteArray = m.doFinal(baseString.getBytes());
            return Base64.encodeToString(byteArray, Base64.NO_WRAP);

        } catch (Exception e) {
            KGLog.w("[sdk-log-shareSdk]", "[KGTwitterHelper|hmacSHA1]==> get hmacSHA1 failed", e);
            return baseString;
        }
    }


    @Override
    public void share(Map<String, Object> params, ShareCallback shareCallback) {

        Activity activity = KGTools.getActivity();

        Intent intent = new Intent(Intent.ACTION_SEND);
        String imgPath = params.get("share_image") == null ? null : String.valueOf(params.get("share_image"));
        // A non-empty card_uri takes the OAuth path, and share_priority, share_url and share_title
        // are then ignored.
        String cardUri = params.get("card_uri") == null ? null : String.valueOf(params.get("card_uri"));
        String content = params.get("share_content") == null ? null : String.valueOf(params.get("share_content"));

        if (!TextUtils.isEmpty(cardUri)) {
            sendMessageToTwitter(content, imgPath, cardUri, shareCallback);
            return;
        }

        // As in the text branch, the image is chosen only for priority "image" with a non-empty
        // path; the subject is added only on the text branch.
        if ("image".equals(params.get("share_priority"))
                && !TextUtils.isEmpty(imgPath)) {
            Uri uri = FileUtil.getUriForFile(activity, new File(imgPath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // From API 24 the grant flags let the receiving app open the file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

        } else {
            String shareUrl = params.get("share_url") == null ? null : String.valueOf(params.get("share_url"));

            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(content)) {
                sb.append(content).append(' ');
            }
            if (!TextUtils.isEmpty(shareUrl)) {
                sb.append(shareUrl);
            }
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());

            //添加标题
            String title = params.get("share_title") == null ? null : String.valueOf(params.get("share_title"));
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
        }

        // One wildcard type covers both the image and text cases, and setPackage limits resolution
        // to the Twitter app.
        intent.setType("*/*");
        intent.setPackage("com.twitter.android");
        try{
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                // Success is reported before the activity is started.
                shareCallback.onResult(getSocialType(), 1);
                if (isMIUI()) {
                    // MIUI 上不使用系统选择器
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(Intent.createChooser(intent, "share to"));
                }
            } else {
                shareCallback.onResult(getSocialType(), 0);
                // The text is a fixed English message rather than a string resource.
                Toast.makeText(activity, "twitter not installed", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            KGLog.w("[sdk-log-shareSdk]", "[KGSystemShareHelper|share]==> start activity failed", e);
            shareCallback.onResult(getSocialType(), 0);
        }
    }

    @Override
    public String getSocialType() {
        return TWITTER_TYPE;
    }

    /**
     * Returns true only if miui.os.MiuiInit can be loaded by reflection; the resulting exception
     * on other devices sets false.
     */
    boolean isMIUI() {
        boolean isMIUI = true;
        try {
            Class.forName("miui.os.MiuiInit");
        } catch (Exception e) {
            // 非MIUI设备 ignore
            isMIUI = false;
            KGLog.i("[sdk-log-shareSdk]", "[KGSystemShareHelper|isMIUI]==> not miui");
        }
        return isMIUI;
    }

    /**
     * @param message  message to be post.
     * @param img_path image to be post.
     * @param card_uri card_uri to be post.
     */
    private void sendMessageToTwitter(String message, String img_path, String card_uri, ShareCallback shareCallback) {

        // Starts a token flow with its own callback; onSuccess runs when authSuccessCallback fires
        // for this request, and onFail reports 0.
        requestToken(new TwitterOauthCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // The share view gets this helper with the message, image path and card URI; its
                // success and cancel map to results 1 and 0.
                KGTwitterShareView shareView = new KGTwitterShareView(KGTwitterHelper.this, message, img_path, card_uri, new KGTwitterShareView.TwitterSharePreCallback() {
                    @Override
                    public void onSuccess() {
                        shareCallback.onResult(TWITTER_TYPE, 1);
                    }

                    @Override
                    public void onCancel() {
                        shareCallback.onResult(TWITTER_TYPE, 0);
                    }
                });
                KGTools.showKGView(shareView);
            }

            @Override
            public void onFail(String error) {
                shareCallback.onResult(TWITTER_TYPE, 0);
            }
        });
    }

    /**
     * Posts a status carrying card_uri to SEND_TWITTER, handing the raw response to callback. It
     * signs with whatever oauth_token and oauth_token_secret the fields hold, so a token must be
     * stored first.
     */
    public void sendCardUri(String message, String card_uri, Callback callback) {
        String oauth_nonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());
        String timestamp = Long.toString((System.currentTimeMillis() / 1000));

        StringBuilder builder = new StringBuilder(256);

        // Keys stay sorted: card_uri comes before every oauth_ key and status after them. The body
        // parameters are included because OAuth signs form parameters as well.
        String paramString = builder.append(KGHttp.encode("card_uri")).append('=').append(KGHttp.encode(card_uri)).append('&')
                .append(KGHttp.encode("oauth_consumer_key")).append('=').append(KGHttp.encode(oauth_consumer_key)).append('&')
                .append(KGHttp.encode("oauth_nonce")).append('=').append(KGHttp.encode(oauth_nonce)).append('&')
                .append(KGHttp.encode("oauth_signature_method")).append('=').append(KGHttp.encode(oauth_signature_method)).append('&')
                .append(KGHttp.encode("oauth_timestamp")).append('=').append(KGHttp.encode(timestamp)).append('&')
                .append(KGHttp.encode("oauth_token")).append('=').append(KGHttp.encode(oauth_token)).append('&')
                .append(KGHttp.encode("oauth_version")).append('=').append(KGHttp.encode(oauth_version)).append('&')
                .append(KGHttp.encode("status")).append('=').append(KGHttp.encode(message)).toString();

        builder.setLength(0);
        String baseString = builder.append(KGHttp.encode("POST")).append('&')
                .append(KGHttp.encode(SEND_TWITTER)).append('&')
                .append(KGHttp.encode(paramString)).toString();
        KGLog.d("[sdk-log-shareSdk]", "sendCardUri\t" + baseString);

        // Signed with both the consumer secret and the stored token secret.
        String signingKey = oauth_consumer_secret + "&" + oauth_token_secret;

        String oauth_signature = hmacSHA1(baseString, signingKey);

        // Only the non-OAuth parameters travel in the body; the OAuth ones go in the header, built
        // from the same nonce, timestamp and signature that were signed.
        KGRequestBody body = new KGRequestBody()
                .add("card_uri", card_uri)
                .add("status", message);

        new KGRequest()
                .url(SEND_TWITTER)
                .addHeader("Authorization", getOauth(oauth_nonce, oauth_signature, timestamp))
                .post()
                .body(body)
                .callback(callback)
                .start();
    }

    /**
     * Builds the header as OAuth key="value" pairs joined by ", ", such as oauth_consumer_key="k",
     * oauth_nonce="n". The method and version are written without encoding.
     */
    private String getOauth(String oauth_nonce, String oauth_signature, String timestamp) {
        StringBuilder builder = new StringBuilder();
        builder.append("OAuth ");

        builder.append("oauth_consumer_key").append('=').append("\"").append(KGHttp.encode(oauth_consumer_key)).append("\"").append(", ");
        builder.append("oauth_nonce").append('=').append("\"").append(KGHttp.encode(oauth_nonce)).append("\"").append(", ");
        builder.append("oauth_signature").append('=').append("\"").append(KGHttp.encode(oauth_signature)).append("\"").append(", ");
        builder.append("oauth_signature_method").append('=').append("\"").append(oauth_signature_method).append("\", ");
        builder.append("oauth_timestamp").append('=').append("\"").append(KGHttp.encode(timestamp)).append("\"").append(", ");
        builder.append("oauth_token").append('=').append("\"").append(KGHttp.encode(oauth_token)).append("\"").append(", ");
        builder.append("oauth_version").append('=').append("\"").append(oauth_version).append("\"");

        return builder.toString();
    }
}
