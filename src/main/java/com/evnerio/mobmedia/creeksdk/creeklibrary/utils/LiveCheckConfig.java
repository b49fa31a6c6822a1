/*
 * Holds two live-room settings from the auth check in one shared instance, which the pages read
 * afterwards.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthCheckBean;

/**
 * The live room's settings from /sdk/check: picture-in-picture and the game warning's maximum.
 */
public class LiveCheckConfig {
    private static final LiveCheckConfig INSTANCE = new LiveCheckConfig();
    private boolean pipLiveFunctionOnoff;
    private int gameWarningMaxDuration;

    public static LiveCheckConfig getInstance() {
        return INSTANCE;
    }

    /**
     * A null bean keeps the previous values; before the first update the switch is false and the
     * maximum is 0.
     */
    public void update(AuthCheckBean bean) {
        if (bean != null) {
            pipLiveFunctionOnoff = bean.isPipLiveFunctionOnoff();
            gameWarningMaxDuration = bean.getGameWarningMaxDuration();
        }
    }

    public boolean isPipLiveFunctionOnoff() {
        return pipLiveFunctionOnoff;
    }

    public int getGameWarningMaxDuration() {
        return gameWarningMaxDuration;
    }
}
