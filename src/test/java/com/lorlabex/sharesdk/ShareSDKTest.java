package com.lorlabex.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.lorlabex.example.Device.find;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.example.Device;
import com.lorlabex.sharesdk.twitter.KGTwitterShareView;
import com.lorlabex.testing.UnityMessages;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.KGViewGroup;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.twitter.TwitterApiServer;

/** The share SDK as the game calls it: KGShareSDK over the platform helpers, the panel and the Twitter API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareSDKTest {

    private static final String TWITTER = "{\"oauth_consumer_key\":\"kg-demo-consumer-key\",\"oauth_consumer_secret\":\"%s\","
            + "\"callback_url\":\"https://sdk-callback.example/twitter\"}";

    private Activity activity;
    /**
     * Filled by the result listener; awaitResult takes entries from the front, so results are
     * consumed in the order they arrived.
     */
    private final List<JSONObject> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TwitterApiServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        KGTools.init(activity);
        // Setting the static INSTANCE field to null makes getInstance build a new SDK, so the
        // configuration and open panels of an earlier test cannot leak in.
        Field instance = KGShareSDK.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // a device that has been up a while (shares within 1 s of the last one are dropped)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        init("kg-demo-consumer-secret");
    }

    @After
    public void tearDown() {
        // windows a test leaves open would stay registered for the next one
        for (KGViewGroup w; (w = KGWindowManager.getNativeWindow(KGViewGroup.class)) != null; ) {
            KGWindowManager.remove(w);
        }
    }

    private void init(String twitterSecret) throws Exception {
        // Facebook gets an empty config object; only Twitter needs keys.
        KGShareSDK.getInstance().initWithConfig(new JSONObject("{\"facebook\":{},\"twitter\":"
                + String.format(TWITTER, twitterSecret) + "}"), results::add);
    }

    /**
     * Builds a map from alternating keys and values; params("a","1","b","2") gives {a=1, b=2}. A
     * repeated key keeps its last value, and an odd count throws ArrayIndexOutOfBoundsException
     * when the missing value is read.
     */
    private static Map<String, Object> params(String... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** The next result, letting the main looper, the stand-in server and the web pages run meanwhile. */
    private JSONObject awaitResult() throws Exception {
        // The 10 s deadline is wall-clock time; fail throws, so the return is reached only when a
        // result exists.
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            UnityMessages.settle();
            Device.browse(activity);
        }
        if (results.isEmpty()) {
            fail("no result");
        }
        return results.remove(0);
    }

    private static void assertShareResult(JSONObject result, String platform, int code) throws Exception {
        JSONObject data = result.getJSONObject("data");
        assertEquals("share_result", data.getString("sdkEvent"));
        assertEquals(platform, data.getString("platform"));
        assertEquals(code, data.getInt("result"));
    }

    /** The send intent a share started: the one inside the chooser. */
    private Intent sent() {
        // getNextStartedActivity consumes the intent, so a second call looks at the next activity
        // started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // Shares are started through a chooser, and the targeted send intent travels inside it as
        // EXTRA_INTENT.
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Unlike awaitResult, this returns null after 10 s instead of failing, and callers assert on
     * it.
     */
    private <T> T awaitWindow(Class<T> type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (KGWindowManager.getNativeWindow(type) == null && System.currentTimeMillis() < end) {
            UnityMessages.settle();
            Device.browse(activity);
        }
        return KGWindowManager.getNativeWindow(type);
    }

    @Test
    public void panelShowsOneIconPerPlatformAndSharesThePickedOne() throws Exception {
        // Only WhatsApp is installed, yet all three requested platforms get an icon.
        Device.install(activity, "com.whatsapp");
        Map<String, Object> info = params("share_content", "Join my guild");
        KGShareSDK.getInstance().share(new JSONArray("[\"facebook\",\"whatsapp\",\"vk\"]"), info, results::add);
        UnityMessages.settle();
        KGShareView panel = KGWindowManager.getNativeWindow(KGShareView.class);
        assertNotNull(panel);
        List<ImageView> icons = find(panel, ImageView.class);
        assertEquals(3, icons.size());
        for (ImageView icon : icons) {
            assertNotNull(icon.getDrawable());
            // A positive width shows that the icons have been laid out, not just added.
            assertTrue(icon.getWidth() > 0);
        }

        // Icons follow the order of the requested platforms, so index 1 is WhatsApp.
        icons.get(1).performClick();
        assertShareResult(awaitResult(), "whatsapp", 1);
        assertEquals("com.whatsapp", sent().getPackage());

        // no second panel while one is open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        KGShareSDK.getInstance().share(new JSONArray("[\"vk\"]"), info, results::add);
        UnityMessages.settle();
        // Counts panels in the view hierarchy itself, not in the window manager's registry.
        assertEquals(1, find(activity.getWindow().getDecorView(), KGShareView.class).size());

        KGShareSDK.getInstance().sendMessageToSdk("{\"method\":\"closeShareWindow\"}");
        UnityMessages.settle();
        ((ViewGroup) activity.findViewById(android.R.id.content)).clearDisappearingChildren();
        assertNull(KGWindowManager.getNativeWindow(KGShareView.class));
        assertNull(panel.getParent());

        // six platforms: every icon inside the panel
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        KGShareSDK.getInstance().share(new JSONArray("[\"facebook\",\"twitter\",\"whatsapp\",\"vk\",\"discord\",\"instagram\"]"),
                info, results::add);
        UnityMessages.settle();
        icons = find(KGWindowManager.getNativeWindow(KGShareView.class), ImageView.class);
        // The icon's grandparent is treated as the box that must contain every icon.
        View box = (View) icons.get(0).getParent().getParent();
        int[] in = new int[2];
        int[] at = new int[2];
        box.getLocationInWindow(in);
        for (ImageView icon : icons) {
            icon.getLocationInWindow(at);
            // Each icon must lie horizontally inside the box, so six icons fit without spilling
            // out of the panel.
            assertTrue(at[0] >= in[0] && at[0] + icon.getWidth() <= in[0] + box.getWidth());
        }
    }

    @Test
    public void shareToAnInstalledAppSendsItTheText() throws Exception {
        Device.install(activity, "com.facebook.katana");
        KGShareSDK.getInstance().share("facebook", params("share_title", "KG", "share_content", "Join my guild",
                "share_url", "https://game.example/i/42"), results::add);
        assertShareResult(awaitResult(), "facebook", 1);
        Intent send = sent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.katana", send.getPackage());
        // The text is the content and the URL joined with a space, and the title becomes the
        // subject.
        assertEquals("Join my guild https://game.example/i/42", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("KG", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareToAMissingAppReportsZeroAndSaysItIsNotInstalled() throws Exception {
        KGShareSDK.getInstance().share("vk", params("share_content", "Join my guild"), results::add);
        assertShareResult(awaitResult(), "vk", 0);
        // A missing app reports result 0, shows a toast and starts no activity.
        assertEquals("VK is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a platform the SDK has no helper for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A platform name the SDK has no helper for also reports 0.
        KGShareSDK.getInstance().share("mastodon", params("share_content", "Join my guild"), results::add);
        assertShareResult(awaitResult(), "mastodon", 0);
    }

    @Test
    public void whatsappImageShareSendsTheFileWithTheText() throws Exception {
        Device.install(activity, "com.whatsapp");
        File shot = new File(activity.getCacheDir(), "shot.png");
        // An empty file is enough; only its path matters for building the content URI.
        new FileOutputStream(shot).close();
        KGShareSDK.getInstance().share("whatsapp", params("share_image", shot.getPath(), "share_content", "Look"), results::add);
        assertShareResult(awaitResult(), "whatsapp", 1);
        Intent send = sent();
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Content and URL are joined with a space as above; with no share_url, the text ends in a
        // trailing space.
        assertEquals("Look ", send.getStringExtra(Intent.EXTRA_TEXT));
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void systemShareOffersEveryApp() throws Exception {
        KGShareSDK.getInstance().share("system", params("share_content", "Join my guild"), results::add);
        assertShareResult(awaitResult(), "system", 1);
        Intent send = sent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // With no target package, the chooser can offer every app that handles ACTION_SEND.
        assertNull(send.getPackage());
    }

    @Test
    public void twitterPlainShareGoesToTheTwitterApp() throws Exception {
        Device.install(activity, "com.twitter.android");
        KGShareSDK.getInstance().share("twitter", params("share_content", "Join my guild"), results::add);
        assertShareResult(awaitResult(), "twitter", 1);
        assertEquals("com.twitter.android", sent().getPackage());
    }

    @Test
    public void twitterAuthGivesTheUsersTokenAndName() throws Exception {
        Map<String, String> auth = new HashMap<>();
        auth.put("social_type", "twitter");
        // auth takes no callback; its result arrives through the listener given to initWithConfig.
        KGShareSDK.getInstance().auth(auth);
        JSONObject result = awaitResult();
        // Code 0 marks a successful sign-in.
        assertEquals(0, result.getInt("code"));
        JSONObject data = result.getJSONObject("data");
        assertEquals("twitter", data.getString("platform"));
        assertEquals("kg_player", data.getJSONObject("social_info").getString("screen_name"));
        assertEquals("1467726470533754880", data.getJSONObject("social_info").getString("user_id"));
        assertTrue(data.getJSONObject("social_verify_info").getString("oauth_token").startsWith("1467726470533754880-"));
    }

    @Test
    public void twitterCardShareComposesAndPosts() throws Exception {
        // With card_uri set and no Twitter app installed, the share opens the compose window
        // instead of an intent.
        KGShareSDK.getInstance().share("twitter", params("share_content", "Season 3 is live!", "card_uri", "card://15"), results::add);
        KGTwitterShareView compose = awaitWindow(KGTwitterShareView.class);
        assertNotNull(compose);
        assertEquals("Season 3 is live!", find(compose, EditText.class).get(0).getText().toString());
        tap(compose, "Tweet");
        assertShareResult(awaitResult(), "twitter", 1);
        assertNull(KGWindowManager.getNativeWindow(KGTwitterShareView.class));

        // the same text again: the API refuses a duplicate, the view stays open to edit it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        KGShareSDK.getInstance().share("twitter", params("share_content", "Season 3 is live!", "card_uri", "card://15"), results::add);
        compose = awaitWindow(KGTwitterShareView.class);
        tap(compose, "Tweet");
        // Polls for up to 5 s of wall time until the failure toast appears.
        long end = System.currentTimeMillis() + 5000;
        while (!"Sending failed, please try again".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            UnityMessages.settle();
        }
        assertEquals("Sending failed, please try again", ShadowToast.getTextOfLatestToast());
        // A failed post reports no result, and the same compose view stays registered.
        assertTrue(results.isEmpty());
        assertSame(compose, KGWindowManager.getNativeWindow(KGTwitterShareView.class));
    }

    /**
     * Clicks the first TextView whose text equals the given text, or fails. EditText extends
     * TextView, so an input field holding that text would match as well.
     */
    private static void tap(View root, String text) {
        for (TextView v : find(root, TextView.class)) {
            if (text.equals(v.getText().toString())) {
                v.performClick();
                return;
            }
        }
        fail("no " + text);
    }

    @Test
    public void twitterSignInRefusedFailsAuthAndCardShare() throws Exception {
        // Configures the same singleton again with a wrong secret, replacing the setup from setUp.
        init("not-the-app-secret");
        Map<String, String> auth = new HashMap<>();
        auth.put("social_type", "twitter");
        KGShareSDK.getInstance().auth(auth);
        JSONObject result = awaitResult();
        // A refused sign-in reports code 1001 and a message that starts with "Twitter: ".
        assertEquals(1001, result.getInt("code"));
        assertTrue(result.getString("message").startsWith("Twitter: "));

        KGShareSDK.getInstance().share("twitter", params("share_content", "Hi", "card_uri", "card://15"), results::add);
        // With sign-in refused, a card share fails with result 0 and never opens the compose
        // window.
        assertShareResult(awaitResult(), "twitter", 0);
        assertNull(KGWindowManager.getNativeWindow(KGTwitterShareView.class));
    }

    @Test
    public void openSocialPageOpensEachPlatformsPage() {
        String[][] pages = {
                {"Facebook", "{\"pageName\":\"kg\"}", "fb://facewebmodal/f?href=https%3A%2F%2Fwww.facebook.com%2Fkg"},
                {"instagram", "{\"pageId\":\"kg\"}", "https://www.instagram.com/kg"},
                {"twitter", "{\"pageId\":\"kg\"}", "twitter://user?screen_name=kg"},
                {"YouTube", "{\"pageId\":\"UCkg\"}", "https://www.youtube.com/channel/UCkg"},
                {"vk", "{\"pageId\":\"kg\"}", "https://vk.com/kg"},
                {"discord", "{\"pageId\":\"inv\"}", "https://discord.com/invite/inv"},
        };
        for (String[] page : pages) {
            KGAppOpenUrlHelper.openSocialPage(page[0], page[1]);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(page[2], view.getDataString());
        }
        // An unknown platform starts no activity.
        KGAppOpenUrlHelper.openSocialPage("myspace", "{}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
