/*
 * Stand-in for the Twitter API (OAuth 1.0a and statuses/update), a service that can't be reached
 * here: a small HTTP server on loopback (JDK's com.sun.net.httpserver), state in memory, the app
 * and user from twitter-app.properties. start() sets the system property "kg.twitter.api" that
 * KGTwitterHelper takes its API host from.
 */
package standin.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the four calls of the sign-in and card share flow:
 * GET|POST /oauth/request_token (naming the app's registered callback URL), GET /oauth/authorize
 * (the user approves at once: a redirect to that callback URL with a verifier), GET|POST
 * /oauth/access_token and POST
 * /1.1/statuses/update.json. Every API call must carry the OAuth parameters (Authorization header
 * or query), and its HMAC-SHA1 signature is checked against the app's and token's secrets.
 */
public final class TwitterApiServer {

    public static final String SETTING = "kg.twitter.api";

    private static TwitterApiServer running;

    private final Properties app = new Properties();
    /** request token -> {secret, verifier}; access token -> {secret}. */
    private final Map<String, String[]> requestTokens = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Set<String> statuses = new HashSet<>();
    private final HttpServer server;

    /** Starts the server once per class loader and points the setting at it; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (running == null) {
            running = new TwitterApiServer();
        }
        String base = "http://127.0.0.1:" + running.server.getAddress().getPort();
        System.setProperty(SETTING, base);
        return base;
    }

    private TwitterApiServer() throws IOException {
        try (InputStream in = TwitterApiServer.class.getResourceAsStream("twitter-app.properties")) {
            app.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new TreeMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(body);
            parseForm(body.toString(StandardCharsets.UTF_8.name()), params);
            String signature = parseHeader(ex.getRequestHeaders().getFirst("Authorization"), params);
            if (signature == null) {
                signature = params.remove("oauth_signature");
            }
            switch (path) {
                case "/oauth/request_token":
                    if (!signed(ex, params, signature, "")) {
                        return;
                    }
                    // the callback named here must be the one registered for the app
                    if (!app.getProperty("callback_url").equals(params.get("oauth_callback"))) {
                        reply(ex, 403, error(415, "Callback URL not approved for this client application."));
                        return;
                    }
                    String token = newToken();
                    String secret = newToken();
                    synchronized (this) {
                        // Request tokens stay in memory until they are exchanged, whereas
                        // Twitter's request tokens expire after a short time.
                        requestTokens.put(token, new String[]{secret, null});
                    }
                    reply(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
                    return;
                case "/oauth/authorize":
                    String[] request;
                    synchronized (this) {
                        request = requestTokens.get(params.get("oauth_token"));
                    }
                    if (request == null) {
                        reply(ex, 401, "<html><body>This page is no longer valid.</body></html>");
                        return;
                    }
                    request[1] = newToken();
                    ex.getResponseHeaders().add("Location", app.getProperty("callback_url")
                            + "?oauth_token=" + params.get("oauth_token") + "&oauth_verifier=" + request[1]);
                    reply(ex, 302, "");
                    return;
                case "/oauth/access_token":
                    String[] granted;
                    synchronized (this) {
                        granted = requestTokens.get(params.get("oauth_token"));
                    }
                    if (granted == null || granted[1] == null || !granted[1].equals(params.get("oauth_verifier"))) {
                        reply(ex, 401, "Invalid request token.");
                        return;
                    }
                    if (!signed(ex, params, signature, granted[0])) {
                        return;
                    }
                    String access = app.getProperty("user_id") + "-" + newToken();
                    String accessSecret = newToken();
                    synchronized (this) {
                        requestTokens.remove(params.get("oauth_token"));
                        accessTokens.put(access, accessSecret);
                    }
                    reply(ex, 200, "oauth_token=" + access + "&oauth_token_secret=" + accessSecret
                            + "&user_id=" + app.getProperty("user_id") + "&screen_name=" + app.getProperty("screen_name"));
                    return;
                case "/1.1/statuses/update.json":
                    String tokenSecret;
                    synchronized (this) {
                        tokenSecret = accessTokens.get(params.get("oauth_token"));
                    }
                    if (tokenSecret == null || !"POST".equals(ex.getRequestMethod())) {
                        reply(ex, 401, error(89, "Invalid or expired token."));
                        return;
                    }
                    if (!signed(ex, params, signature, tokenSecret)) {
                        return;
                    }
                    // There is no length check here, whereas Twitter rejects a status longer than
                    // its character limit.
                    String status = params.get("status");
                    if (status == null || status.trim().isEmpty()) {
                        reply(ex, 400, error(170, "Missing required parameter: status."));
                        return;
                    }
                    synchronized (this) {
                        // The set is never cleared, so the same text is refused for as long as the
                        // server runs, whereas Twitter only refuses repeats of recent tweets; the
                        // key uses the configured user_id, so every access token shares one
                        // history.
                        if (!statuses.add(app.getProperty("user_id") + "\n" + status)) {
                            reply(ex, 403, error(187, "Status is a duplicate."));
                            return;
                        }
                    }
                    // The id is a random number rather than Twitter's time-ordered id, and the
                    // reply carries only these few fields of a tweet.
                    reply(ex, 200, "{\"id_str\":\"" + Math.abs(UUID.randomUUID().getMostSignificantBits())
                            + "\",\"text\":" + quote(status) + ",\"card_uri\":" + quote(params.get("card_uri"))
                            + ",\"user\":{\"screen_name\":" + quote(app.getProperty("screen_name")) + "}}");
                    return;
                default:
                    reply(ex, 404, error(34, "Sorry, that page does not exist."));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, error(131, String.valueOf(e)));
        }
    }

    /**
     * Checks the OAuth signature of the request: the app's consumer key, then HMAC-SHA1 over
     * METHOD&URL&sorted parameters with "consumer_secret&token_secret". Answers 401 when it fails.
     */
    private boolean signed(HttpExchange ex, Map<String, String> params, String signature, String tokenSecret) throws IOException {
        // The nonce and timestamp are only checked for presence, whereas Twitter also rejects a
        // timestamp far from its own clock.
        if (signature == null || params.get("oauth_nonce") == null || params.get("oauth_timestamp") == null
                || !app.getProperty("consumer_key").equals(params.get("oauth_consumer_key"))) {
            reply(ex, 401, error(32, "Could not authenticate you."));
            return false;
        }
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath();
        String expected = signature(ex.getRequestMethod(), url, params, app.getProperty("consumer_secret") + "&" + tokenSecret);
        if (!expected.equals(signature)) {
            reply(ex, 401, error(135, "Could not authenticate you: signature does not match."));
            return false;
        }
        return true;
    }

    /** The OAuth 1.0a HMAC-SHA1 signature of a request (parameters without oauth_signature). */
    private static String signature(String method, String url, Map<String, String> params, String key) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> p : new TreeMap<>(params).entrySet()) {
            joined.append(joined.length() == 0 ? "" : "&").append(encode(p.getKey())).append('=').append(encode(p.getValue()));
        }
        String base = encode(method) + "&" + encode(url) + "&" + encode(joined.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Puts the oauth_* values of an "OAuth k="v", ..." header into params; returns the signature. */
    private static String parseHeader(String header, Map<String, String> params) throws IOException {
        if (header == null || !header.startsWith("OAuth ")) {
            return null;
        }
        String signature = null;
        for (String part : header.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = part.substring(0, eq).trim();
            String value = URLDecoder.decode(part.substring(eq + 1).trim().replace("\"", ""), "UTF-8");
            if (name.equals("oauth_signature")) {
                signature = value;
            } else if (name.startsWith("oauth_")) {
                params.put(name, value);
            }
        }
        return signature;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String error(int code, String message) {
        return "{\"errors\":[{\"code\":" + code + ",\"message\":" + quote(message) + "}]}";
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
