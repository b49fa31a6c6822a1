// Stand-in for the RTM messaging client (com.solrilor). The FPNN messaging service is not rebuilt:
// this client logs in to the streaming stand-in server over HTTP ({endpoint}/rtm/login with the
// uid and token the login answer gave) and then long-polls {endpoint}/rtm/poll for the messages
// the server holds for that user, handing each to the push processor by its kind
// (p2p, room, broadcast). bye() ends the session.
package com.solrilor;

import com.fpnn.sdk.ErrorCode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RTMClient {

    public interface IRTMEmptyCallback {
        void onResult(RTMStruct.RTMAnswer answer);
    }

    public final RTMConfig config = new RTMConfig();
    private final String endpoint;
    private final long pid;
    private final long uid;
    private final RTMPushProcessor processor;
    private volatile String session;

    public RTMClient(String endpoint, long pid, long uid, RTMPushProcessor processor) {
        this.endpoint = endpoint;
        this.pid = pid;
        this.uid = uid;
        this.processor = processor;
    }

    public void login(String token, IRTMEmptyCallback callback) {
        new Thread(() -> {
            RTMStruct.RTMAnswer answer;
            try {
                JSONObject reply = new JSONObject(post("/rtm/login",
                        new JSONObject().put("pid", pid).put("uid", uid).put("token", token).toString()));
                answer = new RTMStruct.RTMAnswer(reply.optInt("code", -1), reply.optString("message"));
                if (answer.errorCode == ErrorCode.FPNN_EC_OK.value()) {
                    session = reply.optString("session");
                    startPolling(session);
                }
            } catch (Exception e) {
                answer = new RTMStruct.RTMAnswer(ErrorCode.FPNN_EC_CORE_INVALID_CONNECTION.value(), String.valueOf(e.getMessage()));
            }
            callback.onResult(answer);
        }, "rtm-login").start();
    }

    public void bye() {
        String s = session;
        session = null;
        if (s != null) {
            new Thread(() -> {
                try {
                    post("/rtm/bye", new JSONObject().put("session", s).toString());
                } catch (Exception e) {
                    config.defaultErrorRecorder.recordError("bye: " + e.getMessage());
                }
            }, "rtm-bye").start();
        }
    }

    private void startPolling(String mySession) {
        Thread poller = new Thread(() -> {
            while (mySession.equals(session)) {
                try {
                    JSONArray list = new JSONArray(post("/rtm/poll", new JSONObject().put("session", mySession).toString()));
                    for (int i = 0; i < list.length() && mySession.equals(session); i++) {
                        deliver(list.getJSONObject(i));
                    }
                } catch (Exception e) {
                    if (mySession.equals(session)) {
                        config.defaultErrorRecorder.recordError("poll: " + e.getMessage());
                        session = null;
                        processor.kickout();
                    }
                }
            }
        }, "rtm-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private void deliver(JSONObject m) {
        RTMStruct.RTMMessage message = new RTMStruct.RTMMessage();
        message.fromUid = m.optLong("from");
        message.toId = m.optLong("to");
        message.messageType = (byte) m.optInt("mtype");
        message.messageId = m.optLong("mid");
        message.stringMessage = m.optString("msg");
        message.attrs = m.optString("attrs");
        message.modifiedTime = m.optLong("mtime");
        String kind = m.optString("kind");
        if ("room".equals(kind)) {
            processor.pushRoomMessage(message);
        } else if ("broadcast".equals(kind)) {
            processor.pushBroadcastMessage(message);
        } else {
            processor.pushMessage(message);
        }
    }

    private String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setConnectTimeout(config.globalQuestTimeoutSeconds * 1000);
        c.setReadTimeout(config.globalQuestTimeoutSeconds * 1000);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
