/*
 * Uploads a list of images one at a time to the configured upload URL and collects the URLs the
 * server returns. uploadImage starts a chain in which each call to upload sends one Base64-encoded
 * image in a signed POST body, and each successful response calls upload again for the next image.
 * Every step either calls the callback or starts the next step, so a chain ends by reporting
 * either all URLs in image order or null. The shared generation counter lets initApi stop chains
 * that are already running.
 */
package com.lorlabex.sdk_community;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;

/**
 * The community's image upload API (config "uploadUrl"). Each request is signed with
 * md5(apiKey + ts + apiSecret); the secret itself is never sent.
 */
final class KGApi {

    interface UploadCallback {
        /** The uploaded images' URLs in order, or null when any upload failed. */
        void onResult(JSONArray urls);
    }

    /** Uploads started before the last initApi() stop at their next image. */
    private static volatile int generation;

    /**
     * Bumping the counter makes every running chain, which captured the old value, report null at
     * its next step.
     */
    static void initApi() {
        generation++;
    }

    /**
     * @param images File or content Uri items, uploaded one after another
     */
    static void uploadImage(String apiKey, String apiSecret, List<Object> images, UploadCallback cb) {
        // The current generation is captured here and carried through the whole chain. An empty
        // list reports an empty array at once, since 0 URLs equals 0 images.
        upload(apiKey, apiSecret, images, new JSONArray(), generation, cb);
    }

    private static void upload(String apiKey, String apiSecret, List<Object> images, JSONArray urls, int gen, UploadCallback cb) {
        // This is checked before each image, so a stop takes effect between uploads. A request
        // already in flight still completes, but the upload call that follows its response reports
        // null.
        if (gen != generation) {
            cb.onResult(null);
            return;
        }
        // The number of collected URLs is also the index of the next image. With three images, the
        // chain posts indexes 0, 1 and 2, and the fourth call sees length 3 and reports the array.
        if (urls.length() == images.size()) {
            cb.onResult(urls);
            return;
        }
        String image = readBase64(images.get(urls.length()));
        // One unreadable image aborts the whole batch, and URLs already uploaded are not reported.
        if (image == null) {
            cb.onResult(null);
            return;
        }
        // The timestamp is in seconds, and the same string goes into both the ts field and the
        // signed text.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        KGRequestBody body = new KGRequestBody()
                .add("api_key", apiKey)
                .add("ts", ts)
                .add("sign", KGTools.md5(apiKey + ts + apiSecret))
                .add("image", image);
        new KGRequest().url(KGCommunity.Instance().getConfig().uploadUrl)
                .post()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        // optString gives "" for a missing key, so a response without "url" also
                        // counts as a failure.
                        String url = response.toJSONObject().optString("url");
                        if (TextUtils.isEmpty(url)) {
                            // Routing through onError logs the response and reports null, the same
                            // as a transport error.
                            onError(response);
                            return;
                        }
                        urls.put(url);
                        upload(apiKey, apiSecret, images, urls, gen, cb);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(KGCommunity._TAG, "[KGApi|uploadImage] fail: " + response);
                        cb.onResult(null);
                    }
                })
                .backOnThread()
                .start();
    }

    private static String readBase64(Object image) {
        try (InputStream in = image instanceof Uri
                ? KGTools.getAppContext().getContentResolver().openInputStream((Uri) image)
                : new FileInputStream((java.io.File) image)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // NO_WRAP keeps the encoded text on one line; Base64.DEFAULT would insert line breaks
            // into the form field.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            KGLog.e(KGCommunity._TAG, "[KGApi|readBase64] fail: ", e);
            return null;
        }
    }
}
