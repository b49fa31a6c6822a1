package com.lorlabex.tools.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * A half-dark layer over everything below it that swallows taps.
 */
public class KGMaskView extends View {

    public KGMaskView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.argb(128, 0, 0, 0));
        setClickable(true);
    }
}
