/*
 * Robolectric tests of the streaming library's dialogs, built directly on a bare Activity: the
 * general web dialog, the two side panels, the settings dialog and the exchange view. setUp
 * initialises LanguageUtils with the Activity before any dialog exists, and the text assertions
 * expect English strings. The settings and exchange tests first call login(), which starts
 * StreamingServer, sends init and open through UnityBridge and waits for GSSLib's access token.
 * Their later polling loops share the deadline login returns. Those two tests close game streaming
 * in finally, so the next test starts without an open overlay even after a failed assertion.
 */
package com.lorlabex.game_streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CommonH5Dialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ExChangeDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameRankDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.LiveMiniStreamerDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SettingsDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.lorlabex.game_streaming.unity.UnityBridge;
import com.lorlabex.testing.UnityMessages;
import com.lorlabex.tools.KGTools;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.gss.StreamingServer;

/** Game streaming part 3: the web dialogs, created and shown as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class GameStreamingDialogsTest {
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        LanguageUtils.getInstance().init(game);
    }

    /**
     * Reads the last URL Robolectric recorded for the WebView inside a CompatWebView. The cast
     * gives shadowOf the framework WebView type.
     */
    private static String loaded(CompatWebView view) {
        return shadowOf((WebView) view.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void theH5DialogShowsItsPageOrWaitsForItAndClosesOnAnError() {
        CommonH5Dialog dialog = new CommonH5Dialog(game);
        // loadPage shows the dialog at once and loads the URL into its web view.
        dialog.loadPage("https://h5.example/event");
        assertTrue(dialog.isShowing());
        assertEquals("https://h5.example/event", loaded(dialog.getWebView()));
        // dismiss loads about:blank into the same web view, so a closed dialog keeps no page
        // loaded.
        dialog.dismiss();
        assertEquals("about:blank", loaded(dialog.getWebView()));

        // a delayed page shows only once it has loaded; an error closes it instead
        dialog.loadDelayedPage("https://h5.example/late");
        // While a delayed page loads, the decor view is not shown. Calling onPageFinished on the
        // WebViewClient the dialog installed plays the part of the page finishing, and the dialog
        // then appears.
        assertFalse(dialog.getWindow().getDecorView().isShown());
        shadowOf((WebView) dialog.getWebView().getWebView()).getWebViewClient().onPageFinished(dialog.getWebView().getWebView(), "https://h5.example/late");
        assertTrue(dialog.getWindow().getDecorView().isShown());
        dialog.dismiss();
        dialog.loadDelayedPage("https://h5.example/broken");
        // onError while a delayed page is pending leaves the dialog not showing.
        dialog.onError();
        assertFalse(dialog.isShowing());

        // closed while its page still loads: it stays closed
        dialog.loadDelayedPage("https://h5.example/late");
        // dismiss comes before any onPageFinished for this load, and the dialog is checked as
        // closed right after it.
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSidePanelsLoadTheirPageAndAnOutsideTapClosesThemAfterAMoment() {
        // Each panel passes its web view to this listener when an outside tap closes it. Both
        // panels add to the same list, so the mini streamer's view lands at index 1.
        List<CompatWebView> dismissed = new ArrayList<>();
        GameRankDialog rank = new GameRankDialog(game);
        rank.setFrameLayoutClickListener(dismissed::add);
        rank.show("https://h5.example/rank");
        assertTrue(rank.isShowing());
        // The content frame's first child is the area outside the panel. A tap right after show()
        // returns false, so it is not handled yet.
        View outside = ((ViewGroup) rank.findViewById(android.R.id.content)).getChildAt(0);
        assertFalse(outside.performClick());
        // After 800 ms of main-looper time, the same tap closes the panel and hands its web view
        // to the listener once, with about:blank loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        outside.performClick();
        assertFalse(rank.isShowing());
        assertEquals(1, dismissed.size());
        assertEquals("about:blank", loaded(dismissed.get(0)));

        LiveMiniStreamerDialog mini = new LiveMiniStreamerDialog(game);
        mini.setFrameLayoutClickListener(dismissed::add);
        mini.show("https://h5.example/mini");
        // The title shows the English "Mini streamer" string, and the URL loads into the web view
        // with the mini-streamer id. That same view is the one later passed to the listener.
        assertEquals("Mini streamer", ((TextView) mini.findViewById(R.id.settings_title)).getText().toString());
        CompatWebView page = mini.findViewById(R.id.gss_id_ministreamer_web);
        assertEquals("https://h5.example/mini", loaded(page));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        ((ViewGroup) mini.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(mini.isShowing());
        assertSame(page, dismissed.get(1));
    }

    /** The user taps a switch: its touch (which sends the change) and its toggle. */
    private static void tap(Switch view) {
        // Down time and event time are both now. The UP event is dispatched before performClick,
        // so the switch handles the touch before it toggles, in the order of a real tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -1, -1, 0));
        view.performClick();
    }

    /** The player logs in (the overlay opened once): the dialogs' requests carry the access token. */
    private long login() throws Exception {
        // Repeats what the game does: KGTools and Unity's current Activity point at this Activity,
        // and StreamingServer is started and reset to its data. Then init and open go through
        // UnityBridge.
        KGTools.init(game);
        UnityPlayer.currentActivity = game;
        StreamingServer.start();
        StreamingServer.reset();
        UnityBridge.initWithConfig("{\"method\":\"init\",\"parameters\":{\"token\":\"game-token-1\",\"language\":\"en\"}}");
        UnityBridge.sendMessage("{\"method\":\"open\"}");
        // The wait ends when a token exists or after 30 s, without failing by itself. The deadline
        // is returned so each test's later loops share the same 30 s budget.
        long end = System.currentTimeMillis() + 30000;
        while (GSSLib.getAccessToken() == null && System.currentTimeMillis() < end) {
            UnityMessages.settle();
        }
        return end;
    }

    @Test
    public void settingsLoadTheSwitchesFromTheServerSaveAChangeAndRevertAFailedOne() throws Exception {
        long end = login();
        try {
            SettingsDialog dialog = new SettingsDialog(game);
            // The switches stay disabled until the server's settings arrive. Once live is enabled,
            // the checked states show the loaded values: live on, video off.
            dialog.show();
            Switch live = dialog.findViewById(R.id.anchor_go_live_notify_switch_btn);
            Switch video = dialog.findViewById(R.id.anchor_video_update_notify_switch_btn);
            assertFalse(live.isEnabled());
            while (!live.isEnabled() && System.currentTimeMillis() < end) {
                UnityMessages.settle();
            }
            assertTrue(live.isChecked());
            assertFalse(video.isChecked());

            tap(video);
            // notifySettings(501) returns the text "null" until a save for user 501 has reached
            // StreamingServer. After the video tap, both fields read true.
            while (StreamingServer.notifySettings(501).equals("null") && System.currentTimeMillis() < end) {
                UnityMessages.settle();
            }
            assertEquals("{\"stream\":true,\"video\":true}", StreamingServer.notifySettings(501));
            assertTrue(video.isChecked());

            // With the server offline, the tap turns live off at once. The failed save then turns
            // it back on, and the stored settings stay as saved before.
            StreamingServer.setOnline(false);
            tap(live);
            assertFalse(live.isChecked());
            while (!live.isChecked() && System.currentTimeMillis() < end) {
                UnityMessages.settle();
            }
            assertTrue("a failed save puts the switch back", live.isChecked());
            assertEquals("{\"stream\":true,\"video\":true}", StreamingServer.notifySettings(501));
            dialog.release();
        } finally {
            // Restores the server to online and closes streaming even when an assertion above
            // failed.
            StreamingServer.setOnline(true);
            GSSLib.closeGameStreaming();
        }
    }

    @Test
    public void anExchangePicksAnAmountInStepsConfirmsItAndTheBalancesChange() throws Exception {
        long end = login();
        try {
            ExChangeDialog exchange = new ExChangeDialog(game);
            // ExChangeDialog is a view rather than a Dialog, so it is added to the Activity's
            // content before show().
            game.addContentView(exchange, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // With this configuration, step 5 shows 500 in the main count and 50 in the second, so
            // each step adds 100 and 10, as the assertions below check.
            exchange.setConfiguation(10, 1000L, 100, 10);
            exchange.setGameBalace(1000L, 20L);
            exchange.show();
            SeekBar bar = exchange.findViewById(R.id.amount_seek_bar);
            // a drag to step 4, then "+" is step 5 (the drag's step, not its silver)
            bar.setProgress(4);
            // setProgress(4) is the drag and onStopTrackingTouch ends it. Then +, − and + move 4
            // to 5, to 4 and to 5, and the counts follow the step.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            exchange.findViewById(R.id.plus_btn).performClick();
            exchange.findViewById(R.id.substract_btn).performClick();
            exchange.findViewById(R.id.plus_btn).performClick();
            assertEquals(5, bar.getProgress());
            assertEquals("500", ((TextView) exchange.findViewById(R.id.main_unit_count)).getText().toString());
            assertEquals("50", ((TextView) exchange.findViewById(R.id.second_unit_count)).getText().toString());

            // operate_btn shows the confirmation text built from both counts. The confirm button
            // sends the exchange, and the loop waits for the view to hide itself.
            exchange.findViewById(R.id.operate_btn).performClick();
            assertEquals("Spend 500 to get 50 silver?", ((TextView) exchange.findViewById(R.id.double_check_text)).getText().toString());
            exchange.findViewById(R.id.double_check_confirm).performClick();
            while (exchange.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
                UnityMessages.settle();
            }
            // The toast, the view's balance labels and the server's balance for 501 agree: game
            // currency 1000 − 500 = 500, silver 20 + 50 = 70.
            assertEquals("Exchanged", ShadowToast.getTextOfLatestToast());
            assertEquals("500", ((TextView) exchange.findViewById(R.id.come_some_nime_count)).getText().toString());
            assertEquals("70", ((TextView) exchange.findViewById(R.id.silver_makr_count)).getText().toString());
            assertEquals("{\"gameBalance\":500,\"silver\":70}", StreamingServer.balance(501).toString());

            // more than is left: the server's 10000 answer is toasted, the balances stay
            exchange.setGameBalace(900L, 70L);
            // The view is reset to 900 and 70 and moved to step 9, which asks for more game
            // currency than the server's 500. The server's error is toasted, the view stays
            // visible and the server's balance is unchanged.
            exchange.show();
            bar.setProgress(9);
            exchange.findViewById(R.id.operate_btn).performClick();
            exchange.findViewById(R.id.double_check_confirm).performClick();
            while (!"Not enough game currency for this exchange".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
                UnityMessages.settle();
            }
            assertEquals(View.VISIBLE, exchange.getVisibility());
            assertEquals("{\"gameBalance\":500,\"silver\":70}", StreamingServer.balance(501).toString());
        } finally {
            GSSLib.closeGameStreaming();
        }
    }
}
