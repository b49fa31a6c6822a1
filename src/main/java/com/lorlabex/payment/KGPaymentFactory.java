package com.lorlabex.payment;

import com.lorlabex.payment.razer.KGRazerPayment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds one channel per pay type on first use and keeps it until reset.
 */
public final class KGPaymentFactory {

    private final Map<String, BasePayment> mPayImpls = new LinkedHashMap<>();

    public void reset() {
        mPayImpls.clear();
    }

    /**
     * The channel for the pay type, or null for a type without one.
     */
    public BasePayment getPayImpl(String payChannel) {
        BasePayment payment = mPayImpls.get(payChannel);
        if (payment == null && KGPay.TYPE_RAZER.equals(payChannel)) {
            payment = new KGRazerPayment();
            mPayImpls.put(payChannel, payment);
        }
        return payment;
    }

    public Map<String, BasePayment> getAllPayImpl() {
        return mPayImpls;
    }
}
