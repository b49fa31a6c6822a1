/*
 * Takes static calls from Unity for Google Play billing and passes them to the KGGooglePayment
 * singleton, posting each call to the UI thread through ThreadUtil. Results come back through the
 * one KGGooglePayCallback registered in paymentInit. That callback turns each JSONObject into a
 * string and sends it to the Unity object whose name setGameObject stored. setGameObject should
 * therefore run before any result arrives. The pay and consume methods here pass no callback of
 * their own, so paymentInit's handlers are the only ones in this class that forward their results.
 */
package com.lorlabex.payment.google.unity;

import com.lorlabex.payment.google.KGGooglePayCallback;
import com.lorlabex.payment.google.KGGooglePayment;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * gp 调用入口
 */
public class UnityBridge {
    /**
     * Shared by all three result handlers. It is null until setGameObject runs, and a later call
     * redirects every message sent after it.
     */
    private static String GAME_OBJECT_NAME;

    public static void setGameObject(String gameObject) {
        KGLog.i("[sdk-log-gp-pay]", "[from-unity|setGameObject]==> gameObject: ", gameObject);
        GAME_OBJECT_NAME = gameObject;
    }

    public static void paymentInit(String itemIdsJsonString) {
        KGLog.i("[sdk-log-gp-pay]", "[from-unity|paymentInit]==> itemIdsJsonString: ", itemIdsJsonString);
        ThreadUtil.runOnUI(() -> {
            KGGooglePayment.Instance().initProductList(itemIdsJsonString, new KGGooglePayCallback() {
                @Override
                public void onGetProductList(JSONObject jsonObject) {
                    // Each handler forwards the JSON unchanged as a string; the handlers differ
                    // only in the Unity method name they target.
                    String jsonString = jsonObject.toString();
                    KGLog.i("[sdk-log-gp-pay]", "[to-unity|onGetProductList]==> ", jsonString);
                    UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativeInitFinishCallback", jsonString);
                }

                @Override
                public void onPayResult(JSONObject jsonObject) {
                    String jsonString = jsonObject.toString();
                    KGLog.i("[sdk-log-gp-pay]", "[to-unity|onPayResult]==> ", jsonString);
                    UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativePayFinishCallback", jsonString);
                }

                @Override
                public void onConsumeResult(JSONObject jsonObject) {
                    String jsonString = jsonObject.toString();
                    KGLog.i("[sdk-log-gp-pay]", "[to-unity|onConsumeResult]==> ", jsonString);
                    UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativeConsumeFinishCallback", jsonString);
                }
            });
        });
    }

    public static void pay(String itemId, String chargeOrderID, String gameRoleID) {
        KGLog.i_F("[sdk-log-gp-pay]", "[from-unity|pay]==> itemId:{0}, payload:{1}, uid:{2}", itemId, chargeOrderID, gameRoleID);
        // The three arguments are captured by the lambda and passed through unchanged; the log
        // line above labels the order ID as payload and the role ID as uid.
        ThreadUtil.runOnUI(() -> KGGooglePayment.Instance().pay(itemId, chargeOrderID, gameRoleID));
    }

    public static void consumePurchase(String jsonStr) {
        KGLog.i("[sdk-log-gp-pay]", "[from-unity|consumePurchase]==> ", jsonStr);
        ThreadUtil.runOnUI(() -> KGGooglePayment.Instance().consumePurchase(jsonStr));
    }
}
