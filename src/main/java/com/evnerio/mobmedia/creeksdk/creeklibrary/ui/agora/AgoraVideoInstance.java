package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora;

import android.content.Context;
import android.view.SurfaceView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * The one Agora engine of the overlay (made for the login's app id, released on close).
 */
public class AgoraVideoInstance {
    private static final AgoraVideoInstance INSTANCE = new AgoraVideoInstance();
    private RtcEngine engine;
    private String appId;
    private boolean paused;

    public static AgoraVideoInstance getInstance() {
        return INSTANCE;
    }

    /** The engine for this app id, or null when it can't be made. */
    public RtcEngine initStreamComponent(Context context, String appId) {
        if (engine != null && appId != null && appId.equals(this.appId)) {
            return engine;
        }
        engineRelease();
        try {
            engine = RtcEngine.create(context.getApplicationContext(), appId, new IRtcEngineEventHandler() {
            });
            this.appId = appId;
        } catch (Exception e) {
            LogHelper.e("AgoraVideoInstance", "engine: " + e.getMessage());
            engine = null;
        }
        return engine;
    }

    /** While paused (the game in background), the players don't start new video. */
    public void pause(boolean pause) {
        paused = pause;
    }

    public boolean isPaused() {
        return paused;
    }

    public void engineRelease() {
        if (engine != null) {
            RtcEngine.destroy();
            engine = null;
            appId = null;
        }
    }

    public SurfaceView getSurfaceView(Context context) {
        return new SurfaceView(context);
    }
}
