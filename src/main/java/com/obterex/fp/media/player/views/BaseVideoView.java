/*
 * A subclass supplies the layout, texture container, video manager, UI state changes and
 * startPlay; startButtonLogic only delegates to startPlay. prepareVideo makes the view the
 * manager's listener, and the manager then calls onPrepared, onCompletion, onError and the other
 * callbacks back. A prepared event starts playback only while the state is 1. Losing audio focus
 * pauses the video through onVideoPause.
 */
package com.obterex.fp.media.player.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.obterex.fp.media.player.interfaces.IVideoViewManager;
import com.obterex.fp.media.player.interfaces.MediaPlayerListener;
import com.obterex.fp.media.player.utils.D;

/**
 * Player view base: inflates getLayoutId(), drives the shared video manager and keeps the play
 * state. States: 0 normal, 1 preparing, 2 playing, 3 buffering, 5 paused, 6 completed, 7 error.
 */
public abstract class BaseVideoView extends TextureRenderView implements MediaPlayerListener {

    /**
     * Holds one of the state codes from the class comment. onPrepared, onVideoPause, onVideoResume
     * and getCurrentPositionWhenPlaying read it to decide whether to act.
     */
    protected int mCurrentState;

    /**
     * Set when the first prepared event arrives in state 1.
     */
    protected boolean mHadPrepared;

    protected int mBufferPoint;

    protected long mSaveChangeViewTime;

    protected AudioManager mAudioManager;

    /**
     * Set on a full or transient loss of audio focus and cleared when focus is gained.
     */
    protected boolean lossAudio;

    protected String mUrl;

    protected boolean mCache;

    protected boolean mHadPlay;

    protected boolean mStartAfterPrepared = true;

    protected View rootView;

    /**
     * Only a full or transient loss pauses playback; a can-duck loss falls through without any
     * action.
     */
    protected AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            lossAudio = false;
            onGankAudio();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            lossAudio = true;
            onVideoPause();
        }
    };

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutId, getTextureContainer and initViews are called while the superclass is being
        // built, before the subclass's fields are initialised, so they must not depend on those
        // fields.
        rootView = inflate(context, getLayoutId(), this);
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The container field is inherited from TextureRenderView and is assigned before initViews
        // runs.
        mTextureViewContainer = getTextureContainer();
        initViews();
    }

    public void setUp(String url, boolean cacheWithPlay, String title) {
        D.d("BaseVideoView.setUp: " + url);
        mUrl = url;
        mCache = cacheWithPlay;
    }

    protected void startButtonLogic() {
        startPlay();
    }

    /**
     * Makes this view the manager's listener and has the manager prepare mUrl.
     */
    protected void prepareVideo() {
        getVideoManager().setListener(this);
        // Focus is requested before prepare so that the listener can pause playback if focus is
        // lost.
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // mCache is the value given to setUp; there are no headers, no looping and no cache path.
        getVideoManager().prepare(mUrl, null, false, 1, mCache, null);
        // State 1 is what lets the first onPrepared call go on to start playback.
        setStateAndUi(1);
    }

    protected void startAfterPrepared() {
        getVideoManager().start();
        setStateAndUi(2);
        mHadPlay = true;
        addTextureView();
    }

    protected boolean isCurrentMediaListener() {
        // An identity check: onCompletion clears the listener, so after completion this view is no
        // longer current.
        return getVideoManager().listener() == this;
    }

    public int getDuration() {
        // A negative duration becomes 0 (for example -1 gives 0), and the long is then cast to
        // int.
        return (int) Math.max(0, getVideoManager().getDuration());
    }

    public int getCurrentPositionWhenPlaying() {
        // The position is read only while playing (2) or paused (5); every other state reports 0.
        return mCurrentState == 2 || mCurrentState == 5 ? (int) getVideoManager().getCurrentPosition() : 0;
    }

    public void release() {
        // A view that is no longer the manager's listener leaves the shared player alone and only
        // clears mHadPlay.
        if (isCurrentMediaListener()) {
            releaseVideos();
        }
        mHadPlay = false;
    }

    @Override
    public void onPrepared() {
        // The engine reports prepared on every ready state and on the first frame: only the first,
        // while preparing, starts playback.
        if (mCurrentState != 1) {
            // Repeated prepared events in state 2 or later do nothing, so playback does not
            // restart.
            return;
        }
        mHadPrepared = true;
        startAfterPrepared();
    }

    @Override
    public void onCompletion() {
        setStateAndUi(0);
        mTextureViewContainer.removeAllViews();
        // With the listener cleared, a later release of this view skips releaseVideos.
        getVideoManager().setListener(null);
    }

    @Override
    public void onAutoComplete() {
        setStateAndUi(6);
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onError(int what, String msg) {
        // The state becomes 7 before the subclass applies the error details.
        setStateAndUi(7);
        setErrorInfo(what, msg);
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onVideoSizeChanged() {
        if (mTextureView != null) {
            mTextureView.requestLayout();
        }
    }

    @Override
    public void onVideoPause() {
        // The manager is paused in any state, for example while preparing (1), but the state
        // changes only from 2.
        if (mCurrentState == 2) {
            setStateAndUi(5);
        }
        getVideoManager().pause();
    }

    @Override
    public void onVideoResume() {
        onVideoResume(true);
    }

    @Override
    public void onVideoResume(boolean seek) {
        // Only a paused view (5) restarts the manager and returns to state 2.
        if (mCurrentState == 5) {
            getVideoManager().start();
            setStateAndUi(2);
        }
    }

    /**
     * Audio focus came back.
     */
    protected void onGankAudio() {
    }

    @Override
    protected void showPauseCover() {
    }

    @Override
    protected void releasePauseCover() {
    }

    @Override
    protected void releaseSurface(Surface surface) {
        // The texture view's surface events are passed on to the shared manager.
        getVideoManager().releaseSurface(surface);
    }

    @Override
    protected void setDisplay(Surface surface) {
        getVideoManager().setDisplay(surface);
    }

    protected abstract void hideAllWidget();

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToPreparingShow();

    protected abstract void changeUiToPlayingShow();

    protected abstract void changeUiToPauseShow();

    protected abstract void changeUiToError();

    protected abstract void changeUiToClear();

    protected abstract void changeUiToCompleteShow();

    protected abstract void changeUiToPlayingBufferingShow();

    protected abstract void changeUiToPreparingClear();

    protected abstract void changeUiToPlayingClear();

    protected abstract void changeUiToPauseClear();

    protected abstract void changeUiToCompleteClear();

    protected abstract void changeUiToPlayingBufferingClear();

    protected abstract void releaseVideos();

    protected abstract void setStateAndUi(int state);

    protected abstract void onClickUiToggle(MotionEvent e);

    protected abstract void setErrorInfo(int what, String extra);

    public abstract IVideoViewManager getVideoManager();

    public abstract int getLayoutId();

    public abstract void startPlay();

    public abstract ViewGroup getTextureContainer();

    public abstract void initViews();
}
