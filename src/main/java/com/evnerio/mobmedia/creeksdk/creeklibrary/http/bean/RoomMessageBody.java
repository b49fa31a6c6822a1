package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Body of /sdk/sendRoomMessage: a chat line ("Text") or a sticker ("Sticker", its APNG and WebP
 * addresses) sent to a channel's room.
 */
public class RoomMessageBody {
    public Long channelID;
    public String type;
    public String content;
    public String apngUrl;
    public String webpUrl;
    public String userName;
}
