/*
 * Stand-in for the product's privacy API server (the game's baseUrl), not the real service: a
 * small HTTP server on loopback. Policies and the accounts awaiting deletion come from
 * privacy_server.json; consents and deletions are kept in memory. The request signature ("sign")
 * is accepted as sent.
 */
package com.lorlabex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /user/privacy_latest: the game's latest policy, "allowed" when the account agreed to it (or
 * the version the client sends is already that one); POST /user/agree_all: the account agrees to
 * the latest policy; GET|POST /user/unregister: the delete-account page and its form;
 * POST /user/unregister/cancel: cancels a pending deletion; GET /pages/NAME: a policy document.
 * Links in the data file that start with "/" are answered as pages of this server.
 */
public final class PrivacyServer {

    private static HttpServer server;
    private static String baseUrl;
    private static JSONObject data;
    /** "game_id/fpid" -> the policy version agreed to. */
    private static final Map<String, Long> agreed = new ConcurrentHashMap<>();
    /** "game_id/fpid" of the accounts whose deletion is pending. */
    private static final Set<String> unregistering = ConcurrentHashMap.newKeySet();

    /** Starts the server once (a free loopback port) and gives its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            reset();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", PrivacyServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    /** Forgets the consents and deletions, back to the data file. */
    public static synchronized void reset() {
        try (InputStream in = PrivacyServer.class.getResourceAsStream("privacy_server.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            agreed.clear();
            unregistering.clear();
            JSONArray pending = data.getJSONArray("unregistering");
            for (int i = 0; i < pending.length(); i++) {
                unregistering.add(pending.getString(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("privacy_server.json", e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        String type = "application/json";
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath();
            boolean post = "POST".equals(exchange.getRequestMethod());
            String account = params.get("game_id") + "/" + params.get("fpid");
            JSONObject policy = data.getJSONObject("games").optJSONObject(String.valueOf(params.get("game_id")));
            if (path.startsWith("/pages/") && data.getJSONObject("pages").has(path.substring(7))) {
                type = "text/html";
                body = "<html><body><h1>" + data.getJSONObject("pages").getString(path.substring(7)) + "</h1></body></html>";
            } else if (path.equals("/user/unregister")) {
                type = "text/html";
                if (post) {
                    unregistering.add(account);
                    body = "<html><body>Deletion of " + params.get("fpid") + " requested.</body></html>";
                } else {
                    body = "<html><body><form method=\"post\"><input type=\"hidden\" name=\"game_id\" value=\"" + params.get("game_id")
                            + "\"><input type=\"hidden\" name=\"fpid\" value=\"" + params.get("fpid")
                            + "\"><button>Delete account " + params.get("fpid") + "</button></form></body></html>";
                }
            } else if (path.equals("/user/unregister/cancel") && post) {
                body = unregistering.remove(account) ? answer(0, "ok") : answer(1003, "no deletion pending for " + account);
            } else if (policy == null || !(path.equals("/user/privacy_latest") || path.equals("/user/agree_all") && post)) {
                body = answer(1001, "unknown game_id or path");
            } else if (params.get("fpid") == null || params.get("fpid").isEmpty()) {
                body = answer(1002, "fpid missing");
            } else if (path.equals("/user/agree_all")) {
                agreed.put(account, policy.getLong("version"));
                body = answer(0, "ok");
            } else {
                long latest = policy.getLong("version");
                JSONObject ret = new JSONObject(policy.toString());
                ret.put("allowed", agreed.getOrDefault(account, 0L) >= latest
                        || parseLong(params.get("version")) >= latest);
                linkPages(ret.optJSONArray("privacy"));
                linkPages(ret.optJSONArray("payment_privacy"));
                body = new JSONObject().put("code", 0).put("message", "ok").put("ret", ret).toString();
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message).toString();
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            return 0;
        }
    }

    private static void linkPages(JSONArray beans) throws Exception {
        for (int i = 0; beans != null && i < beans.length(); i++) {
            JSONObject bean = beans.getJSONObject(i);
            if (bean.optString("link").startsWith("/")) {
                bean.put("link", baseUrl + bean.getString("link"));
            }
        }
    }

    /** Query parameters, then form or JSON body parameters. */
    private static Map<String, String> params(HttpExchange exchange) throws Exception {
        Map<String, String> params = new HashMap<>();
        form(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.trim().startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.optString(key));
            }
        } else {
            form(body, params);
        }
        return params;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
