/*
 * Static entry points that a Unity game calls to open and close a VIP popup, with popup events
 * sent back to Unity. setGameObject() stores the Unity object name that later messages target, so
 * it must be called before open() for callbacks to arrive. open() parses a JSON settings string on
 * the UI thread, turns its nested jsonData string into a map and hands everything to
 * FPVipPopupSDK. The popup's JavaScript "bi" events and its close event are wrapped by buildJson()
 * and sent to the Unity method FPSDKVIPEntryPopupCallback. close() dismisses the popup, also on
 * the UI thread.
 */
package com.obterex.bridge;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.lorlabex.tools.ThreadUtil;
import com.obterex.sdk.vip.FPVipPopupCallback;
import com.obterex.sdk.vip.FPVipPopupSDK;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FPVipPopupBridge {
    /**
     * Target object of every UnitySendMessage call; null until setGameObject() runs.
     */
    private static String sGameObjectName;

    /**
     * 描述：初始化设置UnitySendMessage
     *
     * @param gameObjectName unity对象名称
     */
    public static void setGameObject(String gameObjectName) {
        FunLog.i("[FPVipPopupBridge|from] gameObjectName: {0}", gameObjectName);

        sGameObjectName = gameObjectName;
    }


    /**
     * 描述：使用URL加载方式
     *
     * @param jsonObject 包括baseUrl/appId/subChannel/jsonData等
     */
    public static void open(final String jsonObject) {
        FunLog.i("[FPVipPopupBridge|from] open: {0}", jsonObject);
        // Parsing and the SDK call are posted to the UI thread, where the popup is shown on
        // FunSdk.getActivity().
        ThreadUtil.runOnUI(() -> {
            JSONObject object = FunJson.toJObject(jsonObject);
            // Every missing key falls back to an empty string, so absent settings reach the SDK as
            // "" rather than null.
            String baseUrl = FunJson.optString(object, "baseUrl", "");
            String appID = FunJson.optString(object, "appId", "");
            String lang = FunJson.optString(object, "lang", "");
            String accountID = FunJson.optString(object, "accountId", "");
            String serverID = FunJson.optString(object, "serverId", "");
            String uid = FunJson.optString(object, "uid", "");
            String subChannelID = FunJson.optString(object, "subChannel", "");
            String channel = FunJson.optString(object, "channel", "");
            String sessionKey = FunJson.optString(object, "session_key", "");
            // jsonData is a JSON object string nested inside the outer object; it is parsed
            // separately into a map just below.
            String ext = FunJson.optString(object, "jsonData", "");
            HashMap<String, Object> jsonData = getStringObjectHashMap(ext);

            FPVipPopupSDK.getInstance().showVIPWithUrl(FunSdk.getActivity(), baseUrl, appID, accountID, uid,
                    serverID, channel, subChannelID, lang, sessionKey, jsonData,
                    new FPVipPopupCallback() {
                        @Override
                        public void onJavaScriptCallback(String jsName, Map<String, String> data) {
                            // Only JavaScript events named "bi" are forwarded to Unity; any other
                            // event name is dropped.
                            if (jsName.equals("bi")) {
                                JSONObject jsonObj = buildJson(0, "bi", "", data);
                                UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKVIPEntryPopupCallback", jsonObj.toString());
                            }
                        }

                        @Override
                        public void onClosed() {
                            FunLog.i("[FPVipPopupBridge|to] ,onClosed");
                            // Close carries no data, so buildJson emits an empty "data" object for
                            // it.
                            JSONObject jsonObj = buildJson(0, "close", "", null);
                            UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKVIPEntryPopupCallback", jsonObj.toString());
                        }
                    }
            );
        });


    }


    /**
     * Copies the top-level keys of a JSON object string into a map; nested objects and arrays stay
     * as org.json values. An empty object gives an empty map, and a JSONException stops the copy
     * but still returns the entries copied so far.
     */
    private static HashMap<String, Object> getStringObjectHashMap(String json) {
        JSONObject jsonObject = FunJson.toJObject(json);
        HashMap<String, Object> data = new HashMap<>();
        if (jsonObject.length() > 0) {
            try {

                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = jsonObject.get(key);
                    data.put(key, value);
                }

            } catch (JSONException e) {
                FunLog.w("[FPVipPopupBridge|from] JsonUtil|toMap: {0}", "sonObject to map failed: " + e);

            }

        }
        return data;
    }

    /**
     * 描述：关闭弹窗
     */
    public static void close() {
        FunLog.i("[FPVipPopupBridge|from] close");
        // The close is posted to the UI thread, the same thread open() uses to show the popup.
        ThreadUtil.runOnUI(() -> FPVipPopupSDK.getInstance().close());

    }


    /**
     * Builds the payload {code, type, message, data}. The "event" key goes to data.event and every
     * other key into data.detail; for example {event: click, id: 7} becomes data {event: click,
     * detail: {id: 7}}.
     */
    private static JSONObject buildJson(int code, String type, String message, Map<String, String> data) {
        JSONObject jsonObject = new JSONObject();
        FunJson.put(jsonObject, "code", code);
        FunJson.put(jsonObject, "type", type);
        FunJson.put(jsonObject, "message", message);
        JSONObject jsonData = new JSONObject();
        JSONObject jsonDetail = new JSONObject();
        if (data != null) {

            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (entry.getKey().equals("event")) {
                    FunJson.put(jsonData, "event", data.get("event"));
                } else {
                    FunJson.put(jsonDetail, entry.getKey(), entry.getValue());
                }
            }
            FunJson.put(jsonData, "detail", jsonDetail);
            FunJson.put(jsonObject, "data", jsonData);
        } else {
            // A null map still yields a "data" key, holding an empty object, so Unity always
            // receives the same top-level shape.
            FunJson.put(jsonObject, "data", new JSONObject());
        }


        return jsonObject;
    }
}
