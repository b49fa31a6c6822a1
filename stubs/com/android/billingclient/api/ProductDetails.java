/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), a service that is not rebuilt
 * here: only the members the SDK calls. See BillingClient for what it answers.
 */
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * One product of the stand-in's catalogue (catalogue.json beside this file).
 */
public final class ProductDetails {
    private final JSONObject entry;

    ProductDetails(JSONObject entry) {
        this.entry = entry;
    }

    public String getProductId() {
        return entry.optString("productId");
    }

    public String getProductType() {
        return entry.optString("type");
    }

    public String getTitle() {
        return entry.optString("title");
    }

    public String getDescription() {
        return entry.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(getProductType()) ? new OneTimePurchaseOfferDetails() : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(getProductType())
                ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + entry + "}";
    }

    /** The catalogue entry's price, for one-time products and for a subscription's phase. */
    public class Price {
        public String getPriceCurrencyCode() {
            return entry.optString("price_currency_code");
        }

        public long getPriceAmountMicros() {
            return entry.optLong("price_amount_micros");
        }

        public String getFormattedPrice() {
            return entry.optString("price");
        }
    }

    public final class OneTimePurchaseOfferDetails extends Price {
    }

    public final class SubscriptionOfferDetails {
        public String getOfferToken() {
            return "offer." + getProductId();
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public final class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public final class PricingPhase extends Price {
    }
}
