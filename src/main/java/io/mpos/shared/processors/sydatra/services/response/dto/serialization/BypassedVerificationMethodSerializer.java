package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.shared.paymentdetails.BypassedVerificationMethod;

/**
 * Bypassed verification methods are written as their enum names; unknown strings read as null.
 */
public final class BypassedVerificationMethodSerializer extends EnumStringSerializer<BypassedVerificationMethod> {

    /**
     * Private constructor for singleton.
     */
    private BypassedVerificationMethodSerializer() {
        super(BypassedVerificationMethod.class);
    }

    public static BypassedVerificationMethodSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected BypassedVerificationMethod getFallbackValue() {
        return null;
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        static final BypassedVerificationMethodSerializer INSTANCE = new BypassedVerificationMethodSerializer();
    }
}
