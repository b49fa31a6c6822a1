/*
 * install replaces the global PlayStore.current with this store, and uninstall puts back a plain
 * PlayStore, so tests pair the two calls. own builds a Purchase from hand-written JSON and adds it
 * to the owned list. A purchase flow adds one purchase in nextState, and consume removes purchases
 * by token.
 */
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests only: a store that sells. A purchase flow buys the product in the given state, owned
 * purchases stay until consumed.
 */
public final class PaidPlayStore extends PlayStore {

    public final List<Purchase> owned = new ArrayList<>();
    /**
     * Tests may set another PurchaseState here before starting a flow.
     */
    public int nextState = Purchase.PurchaseState.PURCHASED;

    public static PaidPlayStore install() {
        PaidPlayStore store = new PaidPlayStore();
        PlayStore.current = store;
        return store;
    }

    public static void uninstall() {
        PlayStore.current = new PlayStore();
    }

    public Purchase own(String productId, String token, int state, String profileId, String accountId) {
        try {
            // For token tok-0 the order id is GPA.tok-0 and the signature is sig-tok-0; a null
            // profile or account id is left out of the JSON.
            Purchase purchase = new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.lorlabex.sdk\","
                    + "\"productIds\":[\"" + productId + "\"],\"purchaseTime\":1700000000000,\"purchaseState\":" + state
                    + ",\"purchaseToken\":\"" + token + "\""
                    + (profileId == null ? "" : ",\"obfuscatedProfileId\":\"" + profileId + "\"")
                    + (accountId == null ? "" : ",\"obfuscatedAccountId\":\"" + accountId + "\"") + "}", "sig-" + token);
            owned.add(purchase);
            return purchase;
        } catch (org.json.JSONException e) {
            // A JSON parse failure is turned into an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    List<Purchase> owned(String productType) {
        // The same list is returned for every product type.
        return owned;
    }

    @Override
    int purchase(Activity activity, BillingFlowParams params, List<Purchase> bought) {
        // Only the first product in the flow's parameters is bought.
        String productId = params.productDetailsParams.get(0).productDetails.getProductId();
        // Tokens follow the list size: with two owned purchases, the next token is tok-2.
        bought.add(own(productId, "tok-" + owned.size(), nextState, params.obfuscatedProfileId, params.obfuscatedAccountId));
        return BillingClient.BillingResponseCode.OK;
    }

    @Override
    int consume(String purchaseToken) {
        // Every purchase with the matching token is removed; when none matches, the result is
        // ITEM_NOT_OWNED.
        return owned.removeIf(p -> p.getPurchaseToken().equals(purchaseToken))
                ? BillingClient.BillingResponseCode.OK : BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
    }
}
