/*
 * Checks the SDK's Unity-facing bridge under Robolectric, asserting what each UnityBridge call
 * returns or posts back to the game object "KG". Before each test, a fresh GameActivity is built
 * and installed as UnityPlayer.currentActivity and in KGTools, the Twitter API server is started,
 * and the bridge's game object name and log handler are set. Replies that arrive later are read
 * through the UnityMessages rule. Sign-in tests edit the shared SignInAccounts.SIGNED_IN map, and
 * tearDown puts back the copy taken when the test instance was created. socialAuth plays the
 * device's part by answering every screen the game started before it reads the callback.
 */
package com.lorlabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.example.Device;
import com.lorlabex.example.ExampleHost.GameActivity;
import com.lorlabex.sdk.Social.KGAppleHelper;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.stubs.SignInAccounts;
import com.lorlabex.testing.UnityMessages;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The KG SDK core as the game calls it: UnityBridge over KGSDK, its helpers and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class KGSDKTest {

    /**
     * The config most tests pass to initNativeSDK. Its googleClientId, vkAppId and wechatAppSecret
     * are read back by the init test, and its logEnable of 1 turns bridge logging back on after
     * setLogEnable(false).
     */
    private static final String CONFIG = "{\"gcmSenderId\":\"1002\",\"googleClientId\":\"1002-kg.apps.example.com\","
            + "\"googlePlayIAPBase64Key\":\"MIIB\",\"vkAppId\":\"7654321\",\"wechatAppId\":\"wx01\",\"wechatAppSecret\":\"s3\",\"logEnable\":1}";

    /**
     * Collects the messages the bridge sends to Unity. await(object, method) returns the next one
     * for that pair, and assertNone checks that none arrives during the given wait.
     */
    @Rule
    public final UnityMessages unity = new UnityMessages();

    /**
     * Replaced by every launch call, so a test that relaunches makes all later calls work against
     * the new activity.
     */
    private ActivityController<GameActivity> game;
    /**
     * Copied when JUnit creates the test instance, before the test body edits the shared map, so
     * tearDown can put back exactly the accounts the test started with.
     */
    private final Map<String, JSONObject> accounts = new HashMap<>(SignInAccounts.SIGNED_IN);

    @Before
    public void setUp() throws Exception {
        standin.twitter.TwitterApiServer.start();
        // The activity is launched before the bridge gets its game object name, so bridge calls
        // made during setup already find UnityPlayer.currentActivity set.
        launch(new Intent(Intent.ACTION_MAIN));
        UnityBridge.setGameObjectName("KG");
        UnityBridge.setKGSDKLogHandler();
    }

    @After
    public void tearDown() {
        // Restores the shared map in place (clear, then putAll), so removals such as
        // SIGNED_IN.remove("vk") in one test do not reach the next test.
        SignInAccounts.SIGNED_IN.clear();
        SignInAccounts.SIGNED_IN.putAll(accounts);
    }

    private void launch(Intent intent) {
        // currentActivity and KGTools get the new activity before setup() runs its lifecycle, so
        // code reacting to onCreate or onResume already sees it.
        game = Robolectric.buildActivity(GameActivity.class, intent);
        UnityPlayer.currentActivity = game.get();
        KGTools.init(game.get());
        game.setup();
    }

    private JSONObject reply(String method) throws Exception {
        // Blocks until the next message for method on "KG" arrives and parses it as a JSON object;
        // a non-JSON message fails the test here.
        return new JSONObject(unity.await("KG", method));
    }

    /** The device's part: runs each screen the game started for a result and hands the result back; an app's answer to the game arrives as a new intent. */
    private void answerScreens() throws Exception {
        // Each pass takes the oldest start-for-result request from the game and builds and sets up
        // the named Activity class from its component. It then feeds that screen's result code and
        // intent back to the game. The loop ends once no request is left.
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(game.get()).getNextStartedActivityForResult()) != null; ) {
            Class<? extends Activity> screen = Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class);
            ShadowActivity done = shadowOf(Robolectric.buildActivity(screen, asked.intent).setup().get());
            shadowOf(game.get()).receiveResult(asked.intent, done.getResultCode(), done.getResultIntent());
        }
        // Called only after every for-result screen has answered.
        Device.answerGame(game);
    }

    private JSONObject socialAuth(String type) throws Exception {
        // settle lets the bridge's queued work run, so its sign-in screens are already started
        // when answerScreens looks for them. For example, "vk" with its account removed comes back
        // with errorCode 46002.
        UnityBridge.socialAuth(type);
        UnityMessages.settle();
        answerScreens();
        return reply("socialAuthCallback");
    }

    @Test
    public void initParsesConfigAndReportsSuccessOrTheFailureText() {
        UnityBridge.initNativeSDK(CONFIG);
        assertEquals("native sdk init success.", unity.await("KG", "nativeSDKLogCallback"));
        KGSDKConfig config = KGSDK.getInstance().getConfig();
        assertEquals("1002-kg.apps.example.com", config.getGoogleClientId());
        assertEquals("7654321", config.getVkAppId());
        assertEquals("s3", config.getWechatAppSecret());

        // a broken config keeps the one in force and sends the parse error
        UnityBridge.initNativeSDK("{\"vkAppId\":");
        // The callback carries the exception text, whose first part is the exception class name.
        assertTrue(unity.await("KG", "nativeSDKLogCallback").startsWith("org.json.JSONException"));
        assertEquals("7654321", KGSDK.getInstance().getConfig().getVkAppId());

        // a key left out is unset on the new config, not kept from the old one
        UnityBridge.initNativeSDK("{\"googleClientId\":\"other\"}");
        assertEquals("native sdk init success.", unity.await("KG", "nativeSDKLogCallback"));
        assertNull(KGSDK.getInstance().getConfig().getVkAppId());

        // the log switch, and logEnable 1 of a config turning it back on
        UnityBridge.setLogEnable(false);
        // Clearing the log first means the emptiness check sees only lines written after logging
        // was switched off.
        ShadowLog.clear();
        // socialAuth("") is used only to make the bridge write a log line; with an empty type it
        // sends no callback, as the social auth test shows.
        UnityBridge.socialAuth("");
        assertTrue(ShadowLog.getLogsForTag("UnityBridge").isEmpty());
        UnityBridge.initNativeSDK(CONFIG);
        UnityBridge.socialAuth("");
        assertFalse(ShadowLog.getLogsForTag("UnityBridge").isEmpty());
    }

    @Test
    public void deviceFactsComeFromTheSystem() {
        UnityBridge.initNativeSDK(CONFIG);
        String id = UnityBridge.getDeviceId();
        // The id has 36 characters, and a second call returns the same value, so it is kept rather
        // than recreated.
        assertEquals(36, id.length());
        assertEquals(id, UnityBridge.getDeviceId());
        assertEquals("android", UnityBridge.getOsName());
        assertEquals(Build.VERSION.RELEASE, UnityBridge.getOsVersion());
        assertEquals(Build.VERSION.SDK_INT, UnityBridge.getAndroidVersion());
        // With the default active network the bridge reports MOBILE; setting no active network
        // below makes it report NONE.
        assertEquals("MOBILE", UnityBridge.getNetworkInfo());
        assertEquals(Build.BRAND, UnityBridge.getProductName());
        assertTrue(UnityBridge.getResolutionInfo().matches("\\d+x\\d+"));
        assertTrue(UnityBridge.getRemainingStorageMB() > 0);

        Settings.Secure.putString(game.get().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", UnityBridge.getAndroidId());
        // The package's signatures are replaced with a single two-byte signature so that the
        // expected fingerprint is fixed.
        shadowOf(game.get().getPackageManager()).getInternalMutablePackageInfo(game.get().getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        // MD5 of the two bytes 01 02
        assertEquals("0C:B9:88:D0:42:A7:F2:8D:D5:FE:2B:55:B3:F5:AC:7A", UnityBridge.getAndroidKeyStoreMD5());

        // battery from the system's sticky broadcast, network gone, memory as the system tells
        game.get().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf((ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        // 8 × 1024 × 1024 × 1024 bytes of total memory divided by 1024 × 1024 is reported as
        // "8192" megabytes.
        memory.totalMem = 8L * 1024 * 1024 * 1024;
        shadowOf((android.app.ActivityManager) game.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Init runs again after the battery, network and memory changes and before the readings
        // that depend on them.
        UnityBridge.initNativeSDK(CONFIG);
        // Level 42 on a scale of 100 gives "42%", and the charging status adds ",charging".
        assertEquals("42%,charging", UnityBridge.getBatteryInfo());
        assertEquals("NONE", UnityBridge.getNetworkInfo());
        assertEquals("8192", UnityBridge.getRamMB());

        // The check is false until a package named com.google.android.gms is installed in the
        // shadow package manager.
        assertFalse(UnityBridge.checkGooglePlayServices());
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(game.get().getPackageManager()).installPackage(gms);
        assertTrue(UnityBridge.checkGooglePlayServices());

        // The advertising id is filled in asynchronously, so this polls for up to 5 seconds,
        // settling queued work each pass, until the value is non-empty.
        long end = System.currentTimeMillis() + 5000;
        while (UnityBridge.getAndroidGAID().isEmpty() && System.currentTimeMillis() < end) {
            UnityMessages.settle();
        }
        assertEquals(36, UnityBridge.getAndroidGAID().length());
    }

    @Test
    public void deepLinksOfTheLaunchAndOfNewIntentsReachUnity() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("kgdemo://reward?id=7")));
        // The handler is registered after the launch, yet it still receives the launch link, so
        // the bridge keeps that link and replays it to a later handler.
        UnityBridge.setDeepLinkHandler();
        assertEquals("kgdemo://reward?id=7", unity.await("KG", "receiveDeepLinkMessage"));

        // A link arriving as a new intent reaches the already registered handler without
        // re-registering.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kgdemo://reward?id=8")));
        assertEquals("kgdemo://reward?id=8", unity.await("KG", "receiveDeepLinkMessage"));

        // a launch without a link clears the one kept for replay
        launch(new Intent(Intent.ACTION_MAIN));
        UnityBridge.setDeepLinkHandler();
        unity.assertNone("KG", "receiveDeepLinkMessage", 300);
    }

    @Test
    public void socialAuthSignsInOrReportsTheCancel() throws Exception {
        UnityBridge.initNativeSDK(CONFIG);
        // Waits until init has reported success before any sign-in starts.
        unity.await("KG", "nativeSDKLogCallback");

        // A signed-in play_games account yields errorCode 0 with the account's id and auth code as
        // socialId and socialToken.
        JSONObject games = socialAuth("play_games");
        assertEquals(0, games.getInt("errorCode"));
        assertEquals("g09876543210987654321", games.getString("socialId"));
        assertEquals("4/play-games-auth-code-77", games.getString("socialToken"));

        JSONObject google = socialAuth("google");
        assertEquals("ada.player@example.com", google.getString("socialEmail"));
        assertEquals("google-id-token-9a1b", google.getString("socialToken"));

        assertEquals("vk1.a.token-715003", socialAuth("vk").getString("socialToken"));
        // Removing a provider's account makes the same call answer errorCode 46002 instead of a
        // token; this is the cancel from the test name.
        SignInAccounts.SIGNED_IN.remove("vk");
        assertEquals(46002, socialAuth("vk").getInt("errorCode"));
        SignInAccounts.SIGNED_IN.remove("play_games");
        assertEquals(46002, socialAuth("play_games").getInt("errorCode"));

        // With no WeChat app installed, the callback carries only this error message; the next
        // test installs the app.
        assertEquals("Wechat not installed !", socialAuth("wechat").getString("errorMessage"));

        // "apple", an unknown type and an empty type all send no socialAuthCallback within the 300
        // wait.
        UnityBridge.socialAuth("apple");
        UnityBridge.socialAuth("unknown");
        UnityBridge.socialAuth("");
        unity.assertNone("KG", "socialAuthCallback", 300);
    }

    @Test
    public void wechatAnswersTheGameActivityWithTheAuthCodeOrACancel() throws Exception {
        UnityBridge.initNativeSDK(CONFIG);
        // Registers the com.tencent.mm package, so WeChat sign-in gets past its install check and
        // is answered through the game activity.
        Device.install(game.get(), "com.tencent.mm");

        JSONObject signedIn = socialAuth("wechat");
        assertEquals(0, signedIn.getInt("errorCode"));
        assertEquals("wechat-auth-code-3c7d", signedIn.getString("socialToken"));

        SignInAccounts.SIGNED_IN.remove("wechat");
        assertEquals(46002, socialAuth("wechat").getInt("errorCode"));
    }

    @Test
    public void twitterSignInGoesThroughTheShareSdkOAuth() throws Exception {
        // Twitter settings go to the share SDK, not to KGSDKConfig; the empty callback ignores the
        // init result.
        KGShareSDK.getInstance().initWithConfig(JsonUtil.buildJSONObject("{\"twitter\":{\"oauth_consumer_key\":\"kg-demo-consumer-key\","
                + "\"oauth_consumer_secret\":\"kg-demo-consumer-secret\",\"callback_url\":\"https://sdk-callback.example/twitter\"}}"), json -> { });
        UnityBridge.socialAuth("twitter");
        // Polls for up to 5 seconds, settling queued work, until Device.browse returns true. The
        // OAuth result then comes back as socialAuthCallback, with screen_name nested under
        // social_info.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !Device.browse(game.get())) {
            UnityMessages.settle();
        }
        JSONObject result = reply("socialAuthCallback");
        assertEquals(0, result.getInt("errorCode"));
        assertEquals("kg_player", result.getJSONObject("social_info").getString("screen_name"));
    }

    @Test
    public void appleSignInAnswersAccountTokenFailureOrCancel() throws Exception {
        List<String> results = new ArrayList<>();
        // Apple login answers through the given callback instead of a Unity message, so results
        // collect the raw JSON strings.
        KGAppleHelper.getInstance().login(results::add);
        while (results.isEmpty()) {
            UnityMessages.settle();
        }
        JSONObject ok = new JSONObject(results.remove(0));
        assertEquals("001234.apple.5f2c", ok.getString("socialId"));
        assertEquals("apple-id-token-5f2c", ok.getString("socialToken"));

        // Dropping only idToken from the signed-in account gives failure 46001. Logging out and
        // removing the whole account below gives 46002.
        SignInAccounts.SIGNED_IN.get("apple.com").remove("idToken");
        KGAppleHelper.getInstance().login(results::add);
        while (results.isEmpty()) {
            UnityMessages.settle();
        }
        assertEquals(46001, new JSONObject(results.remove(0)).getInt("errorCode"));

        KGAppleHelper.getInstance().logout();
        SignInAccounts.SIGNED_IN.remove("apple.com");
        KGAppleHelper.getInstance().login(results::add);
        while (results.isEmpty()) {
            UnityMessages.settle();
        }
        assertEquals(46002, new JSONObject(results.remove(0)).getInt("errorCode"));
    }

    @Test
    public void paymentGoesThroughGooglePlayToThisBridgesCallbacks() throws Exception {
        // A parameter that is not a JSON array produces no paymentInitFinishCallback at all.
        UnityBridge.paymentInit("not an array");
        unity.assertNone("KG", "paymentInitFinishCallback", 300);

        // With a valid product id list, the callback returns errorCode 0 and each product's
        // details. The first product is passed back to pay as JSON text.
        UnityBridge.paymentInit("[\"gem_pack_small\"]");
        JSONObject init = reply("paymentInitFinishCallback");
        assertEquals(0, init.getInt("errorCode"));
        JSONObject product = init.getJSONArray("products").getJSONObject(0);
        assertEquals("gem_pack_small", product.getString("productId"));

        UnityBridge.pay(product.toString(), "order-1");
        // Paying for that product answers with errorCode 52002 here.
        assertEquals(52002, reply("payFinishCallback").getInt("errorCode"));

        UnityBridge.consumePurchase("{\"token\":\"tok-1\",\"order_id\":\"order-1\",\"productId\":\"gem_pack_small\"}");
        // Consuming answers with errorCode 8 and echoes the order_id it was given.
        JSONObject consumed = reply("consumePuchaseFinishCallback");
        assertEquals(8, consumed.getInt("errorCode"));
        assertEquals("order-1", consumed.getString("order_id"));
    }

    @Test
    public void messageBoxNotificationsAssetsAndNotch() {
        UnityBridge.showMessageBox("Server notice", "Maintenance at 04:00", "OK", "Cancel");
        // The dialog is shown from queued work, so settle must run before ShadowDialog can see it.
        UnityMessages.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        List<String> texts = Device.find(dialog.getWindow().getDecorView(), TextView.class).stream().map(v -> v.getText().toString()).toList();
        assertTrue(texts.toString(), texts.contains("Server notice") && texts.contains("Maintenance at 04:00"));
        // findText returns the first TextView whose text is exactly "OK", and clicking it
        // dismisses the dialog.
        View ok = findText(dialog.getWindow().getDecorView(), "OK");
        ok.performClick();
        assertFalse(dialog.isShowing());

        assertTrue(UnityBridge.isNotificationEnable());
        // Turning notifications off in the shadow NotificationManager flips isNotificationEnable
        // from true to false.
        shadowOf((NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(UnityBridge.isNotificationEnable());
        UnityBridge.openNotificationSetting();
        // The settings screen is opened with the notification-settings action and this app's
        // package as EXTRA_APP_PACKAGE.
        Intent settings = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(game.get().getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // getAssetsJsonConfig returns an asset file's JSON text, and null when the file is
        // missing.
        assertEquals("7654321", JsonUtil.buildJSONObject(UnityBridge.getAssetsJsonConfig("kgsdk-config.json")).optString("vkAppId"));
        assertNull(UnityBridge.getAssetsJsonConfig("no-such-config.json"));
        // On the default Robolectric device, the app is not a MIUI preinstall and there is no
        // notch, so the notch width is 0.
        assertFalse(UnityBridge.isMiuiPreinstallApp());
        assertFalse(UnityBridge.isNotchScreen());
        assertEquals(0, UnityBridge.getNotchWidth());
    }

    @Test
    public void lifecycleEventsReachEveryCallbackInRegistrationOrder() {
        List<String> events = new ArrayList<>();
        IActivityCallback first = new Recorder("first", events);
        IActivityCallback second = new Recorder("second", events);
        KGSDK.getInstance().setActivityCallback(first);
        KGSDK.getInstance().setActivityCallback(second);
        // Registering first a second time adds no duplicate: the expected list has each callback
        // once per event, in first-registration order.
        KGSDK.getInstance().setActivityCallback(first);

        // restart() runs onRestart and then onStart, which is why both appear between onStop and
        // onResume.
        game.pause().stop().restart().resume();
        game.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(List.of("first onPause", "second onPause", "first onStop", "second onStop",
                "first onRestart", "second onRestart", "first onStart", "second onStart",
                "first onResume", "second onResume", "first onNewIntent", "second onNewIntent"), events);
        // After the lifecycle events, KGSDK's context is still the running game activity.
        assertEquals(game.get(), KGSDK.getInstance().getContext());
    }

    /**
     * Prefixes each event with the callback's name in one shared list, so the order across
     * callbacks can be checked in a single comparison.
     */
    private static final class Recorder implements IActivityCallback {
        private final String name;
        private final List<String> events;

        Recorder(String name, List<String> events) {
            this.name = name;
            this.events = events;
        }

        private void add(String event) {
            events.add(name + " " + event);
        }

        @Override
        public void onPause() {
            add("onPause");
        }

        @Override
        public void onStop() {
            add("onStop");
        }

        @Override
        public void onRestart() {
            add("onRestart");
        }

        @Override
        public void onStart() {
            add("onStart");
        }

        @Override
        public void onResume() {
            add("onResume");
        }

        @Override
        public void onNewIntent(Intent intent) {
            add("onNewIntent");
        }
    }

    private static View findText(View root, String text) {
        // Returns the first TextView under root whose text equals text exactly, or null.
        return Device.find(root, TextView.class).stream().filter(v -> text.equals(v.getText().toString())).findFirst().orElse(null);
    }
}
