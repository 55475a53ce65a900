package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.transactions.TipAdjustStatus;

/**
 * Tip adjustment states are written as their enum names; unknown strings read as UNKNOWN.
 */
public final class TipAdjustStatusSerializer extends EnumStringSerializer<TipAdjustStatus> {

    /**
     * Private constructor for singleton.
     */
    private TipAdjustStatusSerializer() {
        super(TipAdjustStatus.class);
    }

    public static TipAdjustStatusSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected TipAdjustStatus getFallbackValue() {
        return TipAdjustStatus.UNKNOWN;
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        static final TipAdjustStatusSerializer INSTANCE = new TipAdjustStatusSerializer();
    }
}
