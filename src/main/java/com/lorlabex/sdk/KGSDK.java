/*
 * Keeps one process-wide SDK object that parses a JSON config into a KGSDKConfig, starts the
 * social helpers, and passes the host activity's lifecycle, result and permission events on to
 * registered IActivityCallback listeners. The host activity calls onCreate, onStart and the other
 * activity-taking lifecycle methods, and each of them first stores that activity as the current
 * context, then notifies listeners in registration order. Deep-link data from the launching or new
 * intent is stored in currentIntentDataString, so a DeepLinkHandler registered later still
 * receives it. initWithConfig hands the helpers whatever context is current at that moment, which
 * is null until setContext or a lifecycle method has run.
 */
package com.lorlabex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.lorlabex.sdk.Social.KGGooglePlusHelper;
import com.lorlabex.sdk.Social.KGPlayGamesHelper;
import com.lorlabex.sdk.Social.KGVKHelper;
import com.lorlabex.sdk.Utils.KGDevice;
import com.lorlabex.sdk.Utils.ReflectionUtils;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.tools.KGLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KGSDK {
    public static final String SDK_VERSION = "2.0";
    /**
     * Created lazily by the first getInstance call and shared by every later caller.
     */
    private static KGSDK instance;
    private KGSDKConfig config;
    private DeepLinkHandler deepLinkHandler = null;
    private KGSDKLogHandler kgsdkLogHandler = null;
    /**
     * Data string of the most recent launching or new intent. It is replaced with null when that
     * intent carries no data, so an older link is not replayed after it.
     */
    private String currentIntentDataString = null;

    /**
     * Pending work waiting for an activity; setContext posts it to that activity's UI thread once
     * and then clears it.
     */
    private Runnable delayedTask;

    /**
     * Listeners receive each forwarded event in registration order; setActivityCallback keeps null
     * and duplicates out of this list.
     */
    private List<IActivityCallback> activityCallbacks;

    private Activity context;

    static {
        // Runs once, when the class is loaded, so the build identification is logged before any
        // instance exists.
        Log.d("CI_Version",
                "KG SDK lib:com.lorlabex.sdk,Version:local-build,commitId:3624b5219815dda164358da01cab9c6da1c6be83,buildTime:2023.07.17-14:18:32");
    }

    private static final String LOG_TAG = KGSDK.class.getSimpleName();

    private KGSDK() {
        activityCallbacks = new ArrayList<>(1);

        try {
            // Asks a component looked up by class name through reflection for its instance, so it
            // is created alongside the SDK; if that class is absent or the call throws, the
            // exception is ignored and construction goes on.
            ReflectionUtils.invokeStaticMethod("com.lorlabex.obterex.funbase.FunBaseAgent", "getInstance", null);
        } catch (Exception ignored) {
        }
    }

    public static KGSDK getInstance() {
        if (instance == null) {
            instance = new KGSDK();
        }
        return instance;
    }

    /**
     * 初始化SDK
     *
     * @param configJson xxx-config.json加载后，获得的String字符串
     */
    public void initWithConfig(String configJson) {
        // Any failure outside the inner try blocks, such as configJson being null or not valid
        // JSON, lands in the outer catch, where it is logged and sent to the log handler, and the
        // previous config is kept.
        try {
            try {
                KGDevice.initDeviceInfo();
            } catch (Throwable t) {
                Log.w(LOG_TAG, "init device Info fail", t);
            }
            KGSDKConfig config = new KGSDKConfig();

            // Parsing happens after device info is gathered but before config is replaced, so a
            // malformed string leaves getConfig unchanged.
            JSONObject obj = new JSONObject(configJson);

            // Every key is optional; a key that is absent leaves that config field at whatever
            // KGSDKConfig sets by default.
            if (obj.has("gcmSenderId"))
                config.setGcmSenderId(obj.getString("gcmSenderId"));
            if (obj.has("googleClientId"))
                config.setGoogleClientId(obj.getString("googleClientId"));
            if (obj.has("googlePlayIAPBase64Key"))
                config.setGooglePlayIAPBase64Key(obj.getString("googlePlayIAPBase64Key"));
            if (obj.has("vkAppId"))
                config.setVkAppId(obj.getString("vkAppId"));
            if (obj.has("wechatAppId"))
                config.setWechatAppId(obj.getString("wechatAppId"));
            if (obj.has("wechatAppSecret"))
                config.setWechatAppSecret(obj.getString("wechatAppSecret"));

            // 设置log开关
            try {
                // A logEnable of exactly 1 turns logging on and any other integer turns it off, so
                // 0 or 2 both disable it; a value getInt cannot convert only skips this step.
                if (obj.has("logEnable")) {
                    setLogEnable(obj.getInt("logEnable") == 1);
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "[initWithConfig]==> set log enable failed", e);
            }

            // The config is published before the helpers start, so getConfig already returns the
            // new values while they initialise.
            this.config = config;

            // 所有平台的init都在initWithConfig时执行

            //googlePlus 初始化
            try {
                // Each platform init has its own catch of Throwable, so a missing library or
                // failing init in one does not stop the others or the success callback.
                KGGooglePlusHelper.getInstance().googlePlusHelperInit(KGSDK.this.getContext());
            } catch (Throwable t) {
                Log.e(LOG_TAG, "GooglePlus init fail", t);
            }

            //play Games 初始化
            try {
                KGPlayGamesHelper.getInstance().playGamesInit(KGSDK.this.getContext());
            } catch (Throwable t) {
                Log.e(LOG_TAG, "PlayGames init fail", t);
            }

            //vk 初始化
            try {
                KGVKHelper.getInstance().vkHelperInit(KGSDK.this.getContext());
            } catch (Throwable t) {
                Log.e(LOG_TAG, "VK init fail", t);
            }

            try {
                // Twitter's keys come with the share SDK's config (KGShareSDK.initWithConfig).
                KGShareSDK.getInstance().getSocialInstance("twitter");
            } catch (Throwable t) {
                Log.e(LOG_TAG, "Twitter init fail", t);
            }

            KGLog.i(LOG_TAG, "[KGSDK] initWithConfig this.config = " + this.config.toString());

            // The success message reaches a log handler only if one was registered before this
            // call.
            if (kgsdkLogHandler != null) {
                kgsdkLogHandler.sdkLogCallback("native sdk init success.");
            }

        } catch (Throwable t) {
            KGLog.w("[sdk-log]", "[KGSDK|initWithConfig] parse failed", t);
            if (kgsdkLogHandler != null) {
                kgsdkLogHandler.sdkLogCallback(t.toString());
            }
        }
    }

    /**
     * Sets this SDK's debug logging, then passes the same flag by reflection to another SDK class;
     * if that class or method is missing, the failure is only logged.
     */
    public void setLogEnable(boolean flag) {
        /* SDK's debug switch
         * SDK to the android console output.
         */
        KGLog.setDebug(flag);
        try {
            final String SDK_CLASS_NAME = "com.milavia.sdk.base.FunSdk";
            ReflectionUtils.invokeStaticMethod(SDK_CLASS_NAME, "setLogEnable", new Class[]{boolean.class}, flag);
        } catch (Throwable t) {
            Log.e("sdk-log", "setLogEnable failed", t);
        }
    }

    /**
     * A pending task runs on the new activity's UI thread and is cleared right away, so it runs at
     * most once.
     */
    public void setContext(Activity context) {
        this.context = context;
        if (delayedTask != null) {
            context.runOnUiThread(delayedTask);
            delayedTask = null;
        }
    }

    public Activity getContext() {
        return context;
    }

    public void setActivityCallback(IActivityCallback activityCallback) {
        // contains uses equals, so each listener is stored once and hears each event once.
        if (!activityCallbacks.contains(activityCallback) && activityCallback != null) {
            activityCallbacks.add(activityCallback);
        }
    }

    public void setConfig(KGSDKConfig config) {
        this.config = config;
    }

    public KGSDKConfig getConfig() {
        return config;
    }

    public void setDeepLinkHandler(DeepLinkHandler deepLinkHandler) {
        this.deepLinkHandler = deepLinkHandler;
        // Replays the stored intent data at once, so a handler registered after onCreate or
        // onNewIntent still gets the current link; setting a handler again delivers it again.
        if(this.deepLinkHandler != null && currentIntentDataString != null){
            this.deepLinkHandler.receiveDeepLinkMessage(currentIntentDataString);
        }
    }

    public DeepLinkHandler getDeepLinkHandler() {
        return deepLinkHandler;
    }

    public void setKGSDKLogHandler(KGSDKLogHandler logHandler) {
        this.kgsdkLogHandler = logHandler;
    }

    public KGSDKLogHandler getKGSDKLogHandler() {
        return kgsdkLogHandler;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is created in the constructor, so this check passes on every call.
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onBackPressed() {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onBackPressed();
            }
        }
    }

    public interface DeepLinkHandler {
        void receiveDeepLinkMessage(String deepLinkMessage);
    }

    public interface KGSDKLogHandler {
        void sdkLogCallback(String sdkLogMessage);
    }

    public interface PaymentHandler {
        /**
         * Google Play's Billing支付SDK初始化完成回调
         */
        void initFinish(String resultJsonString);

        /**
         * Google Play's Billing支付结束回调
         */
        void payFinish(String resultJsonString);

        /**
         * Google Play's Billing消耗完成后回调事件
         */
        void consumePuchaseFinish(String resultJsonString);
    }

    public interface SocialAuthHandler {
        // 社交登录完成后回调
        void socialAuthFinish(String result);
    }

    /**
     * The context is set first so the ad-id lookup and the listeners see this activity; the intent
     * data is stored even when null, clearing any older link, and is delivered only when a handler
     * exists and the data is non-null.
     */
    public void onCreate(Activity activity) {

        this.setContext(activity);

        KGDevice.initializeGooglePlayAdId(this.getContext());

        String intentDataString = activity.getIntent().getDataString();
        currentIntentDataString = intentDataString;
        if (deepLinkHandler != null && intentDataString != null) {
            deepLinkHandler.receiveDeepLinkMessage(intentDataString);
        }

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onCreate();
            }
        }
    }

    public void onStart(Activity activity) {
        this.setContext(activity);

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onStart();
            }
        }

        // Only logs the intent action; no lifecycle step depends on it.
        String intentAction = activity.getIntent().getAction();
        KGLog.i(LOG_TAG, "onStart activity intentAction = " + intentAction);
    }

    public void onPause(Activity activity) {
        this.setContext(activity);

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onPause();
            }
        }
    }

    public void onResume(Activity activity) {

        this.setContext(activity);

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onResume();
            }
        }
    }

    /**
     * Takes no activity, so the current context is kept; the new intent's data replaces the stored
     * link, or clears it when the intent has none, before listeners are told.
     */
    public void onNewIntent(Intent intent) {
        KGDevice.initializeGooglePlayAdId(this.getContext());

        String intentDataString = intent.getDataString();
        currentIntentDataString = intentDataString;
        if (deepLinkHandler != null && intentDataString != null) {
            deepLinkHandler.receiveDeepLinkMessage(intentDataString);
        }

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onNewIntent(intent);
            }
        }
    }

    public void onStop(Activity activity) {

        this.setContext(activity);

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onStop();
            }
        }
    }

    public void onDestroy(Activity activity) {
        this.setContext(activity);

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onDestroy();
            }
        }
    }

    public void onRestart(Activity activity) {
        this.setContext(activity);

        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onRestart();
            }
        }
    }

    /**
     * Configuration, permission and activity-result events are forwarded without changing the
     * stored context.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }
}
