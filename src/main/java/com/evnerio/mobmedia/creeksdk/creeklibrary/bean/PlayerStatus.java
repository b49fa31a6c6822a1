/*
 * The states a video player reports: loading, playing, paused, failed or finished.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * A player's state.
 */
public enum PlayerStatus {
    LOADING,
    PLAYING,
    PAUSING,
    ERROR,
    END
}
