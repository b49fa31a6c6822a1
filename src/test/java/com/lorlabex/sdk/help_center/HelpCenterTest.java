/*
 * Checks the help center's FAQ, tickets and unread-notice flows against a local help community
 * server. setUp starts the server and installs a plain activity as the Unity activity. It closes
 * any help center windows and views left by an earlier test, then re-initialises KGHelpCenter with
 * URLs on that server and a callback that appends every event to callbacks. Tests send method
 * messages through sendMessageToSdk and idle the main looper so queued work runs. They then
 * inspect the open native windows, the URL loaded through WebPages, and the recorded events
 * filtered by type and data.sdkEvent.
 */
package com.lorlabex.sdk.help_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.example.Device;
import com.lorlabex.example.WebPages;
import com.lorlabex.standin.HelpCommunityServer;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {

    /**
     * Base URL returned by HelpCommunityServer.start, used to build every configured help URL.
     */
    private String server;
    /**
     * Copy-on-write, so events() can iterate while callbacks are still being added.
     */
    private final List<JSONObject> callbacks = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HelpCommunityServer.start();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = game.get();
        KGTools.init(game.get());
        game.pause().resume();
        // KGHelpCenter.Instance() is reused across tests, so leftover windows and views are closed
        // before it is re-initialised.
        KGWindowManager.closeWindowsByGroup(KGHelpCenter.GROUP_VIEW_ID);
        KGHelpCenter.Instance().closeAllView(false);
        KGHelpCenter.Instance().initWithConfig("{\"gameId\":\"1001\",\"lang\":\"en\",\"faqUrl\":\"" + server + "/help/faq\","
                + "\"ticketsUrl\":\"" + server + "/help/tickets\",\"noticeUrl\":\"" + server + "/help/notice\"}", callbacks::add);
    }

    private void send(String method, String parameters) {
        // Builds {"method":m} or {"method":m,"parameters":p}. parameters is inserted as raw text,
        // so it must already be valid JSON. The looper is then idled so the opened view exists on
        // return.
        KGHelpCenter.Instance().sendMessageToSdk("{\"method\":\"" + method + "\"" + (parameters == null ? "" : ",\"parameters\":" + parameters) + "}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps callbacks whose type matches. When sdkEvent is null, type alone decides, as in
     * events("unread", null). Otherwise data.sdkEvent must equal sdkEvent, and callbacks with no
     * data object are skipped.
     */
    private List<JSONObject> events(String type, String sdkEvent) {
        List<JSONObject> found = new CopyOnWriteArrayList<>();
        for (JSONObject c : callbacks) {
            JSONObject data = c.optJSONObject("data");
            if (type.equals(c.optString("type")) && (sdkEvent == null || (data != null && sdkEvent.equals(data.optString("sdkEvent"))))) {
                found.add(c);
            }
        }
        return found;
    }

    private static TextView title(View root) {
        // The first shown TextView in the view tree is the view's title; its parent also holds the
        // Back and Close buttons.
        return Device.find(root, TextView.class).stream().filter(View::isShown).findFirst().orElse(null);
    }

    @Test
    public void openFaqLoadsTheConfiguredUrlAndReportsBi() {
        send("openFAQ", "{\"biTrackKey\":\"bi-7\",\"fpid\":\"fp-42\",\"uid\":\"u-9\",\"gameToken\":\"tok 1\",\"name\":\"Hero\",\"is_redirect\":1}");

        KGFAQView faq = KGWindowManager.getNativeWindow(KGFAQView.class);
        assertTrue(faq instanceof KGFAQViewImpl);
        String url = WebPages.url();
        // The config's game_id and lang come first, then fpid, uid, game_token (its space encoded
        // as %20), name, and biTrackKey as track_key. is_redirect comes last.
        assertTrue(url, url.startsWith(server + "/help/faq?game_id=1001&lang=en&fpid=fp-42&uid=u-9&game_token=tok%201&name=Hero&track_key=bi-7"));
        assertTrue(url, url.endsWith("&is_redirect=1"));
        assertEquals(url, events("bi", "sdk_helpCenter_faq_entry").get(0).optJSONObject("data").optString("url"));
        JSONObject open = events("bi", "window").get(0).optJSONObject("data");
        assertEquals("open", open.optString("action"));
        // Window 0 is the FAQ; the tickets test sees window 1.
        assertEquals(0, open.optInt("window"));
    }

    @Test
    public void faqLinksBackAndClose() {
        send("openFAQ", "{\"biTrackKey\":\"bi-7\"}");
        KGFAQView first = KGWindowManager.getNativeWindow(KGFAQView.class);
        TextView title = title(first);
        assertEquals("FAQ", title.getText().toString());

        // A link to /page?title=... stays in the same view, navigate returns true, and the title
        // follows the page.
        assertTrue(WebPages.navigate(server + "/page?title=Account"));
        assertEquals("Account", title.getText().toString());

        // a link opens a second view; its Back walks the history, then closes it alone
        assertTrue(WebPages.navigate(server + "/help/faq/article-3"));
        // currentWeb lists the open FAQ views in opening order, so index 1 is the view the article
        // link opened.
        assertEquals(2, KGHelpCenter.Instance().currentWeb.size());
        KGFAQView second = KGHelpCenter.Instance().currentWeb.get(1);
        WebPages.load();
        // Inside the second view, a further article link returns false and loads in place, adding
        // history for Back to walk.
        assertFalse(WebPages.navigate(server + "/help/faq/article-4"));
        WebPages.load();
        // Back is the title parent's first child; Close, used below, is its second.
        View back = ((ViewGroup) title(second).getParent()).getChildAt(0);
        back.performClick();
        assertEquals(server + "/help/faq/article-3", WebPages.url());
        // The second Back, with no history left, closes only the second view: one close BI event
        // and no closeView action.
        back.performClick();
        assertEquals(1, KGHelpCenter.Instance().currentWeb.size());
        assertEquals(1, events("bi", "window").stream().filter(e -> "close".equals(e.optJSONObject("data").optString("action"))).count());
        assertTrue(events("action", "closeView").isEmpty());

        // close closes every view and tells the game once
        ((ViewGroup) title.getParent()).getChildAt(1).performClick();
        assertNull(first.getParent());
        assertEquals(1, events("action", "closeView").size());
    }

    @Test
    public void loadFailureShowsTheHint() {
        // Re-initialising with only a faqUrl that fails to load brings up the hint in the help
        // center's window group.
        KGHelpCenter.Instance().initWithConfig("{\"faqUrl\":\"" + server + "/help/gone\"}", callbacks::add);
        send("openFAQ", null);
        WebPages.load();
        KGHintView hint = KGWindowManager.getNativeWindow(KGHintView.class);
        assertEquals(KGHelpCenter.GROUP_VIEW_ID, hint.getWindowGroup());
        assertTrue(shows(hint, "The page could not be loaded. Please try again later."));
        assertTrue(shows(hint, "OK"));
    }

    private static boolean shows(View root, String text) {
        return Device.find(root, TextView.class).stream().anyMatch(v -> text.contentEquals(v.getText()));
    }

    @Test
    public void openTicketsLoadsTheTicketsUrl() {
        // scene and pay_amount are appended after the common game, language and user parameters.
        send("openTickets", "{\"biTrackKey\":\"bi-9\",\"scene\":2,\"pay_amount\":30,\"fpid\":\"fp-42\"}");
        assertNotNull(KGWindowManager.getNativeWindow(KGCommonViewImpl.class));
        assertTrue(WebPages.url().startsWith(server + "/help/tickets?game_id=1001&lang=en&fpid=fp-42"));
        assertTrue(WebPages.url().endsWith("&scene=2&pay_amount=30"));
        assertEquals(1, events("bi", "window").get(0).optJSONObject("data").optInt("window"));

        // Going back from the first tickets page closes the view, reports a window 1 close, and
        // sends one closeView action.
        WebPages.back();
        assertNull(KGWindowManager.getNativeWindow(KGCommonViewImpl.class));
        assertEquals(1, events("bi", "window").get(1).optJSONObject("data").optInt("window"));
        assertEquals(1, events("action", "closeView").size());
    }

    private JSONObject awaitUnread() throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, idling the main looper each time. If no unread event
        // arrives, get(0) throws.
        for (int i = 0; i < 500 && events("unread", null).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events("unread", null).get(0);
    }

    @Test
    public void requestUnreadMessageCountsTheUsersUnreadNotices() throws Exception {
        send("requestUnreadMessage", "{\"fpid\":\"fp-42\",\"uid\":\"u-9\"}");
        // The "loading" BI event is sent when the request starts, before the server answers.
        assertEquals("loading", events("bi", "newmsg_request").get(0).optJSONObject("data").optString("action"));
        JSONObject unread = awaitUnread();
        assertEquals(0, unread.optInt("code"));
        assertEquals(2, unread.optJSONObject("data").optInt("unread"));

        callbacks.clear();
        // Without fpid or uid no request is made: not even the loading event appears within 300
        // ms.
        send("requestUnreadMessage", null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void unreachableNoticeApiReportsTheFailure() throws Exception {
        // With a notice URL that cannot be reached, the answer is code -1 and carries no data
        // object.
        KGHelpCenter.Instance().initWithConfig("{\"gameId\":\"1001\",\"noticeUrl\":\"http://127.0.0.1:9/help/notice\"}", callbacks::add);
        send("requestUnreadMessage", "{\"fpid\":\"fp-42\"}");
        JSONObject unread = awaitUnread();
        assertEquals(-1, unread.optInt("code"));
        assertNull(unread.optJSONObject("data"));
    }
}
