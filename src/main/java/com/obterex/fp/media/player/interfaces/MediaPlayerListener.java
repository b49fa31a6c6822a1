/*
 * Playback events that BaseVideoManager posts on the main thread; it reports engine completion
 * through onAutoComplete and never passes a lower buffering percent than before.
 */
package com.obterex.fp.media.player.interfaces;

public interface MediaPlayerListener {

    void onPrepared();

    void onPlayerReady();

    void onCompletion();

    void onAutoComplete();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onError(int what, String msg);

    void onInfo(int what, int extra);

    void onVideoSizeChanged();

    void onBackFullscreen();

    void onVideoPause();

    void onVideoResume();

    void onVideoResume(boolean seek);

}
