/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), a service that is not rebuilt
 * here: only the members the SDK calls. See BillingClient for what it answers.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
