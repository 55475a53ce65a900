package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;

/**
 * Detailed verification methods are written as their enum names. Unknown strings read as null, so that callers can fall back to the coarse PaymentDetailsCustomerVerificationSerializer.
 */
public final class PaymentDetailsCustomerVerificationDetailedSerializer extends EnumStringSerializer<PaymentDetailsCustomerVerificationDetailed> {

    /**
     * Private constructor for singleton.
     */
    private PaymentDetailsCustomerVerificationDetailedSerializer() {
        super(PaymentDetailsCustomerVerificationDetailed.class);
    }

    public static PaymentDetailsCustomerVerificationDetailedSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected PaymentDetailsCustomerVerificationDetailed getFallbackValue() {
        return null;
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        static final PaymentDetailsCustomerVerificationDetailedSerializer INSTANCE = new PaymentDetailsCustomerVerificationDetailedSerializer();
    }
}
