package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.transactions.RefundDetailsStatus;

/**
 * Refund states are written as their enum names; unknown strings read as UNKNOWN.
 */
public final class RefundDetailsStatusSerializer extends EnumStringSerializer<RefundDetailsStatus> {

    /**
     * Private constructor for singleton.
     */
    private RefundDetailsStatusSerializer() {
        super(RefundDetailsStatus.class);
    }

    public static RefundDetailsStatusSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected RefundDetailsStatus getFallbackValue() {
        return RefundDetailsStatus.UNKNOWN;
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        static final RefundDetailsStatusSerializer INSTANCE = new RefundDetailsStatusSerializer();
    }
}
