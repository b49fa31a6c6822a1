/*
 * Plays one URL through the shared VideoPlayerManager on top of BaseVideoView, showing a loading
 * indicator while preparing or buffering and sending ready, error and completion events to a
 * single OnCallback. setStateAndUi is the hub: it stores the new state and, for idle, completion
 * and error, clears the prepared flag and may release the manager's media player. It also starts
 * or stops the progress timer, then calls resolveUIState to switch the loading view. While the
 * timer runs it reports progress about once a second to the manager's VideoProgressListener.
 * clickStartIcon toggles play and pause. appOnFront, set by the host through setOnResume, decides
 * whether onGankAudio may resume playback.
 */
package com.obterex.fp.media.player.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterex.fp.media.player.R;
import com.obterex.fp.media.player.interfaces.IVideoViewManager;
import com.obterex.fp.media.player.interfaces.VideoProgressListener;
import com.obterex.fp.media.player.manager.VideoPlayerManager;
import com.obterex.fp.media.player.utils.D;

public class SimpleVideoView extends BaseVideoView {

    /**
     * Playback events of the player
     */
    public interface OnCallback {

        /**
         * When the video is ready to play
         */
        void onReady();

        /**
         * On error
         * @param type error type
         * @param extra error message
         */
        void onError(int type, String extra);

        /**
         * When the video is complete
         */
        void onComplete();
    }


    /**
     * The only widget the changeUi methods toggle: visible while preparing or buffering, and gone
     * in every other state.
     */
    private LoadingView loadingView;
    private TextView textRatio;

    private OnCallback mCallback;
    private VideoProgressListener videoProgressListener;

    public void setSimpleCallback(OnCallback c) {
        mCallback = c;
    }

    /**
     * Keeps progressTask rescheduling itself; cancelProgressTimer clears it so a run already in
     * progress does not post again.
     */
    protected boolean postProgress = false;

    /**
     * True between the host's resume and pause; it starts false, so no automatic resume happens
     * until setOnResume(true).
     */
    private boolean appOnFront = false;

    public SimpleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimpleVideoView(Context context) {
        this(context, null);
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void hideAllWidget() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToPauseShow() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToError() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToClear() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void changeUiToPreparingClear() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToPlayingClear() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToPauseClear() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToCompleteClear() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void releaseVideos() {
        VideoPlayerManager.def().releaseAllVideos();
    }

    // States: 0 normal, 1 preparing, 2 playing, 3 buffering start, 5 paused, 6 completed, 7 error
    @Override
    protected void setStateAndUi(int state) {

        D.d("SimpleVideoView.setStateAndUi.state: " + state);

        // The state is stored first, so the branches below and resolveUIState all see the new
        // value.
        mCurrentState = state;

        // Idle (for the current listener), completion and error all mark the player as no longer
        // prepared.
        if ((state == 0 && isCurrentMediaListener()) || state == 6 || state == 7) {
            mHadPrepared = false;
        }

        if (mCurrentState == 0) {
            // Teardown runs only when isCurrentMediaListener() holds; otherwise state 0 just
            // updates the UI.
            if (isCurrentMediaListener()) {
                resetProgressAndTime();

                cancelProgressTimer();
                getVideoManager().releaseMediaPlayer();
                // Clearing the buffer point and saved time means the next video starts its
                // progress from zero.
                mBufferPoint = 0;
                mSaveChangeViewTime = 0;
                if (mAudioManager != null) {
                    mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
                }
            }
        } else if (mCurrentState == 1) {
            resetProgressAndTime();
        } else if (mCurrentState == 2) {

            if (isCurrentMediaListener()) {
                startProgressTimer();
            }
        } else if (mCurrentState == 6) {

            cancelProgressTimer();

            // Forces 100/100 with position equal to duration, because the last timer tick can land
            // before the end, for example at 97%.
            setProgressAndTime(100, 100, getDuration(), getDuration(), false);

            if (getVideoManager().getVideoProgressListener() != null) {
                getVideoManager().getVideoProgressListener().onProgress(100, 100, getDuration(), getDuration());
            }

            // Fires on every transition into state 6; MainPlayerView closes the page on it when
            // autoClose is set.
            if (mCallback != null) {
                mCallback.onComplete();
            }

        } else if (mCurrentState == 3) {
            D.d("SimpleVideoView.setStateAndUi: CURRENT_STATE_PLAYING_BUFFERING_START");
        } else if (mCurrentState == 7) {

            if (isCurrentMediaListener()) {
                getVideoManager().releaseMediaPlayer();
            }
        }
        // Runs for every state, including those with no branch above.
        resolveUIState(state);
    }

    protected void resolveUIState(int state) {
        // States without a case, such as 4, leave the loading view as it was.
        switch (state) {
            case 0:
                changeUiToNormal();
                break;
            case 1:
                changeUiToPreparingShow();
                break;
            case 2:
                changeUiToPlayingShow();
                break;
            case 5:
                changeUiToPauseShow();
                break;
            case 7:
                changeUiToError();
                break;
            case 6:
                changeUiToCompleteShow();
                break;
            case 3:
                changeUiToPlayingBufferingShow();
                break;
        }
    }

    @Override
    public IVideoViewManager getVideoManager() {
        // Passes the application context on every call, so the shared manager has a context before
        // use and holds no Activity.
        VideoPlayerManager.def().initContext(getContext().getApplicationContext());
        return VideoPlayerManager.def();
    }

    @Override
    protected void onClickUiToggle(MotionEvent e) {

    }

    @Override
    public void onBackFullscreen() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.sdk_media_player__simple_video_view;
    }

    @Override
    public void startPlay() {
        prepareVideo();
    }

    @Override
    public ViewGroup getTextureContainer() {
        return rootView.findViewById(R.id.surface_container);
    }

    @Override
    public void initViews() {
        loadingView = findViewById(R.id.video_loading_view);
        textRatio = findViewById(R.id.text_ratio);

        // The resolution label is shown only when D.isDebug() is true.
        textRatio.setVisibility(D.isDebug() ? VISIBLE : GONE);
    }

    @Override
    protected void changeUiToNormal() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void setErrorInfo(int what, String extra) {
        D.e("[SimpleVideoView.setErrorInfo] error info: " + extra);
        if (mCallback != null) {
            // Forwards the player error; MainPlayerView may close with reason 2 on it.
            mCallback.onError(what, extra);
        }
    }

    @Override
    public void onPlayerReady() {
        if (mCallback != null) {
            mCallback.onReady();
        }
    }

    @Override
    public void onPrepared() {
        // Pushes the saved buffer point out before the base class handles preparation.
        setTextAndProgress(mBufferPoint, true);
        super.onPrepared();
        // After super.onPrepared() the timer starts only if the state is still preparing or
        // completed; any other state leaves it stopped.
        if (mCurrentState != 1 && mCurrentState != 6) {
            return;
        }
        startProgressTimer();
    }

    @Override
    public void onBufferingUpdate(final int percent) {

        // Posted so the update runs on the view's message queue; idle or preparing states and a 0
        // percent are ignored, so a zero never overwrites mBufferPoint.
        post(() -> {
            if (mCurrentState != 0
                    && mCurrentState != 1
                    && percent != 0) {
                setTextAndProgress(percent, false);
                mBufferPoint = percent;
            }
        });
    }

    @Override
    public void onVideoSizeChanged() {
        super.onVideoSizeChanged();
        int w = getVideoManager().getCurrentVideoWidth();
        int h = getVideoManager().getCurrentVideoHeight();
        D.d("SimpleVideoView.onVideoSizeChanged: " + w + "x" + h);

        // Shows the size as width x height, for example "1920x1080".
        textRatio.setText(w + "x" + h);
    }

    @Override
    protected void onGankAudio() {
        super.onGankAudio();

        // Resumes only when the host is in front and playback sits in the paused state.
        if (appOnFront && mCurrentState == 5) {
            clickStartIcon();
        }
    }

    public void setOnResume(boolean appOnFront) {
        this.appOnFront = appOnFront;
    }

    /**
     * Toggles between playing and paused, or starts playback from idle, error or completion
     */
    public void clickStartIcon() {

        // With no URL, or while lossAudio is set, a tap does nothing.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }

        if (lossAudio) {
            return;
        }

        // Idle or error: start from scratch through startButtonLogic.
        if (mCurrentState == 0 || mCurrentState == 7) {
            startButtonLogic();
        } else if (mCurrentState == 2) {
            try {
                // A failed pause is only logged; the state still moves to 5 so the UI matches the
                // intent.
                onVideoPause();
            } catch (Exception e) {
                D.w("SimpleVideoView.clickStartIcon.onVideoPause error");
            }
            setStateAndUi(5);
        } else if (mCurrentState == 5) {
            // Calls startAfterPrepared only when neither mHadPlay nor mStartAfterPrepared is set.
            if (!mHadPlay && !mStartAfterPrepared) {
                startAfterPrepared();
            }
            try {
                getVideoManager().start();
            } catch (Exception e) {
                D.w("SimpleVideoView.clickStartIcon.getVideoManager.start error");
            }
            setStateAndUi(2);
        } else if (mCurrentState == 6) {
            startButtonLogic();
        }
    }

    protected void setTextAndProgress(int secProgress, boolean forceChange) {
        int position = getCurrentPositionWhenPlaying();
        int duration = getDuration();
        // Integer percent; a zero duration becomes 1 to avoid division by zero. Example: position
        // 45000, duration 180000 gives 25. position * 100 is int math, so it stays correct only
        // while position is below about 21.47 million.
        int progress = position * 100 / (duration == 0 ? 1 : duration);

        setProgressAndTime(progress, secProgress, position, duration, forceChange);

        if (getVideoManager().getVideoProgressListener() != null) {
            getVideoManager().getVideoProgressListener().onProgress(progress, secProgress, position, duration);
        }
    }

    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean forceChange) {

        // Forwards to this view's own listener only while playing.
        if (videoProgressListener != null && mCurrentState == 2) {
            videoProgressListener.onProgress(progress, secProgress, currentTime, totalTime);
        }
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Reports only while playing or paused, then reposts itself every 1000 ms while
            // postProgress is set.
            if (mCurrentState == 2
                    || mCurrentState == 5) {
                setTextAndProgress(mBufferPoint, false);
            }

            if (postProgress) {
                postDelayed(this, 1000);
            }
        }
    };

    protected void startProgressTimer() {
        // Cancelling first keeps a single progressTask chain queued; the first tick comes after
        // 300 ms.
        cancelProgressTimer();
        postProgress = true;
        postDelayed(progressTask, 300);
    }

    protected void cancelProgressTimer() {
        postProgress = false;
        // removeCallbacks drops a queued run, and the cleared flag stops a run already executing
        // from posting again.
        removeCallbacks(progressTask);
    }

    protected void resetProgressAndTime() {

        if (getVideoManager().getVideoProgressListener() != null) {
            // Reports zero progress together with the current duration.
            getVideoManager().getVideoProgressListener().onProgress(0, 0, 0, getDuration());
        }
    }
}
