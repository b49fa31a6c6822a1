/*
 * Shows short toasts and does nothing for a null context or empty text.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {
    public static void toastShort(Context context, String text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** A toast over the middle of the given view (the video). */
    public static void toastVideoCenter(Context context, View view, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // With TOP|START gravity the offsets are the toast's distance from the top-left, set
            // here to the view's centre on screen. For example, a 400x300 view at (0,100) gives
            // offsets (200, 250).
            toast.setGravity(Gravity.TOP | Gravity.START, location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
        }
        toast.show();
    }
}
