/*
 * Runs KGRequest against a loopback HttpServer that echoes each request back as one line of text,
 * so every assertion compares what the server saw. setUp starts the server on a free port before
 * each test and tearDown stops it. The call helper attaches a callback, starts the request and
 * pumps UnityMessages.settle until an answer arrives, turning both callback paths into plain
 * strings.
 */
package com.lorlabex.tools.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.lorlabex.testing.UnityMessages;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The HTTP rules privacy and share rest on: a GET carries the body as its query, a POST as an
 * encoded form; 2xx goes to onResponse on the main thread, anything else to onError.
 */
@RunWith(RobolectricTestRunner.class)
public class KGRequestTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base reads the chosen port back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The echo is method, raw query, body and X-Sign header joined by spaces; the raw
            // query keeps percent escapes as sent, and a missing query or header prints as null.
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body
                    + " " + exchange.getRequestHeaders().getFirst("X-Sign")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getCarriesTheBodyAsQueryAndPostAsAnEncodedForm() {
        // The value a%2Bb reaches the query unchanged, not escaped a second time, and the empty
        // body leaves two spaces before null.
        assertEquals("ok GET lang=en&sig=a%2Bb  null",
                call(new KGRequest().url(base + "/user").get().body(new KGRequestBody().add("lang", "en").add("sig", "a%2Bb"))));
        assertEquals("ok POST null status=hi%20%26%20bye s1",
                call(new KGRequest().url(base + "/send").addHeader("X-Sign", "s1").post().body(new KGRequestBody().add("status", "hi & bye"))));
        assertEquals("error 404", call(new KGRequest().url(base + "/missing").get()).substring(0, 9));
        // Nothing is expected to listen on port 1, so the connection fails and onError gets code
        // -1.
        assertEquals("error -1", call(new KGRequest().url("http://127.0.0.1:1/").get()).substring(0, 8));
    }

    private static String call(KGRequest request) {
        List<String> answers = new ArrayList<>();
        request.callback(new Callback() {
            public void onResponse(KGResponse r) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                answers.add("ok " + r.string());
            }

            public void onError(KGResponse r) {
                answers.add("error " + r.code() + " " + r.message());
            }
        }).start();
        // At most 500 settle rounds; with no callback the helper returns no answer, which fails
        // the comparing assertion with a readable value.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            UnityMessages.settle();
        }
        return answers.isEmpty() ? "no answer" : answers.get(0);
    }
}
