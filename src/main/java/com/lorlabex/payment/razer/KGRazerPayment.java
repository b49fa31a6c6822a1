package com.lorlabex.payment.razer;

import android.app.Activity;

import com.lorlabex.payment.BasePayment;
import com.lorlabex.payment.KGPay;
import com.lorlabex.payment.OnPayCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.razer.checkout.RazerCheckout;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The "razer" pay channel: pays an order through the Razer checkout with the merchant id KGPay
 * hands on as "appServId", and reports to KGPay's callback ("code" 0 when paid).
 */
public final class KGRazerPayment extends BasePayment {

    public static final int PAY_SUCCESS = 0;
    public static final int PAY_FAILED = 1004;

    private JSONObject mConfig;

    @Override
    public void init(Activity activity, JSONObject channelInfo) {
        mConfig = channelInfo;
        KGLog.i(KGPay._TAG, "[KGRazerPayment|init]==> appServId: ", channelInfo.optString("appServId"));
    }

    @Override
    public void pay(Activity activity, String payInfo, String extraInfo) {
        if (mConfig == null) {
            callback(PAY_FAILED, "razer: channel not initialized", null);
            return;
        }
        JSONObject order = JsonUtil.buildJSONObject(payInfo);
        RazerCheckout.checkout(activity, mConfig.optString("appServId"), order.optString("orderId"),
                order.optString("productId"), order.optString("amount"), order.optString("currency"),
                (status, orderId, message) -> {
                    JSONObject data = JsonUtil.put("orderId", orderId);
                    JsonUtil.put(data, "gameUid", mConfig.optString("gameUid"));
                    JsonUtil.put(data, "extraInfo", extraInfo);
                    boolean paid = RazerCheckout.STATUS_PAID.equals(status);
                    callback(paid ? PAY_SUCCESS : PAY_FAILED, "razer: " + status + ", " + message, data);
                });
    }

    /**
     * A message updates the channel's user fields, e.g. {"gameUid":...} after the player switches role.
     */
    @Override
    public void sendMessageToPayment(JSONObject message) {
        KGLog.i(KGPay._TAG, "[KGRazerPayment|sendMessageToPayment]==> ", message);
        if (mConfig == null) {
            return;
        }
        for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JsonUtil.put(mConfig, key, message.opt(key));
        }
    }

    private static void callback(int code, String message, JSONObject data) {
        OnPayCallback callback = KGPay.getInstance().getCallback();
        if (callback == null) {
            return;
        }
        JSONObject result = JsonUtil.put("code", code);
        JsonUtil.put(result, "message", message);
        JsonUtil.put(result, "data", data);
        callback.onPayCallback(result);
    }
}
