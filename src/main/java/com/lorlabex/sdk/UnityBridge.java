/*
 * Gives a Unity game static entry points, most of them thin wrappers over KGDevice and KGUtils
 * that read the activity held by the KGSDK singleton. Results that arrive later, namely deep
 * links, SDK log messages, social logins and purchase events, go back to Unity through
 * UnityPlayer.UnitySendMessage, addressed to the game object set by setGameObjectName and to a
 * fixed method name per event. Each handler reads gameObject at the moment it sends, so the name
 * has to be set before any callback fires. Getters that take a context depend on KGSDK's lifecycle
 * methods or setContext having stored an activity first.
 */
package com.lorlabex.sdk;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.lorlabex.payment.google.KGGooglePayCallback;
import com.lorlabex.payment.google.KGGooglePayment;
import com.lorlabex.sdk.Social.KGGooglePlusHelper;
import com.lorlabex.sdk.Social.KGPlayGamesHelper;
import com.lorlabex.sdk.Social.KGVKHelper;
import com.lorlabex.sdk.Social.KGWechatHelper;
import com.lorlabex.sdk.Utils.KGDevice;
import com.lorlabex.sdk.Utils.KGUtils;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.twitter.KGTwitterHelper;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnityBridge {

    private static final String LOG_TAG = UnityBridge.class.getSimpleName();
    // Unity game object that receives the callback messages
    private static String gameObject;
    /**
     * Assigned on the UI thread inside the runnable of showMessageBox.
     */
    private static MaterialDialog materialDialog;

    public static void setGameObjectName(String name) {
        gameObject = name;
    }

    /**
     * Like the other context-based getters, this reads KGSDK's current activity at call time,
     * which is null until a lifecycle method or setContext has run.
     */
    public static String getDeviceId() {
        return KGDevice.getDeviceUUID(KGSDK.getInstance().getContext());
    }

    public static String getDeviceType() {
        return KGDevice.getDeviceType();
    }

    public static String getDeviceName() {
        return KGDevice.getDeviceName();
    }

    public static String getOsName() {
        return KGDevice.getOsName();
    }

    public static String getOsVersion() {
        return KGDevice.getOsVersion();
    }

    public static String getDeviceLanguage() {
        return KGDevice.getLanguage(Locale.getDefault());
    }

    public static String getCountryCode() {
        return KGDevice.getCountryCode(Locale.getDefault());
    }

    public static String getHardWare() {
        return KGDevice.getHardWare();
    }

    public static String getAndroidId() {
        return KGDevice.getAndroidId(KGSDK.getInstance().getContext());
    }

    public static String getAndroidIMEI() {
        return KGDevice.getAndroidIMEI(KGSDK.getInstance().getContext());
    }

    public static String getMacAddress() {
        return KGDevice.getMacAddress(KGSDK.getInstance().getContext());
    }

    public static String getAndroidGAID() {
        return KGDevice.getGooglePlayAdId(KGSDK.getInstance().getContext());
    }

    public static String getCurrentTimeZone() {
        return KGDevice.getCurrentTimeZone();
    }

    public static String getAndroidKeyStoreMD5() {
        return KGDevice.getAndroidKeyStoreMD5();
    }

    public static int judgeDeviceLevel() {
        return KGDevice.judgeDeviceLevel();
    }

    /**
     * These return values already cached in static KGDevice fields rather than measuring on each
     * call, so they reflect whatever KGDevice last stored.
     */
    public static String getBatteryInfo() {
        return KGDevice.BATTERY_INFO;
    }

    public static String getNetworkInfo() {
        return KGDevice.NETWORK_INFO;
    }

    public static String getResolutionInfo() {
        return KGDevice.RESOLUTION_INFO;
    }

    public static String getDisplaySize() {
        return KGDevice.DISPLAY_SIZE;
    }

    /**
     * The integer is turned into decimal text for Unity, e.g. 64 becomes "64".
     */
    public static String getRomGB() {
        return Integer.toString(KGDevice.ROM_GB);
    }

    public static String getCPUMaxFreqKHz() {
        return Integer.toString(KGDevice.getCPUMaxFreqKHz());
    }

    /**
     * Divides the total-memory value by 1024 twice using integer division, e.g. 3221225472 gives
     * 3072, with any fraction dropped.
     */
    public static String getRamMB() {
        return Long.toString(KGDevice.getTotalMemory() / 1024 / 1024);
    }

    /**
     * Unlike the neighbouring size getters, this one returns a number rather than a string.
     */
    public static long getRemainingStorageMB() {
        return KGDevice.getRemainingStorageMB();
    }

    public static String getCpuType() {
        return KGDevice.getCpuType();
    }

    public static String getGpuType() {
        return KGDevice.getGPUType();
    }

    /**
     * The product name reported to Unity is the device brand.
     */
    public static String getProductName() {
        return KGDevice.getBrand();
    }

    public static String getClientIp() {
        return KGDevice.CLIENT_IP;
    }

    /**
     * Captures the current activity once and builds the dialog on its UI thread, since views have
     * to be created there; the method returns before the dialog appears.
     */
    public static void showMessageBox(String title, String message, String okButtonTitle, String cancelButtonTitle) {
        final Activity activity = KGSDK.getInstance().getContext();
        KGSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the most recently built dialog is kept in the static field; each OK
                // button dismisses its own dialog.
                final MaterialDialog dialog = new MaterialDialog(activity);
                materialDialog = dialog
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(okButtonTitle, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                materialDialog.show();
            }
        });

    }

    public static boolean isNotificationEnable() {
        return KGUtils.isNotificationEnable(KGSDK.getInstance().getContext());
    }

    public static void openNotificationSetting() {
        KGUtils.goToSetting(KGSDK.getInstance().getContext());
    }

    /**
     * A null name returns null without calling KGUtils.
     */
    public static String getAssetsJsonConfig(String configName) {
        if (configName != null) {
            return KGUtils.getAssetsJsonConfig(configName);
        } else {
            return null;
        }
    }

    public static boolean isMiuiPreinstallApp() {
        String packageName = KGSDK.getInstance().getContext().getPackageName();
        return KGUtils.isMiuiPreinstallApp(packageName);
    }

    /**
     * Unity passes the loaded config text, which goes straight to KGSDK.initWithConfig.
     */
    public static void initNativeSDK(String config) {
        KGSDK.getInstance().initWithConfig(config);
    }

    public static void setLogEnable(boolean flag) {
        KGSDK.getInstance().setLogEnable(flag);
    }

    public static void setDeepLinkHandler() {
        KGLog.i(LOG_TAG, "setDeepLinkHandler");
        // Because KGSDK replays stored intent data on registration, a link that launched the app
        // is sent to Unity as soon as this handler is set.
        KGSDK.getInstance().setDeepLinkHandler(new KGSDK.DeepLinkHandler() {
            @Override
            public void receiveDeepLinkMessage(String deepLinkMessage) {
                KGLog.i(LOG_TAG, "receiveDeepLinkMessage deepLinkMessage = " + deepLinkMessage);
                UnityPlayer.UnitySendMessage(gameObject, "receiveDeepLinkMessage", deepLinkMessage);
            }
        });
    }

    public static void setKGSDKLogHandler() {
        KGLog.i(LOG_TAG, "setKGSDKLogHandler");
        // From now on, init success or failure text from initWithConfig is passed on to Unity's
        // nativeSDKLogCallback.
        KGSDK.getInstance().setKGSDKLogHandler(new KGSDK.KGSDKLogHandler() {
            @Override
            public void sdkLogCallback(String sdkLogMessage) {
                KGLog.i(LOG_TAG, "sdkLogCallback sdKLogMessage = " + sdkLogMessage);
                UnityPlayer.UnitySendMessage(gameObject, "nativeSDKLogCallback", sdkLogMessage);
            }
        });
    }

    public static void socialAuth(String authType) {
        KGLog.i(LOG_TAG, "socialAuth: ", authType);
        // One handler is built per call and sends the result string to Unity's socialAuthCallback.
        KGSDK.SocialAuthHandler handler = new KGSDK.SocialAuthHandler() {
            @Override
            public void socialAuthFinish(String result) {
                KGLog.i(LOG_TAG, "socialAuthResult: ", result);
                UnityPlayer.UnitySendMessage(gameObject, "socialAuthCallback", result);
            }
        };

        // Null or empty types return before any login starts; "apple" and unknown types also start
        // none, so Unity gets no callback for them.
        if (authType == null || authType.isEmpty()) {
            return;
        }

        switch (authType) {
            case "play_games":
                KGPlayGamesHelper.getInstance().playGamesLogin(handler);
                break;
            case "google":
                KGGooglePlusHelper.getInstance().googleLogin(handler);
                break;
            case "vk":
                KGVKHelper.getInstance().vkLogin(handler);
                break;
            case "wechat":
                KGWechatHelper.getInstance().wechatLogin(handler);
                break;
            case "twitter":
                // Twitter's OAuth flow of the share SDK; its auth result goes on with errorCode 0.
                ((KGTwitterHelper) KGShareSDK.getInstance().getSocialInstance("twitter")).requestToken(new KGTwitterHelper.TwitterOauthCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        handler.socialAuthFinish(JsonUtil.put(object, "errorCode", 0).toString());
                    }

                    @Override
                    public void onFail(String error) {
                        // A failure builds a new object holding errorCode 46001 and the error text
                        // under errorMessage, e.g. {"errorCode":46001,"errorMessage":"denied"}.
                        handler.socialAuthFinish(JsonUtil.put(JsonUtil.put("errorCode", 46001), "errorMessage", error).toString());
                    }
                });
                break;
            case "apple":
                Log.e(LOG_TAG, "not apple impl");
                break;
            default:
                break;
        }
    }

    public static void paymentInit(String products) {
        KGLog.i(LOG_TAG, "paymentInit");

        // Null or empty input returns at once, so no product list is requested and no callback is
        // sent.
        if (products == null || products.isEmpty()) {
            return;
        }

        // Each callback sends its result's JSON text to a fixed Unity method: product list,
        // purchase and consume results each have their own.
        KGGooglePayCallback handler = new KGGooglePayCallback() {
            @Override
            public void onGetProductList(JSONObject result) {
                String resultJsonString = result.toString();
                KGLog.i(LOG_TAG, "payment initFinish resultJsonString = " + resultJsonString);
                UnityPlayer.UnitySendMessage(gameObject, "paymentInitFinishCallback", resultJsonString);
            }

            @Override
            public void onPayResult(JSONObject result) {
                String resultJsonString = result.toString();
                KGLog.i(LOG_TAG, "payment payFinish resultJsonString = " + resultJsonString);
                UnityPlayer.UnitySendMessage(gameObject, "payFinishCallback", resultJsonString);
            }

            @Override
            public void onConsumeResult(JSONObject result) {
                String resultJsonString = result.toString();
                KGLog.i(LOG_TAG, "payment consumePuchaseFinish resultJsonString = " + resultJsonString);
                UnityPlayer.UnitySendMessage(gameObject, "consumePuchaseFinishCallback", resultJsonString);
            }
        };

        try {
            // Parsing into a JSONArray and printing it back checks the list is valid JSON;
            // malformed input is caught and printed, so initialisation does not start and Unity
            // gets no callback.
            JSONArray productArray = new JSONArray(products);
            KGGooglePayment.Instance().initProductList(productArray.toString(), handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pay(String jsonProductString, String payload) {
        KGLog.i(LOG_TAG, "pay");
        // The product id is read from the product JSON; the payload goes with the purchase.
        KGGooglePayment.Instance().pay(JsonUtil.buildJSONObject(jsonProductString).optString("productId"), payload, null);
    }

    public static void consumePurchase(String purchaseInfoString) {
        KGLog.i(LOG_TAG, "consumePurchase");
        try {
            // Same parse-and-print check as paymentInit: a malformed string is only printed and
            // nothing is consumed.
            JSONObject jsonBody = new JSONObject(purchaseInfoString);
            KGGooglePayment.Instance().consumePurchase(jsonBody.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNotchScreen() {
        KGLog.i(LOG_TAG, "isNotchScreen");
        // Both notch queries log the call and read KGSDK's current activity.
        return KGUtils.isNotchScreen(KGSDK.getInstance().getContext());
    }

    public static int getNotchWidth() {
        KGLog.i(LOG_TAG, "getNotchWidth");
        return KGUtils.getNotchWidth(KGSDK.getInstance().getContext());
    }

    public static int getAndroidVersion() {
        KGLog.i(LOG_TAG, "getAndroidVersion = " + Build.VERSION.SDK_INT);
        // The platform API level, e.g. 29 on a device reporting that level.
        return Build.VERSION.SDK_INT;
    }

    public static boolean checkGooglePlayServices() {
        // Uses KGSDK's current activity, so it needs a lifecycle method or setContext to have run
        // first.
        return KGDevice.checkPlayServices(KGSDK.getInstance().getContext());
    }
}
