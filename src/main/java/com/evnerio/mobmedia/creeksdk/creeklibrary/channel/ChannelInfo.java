/*
 * Wraps a channel answer together with the channel name taken from the list entry, and exposes its
 * fields under the names the live room uses; the streamer's name and avatar come out as the
 * owner's.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.channel;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;

/**
 * The channel being watched: the channel answer (stream, Agora, streamer) and the list entry's
 * channel name. The streamer is its owner.
 */
public class ChannelInfo {
    /**
     * Holds no copy of its own: every getter except getChannelName reads through to this bean on
     * each call, so it must not be null.
     */
    private final ChannelBean.DataBean data;
    private final String channelName;

    public ChannelInfo(ChannelBean.DataBean data, String channelName) {
        this.data = data;
        this.channelName = channelName;
    }

    public boolean isLive() {
        return data.isLive();
    }

    public Long getChannelID() {
        return data.getChannelID();
    }

    /**
     * Comes from the constructor, not from the channel answer.
     */
    public String getChannelName() {
        return channelName;
    }

    public String getStreamID() {
        return data.getStreamID();
    }

    public String getOwnerName() {
        return data.getStreamerName();
    }

    public String getOwnerAvatar() {
        return data.getStreamerAvatar();
    }

    public String getView() {
        return data.getView();
    }

    public String getAgoraUid() {
        return data.getAgoraUid();
    }

    public String getAgoraStreamerID() {
        return data.getAgoraStreamerID();
    }

    public String getAgoraToken() {
        return data.getAgoraToken();
    }

    public String getAgoraChannelName() {
        return data.getAgoraChannelName();
    }

    public int getStreamerCameraUid() {
        return data.getStreamerCameraUid();
    }

    public boolean isStreamerCameraOnline() {
        return data.isStreamerCameraOnline();
    }
}
