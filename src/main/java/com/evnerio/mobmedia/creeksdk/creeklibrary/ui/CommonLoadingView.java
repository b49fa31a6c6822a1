/*
 * Builds a frame holding one default ProgressBar at its natural size, centred. Its only
 * constructor takes an AttributeSet, as layout inflation supplies.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner in the middle of its area.
 */
public class CommonLoadingView extends FrameLayout {

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
