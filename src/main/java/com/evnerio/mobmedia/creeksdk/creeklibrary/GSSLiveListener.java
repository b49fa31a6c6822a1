package com.evnerio.mobmedia.creeksdk.creeklibrary;

/**
 * Replies of the streaming module to the game: sendMessage for the live module, sendVideoMessage
 * for the video module.
 */
public interface GSSLiveListener {
    void sendMessage(String message);

    void sendVideoMessage(String message);
}
