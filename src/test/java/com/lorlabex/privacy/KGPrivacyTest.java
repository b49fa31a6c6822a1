/*
 * Drives KGPrivacy the way the game does, against PrivacyServer on loopback, clicking views found
 * by their text in the Activity's decor view. setUp closes leftover KGPrivacy windows, builds an
 * Activity, sets it as UnityPlayer.currentActivity and in KGTools before setup runs, starts and
 * resets the server, and registers a callback that collects result strings and BI events. Each
 * result is JSON with a code; as the tests use them, 0 is agreed, 1 already allowed, 2 an error
 * and -1 refused. await runs UnityMessages.settle until a condition holds or 5 seconds pass, and
 * the stored privacy versions are read through SPUtil.
 */
package com.lorlabex.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;

import com.lorlabex.example.Device;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KGMessagePrivacyPopViewImp;
import com.lorlabex.privacy.impl.view.KGPrivacyWebView;
import com.lorlabex.standin.PrivacyServer;
import com.lorlabex.testing.UnityMessages;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CopyOnWriteArrayList;

/** Privacy as the game calls it: KGPrivacy against the privacy stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class KGPrivacyTest {

    private Activity activity;
    private String server;
    /**
     * Copy-on-write lists let callbacks on other threads add entries while the test thread reads
     * and removes them.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // windows and the current Activity of the previous test are forgotten first
        KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
        // The Activity is made current and handed to KGTools before setup() runs its lifecycle, so
        // code reached during creation already sees it.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class);
        activity = game.get();
        UnityPlayer.currentActivity = activity;
        KGTools.init(activity);
        game.setup();
        server = PrivacyServer.start();
        PrivacyServer.reset();
        KGPrivacy.getInstance().initCallback(new PrivacyCallback() {
            @Override
            public void onPrivacyCallback(String result) {
                results.add(result);
            }

            @Override
            public void onBiCallback(JSONObject event) {
                events.add(event);
            }
        });
    }

    /**
     * Builds the JSON by plain concatenation with no escaping, so the arguments must not contain
     * quotes or backslashes.
     */
    private static String config(String baseUrl, String gameId, String fpid) {
        return "{\"gameId\":\"" + gameId + "\",\"baseUrl\":\"" + baseUrl + "\",\"fpid\":\"" + fpid + "\",\"language\":\"en\",\"pkg_channel\":\"google\"}";
    }

    private void openGlobal(String gameId, String fpid) {
        KGPrivacy.getInstance().openGlobalPrivacy(config(server, gameId, fpid));
    }

    /** Lets the main looper and threads run until the condition holds (up to 5 s). */
    private static void await(String what, BooleanSupplier done) {
        // The deadline uses wall-clock time, and the assertion names what was awaited when it runs
        // out.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            UnityMessages.settle();
        }
    }

    /** The code of the next result of the list. */
    private static int awaitCode(List<String> from) throws Exception {
        // Removes the oldest result, so results are consumed in order and each call needs a new
        // one.
        await("a result", () -> !from.isEmpty());
        return new JSONObject(from.remove(0)).getInt("code");
    }

    private int awaitCode() throws Exception {
        return awaitCode(results);
    }

    private static <T> T awaitWindow(Class<T> cls) {
        // Polls KGWindowManager until a window of that class is open, then returns it.
        await(cls.getSimpleName(), () -> KGWindowManager.getNativeWindow(cls) != null);
        return KGWindowManager.getNativeWindow(cls);
    }

    /** The view with that text, or that content description (the checkboxes). */
    private static View find(View root, String text) {
        // Returns the first match in Device.all order; a view with no content description yields
        // "null" from String.valueOf, which matches no label here.
        return Device.all(root).stream().filter(view -> view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(view.getContentDescription()))).findFirst().orElse(null);
    }

    private View view(String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view " + text, view);
        return view;
    }

    private void click(String text) {
        View view = view(text);
        // A click on a disabled view fails the test, and each click settles pending work
        // afterwards.
        assertTrue(text + " disabled", view.isEnabled());
        view.performClick();
        UnityMessages.settle();
    }

    /**
     * Looks only at the window's direct children for a WebView and returns the last URL its shadow
     * saw loaded; the test fails if there is none.
     */
    private static String loadedUrl(View window) {
        for (int i = 0; i < ((ViewGroup) window).getChildCount(); i++) {
            if (((ViewGroup) window).getChildAt(i) instanceof WebView) {
                return shadowOf((WebView) ((ViewGroup) window).getChildAt(i)).getLastLoadedUrl();
            }
        }
        fail("no web view");
        return null;
    }

    @Test
    public void globalAgreeStoresVersionThenAlreadyAllowed() throws Exception {
        openGlobal("1001", "fp-1");
        KGLocalPrivacyPopView popup = awaitWindow(KGLocalPrivacyPopView.class);
        // the text area ends above the countdown line under it
        ScrollView text = Device.find(popup, ScrollView.class).get(0);
        for (int i = 0; i < popup.getChildCount(); i++) {
            View child = popup.getChildAt(i);
            // Every TextView child starting at or below the scroll area's top, such as the
            // countdown line, must start at or below the scroll area's bottom.
            if (child instanceof TextView && child.getTop() >= text.getTop()) {
                assertTrue(text.getBottom() <= child.getTop());
            }
        }
        // Opening the popup first sends an open_popup BI event with state 0.
        assertEquals("open_popup", events.get(0).getString("action"));
        assertEquals(0, events.get(0).getInt("state"));
        click("Agree");
        assertEquals(0, awaitCode());
        // Agreeing stores version 3 for game 1001, and the second open answers 1 without showing a
        // popup.
        assertEquals(3, SPUtil.getLong(activity, "last_global_privacy_version", 0));

        openGlobal("1001", "fp-1");
        assertEquals(1, awaitCode());
        assertNull(KGWindowManager.getNativeWindow(KGLocalPrivacyPopView.class));
    }

    @Test
    public void globalDisagreeAsksThenExits() throws Exception {
        openGlobal("1001", "fp-5");
        awaitWindow(KGLocalPrivacyPopView.class);
        // Disagree asks a question; Back on it returns to the popup with no result, and a second
        // Disagree followed by Leave answers -1 and kills the process without storing a version.
        click("Disagree");
        click("Back");
        assertTrue(results.isEmpty());
        click("Disagree");
        click("Leave");
        assertEquals(-1, awaitCode());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, SPUtil.getLong(activity, "last_global_privacy_version", 0));
    }

    @Test
    public void globalCheckboxAgreeNeedsEveryBoxTicked() throws Exception {
        openGlobal("1002", "fp-2");
        KGLocalPrivacyPopView popup = awaitWindow(KGLocalPrivacyPopView.class);
        // closed, then Back on the exit question: neither an answer nor an exit
        java.lang.reflect.Field close = KGHintView.class.getDeclaredField("iv_close");
        close.setAccessible(true);
        ((ImageView) close.get(popup)).performClick();
        UnityMessages.settle();
        click("Back");
        // "[]" means the close produced no result at all.
        assertEquals("[]", results.toString());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        openGlobal("1002", "fp-2");
        awaitWindow(KGLocalPrivacyPopView.class);
        // "Agree to ticked" stays disabled until both required boxes are ticked; agreeing for game
        // 1002 then stores version 2.
        assertFalse(view("Agree to ticked").isEnabled());
        click("I agree to the Terms of Use (required)");
        assertFalse(view("Agree to ticked").isEnabled());
        click("I agree to the collection of personal data (required)");
        click("Agree to ticked");
        assertEquals(0, awaitCode());
        assertEquals(2, SPUtil.getLong(activity, "last_global_privacy_version", 0));
    }

    @Test
    public void globalMessageViewAgreesOnTheServer() throws Exception {
        openGlobal("1003", "fp-3");
        awaitWindow(KGMessagePrivacyPopViewImp.class);
        click("Terms of Use");
        // The Terms of Use link opens KGPrivacyWebView on the server's terms page with a ts query
        // parameter.
        assertTrue(loadedUrl(awaitWindow(KGPrivacyWebView.class)).startsWith(server + "/pages/terms.html?ts="));
        click("同意する");
        assertEquals(0, awaitCode());
        assertNull(KGWindowManager.getNativeWindow(KGMessagePrivacyPopViewImp.class));

        // the server now has the consent: allowed, and the version is stored
        openGlobal("1003", "fp-3");
        assertEquals(1, awaitCode());
        // The already-allowed answer also stores the version, 5 for game 1003.
        assertEquals(5, SPUtil.getLong(activity, "last_global_privacy_version", 0));
    }

    @Test
    public void globalErrorAnswersGiveTwo() throws Exception {
        // Game 9999 is answered with 2.
        openGlobal("9999", "fp-1");
        assertEquals(2, awaitCode());
        int closedPort;
        // Closing the socket frees a port with nothing listening, so the request to it fails and
        // also gives 2.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        KGPrivacy.getInstance().openGlobalPrivacy(config("http://127.0.0.1:" + closedPort, "1001", "fp-1"));
        assertEquals(2, awaitCode());
    }

    @Test
    public void cnFirstRunThenUpdateDialog() throws Exception {
        // The CN popup opens with no fetched config; agreeing stores last_privacy_version 1.
        KGPrivacy.getInstance().openCNLocalPrivacy();
        view("用户协议与隐私政策");
        click("同意");
        assertEquals(0, awaitCode());
        assertEquals(1, SPUtil.getLong(activity, "last_privacy_version", 0));

        KGPrivacy.getInstance().updatePrivacy("{\"baseUrl\":\"" + server + "\",\"gameId\":\"2001\",\"fpid\":\"fp-cn\"}");
        // Waits until updatePrivacy has fetched and stored the CN config, since the next open
        // reads it.
        await("the CN config", () -> !SPUtil.getStr(activity, "privacy_config").isEmpty());
        // agreed after version 2 was published: nothing to show
        KGPrivacy.getInstance().openCNLocalPrivacy();
        assertEquals(0, awaitCode());
        assertNull(KGWindowManager.getNativeWindow(KGLocalPrivacyPopView.class));

        // An earlier agree time makes the stored agreement predate the published update, so the
        // next open shows the update dialog.
        SPUtil.putSync(activity, "last_agree_timestamp", 1600000000L);
        KGPrivacy.getInstance().openCNLocalPrivacy();
        view("隐私政策更新");
        click("不同意");
        click("仍不同意");
        // Refusing twice answers -1 and leaves the stored version at 1.
        assertEquals(-1, awaitCode());
        assertEquals(1, SPUtil.getLong(activity, "last_privacy_version", 0));
    }

    @Test
    public void localPopupShowsUntilAgreed() throws Exception {
        // The local popup answers -1 when refused, 0 when agreed and 1 on any open after agreeing.
        KGPrivacy.getInstance().openLocalPrivacy();
        click("不同意");
        assertEquals(-1, awaitCode());
        KGPrivacy.getInstance().openLocalPrivacy();
        click("同意");
        assertEquals(0, awaitCode());
        KGPrivacy.getInstance().openLocalPrivacy();
        assertEquals(1, awaitCode());
    }

    @Test
    public void agreeOnServerAndOpenDocument() throws Exception {
        openGlobal("1001", "fp-4");
        awaitWindow(KGLocalPrivacyPopView.class);
        // agreePrivacy records consent on the server without a click and closes the open popup.
        KGPrivacy.getInstance().agreePrivacy();
        assertEquals(0, awaitCode());
        assertNull(KGWindowManager.getNativeWindow(KGLocalPrivacyPopView.class));

        // before any config: the default one, which has no documents
        KGPrivacy.getInstance().mConfig = null;
        KGPrivacy.getInstance().openPrivacyWeb("PRIVACY_POLICY");
        assertNull(KGWindowManager.getNativeWindow(KGPrivacyWebView.class));

        openGlobal("1001", "fp-4");
        assertEquals(1, awaitCode());
        KGPrivacy.getInstance().openPrivacyWeb("PRIVACY_POLICY");
        assertTrue(loadedUrl(awaitWindow(KGPrivacyWebView.class)).startsWith(server + "/pages/privacy.html?ts="));

        // After game 9999 has answered with an error, agreePrivacy also answers 2.
        openGlobal("9999", "fp-4");
        assertEquals(2, awaitCode());
        KGPrivacy.getInstance().agreePrivacy();
        assertEquals(2, awaitCode());
    }

    @Test
    public void accountDeletePageAndRestore() throws Exception {
        openGlobal("1001", "fp-leaving");
        awaitWindow(KGLocalPrivacyPopView.class);
        List<String> account = new CopyOnWriteArrayList<>();
        // The account answers go to their own list; the page URL is built from the game id, the
        // fpid of the last opened config and its language.
        KGPrivacy.getInstance().openAccountDelete(server, "1001", account::add);
        KGPrivacyWebView page = awaitWindow(KGPrivacyWebView.class);
        assertTrue(loadedUrl(page).startsWith(server + "/user/unregister?game_id=1001&fpid=fp-leaving&lang=en"));
        // Closing the deletion page answers 0 to the account callback.
        page.closeCurrentWindow();
        assertEquals(0, awaitCode(account));

        // restored once; then no deletion is pending
        KGPrivacy.getInstance().restoreAccount(server, "1001", account::add);
        assertEquals(0, awaitCode(account));
        KGPrivacy.getInstance().restoreAccount(server, "1001", account::add);
        // A second restore, with no deletion pending, answers 2.
        assertEquals(2, awaitCode(account));
    }
}
