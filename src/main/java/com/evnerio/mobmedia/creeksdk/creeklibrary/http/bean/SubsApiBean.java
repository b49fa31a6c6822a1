package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Body of /sdk/getSubs: the streamers asked about.
 */
public class SubsApiBean {
    private int[] streamers;

    public void setStreamers(int[] streamers) {
        this.streamers = streamers;
    }
}
