package com.lorlabex.privacy.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

/**
 * Puts a span over the first place a text occurs in a spannable string; a missing text is skipped.
 * A span object marks one range only, so each call places it once.
 */
public class SpanUtil {

    public static void appendSpan(SpannableString text, String target, Object span) {
        if (text == null || TextUtils.isEmpty(target)) {
            return;
        }
        int start = text.toString().indexOf(target);
        if (start >= 0) {
            text.setSpan(span, start, start + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
