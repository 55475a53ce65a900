package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.transactions.RefundDetailsProcess;

/**
 * Refund processes are written as their enum names; unknown strings read as null.
 */
public final class RefundDetailsProcessSerializer extends EnumStringSerializer<RefundDetailsProcess> {

    /**
     * Private constructor for singleton.
     */
    private RefundDetailsProcessSerializer() {
        super(RefundDetailsProcess.class);
    }

    public static RefundDetailsProcessSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected RefundDetailsProcess getFallbackValue() {
        return null;
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        static final RefundDetailsProcessSerializer INSTANCE = new RefundDetailsProcessSerializer();
    }
}
