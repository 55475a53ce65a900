/*
 * Converts PaymentDetailsCustomerVerification values to and from backend strings through a lazily
 * built singleton. The inherited serialize and deserialize check the map filled here first, so
 * CUSTOMER_DEVICE travels as "SHOPPER_DEVICE" while other constants use their enum names. A null
 * string, or one matching neither the map nor a constant name, reads back as UNKNOWN.
 */
package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.core.common.obfuscated.BidirectionalMap;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;

public final class PaymentDetailsCustomerVerificationSerializer extends EnumStringSerializer<PaymentDetailsCustomerVerification> {
    private static BidirectionalMap<PaymentDetailsCustomerVerification, String> distinctMappings;

    /**
     * Private constructor for singleton.
     */
    private PaymentDetailsCustomerVerificationSerializer() {
        super(PaymentDetailsCustomerVerification.class);
        // populateMap runs after the super constructor, which does not read the mappings, and
        // before the singleton is published, so getInstance callers see the filled map.
        populateMap();
    }

    public static PaymentDetailsCustomerVerificationSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected BidirectionalMap<PaymentDetailsCustomerVerification, String> getDistinctMappings() {
        return distinctMappings;
    }

    @Override
    protected PaymentDetailsCustomerVerification getFallbackValue() {
        return PaymentDetailsCustomerVerification.UNKNOWN;
    }

    private static void populateMap() {
        distinctMappings = new BidirectionalMap<>();
        // Both directions use this entry: serialize(CUSTOMER_DEVICE) gives "SHOPPER_DEVICE" and
        // deserialize("SHOPPER_DEVICE") gives CUSTOMER_DEVICE.
        distinctMappings.put(PaymentDetailsCustomerVerification.CUSTOMER_DEVICE, "SHOPPER_DEVICE");
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        /**
         * Built on the first getInstance call; JVM class initialization runs this once even with
         * concurrent callers.
         */
        static final PaymentDetailsCustomerVerificationSerializer INSTANCE = new PaymentDetailsCustomerVerificationSerializer();
    }
}
