/*
 * Routes social login and sharing through one shared instance that holds the latest callback, a
 * debounce timestamp and a cache of platform helpers. initWithConfig creates a helper for each
 * config key and passes it that key's config. auth and the direct share pick a helper by platform
 * name, and the other share overload opens KGShareView. Both share forms are gated by a one-second
 * debounce and by the absence of an open share window. Results are wrapped by buildShareResultJson
 * and delivered through mCallback, which getCallback exposes and which each init or accepted share
 * replaces.
 */
package com.lorlabex.sharesdk;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KGShareSDK {

    public static final String _TAG = "[sdk-log-shareSdk]";
    /**
     * Group id used by sendMessageToSdk to close the share window.
     */
    public static final String WINDOW_GROUP_ID = KGShareSDK.class.getName();

    public static final int ERR_TWITTER_AUTH_FAILED = 1001;
    public static final int ERR_TWITTER_USER_CANCEL = 1002;

    private long lastClickTime;
    private OnShareSDKCallback mCallback;

    private static KGShareSDK INSTANCE;
    /**
     * Platform helpers keyed by lowercased name, filled lazily by getSocialInstance.
     */
    private ArrayMap<String, BaseSocial> baseSocials = new ArrayMap<>();

    private KGShareSDK() {
    }

    public static KGShareSDK getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KGShareSDK();
        }
        return INSTANCE;
    }

    public void initWithConfig(JSONObject config, OnShareSDKCallback callback) {
        KGLog.i(_TAG, "[KGShareSDK|initWithConfig]==> config: ", config);
        mCallback = callback;
        try {
            // Each top-level key names a platform and its value is that platform's config object;
            // getJSONObject throws on a non-object value and the catch ends the loop, so keys
            // after it are not initialised.
            Iterator<String> it = config.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject value = config.getJSONObject(key);

                BaseSocial social = getSocialInstance(key);
                if (social != null) {
                    social.initWithConfig(value);
                }
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGShareSDK|initWithConfig]==> init shareSDK failed", e);
        }
    }

    public void auth(Map<String, String> params) {
        // The map becomes non-empty only after getSocialInstance has been called with a non-empty
        // name, normally through initWithConfig; params must carry social_type to pick the helper.
        if (baseSocials.isEmpty()) {
            KGLog.w(_TAG, "[KGShareSDK|auth]==> not found BaseSocial impl");
            return;
        }
        KGLog.i(_TAG, "[KGShareSDK|auth]==> params: ", params.toString());
        BaseSocial impl = getSocialInstance(params.get("social_type"));
        if (impl != null) {
            impl.auth(params);
        }
    }

    public void share(JSONArray itemOrder, Map<String, Object> params, OnShareSDKCallback callback) {
        long now = SystemClock.elapsedRealtime();
        //短时间点击操作是否完成
        boolean isExpired = now - lastClickTime >= 1000;
        //分享控件不能重复显示
        boolean canAddWindow = isExpired && KGWindowManager.getNativeWindow(KGShareView.class) == null;
        if (canAddWindow) {
            mCallback = callback;
            lastClickTime = now;
            //显示分享控件
            KGShareView.show(itemOrder, params);
        }
    }

    public void share(String sharePlatform, Map<String, Object> params, OnShareSDKCallback callback) {
        long now = SystemClock.elapsedRealtime();
        boolean isExpired = now - lastClickTime >= 1000;
        boolean canAddWindow = isExpired && KGWindowManager.getNativeWindow(KGShareView.class) == null;
        if (canAddWindow) {
            mCallback = callback;
            lastClickTime = now;
            //直接通过指定平台分享
            BaseSocial social = getInstance().getSocialInstance(sharePlatform);
            // A platform with no helper answers as a failed share (result 0).
            if (social == null) {
                mCallback.onShareSDKCallback(buildShareResultJson(sharePlatform, 0));
                return;
            }
            // The lambda reads mCallback when the result arrives, so the result goes to whichever
            // callback the latest accepted share or init stored.
            social.share(params, (platform, code) -> mCallback.onShareSDKCallback(buildShareResultJson(platform, code)));
        }
    }

    public void sendMessageToSdk(String msg) {
        KGLog.i(_TAG, "[KGShareSDK|sendMessageToSdk]==> ", msg);
        //@formatter:off
        JSONObject json = JsonUtil.buildJSONObject(msg);
        String method = json.optString("method");
        // Only closeShareWindow is handled; a missing method yields an empty string from optString
        // and, like any other name, does nothing.
        switch (method) {
            case "closeShareWindow":
                //关闭分享窗口
                KGWindowManager.closeWindow(WINDOW_GROUP_ID, KGShareView.class.getName());
                break;
        }
        //@formatter:on
    }

    public OnShareSDKCallback getCallback() {
        return mCallback;
    }

    public BaseSocial getSocialInstance(String social) {
        if (TextUtils.isEmpty(social)) {
            return null;
        }
        social = social.toLowerCase();
        BaseSocial instance = baseSocials.get(social);
        // A miss creates the helper by class name and stores it, so later lookups of the same name
        // reuse one object.
        if (instance == null) {
            instance = (BaseSocial) createInstance(social);
            baseSocials.put(social, instance);
        }
        return instance;
    }

    private Object createInstance(String social) {
        social = social.toLowerCase(Locale.ENGLISH);
        // For example, "kakaostory" gives com.lorlabex.sharesdk.kakaostory.KGKakaoStoryHelper.
        // An unlisted name gives "...KGnullHelper".
        String className = "com.lorlabex.sharesdk." + social + ".KG" + obtainModuleName(social) + "Helper";
        KGLog.i(_TAG, "[KGShareSDK|createInstance]==> create instance: ", className);
        return KGTools.create(className);
    }

    //返回实现类类名中的模块名部分
    private String obtainModuleName(String module) {
        // Maps a lowercased platform name to the capitalisation used in its helper class name;
        // unlisted names return null.
        String temp = null;
        switch (module) {
            case "facebook":
                temp = "Facebook";
                break;
            case "instagram":
                temp = "Instagram";
                break;
            case "kakaostory":
                temp = "KakaoStory";
                break;
            case "messenger":
                temp = "Messenger";
                break;
            case "discord":
                temp = "Discord";
                break;
            case "whatsapp":
                temp = "Whatsapp";
                break;
            case "twitter":
                temp = "Twitter";
                break;
            case "vk":
                temp = "VK";
                break;

            case "system":
                temp = "SystemShare";
                break;

            default:
                break;
        }
        return temp;
    }

    public static JSONObject buildShareResultJson(String socialId, int resultCode) {
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "sdkEvent", "share_result");
        JsonUtil.put(data, "platform", socialId);
        JsonUtil.put(data, "result", resultCode);

        JSONObject json = new JSONObject();
        // The outer envelope always reports code 0 and ok, and the share outcome lives only in
        // data.result: ("twitter", 1) gives
        // {"code":0,"message":"ok","type":"action","data":{"sdkEvent":"share_result","platform":"twitter","result":1}}.
        JsonUtil.put(json, "code", 0);
        JsonUtil.put(json, "message", "ok");
        JsonUtil.put(json, "type", "action");
        JsonUtil.put(json, "data", data);
        return json;
    }

}
