package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The user's notification settings (/sdk/getNotifySettings, /sdk/updateNotifySettings): a followed
 * streamer going live, a followed streamer's new video.
 */
public class SettingsNotificationBean {
    private boolean stream;
    private boolean video;

    public boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
