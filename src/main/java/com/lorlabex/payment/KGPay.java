/*
 * Routes payment requests to channel-specific payment implementations held by a KGPaymentFactory,
 * and reports setup and routing failures to one OnPayCallback as JSON with a "code" and a
 * "message". initWithConfig has to run first: it resets the factory, parses the config, copies the
 * shared user fields into each channel entry and initializes each channel the factory returns.
 * Messages passed to sendMessageToPayment before an init succeeds are queued and then replayed to
 * every implementation once it does. pay looks up the implementation by type on each call and
 * hands the order strings over unchanged.
 */
package com.lorlabex.payment;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KGPay {

    public static final String TYPE_RAZER = "razer";

    public static final String _TAG         = "[sdk-log-Pay]";
    /**
     * Codes placed under "code" in callback JSON: 1001 when the config string is empty or null,
     * 1002 when pay gets a type with no implementation, 1003 when the config fails to parse or
     * lacks a required field.
     */
    public static final int    INIT_FAILED = 1001;
    public static final int    NOT_SUPPORT_PAY_TYPE = 1002;
    public static final int    PARSE_CONFIG_FAILED = 1003;

    private static final String SDK_VERSION = "1.1.0";

    /**
     * Created on the first getInstance call and never cleared afterwards.
     */
    private static KGPay INSTANCE;

    private KGPay() {
        KGLog.i(_TAG, "[KGPay] ==> sdk_version=" + SDK_VERSION + " & build_code=dev/MyCard:e6d8207300ea72f6f1b41410bcc04d43a94f790a");
    }

    public static KGPay getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KGPay();
        }
        return INSTANCE;
    }

    private KGPaymentFactory mPayFactory = new KGPaymentFactory();

    /**
     * True only after a config has been fully processed; it decides whether sendMessageToPayment
     * delivers a message now or queues it.
     */
    private boolean initialized;

    /**
     * Messages waiting for init, in arrival order; null while nothing is queued, created by the
     * first queued message and set back to null after replay.
     */
    private List<JSONObject> mMsgDelayed;

    /**
     * Replaced on every initWithConfig call; null until then, so pay reports nothing for an
     * unknown type before init.
     */
    private OnPayCallback mCallback;

    public void initWithConfig(Activity activity, String configJsonStr, OnPayCallback callback) {
        KGLog.i(_TAG, "[KGPay | initWithConfig] ==> configJsonStr: " + configJsonStr);
        // Cleared before any work, so messages sent during a re-init, or after one that fails, are
        // queued instead of going to a factory that was just reset.
        initialized = false;
        this.mCallback = callback;
        mPayFactory.reset();

        // An empty or null config reports 1001 and returns without touching the factory's channels
        // or the queue.
        if (TextUtils.isEmpty(configJsonStr)) {
            KGLog.w(_TAG, "[KGPay | initWithConfig] ==> load init config is empty");
            initialized = false;
            if (mCallback != null) {
                JSONObject obj = JsonUtil.put("code", INIT_FAILED);
                JsonUtil.put(obj, "message", "init failed: config is empty");
                callback.onPayCallback(obj);
            }
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(configJsonStr);

            // getJSONObject and getString throw JSONException when userInfo or any of its five
            // required keys is missing, which leads to the 1003 branch; the three optString fields
            // fall back to an empty string.
            JSONObject userInfo = jsonObject.getJSONObject("userInfo");

            String gameId = userInfo.getString("gameId");
            String paymentId = userInfo.getString("paymentId");
            String gameUid = userInfo.getString("gameUid");
            String fpid = userInfo.getString("fpid");
            String lang = userInfo.getString("lang");
            String appotaCheckIdSecretKey = userInfo.optString("appotaCheckIdSecretKey");
            String appotaGameId = userInfo.optString("appotaGameId");
            String pkgChannel = userInfo.optString("pkgChannel");

            KGTools.init(activity);
            KGTools.setLang(lang);
            // optInt yields 0 when screenOffset is absent.
            int screenOffset = jsonObject.optInt("screenOffset");

            // A missing payChannelInfo array still counts as a successful init, with no channel
            // set up.
            JSONArray payChannelInfos = jsonObject.optJSONArray("payChannelInfo");
            if (payChannelInfos != null) {
                for (int i = 0; i < payChannelInfos.length(); i++) {
                    JSONObject info = payChannelInfos.getJSONObject(i);
                    // Each channel entry is filled in place with the shared user fields, with
                    // paymentId stored under "appServId", so one object carries everything that
                    // entry's init needs.
                    info.put("gameId", gameId);
                    info.put("appServId", paymentId);
                    info.put("gameUid", gameUid);
                    info.put("fpid", fpid);
                    info.put("lang", lang);
                    info.put("appotaCheckIdSecretKey", appotaCheckIdSecretKey);
                    info.put("appotaGameId", appotaGameId);
                    info.put("pkgChannel", pkgChannel);
                    info.put("screenOffset", screenOffset);

                    // A missing payChannel key throws here; channels earlier in the array stay
                    // initialized, but the init is reported as 1003 and initialized stays false.
                    String payChannel = info.getString("payChannel");
                    BasePayment payment = mPayFactory.getPayImpl(payChannel);
                    // A channel the factory does not support is skipped; pay() answers for it.
                    if (payment != null) {
                        payment.init(activity, info);
                    }
                }
            }

            initialized = true;
            KGLog.i(_TAG, "[KGPay|initWithConfig]==> KGPayment init succeed");

            if (mMsgDelayed != null) {
                KGLog.i(_TAG, "[KGPay|initWithConfig]==> task count: " + mMsgDelayed.size());

                // Queued messages are replayed in the order they came, oldest first. The list only
                // exists after an add, so the first remove always has an element.
                JSONObject task = mMsgDelayed.remove(0);
                // The flag is already true, so each replayed call delivers to the implementations
                // instead of queueing again.
                while (task != null) {

                    sendMessageToPayment(task);

                    // The loop breaks here because remove(0) on an empty list throws rather than
                    // returning null.
                    if (mMsgDelayed.isEmpty()) {
                        break;
                    }

                    task = mMsgDelayed.remove(0);
                }
                // Setting the queue to null makes a later pre-init message start a fresh list.
                mMsgDelayed = null;// clear
            }

        } catch (JSONException e) {
            KGLog.w(_TAG, "[KGPay | initWithConfig] ==> parse config failed", e);
            initialized = false;
            if (mCallback != null) {
                JSONObject obj = JsonUtil.put("code", PARSE_CONFIG_FAILED);
                JsonUtil.put(obj, "message", "init failed: parse config failed");
                callback.onPayCallback(obj);
            }
        }
    }

    /**
     * Unknown types are answered with 1002 through the stored callback; known ones get the
     * activity and both strings unchanged.
     */
    public void pay(Activity activity, String payType, String payInfo, String extraInfo) {
        BasePayment payment = mPayFactory.getPayImpl(payType);
        if (payment == null) {
            KGLog.w(_TAG, "[KGPay|pay]==> not support pay type: " + payType);
            if (mCallback != null) {
                JSONObject obj = JsonUtil.put("code", NOT_SUPPORT_PAY_TYPE);
                JsonUtil.put(obj, "message", "not support pay type");
                mCallback.onPayCallback(obj);
            }
            return;
        }

        payment.pay(activity, payInfo, extraInfo);
    }

    /**
     * Once initialized, the same JSON object goes to every implementation the factory holds;
     * before that it is queued for initWithConfig to replay.
     */
    public void sendMessageToPayment(JSONObject jsonObject) {
        if (initialized) {
            for (BasePayment paySdk : mPayFactory.getAllPayImpl().values()) {
                paySdk.sendMessageToPayment(jsonObject);
            }
        } else {
            if (mMsgDelayed == null) {
                mMsgDelayed = new ArrayList<>();
            }
            mMsgDelayed.add(jsonObject);
            KGLog.i(_TAG, "[KGPay|sendMessageToPayment]==> not initialized, task run delay");
        }
    }

    public OnPayCallback getCallback() {
        return mCallback;
    }
}
