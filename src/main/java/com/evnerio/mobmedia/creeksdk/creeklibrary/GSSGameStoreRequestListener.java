package com.evnerio.mobmedia.creeksdk.creeklibrary;

/**
 * Asks the game to navigate to a place of its own (a game-store path).
 */
public interface GSSGameStoreRequestListener {
    void OnNavigateTo(String path);
}
