/*
 * Parses the game's JSON messages, hands each method to GSSLib, and builds every reply in one JSON
 * shape that goes out through the listener the game registered. initSDKListener must run first, or
 * replies only reach the log. onResponse answers directly only on init, on errors and on unknown
 * methods. Open and close report through the status messages GSSLib sends when the streaming
 * status changes, and warning sends no reply.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.app.Activity;
import android.graphics.Rect;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;

import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.WarningBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module's entry for the game. Messages in: {"method": name, "parameters": {...}};
 * replies out: {"code": int, "type": name, "message": text, "data": {...}}.
 */
public class GSSDK {
    private static final String TAG = "GSSDK";

    public static final String METHOD_INIT = "init";
    public static final String METHOD_OPEN = "open";
    public static final String METHOD_CLOSE = "close";
    public static final String METHOD_WARNING = "warning";
    public static final String TYPE_STATUS = "status";
    public static final String TYPE_NAVIGATE = "navigate";

    /**
     * Set by the game; send() reads it for every reply, so messages sent before it is registered
     * only reach the log.
     */
    private static GSSLiveListener sListener;

    public static void initSDKListener(GSSLiveListener listener) {
        sListener = listener;
    }

    public static void onResponse(Activity activity, String msg) {
        if (activity != null) {
            // Loads localized strings from the activity before any method runs; a null activity
            // skips this step.
            LanguageUtils.getInstance().init(activity);
        }
        JSONObject params;
        String method;
        try {
            JSONObject object = new JSONObject(msg);
            method = object.optString("method");
            params = object.optJSONObject("parameters");
            // A missing or non-object "parameters" becomes empty, so each optString below yields
            // an empty string instead of failing.
            if (params == null) {
                params = new JSONObject();
            }
        } catch (JSONException | NullPointerException e) {
            LogHelper.e(TAG, "bad message: " + msg);
            sendMessage(-1, "", "bad message", null);
            return;
        }
        if (METHOD_INIT.equals(method)) {
            // Replies code 0 at once; optString gives "" for absent keys, so a message without a
            // token still counts as initialized.
            GSSLib.init(params.optString("token"), params.optString("language"), params.optString("channel"));
            sendMessage(0, method, "", null);
        } else if (METHOD_OPEN.equals(method)) {
            JSONObject entry = params.optJSONObject("entry");
            if (entry != null) {
                // The rect is read as left, top, right, bottom; e.g.
                // {"left":10,"top":20,"right":110,"bottom":80} gives a 100 x 60 rect. Without
                // "entry" the previous value stays.
                GSSLib.mEntryPos = new Rect(entry.optInt("left"), entry.optInt("top"), entry.optInt("right"), entry.optInt("bottom"));
            }
            // Success sends nothing here; the status change to Open is the answer. Failure means
            // either no activity or no init yet.
            if (activity == null || !GSSLib.openGameStreaming(activity)) {
                sendMessage(-1, method, activity == null ? "no activity" : "not initialized", null);
            }
        } else if (METHOD_CLOSE.equals(method)) {
            GSSLib.closeGameStreaming();
        } else if (METHOD_WARNING.equals(method)) {
            GSSLib.showGameWarning(GsonUtils.json2Bean(params.toString(), WarningBean.class));
        } else {
            sendMessage(-1, method, "unknown method", null);
        }
    }

    static void sendMessage(int code, String type, String message, JSONObject data) {
        send(false, code, type, message, data);
    }

    /** A video-module event for the game (nativeGSSVideoCallback), in the same shape. */
    public static void sendVideoMessage(String type, JSONObject data) {
        send(true, 0, type, "", data);
    }

    /**
     * A JSONException is only logged, and the partly filled object is still sent. The video flag
     * picks the listener's video channel; everything else goes to sendMessage.
     */
    private static void send(boolean video, int code, String type, String message, JSONObject data) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("type", type);
            object.put("message", message);
            object.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            LogHelper.e(TAG, e.getMessage());
        }
        if (sListener != null && video) {
            sListener.sendVideoMessage(object.toString());
        } else if (sListener != null) {
            sListener.sendMessage(object.toString());
        } else {
            LogHelper.e(TAG, "no listener for " + object);
        }
    }
}
