package com.obterex.fp.media.player.utils;

/**
 * How the video is shown in its container.
 */
public final class VideoType {
    /**
     * Fill the container.
     */
    public static final int SCREEN_TYPE_DEFAULT = 0;

    public static int getShowType() {
        return SCREEN_TYPE_DEFAULT;
    }
}
