/*
 * Shows a player overlay that inflates a layout holding a SimpleVideoView and a close button,
 * plays the VideoInfo given to showAndPlay, and reports readiness and closing through two
 * callbacks. With an Activity context it hooks the application's activity lifecycle, so playback
 * pauses when an activity pauses and restarts shortly after the next resume. It unhooks when the
 * view is detached. Closing comes from the close button, from the back key when info.canClose is
 * set, or from completion or error when autoClose is set. Each of these paths goes through
 * closePage, which pauses and releases the video before calling OnCloseCallback. The error and
 * completion handlers read videoInfo, so they rely on showAndPlay having set it.
 */
package com.obterex.fp.media.player.views;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obterex.fp.media.player.R;
import com.obterex.fp.media.player.model.VideoInfo;
import com.obterex.fp.media.player.utils.D;
import com.obterex.fp.media.player.utils.NetworkUtils;

public class MainPlayerView extends RelativeLayout {

    private SimpleVideoView videoView;
    private ImageView ivClose;

    private VideoInfo videoInfo;

    private OnReadyCallback onReadyCallback;
    private OnCloseCallback onCloseCallback;

    /**
     * Records whether a pause was seen since the last resume, so a resume restarts playback only
     * after a real pause.
     */
    private boolean onPaused = false;

    /**
     * Registered on the Application, so these callbacks fire for every activity of the app, not
     * only the one that hosts this view.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            D.d("MainPlayerView.onActivityResumed");
            if (videoView != null && onPaused) {
                // clickStartIcon picks its action from the player's current state; it runs 300 ms
                // later, and only after a pause was recorded.
                postDelayed(() -> videoView.clickStartIcon(), 300L);
            }
            if (videoView != null) {
                videoView.setOnResume(true);
            }
            onPaused = false;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            D.d("MainPlayerView.onActivityPaused");
            if (videoView != null) {
                // Clearing the foreground flag before pausing keeps onGankAudio in SimpleVideoView
                // from restarting playback while the app is in the background.
                videoView.setOnResume(false);
                videoView.onVideoPause();
            }
            onPaused = true;
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            D.d("MainPlayerView.onActivityDestroyed");
        }
    };

    public MainPlayerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sdk_media_player__player_view, this);
        videoView = findViewById(R.id.video_view);
        ivClose = findViewById(R.id.iv_close);

        // getBgDrawable returns null below API 21, which leaves the button with no background.
        ivClose.setBackground(getBgDrawable());

        // With a non-Activity context no lifecycle hooks are added, so playback is not paused
        // along with the activity.
        if (context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        // close reasons: 0 = completed, 1 = closed by user, 2 = error
        ivClose.setOnClickListener(view -> closePage(1, -1, "user close"));

        videoView.setSimpleCallback(new SimpleVideoView.OnCallback() {
            @Override
            public void onError(int errorType, String errorMessage) {
                // Errors close the page only when autoClose is set and a network is available;
                // otherwise the view stays open and no close is reported.
                if (videoInfo.autoClose && NetworkUtils.isNetworkAvailable(getContext())) {
                    closePage(2, errorType, errorMessage);
                }
            }

            @Override
            public void onComplete() {
                D.d("MainPlayerView.onComplete");
                // Completion closes with reason 0, errorType -1 and an empty message.
                if (videoInfo.autoClose) {
                    closePage(0, -1, "");
                }
            }

            @Override
            public void onReady() {
                if (onReadyCallback != null) {
                    onReadyCallback.onReady();
                }
            }
        });
    }

    public void showAndPlay(VideoInfo info, OnReadyCallback onReady, OnCloseCallback onClose) {
        videoInfo = info;
        onReadyCallback = onReady;
        onCloseCallback = onClose;
        // Focusable in touch mode plus requestFocus let the key listener below receive the back
        // key even after touch input.
        setVisibility(VISIBLE);
        setFocusableInTouchMode(true);
        requestFocus();
        // A clickable overlay consumes touches, so taps do not fall through to views underneath.
        setClickable(true);
        // Hiding the button is one half of the canClose gate; the back-key listener below checks
        // the same flag.
        ivClose.setVisibility(info.canClose ? VISIBLE : GONE);
        videoView.setUp(info.url, true, null);
        videoView.startButtonLogic();
        setOnKeyListener((v, keyCode, event) -> {
            // Acting only on ACTION_UP closes once per press; ACTION_DOWN and all other keys
            // return false and pass on.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && info.canClose) {
                closePage(1, -1, "user close");
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        D.d("MainPlayerView.onDetachedFromWindow");
        // Pausing, releasing, dropping both callbacks and unregistering keep the Application from
        // calling into this view after it leaves the window.
        videoView.onVideoPause();
        videoView.release();

        onCloseCallback = null;
        onReadyCallback = null;

        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        super.onDetachedFromWindow();
    }

    /**
     * Stops playback and reports the close; it neither hides nor detaches this view.
     */
    private void closePage(int reason, int errorType, String errorMessage) {
        videoView.onVideoPause();
        videoView.release();
        if (onCloseCallback != null) {
            D.d("MainPlayerView.closePage.onClose");
            onCloseCallback.onClose(videoInfo, reason, errorType, errorMessage);
        }
    }

    private Drawable getBgDrawable() {
        // On API 21 and above it builds a black filled oval with a translucent white ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#30FFFFFF"));
            OvalShape ovalShape = new OvalShape();
            ShapeDrawable shapeDrawable = new ShapeDrawable();
            shapeDrawable.setShape(ovalShape);
            shapeDrawable.getPaint().setColor(Color.parseColor("#000000"));
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            return new RippleDrawable(colorStateList, null, shapeDrawable);
        }
        return null;
    }

    /**
     * errorType and errorMessage carry the player's error only for reason 2; otherwise errorType
     * is -1 and the message is "user close" or empty.
     */
    public interface OnCloseCallback {
        void onClose(VideoInfo videoInfo, int reason, int errorType, String errorMessage);
    }

    public interface OnReadyCallback {
        void onReady();
    }
}
