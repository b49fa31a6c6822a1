/*
 * Relays engine callbacks to a weakly held MediaPlayerListener and runs player commands on the
 * main thread. init() must run first, because it builds the main-looper handler that sendMessage,
 * prepare, releaseMediaPlayer, releaseSurface and every relayed callback use; initContext must
 * supply the context before a prepare is handled. A prepare message reaches initVideo, which
 * releases the current player, re-initializes the manager from the message, re-applies the mute
 * flag, registers this object for the completion, buffering, prepared, seek, error, info and size
 * callbacks, and calls prepareAsync. Each callback then posts back onto the main handler before it
 * reaches the listener.
 */
package com.obterex.fp.media.player.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.obterex.fp.media.player.interfaces.IMediaPlayer;
import com.obterex.fp.media.player.interfaces.IPlayerInitSuccessListener;
import com.obterex.fp.media.player.interfaces.IPlayerManager;
import com.obterex.fp.media.player.interfaces.IVideoViewManager;
import com.obterex.fp.media.player.interfaces.MediaPlayerListener;
import com.obterex.fp.media.player.interfaces.VideoProgressListener;
import com.obterex.fp.media.player.model.PlayerModel;
import com.obterex.fp.media.player.utils.D;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class BaseVideoManager implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPlayerReadyListener, IVideoViewManager {

    /**
     * Message codes read by MediaHandler. Prepare, release and surface release travel through the
     * main handler, while setDisplay builds a HANDLER_SET_DISPLAY message but passes it straight
     * to the manager.
     */
    protected static final int HANDLER_PREPARE = 0;// 准备
    protected static final int HANDLER_SET_DISPLAY = 1;
    protected static final int HANDLER_RELEASE = 2;
    protected static final int HANDLER_RELEASE_SURFACE = 3;
    //缓冲百分比记录
    protected int bufferPoint;
    /**
     * Held weakly, so listener() returns null once the listener has been collected, and callbacks
     * then reach nobody.
     */
    protected WeakReference<MediaPlayerListener> listener; // 播放事件监听
    protected IPlayerManager playerManager; // 播放器管理者
    protected Context context;
    /**
     * Reset to 0 by initVideo and refreshed from the player on each size change; the setters let
     * outside code overwrite them.
     */
    protected int currentVideoWidth = 0; // 视频宽度
    protected int currentVideoHeight = 0; // 视频高度
    /**
     * Created in init() on the main looper. Queued commands and every relayed callback run on it,
     * so sendMessage and the callbacks throw NullPointerException if init() was never called.
     */
    protected Handler mainHandler;
    protected WeakReference<VideoProgressListener> progressListener; // 进度监听事件

    /**
     * Handed to the manager only inside initVideo, and only when the manager is a
     * BasePlayerManager, so a listener set later takes effect on the next prepare.
     */
    protected IPlayerInitSuccessListener mPlayerInitSuccessListener;

    /**
     * Remembered so that initVideo can re-apply it to a freshly initialized player; a release
     * resets it to false.
     */
    protected boolean needMute = false;

    /**
     * 初始化核心播放器
     */
    protected void init() {
        // Creates the handler first, then the manager, which getPlayManager creates only if none
        // exists yet.
        mainHandler = new MediaHandler(Looper.getMainLooper());
        playerManager = getPlayManager();
    }

    /**
     * Lazily creates the manager with PlayerManager.create() under a lock on this object. Once the
     * field is set, the same instance is returned, including after it has been released.
     */
    protected IPlayerManager getPlayManager() {
        if (playerManager == null) {
            synchronized (this) {
                if (playerManager == null) {
                    playerManager = PlayerManager.create();
                }
            }
        }
        return playerManager;
    }

    @Override
    public MediaPlayerListener listener() {
        return listener == null ? null : listener.get();
    }

    @Override
    public void setListener(MediaPlayerListener listener) {
        if (listener == null) {
            this.listener = null;
        } else {
            this.listener = new WeakReference<>(listener);
        }
    }

    @Override
    public void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed, boolean cache, File cachePath) {
        // A null or empty URL is ignored and nothing is queued.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Message message = Message.obtain();
        message.what = HANDLER_PREPARE;
        // All prepare arguments travel in a PlayerModel, so initVideo can hand the whole message
        // to initVideoPlayer on the main thread.
        message.obj = new PlayerModel(url, mapHeadData, loop, speed, cache, cachePath);
        sendMessage(message);
    }

    @Override
    public IPlayerManager getPlayer() {
        return playerManager;
    }

    @Override
    public int getBufferedPercentage() {
        return playerManager == null ? 0 : playerManager.getBufferedPercentage();
    }

    @Override
    public void releaseMediaPlayer() {
        // Queued rather than run at once, so a release sent after a prepare is handled after that
        // prepare's initVideo.
        Message message = Message.obtain();
        message.what = HANDLER_RELEASE;
        sendMessage(message);
    }

    @Override
    public void setCurrentVideoHeight(int currentVideoHeight) {
        this.currentVideoHeight = currentVideoHeight;
    }

    @Override
    public void setCurrentVideoWidth(int currentVideoWidth) {
        this.currentVideoWidth = currentVideoWidth;
    }

    @Override
    public int getCurrentVideoWidth() {
        return currentVideoWidth;
    }

    @Override
    public int getCurrentVideoHeight() {
        return currentVideoHeight;
    }

    @Override
    public void setDisplay(Surface holder) {
        // Unlike the other commands, this is not queued. The message is passed synchronously to
        // the manager on the caller's thread, and it is dropped when there is no manager yet.
        Message message = Message.obtain();
        message.what = HANDLER_SET_DISPLAY;
        message.obj = holder;
        showDisplay(message);
    }

    private void showDisplay(Message msg) {
        if (playerManager != null)
            playerManager.showDisplay(msg);
    }

    @Override
    public void releaseSurface(Surface surface) {
        // Queued to the main handler. A null surface makes the handler-side releaseSurface do
        // nothing, and the manager's releaseSurface receives no surface argument.
        Message message = Message.obtain();
        message.what = HANDLER_RELEASE_SURFACE;
        message.obj = surface;
        sendMessage(message);
    }

    @Override
    public long getNetSpeed() {
        return playerManager == null ? 0 : playerManager.getNetSpeed();
    }

    @Override
    public void setSpeed(float speed, boolean soundTouch) {
        if (playerManager != null) playerManager.setSpeed(speed, soundTouch);
    }

    @Override
    public void setSpeedPlaying(float speed, boolean soundTouch) {
        if (playerManager != null) {
            playerManager.setSpeedPlaying(speed, soundTouch);
        }
    }

    @Override
    public void start() {
        if (playerManager != null) {
            playerManager.start();
        } else {
            D.w("BaseVideoManager.start: playerManager is null");
        }
    }

    @Override
    public void stop() {
        if (playerManager != null) {
            playerManager.stop();
        }
    }

    @Override
    public void pause() {
        if (playerManager != null) {
            playerManager.pause();
        }
    }

    @Override
    public int getVideoWidth() {
        return playerManager == null ? 0 : playerManager.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return playerManager == null ? 0 : playerManager.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return playerManager != null && playerManager.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        if (playerManager != null) playerManager.seekTo(msec);
    }

    @Override
    public long getCurrentPosition() {
        return playerManager == null ? 0 : playerManager.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return playerManager == null ? 0 : playerManager.getDuration();
    }

    @Override
    public void setPlayerInitSuccessListener(IPlayerInitSuccessListener playerInitSuccessListener) {
        mPlayerInitSuccessListener = playerInitSuccessListener;
    }

    @Override
    public VideoProgressListener getVideoProgressListener() {
        return progressListener == null ? null : progressListener.get();
    }

    public void setVideoProgressListener(VideoProgressListener progressListener) {
        this.progressListener = progressListener == null ? null : new WeakReference<>(progressListener);
    }

    /**
     * 预准备完成
     *
     * @param mediaPlayer 当前实例
     */
    @Override
    public void onPrepared(final IMediaPlayer mediaPlayer) {
        // Posted to the main thread, so the listener runs there whatever thread the engine reports
        // on; if the listener has been collected, the event is dropped.
        mainHandler.post(() -> {
            if (listener() != null) {
                listener().onPrepared();
            }
        });
    }

    /**
     * 播放器画面提供出来已经可以画面切换了
     */
    @Override
    public void onPlayerReady() {
        // The listener is looked up now and held by the runnable, so it is still called after the
        // 25 ms delay even if the weak reference clears in the meantime.
        MediaPlayerListener listener = listener();
        if (listener == null) {
            return;
        }
        mainHandler.postDelayed(() -> listener.onPlayerReady(), 25);
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        D.d("BaseVideoManager.onCompletion");
        // Engine completion is reported to the listener as onAutoComplete, not onCompletion.
        mainHandler.post(() -> {
            if (listener() != null) {
                listener().onAutoComplete();
            }
        });
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mediaPlayer, final int percent) {
        mainHandler.post(() -> {
            MediaPlayerListener listener = listener();
            if (listener == null) {
                return;
            }
            // bufferPoint keeps the highest percent seen, so the reported buffer never shrinks.
            // For updates of 40 then 30, the listener gets 40 and 40, until a release resets
            // bufferPoint to 0.
            if (percent > bufferPoint) {
                listener.onBufferingUpdate(percent);
                bufferPoint = percent;
            } else {
                listener.onBufferingUpdate(bufferPoint);
            }
        });
    }

    @Override
    public void onSeekComplete(IMediaPlayer mediaPlayer) {
        mainHandler.post(() -> {
            if (listener() != null) {
                listener().onSeekComplete();
            }
        });
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mediaPlayer, int width, int height, int sar_num, int sar_den) {
        // Sizes are read from the player on the calling thread, not taken from the width and
        // height arguments, before the listener is notified.
        currentVideoWidth = mediaPlayer.getVideoWidth();
        currentVideoHeight = mediaPlayer.getVideoHeight();
        mainHandler.post(() -> {
            if (listener() != null) {
                listener().onVideoSizeChanged();
            }
        });
    }

    @Override
    public boolean onError(IMediaPlayer mediaPlayer, final int what, final String extra) {
        mainHandler.post(() -> {
            if (listener() != null) {
                listener().onError(what, extra);
            }
        });
        // Always reports the error as handled, even when no listener is left to receive it.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mediaPlayer, final int what, final int extra) {
        mainHandler.post(() -> {
            if (listener() != null) {
                listener().onInfo(what, extra);
            }
        });
        // Likewise always reports the info as handled.
        return true;
    }

    protected void sendMessage(Message message) {
        // Requires init() to have created mainHandler.
        mainHandler.sendMessage(message);
    }

    public void initContext(Context context) {
        // Stores the application context rather than the one passed in; a null argument throws
        // NullPointerException.
        this.context = context.getApplicationContext();
    }

    /**
     * 初始化播放器
     */
    private void initVideo(Message message) {
        D.d("BaseVideoManager.initVideo");
        try {
            // Sizes are cleared so that a size from the previous video is not reported before the
            // new one arrives.
            currentVideoWidth = 0;
            currentVideoHeight = 0;
            // The old player is released first. getPlayManager then returns this same manager,
            // because the field is still set, and initVideoPlayer re-initializes it from the
            // message.
            if (playerManager != null) playerManager.release();
            //实例化具体的播放器
            playerManager = getPlayManager();
            //设置成功事件
            if (playerManager instanceof BasePlayerManager) {
                ((BasePlayerManager) playerManager).setPlayerInitSuccessListener(mPlayerInitSuccessListener);
            }
            //初始化
            playerManager.initVideoPlayer(context, message);
            //重新应用静音设置
            setNeedMute(needMute);
            // Listeners are registered before prepareAsync, so events raised by this prepare
            // already reach this object.
            IMediaPlayer iMediaPlayer = playerManager.getMediaPlayer();
            iMediaPlayer.setOnCompletionListener(BaseVideoManager.this);
            iMediaPlayer.setOnBufferingUpdateListener(BaseVideoManager.this);
            iMediaPlayer.setScreenOnWhilePlaying(true);
            iMediaPlayer.setOnPreparedListener(BaseVideoManager.this);
            iMediaPlayer.setOnSeekCompleteListener(BaseVideoManager.this);
            iMediaPlayer.setOnErrorListener(BaseVideoManager.this);
            iMediaPlayer.setOnInfoListener(BaseVideoManager.this);
            iMediaPlayer.setOnVideoSizeChangedListener(BaseVideoManager.this);
            iMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure during initialization or registration becomes an onError with what -1
            // and the exception text. The null player argument does no harm because onError does
            // not read it.
            D.w("BaseVideoManager.initVideo error", e);
            // e.g. a media type the engine can't play: the view is told, as for a playback error
            onError(null, -1, e.toString());
        }
    }

    private void releaseSurface(Message message) { // 只有非NULL才会执行
        // Acts only when there is a manager and the message carries a non-null surface.
        if (playerManager != null && message.obj != null) {
            playerManager.releaseSurface();
        }
    }

    public void setNeedMute(boolean needMute) {
        // Stored even when there is no manager, so the next initVideo applies it.
        this.needMute = needMute;
        if (playerManager != null) {
            playerManager.setNeedMute(needMute);
        }
    }

    private class MediaHandler extends Handler {

        MediaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so prepare, release and surface release are handled one at
            // a time, in the order they were sent.
            switch (msg.what) {
                case HANDLER_PREPARE:
                    initVideo(msg);
                    break;
                case HANDLER_SET_DISPLAY:
                    // Only logged; display changes go directly through showDisplay.
                    D.d("BaseVideoManager.MediaHandler.handleMessage: HANDLER_SET_DISPLAY");
                    break;
                case HANDLER_RELEASE:
                    D.d("BaseVideoManager.MediaHandler.handleMessage: HANDLER_RELEASE");
                    // Besides releasing the player, this returns the buffer high-water mark and
                    // the mute flag to their defaults for the next video.
                    if (playerManager != null) playerManager.release();
                    bufferPoint = 0;
                    setNeedMute(false);
                    break;
                case HANDLER_RELEASE_SURFACE:
                    D.d("BaseVideoManager.MediaHandler.handleMessage: HANDLER_RELEASE_SURFACE");
                    releaseSurface(msg);
                    break;
            }
        }
    }

    @Override
    public boolean isCacheFile() {
        // This base reports no cached file, and clearCache does nothing.
        return false;
    }

    @Override
    public void clearCache(Context context, File cachePath, String url) {

    }
}
