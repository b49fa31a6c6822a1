package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util;

import android.content.res.Resources;

public class SmartUtil {
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
