/*
 * Drives the community web window end to end under Robolectric, against a local server that stands
 * in for the community backend. setUp starts that server, builds an activity, configures
 * KGCommunity with the server's URLs and opens the window through sendMessageToSdk, so every test
 * begins with the page loaded and the KGH5View in hand. The tests then act as the page would: they
 * navigate to command URLs, fire WebViewClient callbacks and check the window, the intents started
 * and the JSON objects the SDK passed to its callback. Because picking, compressing, uploading and
 * downloading finish off the main thread, awaitJs polls the scripts the page receives until the
 * expected one shows up.
 */
package com.lorlabex.sdk_community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.example.Gallery;
import com.lorlabex.example.WebPages;
import com.lorlabex.standin.HelpCommunityServer;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    private String server;
    /**
     * Each JSON object the SDK reports is kept in order of arrival for the whole test. The
     * copy-on-write list lets worker threads add objects while events iterates, without a
     * ConcurrentModificationException.
     */
    private final List<JSONObject> callbacks = new CopyOnWriteArrayList<>();
    private Activity game;
    private KGH5View window;

    @Before
    public void setUp() throws Exception {
        // The base URL of the local server; the config, the command URLs and the expected page
        // URLs are all built from it.
        server = HelpCommunityServer.start();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        game = controller.get();
        // Set before the SDK is configured, so any code that reads UnityPlayer.currentActivity
        // sees this activity.
        UnityPlayer.currentActivity = game;
        KGTools.init(game);
        controller.pause().resume();
        // Closes any community-group window still registered from an earlier test, so the lookup
        // below finds the window this setUp opens.
        KGWindowManager.closeWindowsByGroup(KGCommunity.GROUP_VIEW_ID);
        // gameId and fpid reappear in the page URL as gameid=1001 and fpid=fp-42. No sid or uid is
        // given, so the URL carries sid= and uid= with empty values.
        KGCommunity.Instance().initWithConfig("{\"baseUrl\":\"" + server + "/community\",\"path\":\"h5/index.html\","
                + "\"uploadUrl\":\"" + server + "/community/upload\",\"gameId\":\"1001\",\"fpid\":\"fp-42\",\"lang\":\"en\"}", callbacks::add);
        // The article parameters end the page URL as article_type=news&article_id=a-5.
        KGCommunity.Instance().sendMessageToSdk("{\"method\":\"openCommunity\",\"parameters\":{\"articleId\":\"a-5\",\"articleType\":\"news\"}}");
        // Runs the work that opening posted to the main looper, so the window is registered before
        // it is looked up.
        idle();
        window = KGWindowManager.getNativeWindow(KGH5View.class);
        WebPages.load();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps callbacks whose type equals the given type. A null sdkEvent accepts any event;
     * otherwise data.sdkEvent must match as well. The result keeps the order of arrival, so get(0)
     * is the earliest match.
     */
    private List<JSONObject> events(String type, String sdkEvent) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : callbacks) {
            JSONObject data = c.optJSONObject("data");
            if (type.equals(c.optString("type")) && (sdkEvent == null || sdkEvent.equals(data.optString("sdkEvent")))) {
                found.add(c);
            }
        }
        return found;
    }

    @Test
    public void openShowsTheCommunityPageAndCloseRestoresOrientation() {
        String url = WebPages.url();
        assertTrue(url, url.startsWith(server + "/community/h5/index.html?gameid=1001&sid=&fpid=fp-42&uid=&os=Android"));
        assertTrue(url, url.endsWith("&article_type=news&article_id=a-5"));
        // The first setOrientation callback, sent on opening, carries screenOrientation 2; the
        // second, sent on closing, carries 1.
        assertEquals(2, events("setOrientation", null).get(0).optJSONObject("data").optInt("screenOrientation"));
        // While the window is open, the ignore-orientation flag in the kg_sdk_sp preferences reads
        // true; closing sets it back to false.
        assertTrue(ignoreOrientation());

        // navigate returns true when the window takes the URL as a command and does not load it.
        // An ordinary page returns false, as shown further down.
        assertTrue(WebPages.navigate(server + "/close"));
        // A null parent means the window has been taken out of the view hierarchy.
        assertNull(window.getParent());
        assertEquals(1, events("action", "close_community_view").size());
        assertEquals(1, events("setOrientation", null).get(1).optJSONObject("data").optInt("screenOrientation"));
        assertFalse(ignoreOrientation());
    }

    private boolean ignoreOrientation() {
        return game.getSharedPreferences("kg_sdk_sp", 0).getBoolean(KGH5View.IGNORE_CHECK_ORIENTATION, false);
    }

    @Test
    public void urlCommands() {
        // The close button is found as an ImageView child of the window; if there are several, the
        // last one is used.
        ImageView close = null;
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof ImageView) {
                close = (ImageView) window.getChildAt(i);
            }
        }
        assertTrue(WebPages.navigate(server + "/changeCloseMode?mode=hide"));
        assertEquals(View.GONE, close.getVisibility());
        assertTrue(WebPages.navigate(server + "/changeCloseMode?mode=show"));
        assertEquals(View.VISIBLE, close.getVisibility());

        assertTrue(WebPages.navigate(server + "/share?url=https%3A%2F%2Fexample.org%2Fp%2F1&loginfo=h5"));
        JSONObject share = events("action", "share_url").get(0).optJSONObject("data");
        assertEquals("https://example.org/p/1", share.optString("linkAddress"));
        assertEquals("h5", share.optString("logInfo"));

        // fp_url is decoded and handed to an ACTION_VIEW intent rather than loaded in the page.
        assertTrue(WebPages.navigate(server + "/fp_systemBrowser?fp_url=https%3A%2F%2Fexample.org"));
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org", browser.getDataString());

        // other links load in the page; Back walks them back, then closes the window
        assertFalse(WebPages.navigate(server + "/community/h5/post.html"));
        WebPages.load();
        WebPages.back();
        // The query differs from visit to visit, so only the part before '?' is compared.
        assertEquals(server + "/community/h5/index.html", WebPages.url().substring(0, WebPages.url().indexOf('?')));
        // With no page history left, Back closes the window instead of navigating.
        WebPages.back();
        assertNull(window.getParent());
    }

    @Test
    public void httpErrorClosesWithTheFailureHint() {
        WebView web = window.webView;
        // WebResourceRequest is an interface, so the test supplies a main-frame GET for the
        // current URL.
        WebResourceRequest request = new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(WebPages.url()); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request, new WebResourceResponse("text/html", "utf-8", 500, "Server Error", Map.of(), null));
        // The window closes once the page finishes after an HTTP error, and a hint view opens in
        // the community window group.
        shadowOf(web).getWebViewClient().onPageFinished(web, WebPages.url());
        assertNull(window.getParent());
        assertEquals(KGCommunity.GROUP_VIEW_ID, KGWindowManager.getNativeWindow(KGHintView.class).getWindowGroup());
        JSONObject error = events("bi", "webview").stream().map(e -> e.optJSONObject("data"))
                .filter(d -> "webview_error".equals(d.optString("action"))).findFirst().get();
        // For an HTTP error, the webview_error BI event reports errorCode -1.
        assertEquals(-1, error.optInt("errorCode"));
    }

    /** Lets the worker threads run until the page got a call of that JS function; every JS call seen. */
    private static List<String> awaitJs(String function) throws InterruptedException {
        // The distinct scripts in the order they were seen; the last entry decides whether the
        // loop ends.
        List<String> seen = new ArrayList<>();
        // At most 1000 rounds of idle plus a 10 ms sleep, roughly 10 s of wall time. The loop
        // stops as soon as the latest script starts with the awaited prefix.
        for (int i = 0; i < 1000 && (seen.isEmpty() || !seen.get(seen.size() - 1).startsWith(function)); i++) {
            idle();
            String js = WebPages.script();
            // WebPages.script can return the same script on several polls, so a script is recorded
            // only when it differs from the previous one. Two identical calls in a row therefore
            // show up once.
            if (js != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(js))) {
                seen.add(js);
            }
            Thread.sleep(10);
        }
        return seen;
    }

    private static JSONObject jsArgument(String js) throws Exception {
        // Takes the text between the first '(' and the last character, wraps it in brackets to
        // parse it as a JSON array, then parses element 0 as a JSON object. For example,
        // backImgUrl("{\"result\":1}") gives the string {"result":1} and then the object.
        return new JSONObject(new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.length() - 1) + "]").getString(0));
    }

    @Test
    public void openFileCompressesAndUploadsThePickedPhotosOrReportsARefusal() throws Exception {
        // The page asks for up to 3 pictures; actionId is echoed back in the reply, and the key
        // and secret authorize the upload.
        assertTrue(WebPages.navigate(server + "/openFile?count=3&actionId=act-1&apiKey=community-key&apiSecret=community-secret"));
        Gallery.answerPermission(true);
        Gallery.pickPhotos("[2048, 200]");

        List<String> js = awaitJs("backImgUrl");
        // The first script reports count 2, the number actually picked, not the 3 requested.
        assertEquals(2, jsArgument(js.get(0)).optInt("count"));
        JSONObject back = jsArgument(js.get(js.size() - 1));
        assertEquals("act-1", back.optString("actionId"));
        assertEquals(1, back.optInt("result"));
        JSONArray urls = back.getJSONArray("data");
        assertEquals(2, urls.length());
        byte[] compressed;
        try (InputStream in = new URL(urls.getString(0)).openStream()) {
            compressed = in.readAllBytes();
        }
        // The compressed picture fits in 1 MiB (1048576 bytes) and starts with 0xFF, the first
        // byte of a JPEG file.
        assertTrue(compressed.length <= 1024 * 1024);
        assertEquals((byte) 0xFF, compressed[0]);
        assertTrue(urls.getString(1).endsWith(".png"));
        // Temporary kg_compress_ files are deleted after upload. list returns null when the cache
        // directory is missing, and that counts as none left.
        String[] left = game.getCacheDir().list((dir, name) -> name.startsWith("kg_compress_"));
        assertEquals(0, left == null ? 0 : left.length);

        // a wrong secret: the upload is refused (PictureSelector ignores a reopen within 600 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(WebPages.navigate(server + "/openFile?count=1&actionId=act-2&apiKey=community-key&apiSecret=wrong"));
        Gallery.pickPhotos("[10]");
        // The prefix includes act-2, so a leftover act-1 callback does not end the wait.
        js = awaitJs("backImgUrl(\"{\\\"actionId\\\":\\\"act-2");
        back = jsArgument(js.get(js.size() - 1));
        assertEquals(0, back.optInt("result"));
        // A refused upload reports result 0 and omits the data key altogether.
        assertFalse(back.has("data"));
    }

    @Test
    public void downFileSavesThePictureToTheAlbum() throws Exception {
        assertTrue(WebPages.navigate(server + "/downFile?url=" + server + "/community/files/sample.png"));
        Gallery.answerPermission(true);
        // downPicture receives "1" after a saved download and "0" when the file does not exist on
        // the server.
        assertEquals("downPicture(\"1\")", awaitJs("downPicture").get(0));

        assertTrue(WebPages.navigate(server + "/downFile?url=" + server + "/community/files/none.png"));
        List<String> js = awaitJs("downPicture(\"0\")");
        assertEquals("downPicture(\"0\")", js.get(js.size() - 1));
    }
}
