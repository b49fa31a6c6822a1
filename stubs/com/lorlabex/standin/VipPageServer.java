/*
 * Stand-in for the product's VIP H5 page host (the game's baseUrl), not the real service: a small
 * HTTP server on loopback. GET /vip/index.html answers the page of vip_page.html, filled in from
 * the request's query (the player, the language) and the player's visit count, kept in memory.
 */
package com.lorlabex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VipPageServer {

    private static HttpServer server;
    private static String baseUrl;
    /** uid -> pages served to that player. */
    private static final Map<String, Integer> visits = new ConcurrentHashMap<>();

    /** Starts the server once (a free loopback port) and gives its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", VipPageServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals("/vip/index.html")) {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String uid = query.getOrDefault("uid", "");
            int visit = visits.merge(uid, 1, Integer::sum);
            try (InputStream in = VipPageServer.class.getResourceAsStream("vip_page.html")) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        .replace("{uid}", html(uid))
                        .replace("{lang}", html(query.getOrDefault("lang", "")))
                        .replace("{sid}", html(query.getOrDefault("sid", "")))
                        .replace("{visit}", String.valueOf(visit))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/html; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
