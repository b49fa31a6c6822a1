/*
 * Maps a channel response. The envelope has a numeric code, a message and a DataBean payload
 * describing one channel: its live stream, Agora connection values, streamer details, lottery and
 * game box settings. Gson fills both classes from JSON. getCode is the only accessor that changes
 * state, turning a missing code into 0.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMLotteryBean;

import java.util.List;

public class ChannelBean {

    @SerializedName("code")
    private Integer code;
    /**
     * Null when the JSON has no data key, so callers should check it before reading channel
     * details.
     */
    @SerializedName("data")
    private DataBean data;
    @SerializedName("message")
    private String message;

    /**
     * A missing or null code is replaced by 0 and stored, so unboxing the result never throws. A
     * response without a code therefore reads the same as one that sent 0.
     */
    public Integer getCode() {
        if (code == null) {
            code = 0;
        }
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Holds the channel details inside data. The primitive flags isWorldChannel, isLive and
     * subscribed, and streamerCameraUid, read as false or 0 when absent. channelID, the strings,
     * lottery and gameBoxConfig stay null in that case.
     */
    public static class DataBean {

        /**
         * Read from the JSON key viewers and kept as a string, so getView returns the text exactly
         * as sent, with no numeric parsing.
         */
        @SerializedName("viewers")
        private String view;
        /**
         * The field keeps its is prefix, so its accessors are isWorldChannel and setWorldChannel.
         */
        @SerializedName("isWorldChannel")
        private boolean isWorldChannel;
        /**
         * Public as well as reachable through its getter and setter, so other code may change it
         * directly. As a Long it is null when the key is absent.
         */
        @SerializedName("channelID")
        public Long channelID;
        @SerializedName("isLive")
        private boolean isLive;
        @SerializedName("streamUrl")
        private String streamUrl;
        @SerializedName("streamState")
        private String streamState;
        @SerializedName("streamID")
        private String streamID;
        /**
         * Parsed as a nested RTMLotteryBean when present, otherwise left null.
         */
        @SerializedName("lottery")
        private RTMLotteryBean lottery;
        /**
         * The Agora fields below are all plain strings, copied as sent and null when missing.
         */
        @SerializedName("agoraUid")
        private String agoraUid;
        @SerializedName("agoraChannelName")
        private String agoraChannelName;
        @SerializedName("agoraToken")
        private String agoraToken;
        @SerializedName("agoraAppID")
        private String agoraAppID;
        @SerializedName("agoraStreamerID")
        private String agoraStreamerID;
        @SerializedName("commentTips")
        private String commentTips;
        @SerializedName("streamerName")
        private String streamerName;
        @SerializedName("streamerAvatar")
        private String streamerAvatar;
        /**
         * A primitive int, so a missing key reads as 0.
         */
        @SerializedName("streamerCameraUid")
        private int streamerCameraUid;
        private boolean streamerCameraOnline;
        @SerializedName("subscribed")
        private boolean subscribed;
        /**
         * Null, not an empty list, when the key is absent, so iterate only after a null check.
         */
        @SerializedName("gameBoxConfig")
        private List<GameBoxConfig> gameBoxConfig;

        public String getView() {
            return view;
        }

        public void setView(String view) {
            this.view = view;
        }

        public boolean isStreamerCameraOnline() {
            return streamerCameraOnline;
        }

        public void setStreamerCameraOnline(boolean streamerCameraOnline) {
            this.streamerCameraOnline = streamerCameraOnline;
        }

        public int getStreamerCameraUid() {
            return streamerCameraUid;
        }

        public void setStreamerCameraUid(int streamerCameraUid) {
            this.streamerCameraUid = streamerCameraUid;
        }

        public List<GameBoxConfig> getGameBoxConfig() {
            return gameBoxConfig;
        }

        public void setGameBoxConfig(List<GameBoxConfig> gameBoxConfig) {
            this.gameBoxConfig = gameBoxConfig;
        }

        public String getStreamerAvatar() {
            return streamerAvatar;
        }

        public void setStreamerAvatar(String streamerAvatar) {
            this.streamerAvatar = streamerAvatar;
        }

        public String getStreamerName() {
            return streamerName;
        }

        public void setStreamerName(String streamerName) {
            this.streamerName = streamerName;
        }

        public boolean isWorldChannel() {
            return isWorldChannel;
        }

        public void setWorldChannel(boolean worldChannel) {
            isWorldChannel = worldChannel;
        }

        public Long getChannelID() {
            return channelID;
        }

        public void setChannelID(Long channelID) {
            this.channelID = channelID;
        }

        public boolean isLive() {
            return isLive;
        }

        public void setLive(boolean live) {
            isLive = live;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public void setStreamUrl(String streamUrl) {
            this.streamUrl = streamUrl;
        }

        public String getStreamState() {
            return streamState;
        }

        public void setStreamState(String streamState) {
            this.streamState = streamState;
        }

        public String getStreamID() {
            return streamID;
        }

        public void setStreamID(String streamID) {
            this.streamID = streamID;
        }

        public RTMLotteryBean getLottery() {
            return lottery;
        }

        public void setLottery(RTMLotteryBean lottery) {
            this.lottery = lottery;
        }

        public String getAgoraUid() {
            return agoraUid;
        }

        public void setAgoraUid(String agoraUid) {
            this.agoraUid = agoraUid;
        }

        public String getAgoraChannelName() {
            return agoraChannelName;
        }

        public void setAgoraChannelName(String agoraChannelName) {
            this.agoraChannelName = agoraChannelName;
        }

        public String getAgoraToken() {
            return agoraToken;
        }

        public void setAgoraToken(String agoraToken) {
            this.agoraToken = agoraToken;
        }

        public String getAgoraAppID() {
            return agoraAppID;
        }

        public void setAgoraAppID(String agoraAppID) {
            this.agoraAppID = agoraAppID;
        }

        public String getAgoraStreamerID() {
            return agoraStreamerID;
        }

        public void setAgoraStreamerID(String agoraStreamerID) {
            this.agoraStreamerID = agoraStreamerID;
        }

        public String getCommentTips() {
            return commentTips;
        }

        public void setCommentTips(String commentTips) {
            this.commentTips = commentTips;
        }

        public boolean isSubscribed() {
            return subscribed;
        }

        public void setSubscribed(boolean subscribed) {
            this.subscribed = subscribed;
        }
    }
}
