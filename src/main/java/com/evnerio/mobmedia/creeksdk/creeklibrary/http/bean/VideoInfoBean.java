/*
 * Holds one short video's ids, title, media address, comment count and the user's like state with
 * the like total. Only the comment count, the like flag and the like total have setters, so these
 * can change in place without reading the video again.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * One short video (/sdk/video/getVideo, items of /sdk/video/getVideoList): its media, title,
 * streamer, comment count and the user's like with the like count.
 */
public class VideoInfoBean {
    private String videoID;
    private String streamerID;
    private String title;
    private String videoUrl;
    /**
     * The comment count arrives as a String, not a number, so any arithmetic on it needs a parse
     * first.
     */
    private String comments;
    /**
     * The like flag and favoritesNumber are set separately; changing one leaves the other as it
     * was.
     */
    private boolean favorited;
    private long favoritesNumber;

    public String getVideoID() {
        return videoID;
    }

    public String getStreamerID() {
        return streamerID;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public long getFavoritesNumber() {
        return favoritesNumber;
    }

    public void setFavoritesNumber(long favoritesNumber) {
        this.favoritesNumber = favoritesNumber;
    }
}
