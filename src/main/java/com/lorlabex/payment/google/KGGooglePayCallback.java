package com.lorlabex.payment.google;

import org.json.JSONObject;

/**
 * Results of KGGooglePayment: errorCode 0 is success, 52001 to 52008 are failures.
 */
public interface KGGooglePayCallback {
    void onGetProductList(JSONObject jsonObject);

    void onPayResult(JSONObject jsonObject);

    void onConsumeResult(JSONObject jsonObject);
}
