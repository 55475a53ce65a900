package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.paymentdetails.PaymentDetailsScheme;

/**
 * Payment schemes are written as their enum names, which are also the keys of the scheme data; unknown strings read as UNKNOWN.
 */
public final class PaymentDetailsSchemeSerializer extends EnumStringSerializer<PaymentDetailsScheme> {

    /**
     * Private constructor for singleton.
     */
    private PaymentDetailsSchemeSerializer() {
        super(PaymentDetailsScheme.class);
    }

    public static PaymentDetailsSchemeSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected PaymentDetailsScheme getFallbackValue() {
        return PaymentDetailsScheme.UNKNOWN;
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        static final PaymentDetailsSchemeSerializer INSTANCE = new PaymentDetailsSchemeSerializer();
    }
}
