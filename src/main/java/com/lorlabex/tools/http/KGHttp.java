/*
 * Holds the single OkHttp client that every KGRequest sends through, plus the query-value encoder
 * that callers apply themselves.
 */
package com.lorlabex.tools.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;

public final class KGHttp {

    static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * RFC 3986 percent-encoding (space as %20, '~' kept), "" for null.
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder does form encoding, so this line rewrites its '+', '*' and "%7E"; e.g. "a
            // b*~" becomes "a%20b%2A~".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
