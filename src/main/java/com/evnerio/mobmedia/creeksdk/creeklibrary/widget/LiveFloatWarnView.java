package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A short warning over the live room (why it can't float), hidden after 3 seconds.
 */
public class LiveFloatWarnView extends TextView {
    private final Runnable hide = () -> setVisibility(GONE);

    public LiveFloatWarnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWarning(String text) {
        setText(text);
        setVisibility(VISIBLE);
        removeCallbacks(hide);
        postDelayed(hide, 3000);
    }
}
