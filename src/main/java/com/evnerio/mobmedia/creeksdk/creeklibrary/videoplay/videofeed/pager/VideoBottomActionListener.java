package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager;

/**
 * What the bottom bar of a video item (VideoBottomControlPresenter) hands to its page.
 */
public interface VideoBottomActionListener {
    void clickStart();

    void next();

    void last();

    void clickComment();

    void clickLike();

    void onProgressTrackingTouch(boolean tracking);

    void seekToProgress(int ms);
}
