package com.lorlabex.payment;

import android.app.Activity;

import org.json.JSONObject;

/**
 * One pay channel. KGPay hands it its payChannelInfo entry (with the user fields added) on init,
 * routes pay calls of its type to it, and broadcasts messages to every channel.
 */
public abstract class BasePayment {

    public abstract void init(Activity activity, JSONObject channelInfo);

    public abstract void pay(Activity activity, String payInfo, String extraInfo);

    public abstract void sendMessageToPayment(JSONObject message);
}
