/*
 * Immutable description of one video: its url, a display name and the canClose and autoClose
 * flags, each set once in the constructor.
 */
package com.obterex.fp.media.player.model;

/**
 * 视频信息。
 */
public final class VideoInfo {
    public final String url;
    public final String name;
    public final boolean canClose;
    public final boolean autoClose;

    public VideoInfo(String url, String name, boolean canClose, boolean autoClose) {
        this.url = url;
        this.name = name;
        this.canClose = canClose;
        this.autoClose = autoClose;
    }
}
