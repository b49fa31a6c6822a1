/*
 * Plays media through SdkPlayerBridge in a Robolectric activity and checks the close reply sent to
 * the Video game object. Each test opens a video, waits with shown for the player dialog, then
 * reads the reply with close, which retries its wait several times. tearDown settles pending
 * messages and releases the process-wide download cache before the next test. In these tests a
 * reply carries reason 0 when the video plays to its end, 1 after the close button and 2 on a
 * failure.
 */
package com.obterex.fp.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.lorlabex.example.ExampleHost;
import com.lorlabex.testing.UnityMessages;
import com.obterex.fp.media.player.bridge.SdkPlayerBridge;
import com.obterex.fp.media.player.utils.CacheUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

/** The video player as the game calls it: SdkPlayerBridge, media served on loopback, the stand-in decoder. */
@RunWith(RobolectricTestRunner.class)
public class SdkPlayerTest {

    @Rule
    public final UnityMessages unity = new UnityMessages();

    private ActivityController<Activity> controller;
    private Activity game;

    @Before
    public void setUp() {
        // The controller is kept so tests can pause and resume the activity.
        controller = Robolectric.buildActivity(Activity.class).setup();
        game = controller.get();
        UnityPlayer.currentActivity = game;
        ExampleHost.registerDecoders();
        SdkPlayerBridge.setGameObject("Video");
    }

    @After
    public void tearDown() throws Exception {
        // the dismiss listener that lets the next video in runs as a message
        UnityMessages.settle();
        // the process-wide cache lives in this test's files folder: let the next test open its own
        Field cache = CacheUtils.class.getDeclaredField("sDownloadCache");
        cache.setAccessible(true);
        // ExoPlayer's SimpleCache refuses a second instance on a folder a live instance still
        // holds, so a cache built in this test is released and the static field cleared.
        if (cache.get(null) != null) {
            ((SimpleCache) cache.get(null)).release();
            cache.set(null, null);
        }
    }

    /** The close reply; the first load in a test JVM is slow, and a failing load is retried by ExoPlayer. */
    private JSONObject close() throws Exception {
        String message = null;
        // Up to seven waits: tries goes 6, 5, and so on to 0, and only the failure at 0 is
        // rethrown.
        for (int tries = 6; message == null; tries--) {
            try {
                message = unity.await("Video", "FPSDKStreamMediaCallback");
            } catch (AssertionError e) {
                if (tries == 0) {
                    throw e;
                }
            }
        }
        JSONObject reply = new JSONObject(message);
        assertEquals("videoPlayOnClose", reply.getString("type"));
        return reply;
    }

    /** Waits until the player's dialog shows. */
    private Dialog shown() {
        // Polls for up to 30 s of real time, settling messages between looks; getLatestDialog
        // gives the most recently created dialog.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            UnityMessages.settle();
        }
        throw new AssertionError("the player never showed");
    }

    private static View view(Dialog dialog, String id) {
        // Ids are resolved by name in the dialog context's package at run time.
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    @Test
    public void progressiveVideoShowsWhenReadyPlaysThroughTheCacheAndClosesAtItsEnd() throws Exception {
        // The two flags after the name, as these tests use them: close the player when the video
        // ends, and show the close button.
        SdkPlayerBridge.openVideo(ExampleHost.media() + "/clip.mp4", "intro", true, true);
        Dialog dialog = shown();
        assertNotNull(view(dialog, "video_view"));
        assertEquals(View.VISIBLE, view(dialog, "iv_close").getVisibility());

        JSONObject reply = close();
        assertEquals(0, reply.getInt("reason"));
        assertEquals("intro", reply.getString("videoName"));
        assertEquals("ok", reply.getString("message"));
        assertFalse(dialog.isShowing());
        File folder = new File(game.getFilesDir(), CacheUtils.VIDEO);
        // The full URL is the cache key, and the cached data lands in the CacheUtils.VIDEO folder
        // under files.
        assertTrue(CacheUtils.getSimpleCacheInstance(game).getKeys().contains(ExampleHost.media() + "/clip.mp4"));
        assertTrue(folder.list().length > 0);
    }

    @Test
    public void hlsVideoPlaysToItsEnd() throws Exception {
        SdkPlayerBridge.openVideo(ExampleHost.media() + "/clip.m3u8", "intro-hls", true, false);
        // With the last flag false the close button is gone.
        assertEquals(View.GONE, view(shown(), "iv_close").getVisibility());
        JSONObject reply = close();
        assertEquals(0, reply.getInt("reason"));
        assertEquals("intro-hls", reply.getString("videoName"));
    }

    @Test
    public void withoutAutoCloseTheEndKeepsThePlayerUntilTheCloseButton() throws Exception {
        SdkPlayerBridge.openVideo(ExampleHost.media() + "/clip.mp4", "skip", false, true);
        Dialog dialog = shown();
        unity.assertNone("Video", "FPSDKStreamMediaCallback", 4500);
        assertTrue(dialog.isShowing());

        // A close-button click gives reason 1 with code 0.
        view(dialog, "iv_close").performClick();
        JSONObject reply = close();
        assertEquals(1, reply.getInt("reason"));
        assertEquals(0, reply.getInt("code"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theGameInTheBackgroundPausesTheVideoAndBackInFrontResumesIt() throws Exception {
        SdkPlayerBridge.openVideo(ExampleHost.media() + "/clip.mp4", "bg", true, true);
        shown();
        // While paused no close reply comes for 4.5 s; after resume the video still plays to its
        // end with reason 0.
        controller.pause();
        unity.assertNone("Video", "FPSDKStreamMediaCallback", 4500);
        controller.resume();
        assertEquals(0, close().getInt("reason"));
    }

    @Test
    public void aFailingUrlClosesWithReason2AndTheNextOpenPlays() throws Exception {
        SdkPlayerBridge.openVideo(ExampleHost.media() + "/missing.mp4", "broken", true, true);
        JSONObject reply = close();
        assertEquals(2, reply.getInt("reason"));
        assertEquals("broken", reply.getString("videoName"));
        // A missing file is reported with reason 2 and the message Source error.
        assertEquals("Source error", reply.getString("message"));

        // the dialog never showed: it must not block the next video
        SdkPlayerBridge.openVideo(ExampleHost.media() + "/clip.mp4", "next", true, true);
        shown();
        assertEquals("next", close().getString("videoName"));
    }

    @Test
    public void aMediaTypeTheEngineCannotPlayClosesWithReason2() throws Exception {
        // Unlike the missing file, where code goes unchecked, this failure must give code -1.
        SdkPlayerBridge.openVideo(ExampleHost.media() + "/clip.mpd", "dash", true, true);
        JSONObject reply = close();
        assertEquals(2, reply.getInt("reason"));
        assertEquals(-1, reply.getInt("code"));
    }

    @Test
    public void closeVideoDismissesSilentlyAndOpenPlaysAgain() throws Exception {
        SdkPlayerBridge.openVideo(ExampleHost.media() + "/clip.mp4", "first", false, true);
        Dialog first = shown();
        // closeVideo dismisses the dialog without sending any reply.
        SdkPlayerBridge.closeVideo();
        unity.assertNone("Video", "FPSDKStreamMediaCallback", 500);
        assertFalse(first.isShowing());

        SdkPlayerBridge.openVideo(ExampleHost.media() + "/clip.mp4", "again", true, true);
        shown();
        assertEquals("again", close().getString("videoName"));
    }

    @Test
    public void closeVideoWhileLoadingStopsThatVideo() throws Exception {
        SdkPlayerBridge.openVideo(ExampleHost.media() + "/clip.mp4", "loading", true, true);
        // Called right after open, before the dialog shows; a dialog must already exist for the
        // check below, and it is not showing.
        SdkPlayerBridge.closeVideo();
        unity.assertNone("Video", "FPSDKStreamMediaCallback", 4500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
