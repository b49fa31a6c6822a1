package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Answer of /sdk/sendRoomMessage; the message itself comes back to the room as an RTM push.
 */
public class RoomMessageBean extends BaseModel<Object> {
}
