/*
 * Stand-in for Unity's player class (com.unity3d.player.UnityPlayer), which the game engine
 * provides at run time. Not a rebuild of Unity: it holds the game's current Activity and prints
 * each message the SDK sends to the game, one line each.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
