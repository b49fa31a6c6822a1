/*
 * Immutable playback settings, passed as a Message's obj to PlayerManager.initVideoPlayer, which
 * reads url, headData and isLooping from it.
 */
package com.obterex.fp.media.player.model;

import java.io.File;
import java.util.Map;

public class PlayerModel {
    public final String url;

    /**
     * Passed, together with the parsed url, to the player's setDataSource.
     */
    public final Map<String, String> headData;

    public final boolean isLooping;

    public final float speed;

    public final boolean isCache;

    public final File mCachePath;

    /**
     * looping becomes isLooping and cacheWithPlay becomes isCache; values are stored as given.
     */
    public PlayerModel(String url, Map<String, String> mapHeadData, boolean looping,
            float speed, boolean cacheWithPlay, File cachePath) {
        this.url = url;
        this.headData = mapHeadData;
        this.isLooping = looping;
        this.speed = speed;
        this.isCache = cacheWithPlay;
        this.mCachePath = cachePath;
    }
}
