package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * A treasure box pushed to the live room: its id, channel, icon and the seconds before it can be
 * claimed.
 */
public class RewardBean {
    private String rewardID;
    private Long channelId;
    private String rewardIcon;
    private int delay;

    public String getRewardID() {
        return rewardID;
    }

    public Long getChannelId() {
        return channelId;
    }

    public String getRewardIcon() {
        return rewardIcon;
    }

    public int getDelay() {
        return delay;
    }
}
