package com.lorlabex.privacy.util;

import com.lorlabex.tools.UIUtil;

/**
 * Design units to pixels for the privacy views that are no KGHintView, against the same 1136x640
 * design size as BasePrivacyPopView.
 */
public class ScaleUtil {

    private static final ScaleUtil INSTANCE = new ScaleUtil();

    public static ScaleUtil INSTANCE() {
        return INSTANCE;
    }

    /**
     * Worked out on each call from the game's content view, so a rotation is followed.
     */
    public float currentScale() {
        return UIUtil.calculateScale(new int[]{1136, 640});
    }

    public int realSize(float value) {
        return (int) (currentScale() * value);
    }

    public float realSizeF(float value) {
        return currentScale() * value;
    }
}
