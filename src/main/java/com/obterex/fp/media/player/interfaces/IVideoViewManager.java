/*
 * The contract of the shared manager that a video view drives. The view registers itself as
 * MediaPlayerListener, asks for a URL to be prepared with headers, loop, speed and cache options,
 * hands surfaces over, and controls playback. Underneath, getPlayer exposes the IPlayerManager
 * engine.
 */
package com.obterex.fp.media.player.interfaces;

import android.content.Context;
import android.view.Surface;

import java.io.File;
import java.util.Map;

/**
 * What a video view asks of the shared video manager.
 */
public interface IVideoViewManager {

    /**
     * BaseVideoView compares the returned listener with itself to decide whether its release may
     * call releaseVideos.
     */
    MediaPlayerListener listener();

    void setListener(MediaPlayerListener listener);

    /**
     * BaseVideoView passes null headers, no looping, speed 1 and a null cache path.
     */
    void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed, boolean cache, File cachePath);

    IPlayerManager getPlayer();

    int getBufferedPercentage();

    void releaseMediaPlayer();

    void setCurrentVideoHeight(int currentVideoHeight);

    void setCurrentVideoWidth(int currentVideoWidth);

    int getCurrentVideoWidth();

    int getCurrentVideoHeight();

    void setDisplay(Surface holder);

    void releaseSurface(Surface surface);

    long getNetSpeed();

    void setSpeed(float speed, boolean soundTouch);

    void setSpeedPlaying(float speed, boolean soundTouch);

    void start();

    void stop();

    void pause();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    void setPlayerInitSuccessListener(IPlayerInitSuccessListener playerInitSuccessListener);

    VideoProgressListener getVideoProgressListener();

    boolean isCacheFile();

    void clearCache(Context context, File cachePath, String url);
}
