package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;

/**
 * Page 258, the short-video feed, opened with an OpenVideoBean. Its feed joins with the video
 * module; until then the page is empty and BACK returns to the page before.
 */
public class VideoPage extends BasePage {

    protected VideoPage(Context context) {
        super(context);
    }

    @Override
    int getPageId() {
        return 258;
    }
}
