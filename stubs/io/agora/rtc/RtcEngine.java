// Stand-in for Agora RTC 3.x (io.agora.rtc.RtcEngine): the served AAR's native engine can't load
// here and Agora's cloud can't be reached. This engine keeps the channels in this process: a
// broadcaster is published into a channel by name (the streaming stand-in server does it for its
// live channels); joining a channel fires onJoinChannelSuccess, onUserJoined for each broadcaster
// there and, once a remote view is set up, onRemoteVideoStateChanged(decoding). Callbacks run on
// the main thread. Only the members the streaming code calls are here.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RtcEngine {
    public static final int REMOTE_VIDEO_STATE_STOPPED = 0;
    public static final int REMOTE_VIDEO_STATE_DECODING = 2;
    public static final int USER_OFFLINE_QUIT = 0;
    public static final int CONNECTION_STATE_FAILED = 5;

    private static final Map<String, Set<Integer>> BROADCASTERS = new HashMap<>();
    private static final List<RtcEngine> ENGINES = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String appId;
    private final List<IRtcEngineEventHandler> handlers = new ArrayList<>();
    private String channel;
    private int uid;

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        if (handler != null) {
            handlers.add(handler);
        }
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("invalid app id");
        }
        RtcEngine engine = new RtcEngine(appId, handler);
        ENGINES.add(engine);
        return engine;
    }

    public static synchronized void destroy() {
        for (RtcEngine engine : new ArrayList<>(ENGINES)) {
            engine.leaveChannel();
        }
        ENGINES.clear();
    }

    /** The stand-in cloud: a broadcaster starts (uid published) or stops in a channel. */
    public static synchronized void publish(String channelName, int broadcasterUid, boolean online) {
        Set<Integer> set = BROADCASTERS.computeIfAbsent(channelName, k -> new LinkedHashSet<>());
        if (online ? set.add(broadcasterUid) : set.remove(broadcasterUid)) {
            for (RtcEngine engine : ENGINES) {
                if (channelName.equals(engine.channel)) {
                    engine.post(h -> {
                        if (online) {
                            h.onUserJoined(broadcasterUid, 0);
                            h.onRemoteVideoStateChanged(broadcasterUid, REMOTE_VIDEO_STATE_DECODING, 0, 0);
                        } else {
                            h.onUserOffline(broadcasterUid, USER_OFFLINE_QUIT);
                        }
                    });
                }
            }
        }
    }

    public void addHandler(IRtcEngineEventHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(IRtcEngineEventHandler handler) {
        handlers.remove(handler);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        if (channel != null) {
            return -17;
        }
        channel = channelName;
        uid = optionalUid;
        Set<Integer> present;
        synchronized (RtcEngine.class) {
            present = new LinkedHashSet<>(BROADCASTERS.getOrDefault(channelName, new LinkedHashSet<>()));
        }
        post(h -> h.onJoinChannelSuccess(channelName, optionalUid, 0));
        for (int remote : present) {
            // remote streams are subscribed to by default: each one's video starts decoding
            post(h -> h.onUserJoined(remote, 0));
            post(h -> h.onRemoteVideoStateChanged(remote, REMOTE_VIDEO_STATE_DECODING, 0, 0));
        }
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        channel = null;
        post(h -> h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return channel == null ? -7 : 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        if (channel == null) {
            return -7;
        }
        boolean present;
        synchronized (RtcEngine.class) {
            present = BROADCASTERS.getOrDefault(channel, new LinkedHashSet<>()).contains(canvas.uid);
        }
        int state = canvas.view != null && present ? REMOTE_VIDEO_STATE_DECODING : REMOTE_VIDEO_STATE_STOPPED;
        post(h -> h.onRemoteVideoStateChanged(canvas.uid, state, 0, 0));
        return 0;
    }

    public String getChannel() {
        return channel;
    }

    private interface Event {
        void fire(IRtcEngineEventHandler h);
    }

    private void post(Event event) {
        MAIN.post(() -> {
            for (IRtcEngineEventHandler h : new ArrayList<>(handlers)) {
                event.fire(h);
            }
        });
    }
}
