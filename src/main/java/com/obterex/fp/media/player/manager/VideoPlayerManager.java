/*
 * Process-wide video manager created lazily by def() with double-checked locking on a volatile
 * field. PlayerManager registers it as each player's ready listener, and releaseAllVideos tears
 * playback down through it.
 */
package com.obterex.fp.media.player.manager;

/**
 * video manager
 */
public class VideoPlayerManager extends BaseVideoManager {
    private static volatile VideoPlayerManager manager;

    private VideoPlayerManager() {
        init();
    }

    /**
     * 单例获取。
     *
     * @return VideoPlayerManager
     */
    public static VideoPlayerManager def() {
        if (manager == null) {
            synchronized (VideoPlayerManager.class) {
                if (manager == null) {
                    manager = new VideoPlayerManager();
                }
            }
        }
        return manager;
    }

    /**
     * 释放所有的播放。
     */
    public void releaseAllVideos() {
        // If a listener is set, it hears onCompletion before the media player is released.
        if (def().listener() != null)
            def().listener().onCompletion();
        def().releaseMediaPlayer();
    }
}
