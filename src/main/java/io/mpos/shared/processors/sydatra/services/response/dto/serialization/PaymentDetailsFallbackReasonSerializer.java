package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason;

/**
 * Fallback reasons are written as their enum names; unknown strings read as UNKNOWN.
 */
public final class PaymentDetailsFallbackReasonSerializer extends EnumStringSerializer<PaymentDetailsFallbackReason> {

    /**
     * Private constructor for singleton.
     */
    private PaymentDetailsFallbackReasonSerializer() {
        super(PaymentDetailsFallbackReason.class);
    }

    public static PaymentDetailsFallbackReasonSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected PaymentDetailsFallbackReason getFallbackValue() {
        return PaymentDetailsFallbackReason.UNKNOWN;
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        static final PaymentDetailsFallbackReasonSerializer INSTANCE = new PaymentDetailsFallbackReasonSerializer();
    }
}
