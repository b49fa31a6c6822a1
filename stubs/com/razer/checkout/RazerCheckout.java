/*
 * Stand-in for the Razer payment service behind the "razer" pay channel: an outside payment
 * service that is not rebuilt here. It checks the order, then answers unpaid: the purchase does
 * not go through.
 */
package com.razer.checkout;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class RazerCheckout {

    public static final String STATUS_PAID = "paid";
    public static final String STATUS_UNPAID = "unpaid";
    public static final String STATUS_INVALID = "invalid";

    public interface Listener {
        void onResult(String status, String orderId, String message);
    }

    /**
     * Opens the checkout for the order; the result comes to the listener on the main thread.
     */
    public static void checkout(Activity activity, String merchantId, String orderId, String productId,
                                String amount, String currency, Listener listener) {
        String status;
        String message;
        if (merchantId == null || merchantId.isEmpty() || orderId == null || orderId.isEmpty()
                || productId == null || productId.isEmpty()) {
            status = STATUS_INVALID;
            message = "order needs a merchant, an order id and a product";
        } else {
            status = STATUS_UNPAID;
            message = "payment of " + amount + " " + currency + " for " + productId + " not completed";
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(status, orderId, message));
    }
}
