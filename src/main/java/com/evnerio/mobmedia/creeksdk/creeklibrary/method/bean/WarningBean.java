package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

/**
 * A game warning: how long to show it (seconds) and where the game should go when tapped.
 */
public class WarningBean {
    private int duration;
    private String path;

    public int getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
