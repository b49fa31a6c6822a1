/*
 * Uses an RtcEngine given by init and shares it with whoever else holds it.
 * preparePlayerDataSource leaves any earlier channel, registers the event handler and joins. The
 * engine's callbacks then drive changeStatus: the streamer joining attaches a new SurfaceView,
 * decoding means PLAYING, the streamer going offline means END, and a failed connection means
 * ERROR. Each change updates the status layer and is then forwarded to the PlayerViewInterface.
 * init must come before preparePlayerDataSource.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Plays one Agora channel: joins it, shows the streamer's video when the streamer is there and
 * reports LOADING, PLAYING, END (streamer gone) and ERROR to its PlayerViewInterface. The status
 * layer shows loading, or the end/error text with a refresh button.
 */
public class AgoraVideoView extends FrameLayout {

    /**
     * This view always passes 0 as streamIndex.
     */
    public interface PlayerViewInterface {
        void playerStatusChange(AgoraVideoView view, PlayerStatus playerStatus, int streamIndex, String errorReason);
    }

    private final FrameLayout surfaceLayout;
    private final View statusLayout;
    private final View loadingView;
    private final TextView statusText;
    private final View refreshButton;
    private RtcEngine engine;
    private PlayerViewInterface playerViewInterface;
    /**
     * The uid parsed from streamerID, or 0 when that string is missing or not a number. Only
     * events for this uid are acted on.
     */
    private int streamerId;
    /**
     * Remembered so that later status updates keep the layer hidden after
     * setPlayerStatusVisible(false).
     */
    private boolean statusVisible = true;
    /**
     * Null until the first status change and again after release.
     */
    private PlayerStatus status;

    public AgoraVideoView(Context context) {
        this(context, null);
    }

    public AgoraVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gss_res_agora_video_view, this);
        surfaceLayout = findViewById(R.id.fl_agora_surface_layout);
        statusLayout = findViewById(R.id.fl_agora_status_layout);
        loadingView = findViewById(R.id.pb_agora_loading);
        statusText = findViewById(R.id.tv_agora_status_text);
        refreshButton = findViewById(R.id.iv_agora_refresh);
    }

    public void init(RtcEngine rtcEngine) {
        // Switching to a different engine leaves the channel on the old one first. Passing the
        // same engine again changes nothing.
        if (engine != null && engine != rtcEngine) {
            leaveChannel();
        }
        engine = rtcEngine;
    }

    /** Leaves the channel when the owner is destroyed. */
    public void initData(LifecycleOwner owner) {
        // The cast picks LifecycleEventObserver as the lambda's interface, so it gets every event;
        // only ON_DESTROY is handled.
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                release();
            }
        });
    }

    public void setPlayerViewInterface(PlayerViewInterface playerViewInterface) {
        this.playerViewInterface = playerViewInterface;
    }

    public void setRefreshListener(OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }

    public void setPlayerStatusVisible(boolean visible) {
        statusVisible = visible;
        statusLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void preparePlayerDataSource(String uid, String streamerID, String token, String channelName) {
        // With no engine, only the error text is shown: status stays as it was and the interface
        // is not told.
        if (engine == null) {
            updatePlayerErrorStatus(LanguageUtils.getInstance().getString("gss_res_join_channel_error"));
            return;
        }
        // Leaving first removes the handler and the old video, so events from the previous channel
        // stop before the new join.
        leaveChannel();
        streamerId = parse(streamerID);
        changeStatus(PlayerStatus.LOADING, "");
        engine.addHandler(handler);
        // The uid goes through parse, so "abc" joins as uid 0. A non-zero return code from
        // joinChannel turns LOADING into ERROR at once.
        if (engine.joinChannel(token, channelName, null, parse(uid)) != 0) {
            changeStatus(PlayerStatus.ERROR, LanguageUtils.getInstance().getString("gss_res_join_channel_error"));
        }
    }

    public void leaveChannel() {
        if (engine != null) {
            engine.removeHandler(handler);
            engine.leaveChannel();
        }
        hideSurfaceView();
    }

    /**
     * After this, preparePlayerDataSource shows the join error until init is called again.
     */
    public void release() {
        leaveChannel();
        engine = null;
        status = null;
    }

    public void hideSurfaceView() {
        surfaceLayout.removeAllViews();
    }

    public void updatePlayerOfflineStatus() {
        showStatus(LanguageUtils.getInstance().getString("gss_res_channel_no_content"));
    }

    public void updatePlayerEndStatus(String message) {
        showStatus(message);
    }

    public void updatePlayerErrorStatus(String message) {
        showStatus(message);
    }

    public PlayerStatus getPlayerStatus() {
        return status;
    }

    private void showStatus(String message) {
        // The view needs an id from resources, because getResourceEntryName throws for an id it
        // can't find.
        LogHelper.i("AgoraVideoView", getResources().getResourceEntryName(getId()) + " shows: " + message);
        hideSurfaceView();
        loadingView.setVisibility(GONE);
        statusText.setText(message);
        // An empty message hides the text but still shows the refresh button.
        statusText.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
        refreshButton.setVisibility(VISIBLE);
        statusLayout.setVisibility(statusVisible ? VISIBLE : GONE);
    }

    private void changeStatus(PlayerStatus playerStatus, String reason) {
        status = playerStatus;
        LogHelper.i("AgoraVideoView", getResources().getResourceEntryName(getId()) + " " + playerStatus + " channel " + (engine != null ? engine.getChannel() : null) + " " + reason);
        // PLAYING hides the whole layer. LOADING shows only the spinner. END and ERROR go through
        // showStatus, which also removes the video surface.
        if (playerStatus == PlayerStatus.PLAYING) {
            statusLayout.setVisibility(GONE);
        } else if (playerStatus == PlayerStatus.LOADING) {
            statusText.setVisibility(GONE);
            refreshButton.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
            statusLayout.setVisibility(statusVisible ? VISIBLE : GONE);
        } else {
            showStatus(reason);
        }
        if (playerViewInterface != null) {
            playerViewInterface.playerStatusChange(this, playerStatus, 0, reason);
        }
    }

    /**
     * For example, "1234" gives 1234, while null, "abc" or "99999999999" (too large for an int)
     * give 0.
     */
    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private final IRtcEngineEventHandler handler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(int uid, int elapsed) {
            // Other users joining are ignored. Each join of the streamer puts a fresh SurfaceView
            // in place of any older one, and RENDER_MODE_HIDDEN fills the view, cropping the video
            // to fit.
            if (uid == streamerId && engine != null) {
                SurfaceView surfaceView = AgoraVideoInstance.getInstance().getSurfaceView(getContext());
                surfaceLayout.removeAllViews();
                surfaceLayout.addView(surfaceView);
                engine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            // Only the decoding state changes the status; every other remote video state leaves it
            // as it is.
            if (uid == streamerId && state == RtcEngine.REMOTE_VIDEO_STATE_DECODING) {
                changeStatus(PlayerStatus.PLAYING, "");
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            if (uid == streamerId) {
                changeStatus(PlayerStatus.END, LanguageUtils.getInstance().getString("gss_res_channel_no_content"));
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Only a failed connection is reported; all other connection states are ignored.
            if (state == RtcEngine.CONNECTION_STATE_FAILED) {
                changeStatus(PlayerStatus.ERROR, LanguageUtils.getInstance().getString("gss_res_join_channel_error"));
            }
        }
    };
}
