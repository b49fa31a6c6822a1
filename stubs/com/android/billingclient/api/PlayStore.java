/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), a service that is not rebuilt
 * here: only the members the SDK calls. See BillingClient for what it answers.
 */
package com.android.billingclient.api;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * The store behind the stand-in client. It answers unpaid: the catalogue is read from
 * catalogue.json, nothing is owned, every purchase flow is cancelled by the user and nothing can
 * be consumed.
 */
class PlayStore {

    static PlayStore current = new PlayStore();

    List<ProductDetails> products(List<QueryProductDetailsParams.Product> asked) {
        List<ProductDetails> found = new ArrayList<>();
        try (InputStream in = PlayStore.class.getResourceAsStream("catalogue.json")) {
            JSONArray catalogue = new JSONArray(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            for (QueryProductDetailsParams.Product product : asked) {
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject entry = catalogue.getJSONObject(i);
                    if (entry.optString("productId").equals(product.productId)
                            && entry.optString("type").equals(product.productType)) {
                        found.add(new ProductDetails(entry));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("billing stand-in: catalogue.json unreadable", e);
        }
        return found;
    }

    List<Purchase> owned(String productType) {
        return Collections.emptyList();
    }

    /**
     * The result of a purchase flow; purchases bought go into the list.
     */
    int purchase(Activity activity, BillingFlowParams params, List<Purchase> bought) {
        return BillingClient.BillingResponseCode.USER_CANCELED;
    }

    int consume(String purchaseToken) {
        return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
    }
}
