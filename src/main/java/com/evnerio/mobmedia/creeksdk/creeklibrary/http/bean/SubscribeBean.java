package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Body of /sdk/subscribe and /sdk/unsubscribe: the streamer and the subscription type.
 */
public class SubscribeBean {
    public String streamID;
    public int type;

    public SubscribeBean(String streamID, int type) {
        this.streamID = streamID;
        this.type = type;
    }
}
