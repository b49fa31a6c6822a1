package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Body of /sdk/tickChannel: the channel being watched and how (Preview, Layer, Video, Audio).
 */
public class TickChannelBody {
    public Long channelID;
    public String mode;
}
