/*
 * Relays string messages between Unity and GSSDK. Unity calls sendMessage or initWithConfig, which
 * pass the text to GSSDK.onResponse on the UI thread. GSSDK answers through one shared listener,
 * which forwards each reply to the Unity GameObject named by setGameObjectName. The name is read
 * at send time, so it should be set before replies arrive.
 */
package com.lorlabex.game_streaming.unity;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSDK;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLiveListener;
import com.unity3d.player.UnityPlayer;

public class UnityBridge {

    private static final String _TAG = "[sdk-log-live]";
    /**
     * Read on every callback, so changing it redirects later messages to another GameObject.
     */
    private static String GAME_OBJECT;

    public static void setGameObjectName(String str) {
        KGLog.i(_TAG, "[setGameObjectName|from-unity]==> ", str);
        GAME_OBJECT = str;
    }

    public static void initGSSVideo () { GSSDK.initSDKListener(gssLiveListener); }

    /**
     * General messages go to nativeGameStreamingCallback and video messages to
     * nativeGSSVideoCallback, both on the same GameObject.
     */
    private static GSSLiveListener gssLiveListener = new GSSLiveListener() {
        @Override
        public void sendMessage(String message) {
            KGLog.i(_TAG, "[initSDKListener|to-unity]==> ", message);
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "nativeGameStreamingCallback", message);
        }

        @Override
        public void sendVideoMessage(String message) {
            KGLog.i(_TAG, "[initSDKListener|to-unity]==> ", message);
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "nativeGSSVideoCallback", message);
        }
    };

    /**
     * Registers the listener first, then forwards msg exactly as sendMessage does.
     */
    public static void initWithConfig(String msg) {
        GSSDK.initSDKListener(gssLiveListener);
        sendMessage(msg);
    }

    public static void sendMessage (String msg) {
        KGLog.i(_TAG, "[sendMessage|from-unity]==> msg: ", msg);
        // The activity is fetched inside the posted task, so it is the one current when the UI
        // thread runs it.
        ThreadUtil.runOnUI(() -> GSSDK.onResponse(KGTools.getActivity(), msg));
    }

}
