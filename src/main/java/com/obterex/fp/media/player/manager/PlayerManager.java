/*
 * Drives one ExoMediaPlayer for the player framework. initVideoPlayer builds or reuses the player
 * from a PlayerModel carried in a Message, and showDisplay attaches the rendering Surface. The
 * transport methods (start, pause, seekTo and the rest) forward to the player, and the getters
 * return 0 or false once it has been released. A release flag and a local isPlaying flag let
 * surface and mute calls be skipped after release, and make a newly attached surface trigger a
 * pause when the player is not playing. Separately, preLoad runs HLS downloads on a cached thread
 * pool into the shared SimpleCache, registering each downloader in CacheUtils by url so
 * stopPreLoad can cancel it.
 */
package com.obterex.fp.media.player.manager;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.view.Surface;

import com.obterex.fp.media.player.engine.ExoMediaPlayer;
import com.obterex.fp.media.player.interfaces.IMediaPlayer;
import com.obterex.fp.media.player.interfaces.IPlayerManager;
import com.obterex.fp.media.player.model.PlayerModel;
import com.obterex.fp.media.player.utils.CacheUtils;
import com.obterex.fp.media.player.utils.D;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * exo管理器。
 */
public final class PlayerManager extends BasePlayerManager {
    /**
     * Null before initVideoPlayer and after release(); every accessor checks it, so isReleased()
     * is simply this field being null.
     */
    private ExoMediaPlayer mediaPlayer;
    /**
     * Last Surface given to showDisplay; releaseSurface only drops this reference and does not
     * touch the player.
     */
    private Surface surface;
    /**
     * Created lazily by initVideoPlayer or preLoad, whichever runs first, and shared by every
     * preload task.
     */
    private ExecutorService threadPool;
    /**
     * Set by release() and cleared by initVideoPlayer; showDisplay and setNeedMute leave the
     * player alone while it is true.
     */
    private boolean release;
    /**
     * Records the last start, pause or stop sent through this manager, not the engine's own state;
     * showDisplay reads it to decide whether to pause.
     */
    private boolean isPlaying = false;

    @Override
    public void setSpeed(float speed, boolean soundTouch) {

    }

    @Override
    public void setSpeedPlaying(float speed, boolean soundTouch) {
    }

    @Override
    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void initVideoPlayer(Context context, Message msg) {
        if (mediaPlayer == null) {
            mediaPlayer = new ExoMediaPlayer(context);
        }
        if (threadPool == null) {
            threadPool = Executors.newCachedThreadPool();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        release = false;
        // msg.obj must be a PlayerModel, otherwise this cast throws before any data source is set.
        PlayerModel model = (PlayerModel) msg.obj;

        // A failing setDataSource or setLooping is only logged; the ready listener and initSuccess
        // still run afterwards.
        try {
            mediaPlayer.setDataSource(context, Uri.parse(model.url), model.headData);
            mediaPlayer.setLooping(model.isLooping);
        } catch (Exception e) {
            D.w("PlayerManager.initVideoPlayer error", e);
        }
        // The VideoPlayerManager singleton receives the ready callback of every player this
        // manager creates.
        mediaPlayer.setOnPlayerReadyListener(VideoPlayerManager.def());

        initSuccess(model);
    }

    @Override
    public void showDisplay(Message msg) {
        // A null obj detaches the current surface, unless the player is gone or released, and
        // stops here.
        if (msg.obj == null) {
            if (mediaPlayer != null && !release) {
                mediaPlayer.setSurface(null);
            }
            return;
        }
        if (msg.obj != null) {
            Surface holder = (Surface) msg.obj;
            surface = holder;
            if (mediaPlayer != null && (holder !=null && holder.isValid()) && !release) {
                mediaPlayer.setSurface(holder);
            }
            // Whenever the last recorded command was not start, pause() is called, even if the
            // surface was invalid and was not attached.
            if (!isPlaying) {
                this.pause();
            }
        }
    }

    @Override
    public void setNeedMute(boolean needMute) {
        try {
            if (mediaPlayer != null && !release) {
                float volume = 1;
                if (needMute) {
                    volume = 0;
                }
                // Both channels get the same value: 0 when muted, 1 otherwise.
                mediaPlayer.setVolume(volume, needMute ? 0 : 1);
            }
        } catch (Exception e) {
            D.w("PlayerManager.setNeedMute error", e);
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public void releaseSurface() {
        if (surface != null) {
            surface = null;
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // The flag is raised before the engine release so later surface and mute calls are
            // skipped; nulling the field makes the getters return 0 or false.
            release = true;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int getBufferedPercentage() {
        return mediaPlayer == null ? 0 : (int) mediaPlayer.getBufferedPercentage();
    }

    @Override
    public long getNetSpeed() {
        return 0;
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlaying = true;
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            isPlaying = false;
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            isPlaying = false;
        }
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public void preLoad(Context context, String url) {
        // The user agent is built from the app context and the "SdkExoPlayer" name, and the HTTP
        // data source sends it on preload requests.
        String userAgent = Util.getUserAgent(context, "SdkExoPlayer");
        final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                new DefaultHttpDataSourceFactory(userAgent));
        // This is the same process-wide cache that CacheUtils returns to every caller.
        final Cache cache = CacheUtils.getSimpleCacheInstance(context);

        if (threadPool == null) {
            threadPool = Executors.newCachedThreadPool();
        }
        // The download blocks, so it runs on a pool thread and preLoad returns at once.
        threadPool.execute(() -> doCache(url, cache, dataSourceFactory));
    }

    @Override
    public void stopPreLoad(String url) {
        // Does nothing when no downloader is registered for url; otherwise it cancels and
        // unregisters it, so the next preLoad builds a fresh one.
        HlsDownloader hlsDownloader = CacheUtils.getHlsDownloader(url);
        if (hlsDownloader != null) {
            hlsDownloader.cancel();
            CacheUtils.removeHlsDownloader(url);
        }
    }

    @Override
    public boolean isReleased() {
        return mediaPlayer == null;
    }

    private void doCache(String url, Cache cache, DefaultDataSourceFactory dataSourceFactory) {
        // A downloader already registered for this url is reused rather than a second one being
        // built.
        HlsDownloader downloader = CacheUtils.getHlsDownloader(url);
        if (downloader == null) {
            // Only one stream key, group 0 and track 0, is requested from the playlist.
            List<StreamKey> keys = Collections.singletonList(new StreamKey(0, 0));
            // Reads go through the cache with HTTP as the upstream, so the downloaded bytes are
            // written into the cache.
            CacheDataSource.Factory helper = new CacheDataSource.Factory().setCache(cache)
                    .setUpstreamDataSourceFactory(dataSourceFactory);
            downloader = new HlsDownloader(Uri.parse(url), keys, helper);
            CacheUtils.addHlsDownloader(url, downloader);
        }

        // An effectively final copy is needed because downloader is reassigned above and the
        // lambda captures it.
        final HlsDownloader downloaderThis = downloader;
        try {
            // download() blocks this pool thread and reports progress to the callback below.
            downloader.download((contentLength, bytesDownloaded, percentComplete) -> {

                // 预加载 300 KB 后停止。
                if (bytesDownloaded >= 307200L) {
                    // The threshold is 307200 = 300 × 1024 bytes; the log prints whole KB, e.g.
                    // 307200 / 1024 = 300.
                    D.d("[PlayerManager.doCache.onProgress] preLoad finish "
                            + bytesDownloaded / 1024);
                    // Cancelling from inside the callback ends the download, but the downloader
                    // stays registered in CacheUtils until stopPreLoad removes it.
                    downloaderThis.cancel();
                }
            });
        } catch (Exception e) {
            // Exceptions from download are logged and not rethrown, so the pool thread ends
            // quietly.
            D.w("PlayerManager.doCache.onProgress error", e);
        }
    }

    /**
     * Static factory; each call returns a new manager whose player is not created until
     * initVideoPlayer.
     */
    public static IPlayerManager create() {
        return new PlayerManager();
    }
}
