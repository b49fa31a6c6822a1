package com.lorlabex.payment;

import org.json.JSONObject;

/**
 * Results of KGPay and its channels: "code" (0 on success) and a text "message".
 */
public interface OnPayCallback {
    void onPayCallback(JSONObject result);
}
