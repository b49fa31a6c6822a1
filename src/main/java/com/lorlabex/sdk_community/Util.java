package com.lorlabex.sdk_community;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.lorlabex.tools.KGTools;

final class Util {

    /**
     * The widest of the display cutout's top, left and right insets, 0 without a cutout.
     */
    static int getMaxNotchWidth() {
        Activity activity = KGTools.getActivity();
        WindowInsets insets = activity == null ? null : activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        return Math.max(cutout.getSafeInsetTop(), Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }
}
