package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * What the video page (258) opens with: a video or streamer, where it was opened from, and
 * whether to play at once.
 */
public class OpenVideoBean {
    private final String videoId;
    private final String streamerId;
    private final String source;
    private final boolean autoPlay;

    public OpenVideoBean(String videoId, String streamerId, String source, boolean autoPlay) {
        this.videoId = videoId;
        this.streamerId = streamerId;
        this.source = source;
        this.autoPlay = autoPlay;
    }

    public String getSource() {
        return source;
    }
}
