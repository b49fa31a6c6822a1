package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import java.util.List;

/**
 * Answer of /sdk/video/getVideoList: the recommended videos, in order.
 */
public class VideoListBean {
    private List<VideoInfoBean> videos;

    public List<VideoInfoBean> getVideos() {
        return videos;
    }
}
