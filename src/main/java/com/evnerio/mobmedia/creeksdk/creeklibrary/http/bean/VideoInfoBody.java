package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Body of /sdk/video/getVideo: the video asked for.
 */
public class VideoInfoBody {
    public String videoID;
}
