package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Body of /sdk/grab: the treasure box claimed and its channel.
 */
public class BoxGrabBody {
    public String rewardID;
    public Long channelID;

    public BoxGrabBody(String rewardID, Long channelID) {
        this.rewardID = rewardID;
        this.channelID = channelID;
    }
}
