package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * The lottery of a channel (ChannelBean.DataBean); its fields join with the live room.
 */
public class RTMLotteryBean {
}
