// Stand-in for the product's streaming API server (BuildConfig.BASE_URL) and its RTM push
// service, and of the BI collector (BuildConfig.DATA_URL), on loopback with the JDK's HTTP server. Channels, users and the game's switches come
// from channels.json beside this file; sessions, subscriptions, ticks, BI events, channel states
// and pending pushes are kept in memory. start() sets the one setting, -Dgss.host, that points the streaming
// code's hosts here. The host (or a test) can change the world: a channel going live or off, a
// channel's error code, the channel list in maintenance, the server unreachable, an RTM push.
package standin.gss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import io.agora.rtc.RtcEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StreamingServer {
    private static HttpServer server;
    private static int port;
    private static JSONObject data;
    private static final Map<Long, JSONObject> channels = new LinkedHashMap<>();
    private static final Map<Long, Integer> channelCodes = new HashMap<>();
    private static String listMaintenance;
    private static final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private static final Map<String, Long> rtmTokens = new ConcurrentHashMap<>();
    private static final Map<String, Long> rtmSessions = new ConcurrentHashMap<>();
    private static final Map<Long, LinkedBlockingQueue<JSONObject>> inboxes = new ConcurrentHashMap<>();
    private static final Map<Long, Boolean> subscriptions = new ConcurrentHashMap<>();
    private static final List<String> ticks = new ArrayList<>();
    private static final List<JSONObject> biEvents = new ArrayList<>();
    private static long nextId = 1;
    // the live room (part 2): stickers, follower counts and treasure boxes from live.json
    private static JSONObject live;
    private static final Map<String, Boolean> unlockedStickers = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> boxes = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> grabs = new ConcurrentHashMap<>();
    private static final List<String> roomMessages = new ArrayList<>();
    // the dialogs (part 3): each user's notification settings
    private static final Map<Long, JSONObject> notifySettings = new ConcurrentHashMap<>();
    private static final Map<Long, JSONObject> balances = new ConcurrentHashMap<>();

    /** Starts the server once (later calls keep it) and returns its address. */
    public static synchronized String start() throws Exception {
        if (server == null) {
            reset();
            listen(0);
            System.setProperty("gss.host", url());
        }
        return url();
    }

    public static synchronized String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Back to the data file's world: channel states, codes, sessions, ticks and pushes cleared. */
    public static synchronized void reset() throws Exception {
        try (InputStream in = StreamingServer.class.getResourceAsStream("channels.json")) {
            data = new JSONObject(read(in));
        }
        channels.clear();
        JSONArray list = data.getJSONArray("channels");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            channels.put(c.getLong("channelID"), c);
            RtcEngine.publish(agoraChannel(c), c.getInt("streamerID"), c.optBoolean("streaming"));
            if (c.has("cameraUid")) {
                RtcEngine.publish(agoraChannel(c), c.getInt("cameraUid"), c.optBoolean("cameraOnline"));
            }
        }
        channelCodes.clear();
        listMaintenance = null;
        accessTokens.clear();
        rtmTokens.clear();
        rtmSessions.clear();
        resetVideos();
        inboxes.clear();
        subscriptions.clear();
        synchronized (ticks) {
            ticks.clear();
        }
        synchronized (biEvents) {
            biEvents.clear();
        }
        resetLive();
    }

    /** Offline: the server stops answering (connections are refused); online: it listens again. */
    public static synchronized void setOnline(boolean online) throws IOException {
        if (!online && server != null) {
            server.stop(0);
            server = null;
        } else if (online && server == null) {
            listen(port);
        }
    }

    /** A channel's streamer starts or stops: the list and the RTC stand-in follow. */
    public static synchronized void setLive(long channelID, boolean live) throws Exception {
        JSONObject c = channels.get(channelID);
        c.put("streaming", live);
        RtcEngine.publish(agoraChannel(c), c.getInt("streamerID"), live);
    }

    /** The streamer's camera (picture-in-picture stream) goes on or off. */
    public static synchronized void setCamera(long channelID, boolean online) throws Exception {
        JSONObject c = channels.get(channelID);
        c.put("cameraOnline", online);
        RtcEngine.publish(agoraChannel(c), c.getInt("cameraUid"), online);
    }

    /** /sdk/getChannel answers this code for the channel (0 clears it); 20023 carries a warning. */
    public static synchronized void setChannelCode(long channelID, int code) {
        channelCodes.put(channelID, code);
    }

    /** The home channel list answers 20022 with this notice (null ends the maintenance). */
    public static synchronized void setListMaintenance(String notice) {
        listMaintenance = notice;
    }

    /** Queues an RTM push of type 99 {subtype, m} for a logged-in user (kind p2p/room/broadcast). */
    public static void push(long uid, String kind, int subtype, String m) throws Exception {
        JSONObject message = new JSONObject().put("kind", kind).put("mtype", 99).put("from", 0).put("to", uid)
                .put("mid", nextId()).put("msg", "").put("mtime", System.currentTimeMillis())
                .put("attrs", new JSONObject().put("subtype", subtype).put("m", m).toString());
        inboxes.computeIfAbsent(uid, k -> new LinkedBlockingQueue<>()).add(message);
    }

    /** The ticks received, "channelID mode" each, oldest first. */
    public static List<String> ticks() {
        synchronized (ticks) {
            return new ArrayList<>(ticks);
        }
    }

    /** The BI events the collector received, oldest first. */
    public static List<JSONObject> biEvents() {
        synchronized (biEvents) {
            return new ArrayList<>(biEvents);
        }
    }

    private static void listen(int onPort) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), onPort), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gss-standin");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", StreamingServer::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    private static synchronized long nextId() {
        return nextId++;
    }

    private static String agoraChannel(JSONObject c) {
        return "gss-" + c.optLong("channelID");
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/stickers/")) {
                send(ex, 200, "application/json", stickerPack(path.substring(10).replace(".json", "")).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            if (path.startsWith("/media/")) {
                media(ex, path);
                return;
            }
            if (path.equals("/rank")) {
                send(ex, 200, "text/html", rankPage().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String text = read(ex.getRequestBody());
            JSONObject body = new JSONObject(text.isEmpty() ? "{}" : text);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Object answer = answer(path, body, auth);
            if (answer == null) {
                send(ex, 404, "application/json", "{\"code\":404,\"message\":\"no such path\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "application/json", ("{\"code\":500,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The game-rank page (the H5 host's /rank): the channels live now, in the data file's order. */
    private static synchronized String rankPage() {
        StringBuilder page = new StringBuilder("<html><body><ol>");
        for (JSONObject c : channels.values()) {
            if (c.optBoolean("streaming")) {
                page.append("<li>").append(c.optString("streamerName")).append(" (").append(c.optString("viewers")).append(")</li>");
            }
        }
        return page.append("</ol></body></html>").toString();
    }

    private static Object answer(String path, JSONObject body, String auth) throws Exception {
        if (path.startsWith("/sdk/video/") || path.equals("/")) {
            return video(path, body, auth);
        }
        switch (path) {
            case "/sdk/login":
                return login(body.optString("gameAccessToken"));
            case "/sdk/check":
                return accessTokens.containsKey(body.optString("accessToken")) ? ok(data.getJSONObject("check")) : fail(10002, "not logged in");
            case "/sdk/getChannelList/v3":
                return channelList(body.optString("type"));
            case "/sdk/getChannel":
            case "/sdk/joinChannel":
                return channel(body.optLong("channelID"), auth);
            case "/sdk/tickChannel":
                synchronized (ticks) {
                    ticks.add(body.opt("channelID") + " " + body.optString("mode"));
                }
                return accessTokens.containsKey(String.valueOf(auth)) ? ok(null) : fail(10002, "not logged in");
            case "/sdk/subscribe":
            case "/sdk/unsubscribe":
                subscriptions.put(body.optLong("streamID"), path.endsWith("/subscribe"));
                return ok(new JSONObject());
            case "/sdk/getSubs":
            case "/sdk/getFollowers":
            case "/sdk/getStickerList":
            case "/sdk/unlockSticker":
            case "/sdk/sendRoomMessage":
            case "/sdk/grab":
                return liveAnswer(path, body, auth);
            case "/sdk/getNotifySettings":
            case "/sdk/updateNotifySettings":
            case "/sdk/exchangeSilver":
                return dialogAnswer(path, body, auth);
            case "/sdk/online":
                synchronized (biEvents) {
                    biEvents.add(body);
                }
                return ok(null);
            case "/rtm/login":
                return rtmLogin(body.optLong("uid"), body.optString("token"));
            case "/rtm/poll":
                return rtmPoll(body.optString("session"));
            case "/rtm/bye":
                rtmSessions.remove(body.optString("session"));
                return ok(null);
            default:
                return null;
        }
    }

    // ---- the live room (part 2): follow, stickers, chat, treasure boxes ----

    private static void resetLive() throws Exception {
        try (InputStream in = StreamingServer.class.getResourceAsStream("live.json")) {
            live = new JSONObject(read(in));
        }
        unlockedStickers.clear();
        boxes.clear();
        grabs.clear();
        notifySettings.clear();
        balances.clear();
        synchronized (roomMessages) {
            roomMessages.clear();
        }
    }

    /** A treasure box drops into a channel's room: every RTM user gets the push (room, subtype 20). */
    public static void dropBox(long channelID, String rewardID, int delaySeconds) throws Exception {
        JSONObject box = new JSONObject().put("rewardID", rewardID).put("channelId", channelID)
                .put("rewardIcon", url() + "/img/" + rewardID + ".png").put("delay", delaySeconds).put("count", 1);
        boxes.put(rewardID, box);
        pushRoom(20, box.toString());
    }

    /** A VIP user enters a channel: the greeting push (room, subtype 30) to every RTM user. */
    public static void enterVip(String userName, long durationMs) throws Exception {
        pushRoom(30, new JSONObject().put("userName", userName).put("enterEffects", true)
                .put("userInfo", new JSONObject().put("name", userName).put("avatar", url() + "/img/vip-" + userName + ".png"))
                .put("enterEffectsAttr", new JSONObject().put("duration", durationMs).put("animationType", 1).put("animationDuration", 300)
                        .put("cardBgWebp", url() + "/img/card.png").put("avatarPendant", url() + "/img/pendant.png")).toString());
    }

    /** A streamer's followers: the data file's count, plus one while the player follows. */
    public static long getFollowers(long streamerID) throws Exception {
        return live.getJSONObject("followers").optLong(String.valueOf(streamerID)) + (subscriptions.getOrDefault(streamerID, false) ? 1 : 0);
    }

    /** The room messages received, "channelID user type content" each, oldest first. */
    public static List<String> roomMessages() {
        synchronized (roomMessages) {
            return new ArrayList<>(roomMessages);
        }
    }

    private static void pushRoom(int subtype, String m) throws Exception {
        for (Long uid : new java.util.HashSet<>(rtmSessions.values())) {
            push(uid, "room", subtype, m);
        }
    }

    private static Object liveAnswer(String path, JSONObject body, String auth) throws Exception {
        switch (path) {
            case "/sdk/getSubs": {
                JSONObject subs = new JSONObject();
                JSONArray ids = body.optJSONArray("streamers");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    subs.put(String.valueOf(ids.getLong(i)), subscriptions.getOrDefault(ids.getLong(i), false));
                }
                return ok(subs);
            }
            case "/sdk/getFollowers": {
                JSONObject counts = new JSONObject();
                JSONArray ids = body.optJSONArray("streamers");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    counts.put(String.valueOf(ids.getLong(i)), String.valueOf(getFollowers(ids.getLong(i))));
                }
                return ok(counts);
            }
            case "/sdk/getStickerList": {
                JSONArray packs = new JSONArray();
                JSONArray stickers = live.getJSONArray("stickers");
                for (int i = 0; i < stickers.length(); i++) {
                    JSONObject s = stickers.getJSONObject(i);
                    String id = s.getString("id");
                    packs.put(new JSONObject().put("id", id).put("name", s.getString("name")).put("creator", s.optString("creator"))
                            .put("status", unlockedStickers.containsKey(id) ? 3 : s.getInt("status"))
                            .put("unlockMiniStreamerLevel", s.optInt("unlockMiniStreamerLevel"))
                            .put("cover", url() + "/img/cover-" + id + ".png").put("cdnUrl", url() + "/stickers/" + id + ".json"));
                }
                return ok(new JSONObject().put("stickers", packs));
            }
            case "/sdk/unlockSticker": {
                JSONObject s = sticker(body.optString("stickerId"));
                if (s == null) {
                    return fail(20030, "no such sticker pack");
                } else if (s.getInt("status") == 1) {
                    return fail(20031, "mini-streamer level " + s.optInt("unlockMiniStreamerLevel") + " needed");
                }
                unlockedStickers.put(s.getString("id"), true);
                return ok(new JSONObject());
            }
            case "/sdk/sendRoomMessage": {
                synchronized (roomMessages) {
                    roomMessages.add(body.optLong("channelID") + " " + body.optString("userName") + " " + body.optString("type") + " "
                            + ("Sticker".equals(body.optString("type")) ? body.optString("webpUrl") : body.optString("content")));
                }
                pushRoom(10, body.toString());
                return ok(null);
            }
            default: { // "/sdk/grab"
                Long uid = auth == null ? null : accessTokens.get(auth);
                JSONObject box = boxes.get(body.optString("rewardID"));
                if (uid == null) {
                    return fail(10002, "not logged in");
                } else if (box == null || box.getLong("channelId") != body.optLong("channelID")
                        || grabs.putIfAbsent(uid + " " + body.optString("rewardID"), true) != null) {
                    return fail(20040, "The treasure box is empty");
                }
                return ok(live.getJSONObject("rewards").getJSONObject(body.optString("rewardID")));
            }
        }
    }

    // ---- the dialogs (part 3): notification settings ----

    private static Object dialogAnswer(String path, JSONObject body, String auth) throws Exception {
        Long uid = auth == null ? null : accessTokens.get(auth);
        if (uid == null) {
            return fail(10002, "not logged in");
        }
        if (path.equals("/sdk/exchangeSilver")) {
            JSONObject balance = balance(uid);
            long cost = body.optLong("expectConsume");
            if (cost <= 0 || cost > balance.getLong("gameBalance")) {
                return fail(10000, "Not enough game currency for this exchange");
            }
            balance.put("gameBalance", balance.getLong("gameBalance") - cost).put("silver", balance.getLong("silver") + body.optLong("amount"));
            return ok(balance);
        }
        if (path.equals("/sdk/updateNotifySettings")) {
            notifySettings.put(uid, new JSONObject().put("stream", body.optBoolean("stream")).put("video", body.optBoolean("video")));
            return ok(null);
        }
        JSONObject settings = notifySettings.getOrDefault(uid, new JSONObject());
        JSONObject defaults = live.getJSONObject("notifySettings");
        return ok(new JSONObject().put("stream", settings.optBoolean("stream", defaults.getBoolean("stream")))
                .put("video", settings.optBoolean("video", defaults.getBoolean("video"))));
    }

    /** A user's balances ({gameBalance, silver}), from the data file until an exchange. */
    public static synchronized JSONObject balance(long uid) throws Exception {
        JSONObject start = live.getJSONObject("balances");
        return balances.computeIfAbsent(uid, k -> new JSONObject())
                .put("gameBalance", balances.get(uid).optLong("gameBalance", start.getLong("gameCurrency")))
                .put("silver", balances.get(uid).optLong("silver", start.getLong("silver")));
    }

    /** A user's notification settings as the server keeps them. */
    public static String notifySettings(long uid) {
        return String.valueOf(notifySettings.get(uid));
    }

    private static JSONObject sticker(String id) throws Exception {
        JSONArray stickers = live.getJSONArray("stickers");
        for (int i = 0; i < stickers.length(); i++) {
            if (stickers.getJSONObject(i).getString("id").equals(id)) {
                return stickers.getJSONObject(i);
            }
        }
        return null;
    }

    /** A pack's content at its cdnUrl: {code, data: {stickers: [content]}}, addresses made absolute; a locked pack is refused. */
    private static JSONObject stickerPack(String id) throws Exception {
        JSONObject s = sticker(id);
        if (s == null || (s.getInt("status") != 3 && !unlockedStickers.containsKey(id))) {
            return fail(403, "locked");
        }
        String content = s.getJSONObject("content").toString().replace("{host}", url().replace("/", "\\/"));
        return ok(new JSONObject().put("stickers", new JSONArray().put(new JSONObject(content))));
    }

    private static JSONObject ok(Object data) throws Exception {
        JSONObject o = new JSONObject().put("code", 0).put("message", "");
        return data == null ? o : o.put("data", data);
    }

    private static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static JSONObject login(String gameToken) throws Exception {
        JSONObject user = data.getJSONObject("users").optJSONObject(gameToken);
        if (user == null) {
            return fail(10001, "invalid game token");
        }
        long uid = user.getLong("uid");
        String accessToken = "sdk-" + uid + "-" + nextId();
        String rtmToken = "rtm-" + uid + "-" + nextId();
        accessTokens.put(accessToken, uid);
        rtmTokens.put(rtmToken, uid);
        return ok(new JSONObject().put("accessToken", accessToken).put("agoraAppID", data.getString("agoraAppID"))
                .put("rtmEndpoint", url()).put("rtmPid", data.getLong("rtmPid")).put("rtmUid", uid).put("rtmToken", rtmToken)
                .put("userInfo", new JSONObject().put("name", user.getString("name")).put("avatar", url() + "/img/user-" + uid + ".png")));
    }

    private static synchronized JSONObject channelList(String type) throws Exception {
        if (type.isEmpty() && listMaintenance != null) {
            return fail(20022, listMaintenance);
        }
        JSONArray live = new JSONArray();
        JSONArray off = new JSONArray();
        for (JSONObject c : channels.values()) {
            if (type.isEmpty() || "ALL".equals(type) || type.equals(c.optString("type"))) {
                JSONObject item = new JSONObject().put("channelID", c.getLong("channelID")).put("channelName", c.getString("channelName"))
                        .put("streamerID", c.getLong("streamerID")).put("streamerName", c.getString("streamerName"))
                        .put("channelBanner", url() + "/img/banner-" + c.getLong("channelID") + ".png")
                        .put("streamerAvatar", url() + "/img/avatar-" + c.getLong("streamerID") + ".png")
                        .put("viewers", c.optString("viewers")).put("tags", c.optJSONArray("tags"))
                        .put("lts", c.optString("lts")).put("streaming", c.optBoolean("streaming"));
                (c.optBoolean("streaming") ? live : off).put(item);
            }
        }
        JSONArray groups = new JSONArray().put(new JSONObject().put("groupName", "Live now").put("uiType", 1).put("channels", live));
        if (!type.isEmpty() && off.length() > 0) {
            groups.put(new JSONObject().put("groupName", "Offline").put("uiType", 1).put("channels", off));
        }
        return ok(new JSONObject().put("types", data.getJSONArray("types")).put("groups", groups));
    }

    private static synchronized JSONObject channel(long channelID, String auth) throws Exception {
        JSONObject c = channels.get(channelID);
        if (c == null) {
            return fail(20013, "not in a channel");
        }
        int code = channelCodes.getOrDefault(channelID, 0);
        if (code == 20023) {
            return fail(code, new JSONObject().put("content", "This channel shows mature content.").put("button", "I understand").toString());
        } else if (code == 20022) {
            return fail(code, "<b>" + c.getString("channelName") + "</b> is under maintenance until 18:00.");
        } else if (code != 0) {
            return fail(code, "channel error " + code);
        }
        if (!c.optBoolean("streaming")) {
            return fail(20005, "The channel is offline");
        }
        long uid = auth == null ? 0 : accessTokens.getOrDefault(auth, 0L);
        return ok(new JSONObject().put("channelID", channelID).put("viewers", c.optString("viewers")).put("isLive", true)
                .put("streamID", String.valueOf(c.getLong("streamerID"))).put("agoraUid", String.valueOf(100000 + uid))
                .put("agoraChannelName", agoraChannel(c)).put("agoraToken", "agora-" + nextId()).put("agoraAppID", data.getString("agoraAppID"))
                .put("agoraStreamerID", String.valueOf(c.getLong("streamerID"))).put("streamerName", c.getString("streamerName"))
                .put("streamerAvatar", url() + "/img/avatar-" + c.getLong("streamerID") + ".png")
                .put("subscribed", subscriptions.getOrDefault(c.getLong("streamerID"), false))
                .put("streamerCameraUid", c.optInt("cameraUid")).put("streamerCameraOnline", c.optBoolean("cameraOnline")));
    }

    private static JSONObject rtmLogin(long uid, String token) throws Exception {
        Long owner = rtmTokens.get(token);
        if (owner == null || owner != uid) {
            return fail(200010, "invalid rtm token");
        }
        String session = "s-" + uid + "-" + nextId();
        rtmSessions.put(session, uid);
        return ok(null).put("session", session);
    }

    /** Waits up to a second for pushes to the session's user. */
    private static JSONArray rtmPoll(String session) throws Exception {
        Long uid = rtmSessions.get(session);
        if (uid == null) {
            throw new IllegalStateException("no session");
        }
        LinkedBlockingQueue<JSONObject> inbox = inboxes.computeIfAbsent(uid, k -> new LinkedBlockingQueue<>());
        JSONArray out = new JSONArray();
        JSONObject first = inbox.poll(1, TimeUnit.SECONDS);
        for (JSONObject m = first; m != null; m = inbox.poll()) {
            out.put(m);
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("x-logid", "standin-" + nextId());
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    // ---- the video feed (page 258): videos.json, like counts and the users' likes in memory,
    // the uploaded video events; the media come from the sample media (/media/ on the class path)
    private static JSONArray videos;
    private static final Map<String, Long> likeCounts = new HashMap<>();
    private static final Map<String, Boolean> likes = new HashMap<>();
    private static final List<JSONObject> videoEvents = new ArrayList<>();

    private static void resetVideos() throws Exception {
        try (InputStream in = StreamingServer.class.getResourceAsStream("videos.json")) {
            videos = new JSONObject(read(in)).getJSONArray("videos");
        }
        likeCounts.clear();
        likes.clear();
        synchronized (videoEvents) {
            videoEvents.clear();
        }
    }

    /** The video events uploaded (the video event host's requests), oldest first. */
    public static List<JSONObject> videoEvents() {
        synchronized (videoEvents) {
            return new ArrayList<>(videoEvents);
        }
    }

    /** The like count a video has now. */
    public static synchronized long likeCount(String videoID) throws Exception {
        JSONObject v = findVideo(videoID);
        return likeCounts.getOrDefault(videoID, v.getLong("favoritesNumber"));
    }

    /** The user likes (or unlikes) the video somewhere else, e.g. on another device. */
    public static synchronized void setLiked(long uid, String videoID, boolean liked) throws Exception {
        if (likes.getOrDefault(uid + " " + videoID, false) != liked) {
            likes.put(uid + " " + videoID, liked);
            likeCounts.put(videoID, likeCount(videoID) + (liked ? 1 : -1));
        }
    }

    private static JSONObject findVideo(String videoID) throws Exception {
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("videoID").equals(videoID)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    private static synchronized JSONObject video(String path, JSONObject body, String auth) throws Exception {
        if (path.equals("/")) {
            synchronized (videoEvents) {
                videoEvents.add(body);
            }
            return ok(null);
        }
        Long uid = auth == null ? null : accessTokens.get(auth);
        if (uid == null) {
            return fail(10002, "not logged in");
        }
        if (path.equals("/sdk/video/getVideoList")) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < videos.length(); i++) {
                JSONObject v = videos.getJSONObject(i);
                list.put(new JSONObject().put("videoID", v.getString("videoID")).put("streamerID", v.getString("streamerID")).put("title", v.getString("title")));
            }
            return ok(new JSONObject().put("videos", list));
        }
        String videoID = body.optString("videoID");
        JSONObject v = findVideo(videoID);
        if (v == null) {
            return fail(20015, "no such video");
        }
        String like = uid + " " + videoID;
        boolean liked = likes.getOrDefault(like, false);
        switch (path) {
            case "/sdk/video/getVideo":
                return ok(new JSONObject().put("videoID", videoID).put("streamerID", v.getString("streamerID")).put("title", v.getString("title"))
                        .put("videoUrl", url() + "/media/" + v.getString("file")).put("comments", v.getString("comments"))
                        .put("favorited", liked).put("favoritesNumber", likeCount(videoID)));
            case "/sdk/video/createFavorite":
            case "/sdk/video/destroyFavorite":
                boolean create = path.endsWith("createFavorite");
                if (liked == create) {
                    return fail(20014, create ? "You already like this video" : "You don't like this video yet");
                }
                likes.put(like, create);
                likeCounts.put(videoID, likeCount(videoID) + (create ? 1 : -1));
                return ok(new JSONObject().put("videoID", videoID).put("favoritesNumber", likeCount(videoID)));
            default:
                return null;
        }
    }

    /** A sample media file (the class path's /media/), or 404. */
    private static void media(HttpExchange ex, String path) throws IOException {
        try (InputStream in = StreamingServer.class.getResourceAsStream(path)) {
            if (in == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : path.endsWith(".ts") ? "video/mp2t" : "video/mp4", in.readAllBytes());
            }
        }
    }

    /** A small solid PNG whose colour comes from the image's name. */
    private static byte[] png(String name) throws IOException {
        int rgb = name.hashCode();
        byte[] row = new byte[1 + 16 * 3];
        for (int x = 0; x < 16; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(row);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[4096];
        int len = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, len));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (d.length >> 24), (byte) (d.length >> 16), (byte) (d.length >> 8), (byte) d.length});
        out.write(t);
        out.write(d);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(d);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
    }
}
