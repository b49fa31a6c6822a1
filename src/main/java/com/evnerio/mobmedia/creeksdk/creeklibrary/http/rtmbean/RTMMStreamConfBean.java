/*
 * Holds one game's feature switches from RTM subtype 40: everything, chat and tips.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * RTM push subtype 40: the game's feature switches.
 */
public class RTMMStreamConfBean {
    private Long gameID;
    /**
     * Boxed Booleans stay null when a switch is absent, and unboxing null throws, so compare with
     * Boolean.TRUE.
     */
    private Boolean allFunctionOnoff;
    private Boolean chatFunctionOnoff;
    private Boolean tipsFunctionOnoff;

    public Long getGameID() {
        return gameID;
    }

    public Boolean getAllFunctionOnoff() {
        return allFunctionOnoff;
    }

    public Boolean getChatFunctionOnoff() {
        return chatFunctionOnoff;
    }

    public Boolean getTipsFunctionOnoff() {
        return tipsFunctionOnoff;
    }
}
