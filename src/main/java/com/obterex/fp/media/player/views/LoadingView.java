package com.obterex.fp.media.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obterex.fp.media.player.R;

/**
 * The loading spinner shown while the video prepares or buffers.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.sdk_media_player__loading_view, this);
    }
}
