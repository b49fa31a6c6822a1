package com.lorlabex.game_streaming;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.lorlabex.game_streaming.unity.UnityBridge;
import com.lorlabex.testing.UnityMessages;
import com.lorlabex.tools.KGTools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.gss.StreamingServer;

/**
 * What the overlay tests share: the game's Activity as Unity's current one, the streaming stand-in
 * back to its data file and the receiver named "Stream"; afterwards the overlay is closed and the
 * stand-in online again.
 */
public abstract class GameStreamingBase {

    @Rule
    public final UnityMessages unity = new UnityMessages();

    protected ActivityController<Activity> controller;
    protected Activity game;

    @Before
    public void startGame() throws Exception {
        KGTools.setContext(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(Activity.class).setup();
        game = controller.get();
        UnityPlayer.currentActivity = game;
        KGTools.init(game);
        StreamingServer.start();
        StreamingServer.reset();
        UnityBridge.setGameObjectName("Stream");
    }

    @After
    public void closeOverlay() throws Exception {
        GSSLib.closeGameStreaming();
        StreamingServer.setOnline(true);
    }

    /** The next reply to the game: its status, or its type when it is not a status. */
    protected String status() throws Exception {
        JSONObject reply = new JSONObject(unity.await("Stream", "nativeGameStreamingCallback"));
        return reply.getString("type").equals("status") ? reply.getJSONObject("data").getString("status") : reply.getString("type");
    }

    protected static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            UnityMessages.settle();
        }
    }
}
