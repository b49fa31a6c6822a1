/*
 * Drives the game-streaming video page through UnityBridge the way the game does, under
 * Robolectric. openVideoPage initializes with a token, opens the home page twice so the video
 * entry shows, taps that entry and waits for the first video to play. The two tests then click
 * like, next, last and play, drag the progress bar, double-tap the video and send Back. They check
 * the shown counts and icons, the VideoPlayerManager state, the StreamingServer like counts and
 * events, and the message sent to the Unity object "Stream". The fields game and unity and the
 * polling helper until are inherited from GameStreamingBase.
 */
package com.lorlabex.game_streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page.GameLiveView;
import com.lorlabex.example.ExampleHost;
import com.lorlabex.game_streaming.unity.UnityBridge;
import com.lorlabex.testing.UnityMessages;
import com.obterex.fp.media.player.manager.VideoPlayerManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.gss.StreamingServer;

/** Game streaming part 4: the video page (258) from the home page's video entry, against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class GameStreamingVideoTest extends GameStreamingBase {

    /**
     * Runs before each test, so the decoders ExampleHost registers are in place before any video
     * page starts playing.
     */
    @Before
    public void registerDecoders() {
        ExampleHost.registerDecoders();
    }

    /**
     * Reads a TextView's current text by id; it throws if the view is not on the page, which is
     * why the title wait below first checks for null.
     */
    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the like icon's drawable was created from, read through its
     * Robolectric shadow, so tests can compare it with gss_res_icon_video_like or
     * gss_res_icon_video_liked.
     */
    private int likeIcon() {
        return shadowOf(((ImageView) game.findViewById(R.id.img_like)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends two taps at (50, 50) that share the down time t: DOWN at t, UP at t+50, DOWN at t+150,
     * UP at t+200, so the second tap starts 150 ms after the first.
     */
    private void doubleTapVideo() {
        View video = game.findViewById(R.id.svv_video_view);
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 50, t + 150, t + 200}) {
            // The condition picks ACTION_DOWN for t and t+150 and ACTION_UP for the other two
            // times.
            video.dispatchTouchEvent(MotionEvent.obtain(t, at, at == t || at == t + 150 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 50, 50, 0));
        }
    }

    /** The home page reads the video switch when it is created: it shows from the second opening on. */
    private void openVideoPage() {
        UnityBridge.initWithConfig("{\"method\":\"init\",\"parameters\":{\"token\":\"game-token-1\",\"language\":\"en\"}}");
        UnityBridge.sendMessage("{\"method\":\"open\"}");
        // Waits until the streaming status is Video, so the close below acts on a page that is
        // really open.
        until(() -> GSSLib.getCurrentStreamingStatus() == GSSLib.StreamingStatus.GSS_StreamingStatus_Video);
        UnityBridge.sendMessage("{\"method\":\"close\"}");
        // This reopening builds a fresh home page, and the assertion below checks that this one
        // shows the video entry.
        UnityBridge.sendMessage("{\"method\":\"open\"}");
        until(() -> GSSLib.getCurrentStreamingStatus() == GSSLib.StreamingStatus.GSS_StreamingStatus_Video);
        assertTrue(game.findViewById(R.id.ll_video_module_layout).isShown());
        game.findViewById(R.id.ll_video_module_layout).performClick();
        // The null check keeps text() from throwing before the video page's layout exists; the
        // wait ends only when the first title shows and the player reports playing.
        until(() -> game.findViewById(R.id.tv_video_title) != null && "Aster's clutch round".equals(text(R.id.tv_video_title))
                && VideoPlayerManager.def().isPlaying());
    }

    @Test
    public void videoEntryPlaysTheFirstVideoWithItsBarLikeSeekNextLastAndBack() throws Exception {
        openVideoPage();
        // The first video's starting counts; the like event below shows its id is v-101.
        assertEquals("41", text(R.id.text_like_count));
        assertEquals("12", text(R.id.text_comment_count));
        // Waits for playback to move the seek bar and for the total time to be filled in, so the
        // drag later works on a known duration.
        until(() -> ((SeekBar) game.findViewById(R.id.progress)).getProgress() > 0 && !"00:00".equals(text(R.id.text_total)));

        game.findViewById(R.id.img_like).performClick();
        until(() -> "42".equals(text(R.id.text_like_count)));
        assertEquals(R.drawable.gss_res_icon_video_liked, likeIcon());
        // unity.await returns the message sent to method nativeGSSVideoCallback of object
        // "Stream"; its data holds the event name and its properties.
        JSONObject event = new JSONObject(unity.await("Stream", "nativeGSSVideoCallback")).getJSONObject("data");
        assertEquals("video_like", event.getString("event"));
        assertEquals("v-101", event.getJSONObject("properties").getString("video_id"));
        // One like gives exactly one event on the server.
        until(() -> StreamingServer.videoEvents().size() == 1);

        // The first video has no previous one, so the last button starts disabled.
        assertFalse(game.findViewById(R.id.btn_last).isEnabled());
        game.findViewById(R.id.btn_next).performClick();
        until(() -> "Birch builds a tower".equals(text(R.id.tv_video_title)) && VideoPlayerManager.def().isPlaying());
        // The second video shows its own count of 7, so the label follows the video being shown.
        assertEquals("7", text(R.id.text_like_count));
        assertTrue(game.findViewById(R.id.btn_last).isEnabled());
        game.findViewById(R.id.btn_last).performClick();
        // Back on the first video the count is still 42, so the like stayed across switching.
        until(() -> "Aster's clutch round".equals(text(R.id.tv_video_title)) && VideoPlayerManager.def().isPlaying() && "42".equals(text(R.id.text_like_count)));

        // on to the next video, unliked while this one still shows: the answer counts for this one
        game.findViewById(R.id.btn_next).performClick();
        game.findViewById(R.id.img_like).performClick();
        until(() -> "Birch builds a tower".equals(text(R.id.tv_video_title)));
        // Lets the pending unlike request and its answer finish before the server count is read.
        UnityMessages.settle();
        // v-101 drops from 42 to 41 while the new video's label stays 7, so the answer only
        // touched the video it was sent for.
        assertEquals(41, StreamingServer.likeCount("v-101"));
        assertEquals("7", text(R.id.text_like_count));
        game.findViewById(R.id.btn_last).performClick();
        until(() -> "Aster's clutch round".equals(text(R.id.tv_video_title)) && VideoPlayerManager.def().isPlaying() && "41".equals(text(R.id.text_like_count)));

        // paused, then dragged to the middle: the playback moves there
        game.findViewById(R.id.btn_play).performClick();
        // The play button toggles, and the video was playing, so one click pauses it.
        assertFalse(VideoPlayerManager.def().isPlaying());
        ExampleHost.drag(game.findViewById(R.id.progress), 50);
        long half = VideoPlayerManager.def().getDuration() / 2;
        // The position must land within 200 ms of half the duration; for a 30000 ms video that is
        // strictly between 14800 and 15200 ms.
        until(() -> Math.abs(VideoPlayerManager.def().getCurrentPosition() - half) < 200);

        View overlay = game.findViewById(R.id.svv_video_view);
        // Climbs the parent chain from the video view to the enclosing GameLiveView, the view that
        // receives the Back key.
        while (!(overlay instanceof GameLiveView)) {
            overlay = (View) overlay.getParent();
        }
        // Only an ACTION_UP Back is dispatched; it closes the video page, so the video view is
        // gone, the home page's entry shows again and playback stops.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(game.findViewById(R.id.svv_video_view));
        assertTrue(game.findViewById(R.id.ll_video_module_layout).isShown());
        until(() -> !VideoPlayerManager.def().isPlaying());
    }

    @Test
    public void unlikeGoesBackAndALikeRefusedWith20014ToastsAndKeepsTheIconAndCount() throws Exception {
        openVideoPage();
        game.findViewById(R.id.img_like).performClick();
        until(() -> "42".equals(text(R.id.text_like_count)));
        game.findViewById(R.id.img_like).performClick();
        until(() -> "41".equals(text(R.id.text_like_count)));
        // Like then unlike leaves the icon unliked and the server count back at 41.
        assertEquals(R.drawable.gss_res_icon_video_like, likeIcon());
        assertEquals(41, StreamingServer.likeCount("v-101"));

        // a double tap on the video likes it, and never takes the like back
        doubleTapVideo();
        until(() -> "42".equals(text(R.id.text_like_count)));
        doubleTapVideo();
        UnityMessages.settle();
        // The second double tap left the server count at 42 instead of taking the like back.
        assertEquals(42, StreamingServer.likeCount("v-101"));
        game.findViewById(R.id.img_like).performClick();
        // The icon still unlikes a video that was liked by a double tap.
        until(() -> "41".equals(text(R.id.text_like_count)));

        // liked on another device meanwhile: this like is refused (20014), the page keeps its state
        StreamingServer.setLiked(501, "v-101", true);
        game.findViewById(R.id.img_like).performClick();
        // The refusal shows up only as this toast.
        until(() -> "You already like this video".equals(ShadowToast.getTextOfLatestToast()));
        UnityMessages.settle();
        // Settling first makes sure the refused answer has been handled; the count stays 41 and
        // the icon stays unliked.
        assertEquals("41", text(R.id.text_like_count));
        assertEquals(R.drawable.gss_res_icon_video_like, likeIcon());
    }
}
