/*
 * Shows a draggable floating preview of one remote Agora video stream, with a go-to-room button
 * and a close button that appear on tap and hide after five seconds. initPlayer fetches the shared
 * engine and registers the event handler. Engine callbacks then start or stop playback for the
 * watched uid and switch between the video and an error overlay, storing the remote video state in
 * mFloatLiveState for isShowFloatLive. startVideoPlayer and stopVideoPlayer swap the SurfaceView
 * inside mVideoPlayer, and releasePlayer unregisters the handler. Button and double-tap actions
 * are forwarded to LiveFloatViewInterface.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.DragView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * 悬浮窗视图。
 */
public class LiveFloatView extends FrameLayout implements DragView.OnDragViewClickListener, View.OnClickListener {
    /**
     * Message code used only to tell mHandler to hide both control buttons.
     */
    private final int MESSAGE_WHAT_HIDE_VIEW = 0x10001;

    private LiveFloatViewInterface mLiveFloatViewInterface;
    private RtcEngine engine;
    /**
     * Remote user id being watched; playback callbacks compare their uid against it.
     */
    private int uid;
    /**
     * Holds the last remote video state for the watched uid, or 5 after offline, leave or
     * connection failure, and 0 when no engine could be obtained.
     */
    private int mFloatLiveState; // 记录播放状态

    private FrameLayout mVideoPlayer;
    private DragView mDragView;
    private TextView mErrorText;
    private View mGoLiveBtn;
    private View mCloseLiveBtn;

    /**
     * Runs from every constructor, so the layout and click listeners exist before any other method
     * is called.
     */
    private void initView() {
        inflate(getContext(), R.layout.gss_res_live_float_layout, this);
        mVideoPlayer = findViewById(R.id.gvp_video_play_view);
        mDragView = findViewById(R.id.dv_float_drag_view);
        mDragView.setOnDragViewClickListener(this);
        mErrorText = findViewById(R.id.tv_error_text_view);
        mGoLiveBtn = findViewById(R.id.view_go_live_btn);
        mGoLiveBtn.setOnClickListener(this);
        mCloseLiveBtn = findViewById(R.id.view_close_live_btn);
        mCloseLiveBtn.setOnClickListener(this);

    }

    /**
     * Must run before startVideoPlayer. With no auth bean or no engine, engine stays null, which
     * turns start, stop and release into no-ops and leaves isShowFloatLive false.
     */
    public void initPlayer() {
        AuthBean authBean = GSSLib.getAuthBean();
        if (authBean != null) {
            RtcEngine engine = AgoraVideoInstance.getInstance().initStreamComponent(getContext(), authBean.getAgoraAppID());
            if (engine != null) {
                this.engine = engine;
                engine.addHandler(iRtcEngineEventHandler);
                return;
            }
        }
        this.engine = null;
        mFloatLiveState = 0;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Stops the current stream first so mVideoPlayer never holds more than one surface. The uid is
     * then overwritten so that later callbacks match the new user.
     */
    public void startVideoPlayer(int uid) {
        if (engine == null) {
            return;
        }
        //先停止播放
        stopVideoPlayer();
        this.uid = uid;
        SurfaceView surfaceView = AgoraVideoInstance.getInstance().getSurfaceView(getContext());
        mVideoPlayer.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        //视频流设置为小流
        engine.setRemoteVideoStreamType(uid, 1);
        engine.setupRemoteVideo(new VideoCanvas(surfaceView, 2, uid));
    }

    public void stopVideoPlayer() {
        if (engine == null) {
            return;
        }
        // Binding a canvas with no view detaches rendering before the surface is removed. It uses
        // the stored uid, so startVideoPlayer must call this before replacing uid.
        engine.setupRemoteVideo(new VideoCanvas(null, 2, uid));

        if (mVideoPlayer != null && mVideoPlayer.getChildCount() > 0) {
            mVideoPlayer.removeAllViews();
        }
    }

    /**
     * Only detaches video and unregisters this view's handler; the shared engine itself is left
     * running.
     */
    public void releasePlayer() {
        stopVideoPlayer();
        if (engine != null) {
            engine.removeHandler(iRtcEngineEventHandler);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the view, so the button updates run on
     * that thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == MESSAGE_WHAT_HIDE_VIEW) {
                mGoLiveBtn.setVisibility(GONE);
                mCloseLiveBtn.setVisibility(GONE);
            }
        }
    };

    @Override
    public void onDragViewClick(View view) {
        showControlView();
    }

    @Override
    public void onDoubleViewClick(View view) {
        // Video is stopped before the host is asked to return to the live room.
        stopVideoPlayer();
        if (null != mLiveFloatViewInterface) {
            mLiveFloatViewInterface.callBackLiveRoom();
        }
    }

    /**
     * Acts only when both buttons are hidden, so a tap while they show does not extend the 5000 ms
     * timer. Removing earlier hide messages first leaves one pending hide.
     */
    private void showControlView() {
        if (mGoLiveBtn != null && mGoLiveBtn.getVisibility() != VISIBLE) {
            if (mCloseLiveBtn != null && mCloseLiveBtn.getVisibility() != VISIBLE) {
                mGoLiveBtn.setVisibility(VISIBLE);
                mCloseLiveBtn.setVisibility(VISIBLE);
                if (null != mHandler) {
                    mHandler.removeMessages(MESSAGE_WHAT_HIDE_VIEW);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_HIDE_VIEW, 5000);
                }
            }
        }
    }

    /**
     * Hides at once by sending the hide message with no delay, after cancelling the delayed one.
     */
    private void hideControlView() {
        if ((mGoLiveBtn != null && mGoLiveBtn.getVisibility() == VISIBLE)
                || (mCloseLiveBtn != null && mCloseLiveBtn.getVisibility() == VISIBLE)) {
            if (null != mHandler) {
                mHandler.removeMessages(MESSAGE_WHAT_HIDE_VIEW);
                mHandler.sendEmptyMessage(MESSAGE_WHAT_HIDE_VIEW);
            }
        }
    }

    public void setLiveFloatViewInterface(LiveFloatViewInterface liveFloatViewInterface) {
        this.mLiveFloatViewInterface = liveFloatViewInterface;
    }

    /**
     * States 0, 4 and 5 return false, so offline, left or failed streams report no floating live.
     */
    public boolean isShowFloatLive() {
        // 1、2、3 为远端视频正在启动、解码或卡住
        return ((mFloatLiveState == 1) || (mFloatLiveState == 2)
                || (mFloatLiveState == 3));
    }


    public LiveFloatView(Context context) {
        super(context);
        initView();
    }

    public LiveFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_go_live_btn) {//进入直播间
            // Same as the double-tap path: playback stops before the host switches to the room.
            stopVideoPlayer();
            if (null != mLiveFloatViewInterface) {
                mLiveFloatViewInterface.callBackLiveRoom();
            }
        } else if (id == R.id.view_close_live_btn) {//关闭直播间
            if (null != mLiveFloatViewInterface) {
                mLiveFloatViewInterface.close();
            }
        }

    }

    /**
     * Posted to the view's queue so callbacks from any thread can call it. Null or empty text
     * shows the localized offline message on one background, and other text shows as given on
     * another.
     */
    private void showLiveError(String text) {
        post(() -> {
            if (mErrorText != null) {
                mErrorText.setVisibility(VISIBLE);
                if (TextUtils.isEmpty(text)) {
                    mErrorText.setBackgroundResource(R.color.gss_rescolor_00454545);
                    mErrorText.setText(LanguageUtils.getInstance()
                            .getString("gss_res_float_live_offline_text"));
                } else {
                    mErrorText.setBackgroundResource(R.color.gss_rescolor_80000000);
                    mErrorText.setText(text);
                }
            }
        });
    }

    private void showLivePlayer() {
        post(() -> {
            if (mErrorText != null && mErrorText.getVisibility() != GONE) {
                mErrorText.setVisibility(GONE);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch outside the drag area hides the controls. The event is still passed on
        // unchanged, so children keep receiving it.
        if (mDragView != null && !inRangeOfView(mDragView, ev)) {
            hideControlView();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Resetting the drag position on GONE makes the next showing start from the initial
        // position.
        if (visibility == GONE && mDragView != null) {
            mDragView.initPosition();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, edges included. Example: a
     * view at (100, 200) sized 50 by 50 counts raw x 150 as inside and 151 as outside.
     */
    public boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return !(ev.getRawX() < x)
                && !(ev.getRawX() > (x + view.getWidth()))
                && !(ev.getRawY() < y)
                && !(ev.getRawY() > (y + view.getHeight()));
    }


    interface LiveFloatViewInterface {
        void callBackLiveRoom();

        void close();
    }


    /**
     * Engine callbacks arrive off the UI thread, so each view change is moved there through
     * ThreadPool.runOnUi or post.
     */
    private final IRtcEngineEventHandler iRtcEngineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            // The overlay is hidden whenever any user joins in float status, but playback starts
            // only for the watched uid.
            if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Float) {
                showLivePlayer();
            }
            if (LiveFloatView.this.uid == uid) {
                if (GSSLib.sCurrentStreamingStatus != GSSLib.StreamingStatus.GSS_StreamingStatus_Float) {
                    return;
                }
                ThreadPool.runOnUi(() -> startVideoPlayer(uid));
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            // Only the watched user's departure stops playback and shows the offline message.
            if (LiveFloatView.this.uid == uid) {
                ThreadPool.runOnUi(() -> {
                    stopVideoPlayer();
                    showLiveError(null);
                    mFloatLiveState = 5;
                });
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            // Leaving the channel ends playback whatever the uid, since no stream can continue.
            ThreadPool.runOnUi(() -> {
                mFloatLiveState = 5;
                stopVideoPlayer();
                showLiveError(null);
            });
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            ThreadPool.runOnUi(() -> {
                // Only a failed connection is handled; all other connection states leave the view
                // unchanged.
                if (state == RtcEngine.CONNECTION_STATE_FAILED) {
                    showLiveError(null);
                    mFloatLiveState = 5;
                }
            });
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            if (LiveFloatView.this.uid != uid) {
                return;
            }
            ThreadPool.runOnUi(() -> {
                // The raw state is stored before branching, so isShowFloatLive follows it exactly.
                // State 3 keeps whatever is shown, and a stop with a reason other than 5 changes
                // nothing visible.
                mFloatLiveState = state;
                if (state == 4) {
                    showLiveError(null);
                } else if (state == 1 || state == 2) {
                    showLivePlayer();
                } else if (state == RtcEngine.REMOTE_VIDEO_STATE_STOPPED) {
                    if (reason == 5) {
                        showLiveError(LanguageUtils.getInstance()
                                .getString("gss_res_live_float_camera_lost_status"));
                    }
                }
            });
        }
    };
}
