/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), a service that is not rebuilt
 * here: only the members the SDK calls. See BillingClient for what it answers.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in client: it connects at once and answers from PlayStore, which answers unpaid.
 * Listeners are called on the main thread, as the real library does.
 */
public final class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build checks nothing in this stub; Google Play Billing's build throws
         * IllegalArgumentException when no purchases-updated listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "billing stand-in: code " + code);
    }

    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This stub always connects with OK and never calls onBillingServiceDisconnected, which the
     * library calls when the connection to Play is lost.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        onMain(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = PlayStore.current.products(params.products);
        onMain(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>(PlayStore.current.owned(params.productType));
        onMain(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        int code = PlayStore.current.purchase(activity, params, bought);
        onMain(() -> listener.onPurchasesUpdated(result(code), code == BillingResponseCode.OK ? bought : null));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code = PlayStore.current.consume(params.purchaseToken);
        onMain(() -> responseListener.onConsumeResponse(result(code), params.purchaseToken));
    }

    /**
     * Shows nothing and always answers NO_ACTION_NEEDED whatever the params; the library can show
     * a message and report SUBSCRIPTION_STATUS_UPDATED.
     */
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener responseListener) {
        onMain(() -> responseListener.onInAppMessageResponse(new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED)));
        return result(BillingResponseCode.OK);
    }
}
