/*
 * Robolectric tests of the live room entered from the overlay's home page, using
 * GameStreamingBase's setup with StreamingServer serving channel 1001. Every test starts with
 * openRoom, which logs in through UnityBridge, checks the status replies in order, waits for the
 * preview player to play, taps go-live and waits for the live player. The helpers find views by
 * id, some counting only views currently shown, and advance the main looper's clock. setOnline
 * switches the device's network through Robolectric's ConnectivityManager shadow, separately from
 * StreamingServer.setOnline.
 */
package com.lorlabex.game_streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.lorlabex.example.Device;
import com.lorlabex.game_streaming.unity.UnityBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.gss.StreamingServer;

/** Game streaming part 2: the live room (page 257) opened from the home page, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameStreamingLiveTest extends GameStreamingBase {

    /**
     * Holds the active network captured on the first setOnline call, so going back online restores
     * that same NetworkInfo.
     */
    private NetworkInfo wifi;

    /** Logs in, opens the overlay and goes live into the previewed channel (1001). */
    private void openRoom() throws Exception {
        UnityBridge.initWithConfig("{\"method\":\"init\",\"parameters\":{\"token\":\"game-token-1\",\"language\":\"en\"}}");
        assertEquals("init", status());
        // open carries an entry rectangle. Open, Authed and Video must arrive in this order before
        // the preview player is polled.
        UnityBridge.sendMessage("{\"method\":\"open\",\"parameters\":{\"entry\":{\"left\":10,\"top\":10,\"right\":60,\"bottom\":60}}}");
        assertEquals("GSS_StreamingStatus_Open", status());
        assertEquals("GSS_StreamingStatus_Authed", status());
        assertEquals("GSS_StreamingStatus_Video", status());
        until(() -> ((AgoraVideoView) game.findViewById(R.id.agora_player_view)).getPlayerStatus() == PlayerStatus.PLAYING);
        // Going live enters the previewed channel. The live player view only exists after that,
        // hence the null check before reading its status.
        game.findViewById(R.id.ll_go_live_layout).performClick();
        until(() -> game.findViewById(R.id.avv_live_player_view) != null
                && ((AgoraVideoView) game.findViewById(R.id.avv_live_player_view)).getPlayerStatus() == PlayerStatus.PLAYING);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward so delayed posts due within millis run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private int followState() {
        // The follow animator's shown child, which the tests read as 0 while a request is pending,
        // 1 for not followed and 2 for followed.
        return ((ViewAnimator) game.findViewById(R.id.va_subscribe_layout)).getDisplayedChild();
    }

    private static List<View> shown(View root, int id) {
        // Device.all walks the tree under root. Only views with this id that are currently shown
        // are kept, so hidden copies elsewhere are skipped.
        return Device.all(root).stream().filter(v -> v.getId() == id && v.isShown()).toList();
    }

    private View first(int id) {
        List<View> found = shown(game.getWindow().getDecorView(), id);
        // Returns null instead of throwing when none is shown, so it can be polled inside until().
        return found.isEmpty() ? null : found.get(0);
    }

    /** A tap on the n-th sticker pack's tab. */
    private void tab(int n) {
        View view = shown(game.getWindow().getDecorView(), R.id.tab_icon_img).get(n);
        // The icon itself may not take taps, so the loop climbs to the first clickable ancestor,
        // which receives the click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (wifi == null) {
            wifi = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
    }

    @Test
    public void theRoomShowsItsChannelFollowsUnfollowsAndChats() throws Exception {
        openRoom();
        assertEquals("Ranked climb", text(R.id.tv_live_title));
        assertEquals("Aster", text(R.id.iv_live_user_name));
        assertEquals("1.2K", text(R.id.tv_live_viewer_counts));
        // The room opens on child 1, not followed.
        assertEquals(1, followState());

        game.findViewById(R.id.follow_tv).performClick();
        until(() -> followState() == 2);
        // Following raises StreamingServer's count for 9001 to 1521, and unfollowing below returns
        // it to 1520.
        assertEquals(1521, StreamingServer.getFollowers(9001));

        // the page's followed mark (the follow guide holds another view_subscribe_btn)
        ((ViewAnimator) game.findViewById(R.id.va_subscribe_layout)).getChildAt(2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The unfollow goes through a confirmation AlertDialog whose positive button sends it. The
        // animator then returns to child 1.
        until(() -> followState() == 1);
        assertEquals(1520, StreamingServer.getFollowers(9001));

        // The emoji keyboard toggle is tapped before typing. The sent text appears in the chat
        // list under the player's name, and the server logs channel, sender, type and text.
        game.findViewById(R.id.emoji_keyboard).performClick();
        ((TextView) game.findViewById(R.id.et_live_chat_input)).setText("Hello room");
        game.findViewById(R.id.tv_live_chat_send).performClick();
        until(() -> text(R.id.tv_live_chat_list).equals("Player One: Hello room"));
        assertEquals("[1001 Player One Text Hello room]", StreamingServer.roomMessages().toString());
    }

    @Test
    public void aFailedFollowPutsTheFollowButtonBack() throws Exception {
        openRoom();
        // Offline, the tap switches to the pending child 0 at once. The failure puts child 1 back,
        // and the view model records no subscription for 9001.
        StreamingServer.setOnline(false);
        game.findViewById(R.id.follow_tv).performClick();
        assertEquals(0, followState());
        until(() -> followState() == 1);
        assertFalse(RequestUtils.getLiveViewModel().getSubscribeData(9001));
    }

    @Test
    public void pictureInPictureNeedsTheLiveCameraAndAudioModeShrinksToTheGame() throws Exception {
        openRoom();
        ViewAnimator room = game.findViewById(R.id.va_root_layout);
        // The float button shows child 1 of the room animator and reports Float. Go-live returns
        // to child 0 and reports Video.
        game.findViewById(R.id.iv_float_btn_image).performClick();
        assertEquals("GSS_StreamingStatus_Float", status());
        assertEquals(1, room.getDisplayedChild());
        game.findViewById(R.id.view_go_live_btn).performClick();
        assertEquals("GSS_StreamingStatus_Video", status());
        assertEquals(0, room.getDisplayedChild());

        // Once 1001's camera is off and 200 ms have passed, the float button no longer switches
        // the room; the float warning shows instead.
        StreamingServer.setCamera(1001, false);
        idle(200);
        game.findViewById(R.id.iv_float_btn_image).performClick();
        assertEquals(0, room.getDisplayedChild());
        assertEquals(View.VISIBLE, game.findViewById(R.id.fl_float_warning).getVisibility());

        // Audio-only reports Audio. After 2.1 s of looper time a tick marked Audio reaches the
        // server for 1001, and a new open message returns to Video.
        game.findViewById(R.id.audio_only_btn).performClick();
        assertEquals("GSS_StreamingStatus_Audio", status());
        idle(2100);
        until(() -> StreamingServer.ticks().contains("1001 Audio"));
        UnityBridge.sendMessage("{\"method\":\"open\"}");
        assertEquals("GSS_StreamingStatus_Video", status());
    }

    @Test
    public void stickerPacksShowTheirLockOrStickersAndAStickerReachesTheRoom() throws Exception {
        openRoom();
        game.findViewById(R.id.gif_enty).performClick();
        // Waits for the pack tabs and for the first shown view_animator to reach child 2 before
        // any tab is tapped.
        until(() -> first(R.id.tab_icon_img) != null && ((ViewAnimator) first(R.id.view_animator)).getDisplayedChild() == 2);
        // pack 2 can be unlocked: its button; unlocking lists its stickers
        tab(1);
        until(() -> first(R.id.btn_un_lock) != null);
        first(R.id.btn_un_lock).performClick();
        until(() -> "Sticker pack unlocked".equals(ShadowToast.getTextOfLatestToast()) && first(R.id.icon) != null);
        // pack 3 needs a level: the warning and no button
        tab(2);
        // The third pack shows its level warning, and first() returning null confirms it has no
        // unlock button.
        until(() -> first(R.id.tv_un_lock_warning) != null);
        assertEquals("Reach mini-streamer level 5 to unlock", ((TextView) first(R.id.tv_un_lock_warning)).getText().toString());
        assertEquals(null, first(R.id.btn_un_lock));

        tab(1);
        until(() -> first(R.id.icon) != null);
        ((View) first(R.id.icon).getParent()).performClick();
        // The tap on the sticker's parent posts "[Sticker]" to the chat, sends the sticker's image
        // URL on the local port to the server and closes the sticker input.
        until(() -> text(R.id.tv_live_chat_list).equals("Player One: [Sticker]"));
        assertTrue(StreamingServer.roomMessages().get(0).matches("1001 Player One Sticker http://127.0.0.1:\\d+/img/sticker-s2-a.png"));
        assertEquals(View.GONE, game.findViewById(R.id.gif_input_container).getVisibility());
    }

    @Test
    public void theFollowGuideFollowsATreasureBoxIsClaimedOnlineAndAGreetingPlays() throws Exception {
        openRoom();
        // 5 s of looper time lets the follow guide appear; its count text is polled until it is
        // not empty.
        idle(5000);
        until(() -> first(R.id.iv_guid_live_follow_num) != null && ((TextView) first(R.id.iv_guid_live_follow_num)).getText().length() > 0);
        assertEquals("1520 followers", ((TextView) first(R.id.iv_guid_live_follow_num)).getText().toString());
        first(R.id.view_subscribe_btn).performClick();
        until(() -> followState() == 2);
        assertEquals("Followed", ((TextView) first(R.id.view_subscribe_btn)).getText().toString());

        StreamingServer.dropBox(1001, "box-1", 1);
        // After a box drops for 1001 the timer view appears, and 1.3 s later it reads Claim.
        until(() -> first(R.id.git_bag_timer) != null);
        idle(1300);
        until(() -> text(R.id.git_bag_timer).equals("Claim"));
        // With the device offline, the tap only toasts the network error. Back online, the claim
        // opens the reward dialog and removes the timer view.
        setOnline(false);
        first(R.id.gift_bag).performClick();
        assertEquals("Network error, please check your connection", ShadowToast.getTextOfLatestToast());
        setOnline(true);
        first(R.id.gift_bag).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("You got Silver × 50", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, first(R.id.git_bag_timer));
        ShadowDialog.getLatestDialog().dismiss();

        // A VIP entry from the server plays the greeting animation with that user's name.
        StreamingServer.enterVip("Vera", 3000);
        until(() -> first(R.id.agv_animation_layout) != null);
        assertEquals("Vera", ((TextView) first(R.id.tv_user_name_text)).getText().toString());
    }

    @Test
    public void theGamesWarningShowsForItsDurationATapSendsItsPathAndTheGameSwitchSilencesIt() throws Exception {
        openRoom();
        View warning = game.findViewById(R.id.iv_game_warning_button);
        // A warning with duration 2 shows the button, and 2.1 s of looper time hide it.
        UnityBridge.sendMessage("{\"method\":\"warning\",\"parameters\":{\"duration\":2,\"path\":\"store/daily\"}}");
        assertEquals(View.VISIBLE, warning.getVisibility());
        idle(2100);
        assertEquals(View.GONE, warning.getVisibility());

        UnityBridge.sendMessage("{\"method\":\"warning\",\"parameters\":{\"duration\":2,\"path\":\"store/daily\"}}");
        // The tap first reports Audio and then sends a navigate reply carrying the warning's path,
        // in that order.
        warning.performClick();
        assertEquals("GSS_StreamingStatus_Audio", status());
        JSONObject navigate = new JSONObject(unity.await("Stream", "nativeGameStreamingCallback"));
        assertEquals("navigate", navigate.getString("type"));
        assertEquals("store/daily", navigate.getJSONObject("data").getString("path"));

        UnityBridge.sendMessage("{\"method\":\"open\"}");
        assertEquals("GSS_StreamingStatus_Video", status());
        // With the game-event switch off, a new warning stays hidden. finally turns the switch
        // back on because the config comes from getInstance and is shared with later tests.
        BehaviorControllerConfig.getInstance(game).setGameEventUpdateSwitch(false);
        try {
            UnityBridge.sendMessage("{\"method\":\"warning\",\"parameters\":{\"duration\":2,\"path\":\"store/daily\"}}");
            assertEquals(View.GONE, warning.getVisibility());
        } finally {
            BehaviorControllerConfig.getInstance(game).setGameEventUpdateSwitch(true);
        }
    }
}
