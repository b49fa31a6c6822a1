/*
 * Passes a string message to a method on a named Unity game object through
 * UnityPlayer.UnitySendMessage.
 */
package com.lorlabex.tools.unity;

import com.unity3d.player.UnityPlayer;

public final class KGUnityHelper {

    public static void sendToUnity(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
