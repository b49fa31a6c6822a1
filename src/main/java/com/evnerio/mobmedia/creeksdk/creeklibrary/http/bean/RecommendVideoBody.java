package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Body of /sdk/video/getVideoList: where the video page was opened from.
 */
public class RecommendVideoBody {
    public String source;
}
