/*
 * Converts PaymentDetailsSource values to and from backend strings through a lazily built
 * singleton. The two magstripe sources use backend-specific spellings from the map below; other
 * sources use their enum names. Null or unrecognised strings read back as UNKNOWN.
 */
package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.core.common.obfuscated.BidirectionalMap;
import io.mpos.paymentdetails.PaymentDetailsSource;

public final class PaymentDetailsSourceSerializer extends EnumStringSerializer<PaymentDetailsSource> {
    private static BidirectionalMap<PaymentDetailsSource, String> distinctMappings;

    /**
     * Private constructor for singleton.
     */
    private PaymentDetailsSourceSerializer() {
        super(PaymentDetailsSource.class);
        // The map must be filled before the instance is published, since getDistinctMappings
        // returns the static field as it stands.
        populateMap();
    }

    public static PaymentDetailsSourceSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected BidirectionalMap<PaymentDetailsSource, String> getDistinctMappings() {
        return distinctMappings;
    }

    @Override
    protected PaymentDetailsSource getFallbackValue() {
        return PaymentDetailsSource.UNKNOWN;
    }

    private static void populateMap() {
        distinctMappings = new BidirectionalMap<>();
        distinctMappings.put(PaymentDetailsSource.MAGNETIC_STRIPE, "MAGSTRIPE");
        // deserialize accepts both spellings, "MAGSTRIPE_AS_FALLBACK" through this entry and
        // "MAGNETIC_STRIPE_FALLBACK" through Enum.valueOf, but serialize only emits the mapped
        // string.
        distinctMappings.put(PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK, "MAGSTRIPE_AS_FALLBACK");
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        /**
         * Built on the first getInstance call; JVM class initialization runs this once.
         */
        static final PaymentDetailsSourceSerializer INSTANCE = new PaymentDetailsSourceSerializer();
    }
}
