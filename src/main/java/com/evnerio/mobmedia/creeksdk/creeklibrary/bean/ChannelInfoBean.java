/*
 * Gson model for one channel card: ids, name, banner, viewer count, streamer details, icon, tags,
 * the lts and watchLts strings and a streaming flag. getLts, getChannelName, getViewers,
 * getStreamerName and ChannelTag.getContent return "" in place of null or empty text, so they can
 * go straight into a text view. The other getters return the stored value as is, which may be
 * null.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 频道信息
 */
public class ChannelInfoBean {
    /**
     * A long; it is 0 when absent from the JSON.
     */
    private long channelID;
    private String channelName;
    private String channelBanner;
    /**
     * Kept as a string, so any formatting comes from the server; the getter turns null into "".
     */
    private String viewers;
    private long streamerID;
    private String streamerName;

    private String icon;
    private String streamerAvatar;
    /**
     * Read from the JSON key "tags"; it may be null when the key is absent.
     */
    @SerializedName("tags")
    private List<ChannelTag> channelTagList;

    /**
     * The getter turns null into "", while getWatchLts returns watchLts as stored.
     */
    private String lts;
    private String watchLts;
    private boolean streaming;

    public String getWatchLts() {
        return watchLts;
    }

    public void setWatchLts(String watchLts) {
        this.watchLts = watchLts;
    }

    /**
     * Returns "" for null or empty; for example, a missing lts gives "".
     */
    public String getLts() {
        if (TextUtils.isEmpty(lts)) {
            return "";
        }
        return lts;
    }

    public void setLts(String lts) {
        this.lts = lts;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public long getChannelID() {
        return channelID;
    }

    public void setChannelID(long channelID) {
        this.channelID = channelID;
    }

    public String getChannelName() {
        if (TextUtils.isEmpty(channelName)) {
            return "";
        }
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Returns the raw value, so a missing banner comes back as null.
     */
    public String getChannelBanner() {
        return channelBanner;
    }

    public void setChannelBanner(String channelBanner) {
        this.channelBanner = channelBanner;
    }

    public String getViewers() {
        if (TextUtils.isEmpty(viewers)) {
            return "";
        }
        return viewers;
    }

    public void setViewers(String viewers) {
        this.viewers = viewers;
    }

    public String getStreamerAvatar() {
        return streamerAvatar;
    }

    public void setStreamerAvatar(String streamerAvatar) {
        this.streamerAvatar = streamerAvatar;
    }

    public long getStreamerID() {
        return streamerID;
    }

    public void setStreamerID(long streamerID) {
        this.streamerID = streamerID;
    }

    public String getStreamerName() {
        if (TextUtils.isEmpty(streamerName)) {
            return "";
        }
        return streamerName;
    }

    public void setStreamerName(String streamerName) {
        this.streamerName = streamerName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<ChannelTag> getChannelTagList() {
        return channelTagList;
    }

    public void setChannelTagList(List<ChannelTag> channelTagList) {
        this.channelTagList = channelTagList;
    }


    /**
     * One tag: the content getter never returns null, while the two colors are kept as raw strings
     * and are not parsed here.
     */
    public static class ChannelTag {
        private String content;
        private String fontColor;
        private String bgColor;

        public String getContent() {
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFontColor() {
            return fontColor;
        }

        public void setFontColor(String fontColor) {
            this.fontColor = fontColor;
        }

        public String getBgColor() {
            return bgColor;
        }

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
        }
    }
}
