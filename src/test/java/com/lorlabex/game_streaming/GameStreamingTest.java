/*
 * Robolectric tests of the streaming overlay as the game drives it through UnityBridge. They cover
 * the home page's preview, channel strip and all-live grid, server pushes, analytics events and
 * the tick heartbeat. Results are checked against the status replies Unity receives and against
 * StreamingServer's records. Most tests call init and then openAndPreview, which needs Open,
 * Authed and Video in that order and then waits for the preview player to play. Error cases change
 * StreamingServer before or after opening, with a channel code, list maintenance, a bad token or
 * going offline, and then check the dialog or text shown.
 */
package com.lorlabex.game_streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameRankDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.MaintenanceDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page.GameLiveView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview.RefreshRecyclerView;
import com.lorlabex.example.Device;
import com.lorlabex.game_streaming.unity.UnityBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.gss.StreamingServer;

/** Game streaming part 1 as the game calls it: UnityBridge, the overlay's home page, the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class GameStreamingTest extends GameStreamingBase {

    private void init(String token) throws Exception {
        UnityBridge.initWithConfig("{\"method\":\"init\",\"parameters\":{\"token\":\"" + token + "\",\"language\":\"en\"}}");
        // The init reply is consumed here, so the next status() call reads the first reply that
        // open produces.
        assertEquals("init", status());
    }

    /** Opens the overlay and waits for the first preview to play. */
    private void openAndPreview() throws Exception {
        UnityBridge.sendMessage("{\"method\":\"open\"}");
        assertEquals("GSS_StreamingStatus_Open", status());
        assertEquals("GSS_StreamingStatus_Authed", status());
        assertEquals("GSS_StreamingStatus_Video", status());
        until(() -> player().getPlayerStatus() == PlayerStatus.PLAYING);
    }

    private AgoraVideoView player() {
        return game.findViewById(R.id.agora_player_view);
    }

    private Long previewedChannel() {
        // Called only after openAndPreview, when the home view model already holds a channel.
        return RequestUtils.getHomeViewModel().getChannelInfoData().getValue().getChannelID();
    }

    private static List<View> views(View root, int id) {
        // Unlike the live test's shown(), this keeps hidden views too.
        return Device.all(root).stream().filter(v -> v.getId() == id).toList();
    }

    private String statusText() {
        return ((TextView) game.findViewById(R.id.tv_agora_status_text)).getText().toString();
    }

    @Test
    public void openLogsInListsAndPreviewsTheFirstLiveChannel() throws Exception {
        init("game-token-1");
        openAndPreview();
        // 1001 is the first live channel, and the access token exists once login has answered.
        assertEquals(Long.valueOf(1001), previewedChannel());
        assertNotNull(GSSLib.getAccessToken());
        // three live channels: the strip keeps its empty slot
        assertEquals(View.VISIBLE, game.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void selectingAChannelPreviewsItAndItsEndReadsTheListAgain() throws Exception {
        init("game-token-1");
        openAndPreview();
        // Waits for three banners in the strip, then taps the second banner's parent to preview
        // 1002. Taking 1002 off the air makes the list reload, and the preview falls back to 1001.
        until(() -> views(game.getWindow().getDecorView(), R.id.iv_rec_item_banner).size() == 3);
        ((View) views(game.getWindow().getDecorView(), R.id.iv_rec_item_banner).get(1).getParent()).performClick();
        until(() -> previewedChannel() == 1002 && player().getPlayerStatus() == PlayerStatus.PLAYING);
        StreamingServer.setLive(1002, false);
        until(() -> previewedChannel() == 1001 && player().getPlayerStatus() == PlayerStatus.PLAYING);
    }

    @Test
    public void thePreviewOnTheHomePageShowsTheRankPanelAndClosingTheOverlayClosesIt() throws Exception {
        init("game-token-1");
        openAndPreview();
        // The preview opens the rank panel. Its web view sits two levels under the content frame
        // and has loaded the server's /rank page, and a close message dismisses the panel.
        Dialog rank = ShadowDialog.getLatestDialog();
        assertTrue(rank instanceof GameRankDialog && rank.isShowing());
        CompatWebView page = (CompatWebView) ((ViewGroup) ((ViewGroup) rank.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(StreamingServer.url() + "/rank", shadowOf(page.getWebView()).getLastLoadedUrl());
        UnityBridge.sendMessage("{\"method\":\"close\"}");
        until(() -> !rank.isShowing());
    }

    @Test
    public void closeButtonBackKeyAndCloseMessageCloseAndReleaseAndOpenAgain() throws Exception {
        init("game-token-1");
        openAndPreview();
        // Waits for the RTM processor to exist, so the null check after closing shows that close
        // clears it.
        until(() -> GssRTMClient.getInstance().getRTMQuestProcessor() != null);
        game.findViewById(R.id.view_home_close_button).performClick();
        assertEquals("GSS_StreamingStatus_Closed", status());
        assertNull(game.findViewById(R.id.agora_player_view));
        assertNull(GssRTMClient.getInstance().getRTMQuestProcessor());

        openAndPreview();
        // BACK goes to the enclosing GameLiveView, found by climbing from fl_root_page_view, and
        // it closes the overlay with a Closed status.
        View overlay = game.findViewById(R.id.fl_root_page_view);
        while (!(overlay instanceof GameLiveView)) {
            overlay = (View) overlay.getParent();
        }
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("GSS_StreamingStatus_Closed", status());

        openAndPreview();
        UnityBridge.sendMessage("{\"method\":\"close\"}");
        assertEquals("GSS_StreamingStatus_Closed", status());
        assertNull(game.findViewById(R.id.agora_player_view));
    }

    @Test
    public void channelWarning20023ShowsItsDialogOnceAndNoPreview() throws Exception {
        // Code 20023 on 1001 makes opening show an AlertDialog with no player status set.
        StreamingServer.setChannelCode(1001, 20023);
        init("game-token-1");
        UnityBridge.sendMessage("{\"method\":\"open\"}");
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertNull(player().getPlayerStatus());
        // a second error answer (the refresh button) shows nothing more: the page waits for the user
        player().findViewById(R.id.iv_agora_refresh).performClick();
        // The refresh tap sends no video callback within 500 ms, and the same dialog is still the
        // latest one.
        unity.assertNone("Stream", "nativeGSSVideoCallback", 500);
        assertEquals(warning, ShadowDialog.getLatestDialog());
    }

    @Test
    public void listMaintenanceShowsTheMaintenanceNotice() throws Exception {
        // List maintenance makes opening show MaintenanceDialog with the server's text in
        // intro_content.
        StreamingServer.setListMaintenance("back at 18:00");
        init("game-token-1");
        UnityBridge.sendMessage("{\"method\":\"open\"}");
        until(() -> ShadowDialog.getLatestDialog() instanceof MaintenanceDialog);
        assertEquals("back at 18:00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.intro_content)).getText().toString());
    }

    @Test
    public void badGameTokenFailsAuthAndShowsTheExitNotice() throws Exception {
        // An unknown token gets Open and then Auth_Fail. The exit alert's positive button closes
        // the overlay with a Closed status.
        init("no-such-token");
        UnityBridge.sendMessage("{\"method\":\"open\"}");
        assertEquals("GSS_StreamingStatus_Open", status());
        assertEquals("GSS_StreamingStatus_Auth_Fail", status());
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("GSS_StreamingStatus_Closed", status());
    }

    @Test
    public void offlineShowsTheNetworkErrorWhenTheListIsReadAgain() throws Exception {
        init("game-token-1");
        openAndPreview();
        // Offline, pausing and resuming the Activity reads the list again, and the player's status
        // text shows the network error.
        StreamingServer.setOnline(false);
        controller.pause().resume();
        until(() -> "Network error, please check your connection".equals(statusText()));
    }

    @Test
    public void allLiveGridHasTheServerTabsAndShowsEachTypesChannels() throws Exception {
        init("game-token-1");
        openAndPreview();
        // the first load fails (offline): no tabs; the next load brings them
        StreamingServer.setOnline(false);
        // The first load runs offline and shows the empty view. Back online, autoRefresh loads
        // three tabs with Casual third.
        game.findViewById(R.id.iv_all_live_list_btn_image).performClick();
        LinearLayout tabs = game.findViewById(R.id.gss_id_live_tab);
        View all = game.findViewById(R.id.gss_id_live_all);
        until(() -> all.findViewById(R.id.empty_view).isShown());
        StreamingServer.setOnline(true);
        ((RefreshRecyclerView) all.findViewById(R.id.video_list)).autoRefresh();
        until(() -> tabs.getChildCount() == 3 && tabs.isShown());
        assertEquals("Casual", ((TextView) tabs.getChildAt(2)).getText().toString());
        // The grid is the refresh view's second child. It lists 4 channels on the first tab and 2
        // after the third tab is tapped.
        RecyclerView allGrid = (RecyclerView) ((ViewGroup) all.findViewById(R.id.video_list)).getChildAt(1);
        until(() -> allGrid.getAdapter().getItemCount() == 4);
        tabs.getChildAt(2).performClick();
        until(() -> allGrid.getAdapter().getItemCount() == 2);
        // an item opens the live page; BACK returns to the grid
        until(() -> views(allGrid, R.id.gss_id_live_item_img).size() == 2);
        ((View) views(allGrid, R.id.gss_id_live_item_img).get(0).getParent().getParent()).performClick();
        // Tapping an item's grandparent replaces the grid with the live page; iv_back removes that
        // page and shows the grid again.
        assertNotNull(game.findViewById(R.id.glv_live_layout));
        assertNull(game.findViewById(R.id.gss_id_live_all));
        game.findViewById(R.id.iv_back).performClick();
        assertNull(game.findViewById(R.id.glv_live_layout));
        assertTrue(game.findViewById(R.id.gss_id_live_all).isShown());
    }

    @Test
    public void pushesSetSwitchesUserRedDotAndMaintenanceRereadsTheChannel() throws Exception {
        init("game-token-1");
        openAndPreview();
        until(() -> GssRTMClient.getInstance().getRTMQuestProcessor() != null);
        // The switch starts true, so the later false comes from the broadcast subtype-40 push.
        // Subtype 80 renames the user and subtype 90 sets the mini-streamer red dot.
        assertTrue(AuthCheckConfig.getInstance(game).isVideoFunctionOnoff());
        // malformed: a subtype-40 push whose m is "null" is ignored
        StreamingServer.push(501, "p2p", 40, "null");
        StreamingServer.push(501, "broadcast", 40, "{\"gameID\":7,\"allFunctionOnoff\":false,\"chatFunctionOnoff\":true,\"tipsFunctionOnoff\":true}");
        StreamingServer.push(501, "p2p", 80, "{\"userInfo\":{\"name\":\"Renamed\"}}");
        StreamingServer.push(501, "p2p", 90, "{}");
        until(() -> !AuthCheckConfig.getInstance(game).isVideoFunctionOnoff()
                && "Renamed".equals(GSSLib.getAuthBean().getUserInfo().getName())
                && RequestUtils.getLiveViewModel().getRedDotDataCache().getValue() != null);
        assertEquals(Boolean.TRUE, RequestUtils.getLiveViewModel().getRedDotDataCache().getValue().get("user_mini_streamer_red_dot"));
        // With 1001 set to 20022, a subtype-42 room push naming it makes the page read the channel
        // again and show MaintenanceDialog.
        StreamingServer.setChannelCode(1001, 20022);
        StreamingServer.push(501, "room", 42, "{\"channelID\":1001}");
        until(() -> ShadowDialog.getLatestDialog() instanceof MaintenanceDialog);
        // Turns the switch back on because AuthCheckConfig comes from getInstance and is shared
        // with later tests.
        AuthCheckConfig.getInstance(game).setAllFuncSwitch(true);
    }

    /** The first event of that name and source the collector received, or null. */
    private static JSONObject biEvent(String event, String source) {
        // Matches on the event name and detail.source and takes the first match in the collector's
        // list, whose order the callers do not rely on.
        return StreamingServer.biEvents().stream().filter(e -> e.optString("event").equals(event)
                && source.equals(e.optJSONObject("detail").optString("source"))).findFirst().orElse(null);
    }

    @Test
    public void theScreensBIEventsReachTheCollectorWithTheUserAndThePackageChannel() throws Exception {
        // This init sets a package channel instead of a language, and it appears as pkg_channel in
        // the collected events.
        UnityBridge.initWithConfig("{\"method\":\"init\",\"parameters\":{\"token\":\"game-token-1\",\"channel\":\"google\"}}");
        assertEquals("init", status());
        openAndPreview();
        game.findViewById(R.id.ll_go_live_layout).performClick();
        // the events are sent one request each, so they may arrive in any order
        until(() -> biEvent("player_EnterLiveRoom", "1") != null && biEvent("recommender_ChannelListShowed", "1") != null);
        JSONObject entered = biEvent("player_EnterLiveRoom", "1");
        assertEquals("501", entered.getString("user_id"));
        assertEquals("google", entered.getString("pkg_channel"));
        assertTrue(entered.getLong("event_ts") > 0);
        // the channel list was shown before the login answered: no user yet, the same launch
        JSONObject listed = biEvent("recommender_ChannelListShowed", "1");
        // The list event has an empty user_id while the room event has 501, and both share one
        // non-empty launch_id.
        assertEquals("", listed.getString("user_id"));
        assertFalse(entered.getString("launch_id").isEmpty());
        assertEquals(entered.getString("launch_id"), listed.getString("launch_id"));
    }

    @Test
    public void tickHeartbeatPostsEveryIntervalWhilePreviewingAndStopsOnClose() throws Exception {
        init("game-token-1");
        openAndPreview();
        // Waits for two ticks, the second being the preview of 1001. After close, no video
        // callback arrives within 2.5 s and the tick count stays where it was.
        until(() -> StreamingServer.ticks().size() >= 2);
        assertEquals("1001 Preview", StreamingServer.ticks().get(1));
        UnityBridge.sendMessage("{\"method\":\"close\"}");
        assertEquals("GSS_StreamingStatus_Closed", status());
        int sent = StreamingServer.ticks().size();
        unity.assertNone("Stream", "nativeGSSVideoCallback", 2500);
        assertEquals(sent, StreamingServer.ticks().size());
    }
}
