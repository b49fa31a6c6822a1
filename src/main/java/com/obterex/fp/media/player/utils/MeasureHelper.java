package com.obterex.fp.media.player.utils;

/**
 * Measuring of the video's render view.
 */
public final class MeasureHelper {

    /**
     * The view that supplies the video's measure parameters.
     */
    public interface MeasureFormVideoParamsListener {
    }
}
