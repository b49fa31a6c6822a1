/*
 * Drives the VIP popup through FPVipPopupBridge inside a Robolectric activity and checks what the
 * page receives and what the game is sent. setUp builds the activity, points UnityPlayer and
 * KGTools at it and names the game object Vip, so each reply arrives as a Unity message to Vip.
 * The helpers find the popup, its loading view and its two web views in the view tree, read the
 * last URL each web view loaded, call the page's script bridge and advance the main looper's
 * clock, so the timeout tests skip ahead by seconds without waiting.
 */
package com.obterex.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorlabex.example.Device.find;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.testing.UnityMessages;
import com.lorlabex.tools.KGTools;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.milavia.sdk.base.widget.toast.FunToastView;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.vip.view.FPH5View;
import com.obterex.sdk.vip.view.FPLoadingView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** The VIP popup as the game calls it: FPVipPopupBridge over FPVipPopupSDK, FPH5View and FunH5SDK. */
@RunWith(RobolectricTestRunner.class)
public class FPVipPopupBridgeTest {

    /**
     * Unity method every popup reply is sent to.
     */
    private static final String CALLBACK = "FPSDKVIPEntryPopupCallback";
    /**
     * The reply for each way the popup closes in these tests: bridge close, an empty baseUrl, the
     * fp_closeH5View page command and the back key.
     */
    private static final String CLOSE = "{\"code\":0,\"type\":\"close\",\"message\":\"\",\"data\":{}}";

    @Rule
    public final UnityMessages unity = new UnityMessages();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        KGTools.init(activity);
        FPVipPopupBridge.setGameObject("Vip");
    }

    @After
    public void tearDown() {
        // Clears the language so a lang set in one test does not carry into the next.
        KGTools.setLang(null);
    }

    /**
     * jsonData holds JSON as a string; its role field comes out as role=r7 at the end of the page
     * URL.
     */
    private static String config(String baseUrl, String lang) throws Exception {
        return new JSONObject().put("baseUrl", baseUrl).put("appId", "a1").put("lang", lang)
                .put("accountId", "acc9").put("serverId", "s2").put("uid", "u5").put("channel", "ch")
                .put("subChannel", "sub").put("session_key", "sk").put("jsonData", "{\"role\":\"r7\"}").toString();
    }

    private FPH5View popup() {
        List<FPH5View> views = find(activity.getWindow().getDecorView(), FPH5View.class);
        return views.isEmpty() ? null : views.get(0);
    }

    private boolean loading() {
        return !find(activity.getWindow().getDecorView(), FPLoadingView.class).isEmpty();
    }

    /** The main web view, then the error one. */
    private List<FunWebView> webViews() {
        return find(popup(), FunWebView.class);
    }

    private static String lastUrl(FunWebView webView) {
        // Null while the web view has loaded nothing, which the timeout tests use to tell that the
        // error page has not appeared yet.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static WebViewClient client(FunWebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * Calls the object registered on the web view under the name FunH5SDK, as page script would,
     * then runs the main-thread work the call posted.
     */
    private static void js(FunWebView webView, String action, String json) {
        ((FunH5SDK.JsBridge) shadowOf(webView).getJavascriptInterface("FunH5SDK")).call(action, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Advances the looper's clock, running each delayed message that falls due within the
        // interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void openLoadsTheVipUrlWithEveryParameter() throws Exception {
        FPVipPopupBridge.open(config("http://127.0.0.1/vip", "ja"));
        assertNotNull(popup());
        // The loading view appears as soon as the popup opens, before any page has finished.
        assertTrue(loading());
        for (ImageView image : find(activity.getWindow().getDecorView(), ImageView.class)) {
            assertNotNull(image.getDrawable());
        }
        String url = lastUrl(webViews().get(0));
        // Parameters come in this fixed order; sdk_version must be 1.0.0, country_code follows the
        // default locale, version may be empty, and ts and the screen sizes are digits only.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1/vip\\?app_id=a1&account_id=acc9&uid=u5&sid=s2&channel=ch"
                + "&sub_channel=sub&lang=ja&country_code=" + Locale.getDefault().getCountry()
                + "&sdk_version=1\\.0\\.0&version=[^&]*&os_version=\\d+&device_type=[^&]+&os=android&session_key=sk"
                + "&device_uniq=[^&]+&ts=\\d+&role=r7&screen_width=\\d+&screen_height=\\d+"));
    }

    @Test
    public void openWithoutLangUsesTheDeviceLanguageAndWithoutUrlClosesAtOnce() throws Exception {
        FPVipPopupBridge.open(config("http://127.0.0.1/vip", ""));
        // The ampersands on both sides make the match cover the whole lang value.
        assertTrue(lastUrl(webViews().get(0)).contains("&lang=" + Locale.getDefault().getLanguage() + "&"));
        FPVipPopupBridge.close();
        assertEquals(CLOSE, unity.await("Vip", CALLBACK));

        // With an empty baseUrl the close reply comes at once and neither popup nor loading view
        // remains.
        FPVipPopupBridge.open(config("", "en"));
        assertEquals(CLOSE, unity.await("Vip", CALLBACK));
        assertNull(popup());
        assertTrue(!loading());
    }

    @Test
    public void timeoutShowsTheLocalErrorPageAndItsRetryReloads() throws Exception {
        FPVipPopupBridge.open(config("http://127.0.0.1/vip", ""));
        FunWebView main = webViews().get(0);
        FunWebView error = webViews().get(1);
        String openUrl = lastUrl(main);
        // Timeline from open: at 14 s the error view is still empty, at 15 s the main view is
        // blanked and hidden, and at 16 s the error page shows.
        idleFor(14000);
        assertNull(lastUrl(error));
        idleFor(1000);
        assertEquals("about:blank", lastUrl(main));
        assertEquals(View.GONE, main.getVisibility());
        idleFor(1000);
        assertEquals(View.VISIBLE, error.getVisibility());
        // With an empty lang and Robolectric's English default locale the texts come in English;
        // the page also gets the main URL's parameters, through role.
        assertTrue(lastUrl(error), lastUrl(error).matches("file:///android_asset/vip_popup_error/index\\.html\\?time_stamp=\\d+"
                + "&text_error=Failed to load\\. Please check your network and try again\\.&text_btn=Retry&app_id=a1&.*&role=r7"));
        // Opening the asset throws if the error page is not packaged, failing the test.
        activity.getAssets().open("vip_popup_error/index.html").close();
        assertTrue(!loading());

        // The error view consumes a URL ending in fp_reloadH5View: the main view reloads the first
        // URL, loading shows again and the error view hides.
        assertTrue(client(error).shouldOverrideUrlLoading(error, "file:///android_asset/vip_popup_error/fp_reloadH5View?app_id=a1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading());
        assertEquals(openUrl, lastUrl(main));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void loadErrorShowsTheErrorPageAndAFinishedPageDisarmsTheTimeout() throws Exception {
        FPVipPopupBridge.open(config("http://127.0.0.1/vip", ""));
        FunWebView main = webViews().get(0);
        FunWebView error = webViews().get(1);
        // A finished page shows the main view and drops the loading view; 20 s later the error
        // view is still empty, so the timeout no longer fires.
        client(main).onPageFinished(main, lastUrl(main));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.getVisibility());
        assertTrue(!loading());
        idleFor(20000);
        assertNull(lastUrl(error));

        // A load error after that still brings up the error page within a second.
        client(main).onReceivedError(main, -2, "net::ERR_CONNECTION_REFUSED", lastUrl(main));
        idleFor(1000);
        assertTrue(lastUrl(error).startsWith("file:///android_asset/vip_popup_error/index.html?"));
    }

    @Test
    public void pageCommandsAndScriptCalls() throws Exception {
        FPVipPopupBridge.open(config("http://127.0.0.1/vip", "en"));
        FunWebView main = webViews().get(0);
        String openUrl = lastUrl(main);
        // fp_closeLoading is consumed and hides the loading view.
        assertTrue(client(main).shouldOverrideUrlLoading(main, "http://127.0.0.1/fp_closeLoading"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!loading());

        // Ten seconds in, the reload restarts the wait: the check below comes 16 s after open,
        // past the 15 s at which the first load would have been blanked.
        idleFor(10000);
        assertTrue(client(main).shouldOverrideUrlLoading(main, "http://127.0.0.1/fp_reloadH5View"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading());
        assertEquals(openUrl, lastUrl(main));
        // the first load's timeout does not cut the reload short
        idleFor(6000);
        assertEquals(openUrl, lastUrl(main));
        // An ordinary URL returns false and is left to the web view.
        assertTrue(!client(main).shouldOverrideUrlLoading(main, "http://127.0.0.1/vip/next.html"));

        // url_title writes the title into the first TextView of the popup.
        js(main, "url_title", "{\"title\":\"VIP Club\"}");
        assertEquals("VIP Club", find(popup(), TextView.class).get(0).getText().toString());
        js(main, "share", "{\"event\":\"x\"}");
        js(main, "bi", "{\"event\":\"click\",\"id\":\"3\"}");
        // The bi reply keeps event at the top and moves the other fields under detail; as share
        // came first, this being the first reply shows share sent none, and assertNone shows bi
        // sent only one.
        assertEquals("{\"code\":0,\"type\":\"bi\",\"message\":\"\",\"data\":{\"event\":\"click\",\"detail\":{\"id\":\"3\"}}}",
                unity.await("Vip", CALLBACK));
        unity.assertNone("Vip", CALLBACK, 50);

        assertTrue(client(main).shouldOverrideUrlLoading(main, "http://127.0.0.1/fp_closeH5View"));
        assertEquals(CLOSE, unity.await("Vip", CALLBACK));
        assertNull(popup());
    }

    @Test
    public void closeFromUnityAndTheBackKeyCloseThePopup() throws Exception {
        FPVipPopupBridge.open(config("http://127.0.0.1/vip", "en"));
        FPVipPopupBridge.close();
        assertEquals(CLOSE, unity.await("Vip", CALLBACK));
        assertNull(popup());
        assertTrue(!loading());

        FPVipPopupBridge.open(config("http://127.0.0.1/vip", "en"));
        // The back key goes in as a down then an up event, as a real press would.
        popup().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(CLOSE, unity.await("Vip", CALLBACK));
        assertNull(popup());
    }

    @Test
    public void toastShowsCancelsItselfAfterItsDurationAndCanBeCancelled() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        FunToastView first = new FunToastView(activity) {
        };
        // At 1999 ms the toast is still in content; at 2000 ms it is removed.
        first.show(2000);
        assertEquals(content, first.getParent());
        idleFor(1999);
        assertEquals(content, first.getParent());
        idleFor(1);
        assertNull(first.getParent());

        // Showing a second toast removes the first, and cancel removes a toast at once.
        first.show();
        FunToastView second = new FunToastView(activity) {
        };
        second.show(2000);
        assertNull(first.getParent());
        second.cancel();
        assertNull(second.getParent());
    }
}
