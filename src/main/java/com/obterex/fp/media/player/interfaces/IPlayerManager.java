/*
 * The contract for one playback engine. It is set up from a Message, takes its display through
 * showDisplay, controls playback, speed, mute and volume, and reports buffering, network speed,
 * size, position and duration. It also supports preloading a URL and tells whether it has been
 * released.
 */
package com.obterex.fp.media.player.interfaces;

import android.content.Context;
import android.os.Message;

/**
 * One playback engine as the video manager drives it.
 */
public interface IPlayerManager {

    IMediaPlayer getMediaPlayer();

    void initVideoPlayer(Context context, Message msg);

    void showDisplay(Message msg);

    void setNeedMute(boolean needMute);

    void setVolume(float left, float right);

    void releaseSurface();

    void release();

    int getBufferedPercentage();

    long getNetSpeed();

    void setSpeed(float speed, boolean soundTouch);

    void setSpeedPlaying(float speed, boolean soundTouch);

    void start();

    void stop();

    void pause();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    void seekTo(long time);

    long getCurrentPosition();

    long getDuration();

    void preLoad(Context context, String url);

    void stopPreLoad(String url);

    boolean isReleased();
}
