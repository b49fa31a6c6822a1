/*
 * Holds the latest AuthCheckBean in one shared instance, whatever context is passed. update swaps
 * in a new bean unless it is null. The master switch is ANDed into the video, sticker and
 * follow-guide flags. The chat and tip switches are written into the current bean instead, so the
 * next update replaces them. The icon and name getters read the current bean.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthCheckBean;

/**
 * The game's streaming switches from /sdk/check (stickers are the "gif" function), updated by
 * RTM pushes of subtype 40.
 */
public class AuthCheckConfig {
    private static final AuthCheckConfig INSTANCE = new AuthCheckConfig();
    /**
     * Starts as a default bean, so the getters work before any update.
     */
    private AuthCheckBean bean = new AuthCheckBean();
    private boolean allFuncSwitch = true;

    public static AuthCheckConfig getInstance(Context context) {
        return INSTANCE;
    }

    public void update(AuthCheckBean authCheckBean) {
        // A null answer keeps the previous switches.
        if (authCheckBean != null) {
            bean = authCheckBean;
        }
    }

    public boolean isVideoFunctionOnoff() {
        // With the master switch off this is false, even when the bean says on.
        return allFuncSwitch && bean.isVideoFunctionOnoff();
    }

    public boolean isGifFunctionOnoff() {
        return allFuncSwitch && bean.isStickerFunctionOnoff();
    }

    public long getChannelTickInterval() {
        return bean.getChannelTickInterval();
    }

    public boolean isAllFuncSwitch() {
        return allFuncSwitch;
    }

    public void setAllFuncSwitch(Boolean on) {
        // The argument must not be null, because unboxing a null Boolean throws.
        allFuncSwitch = on;
    }

    public void setChatFuncSwitch(Boolean on) {
        // Written into the current bean only; the next update overwrites it.
        bean.setChatFunctionOnoff(on);
    }

    public void setTipFuncSwitch(Boolean on) {
        bean.setTipsFunctionOnoff(on);
    }

    public String getSilversIcon() {
        return bean.getSilversIcon();
    }

    public String getGameCurrenciesIconUrl() {
        return bean.getGameCurrenciesIcon();
    }

    public String getSilverIcon() {
        return bean.getSilverIcon();
    }

    public String getGameCurrencyIconUrl() {
        return bean.getGameCurrencyIcon();
    }

    public String getGameCurrencyName() {
        return bean.getGameCurrencyName();
    }

    public String getSilverName() {
        return bean.getSilverName();
    }

    public boolean isGuideToFollowFunctionOnoff() {
        return allFuncSwitch && bean.isGuideToFollowFunctionOnoff();
    }

    /** Seconds of watching before the follow guide comes (0 when the server sets none). */
    public long getGuideToFollowWatchDuration() {
        Long seconds = bean.getGuideToFollowWatchDuration();
        return seconds == null ? 0 : seconds;
    }
}
