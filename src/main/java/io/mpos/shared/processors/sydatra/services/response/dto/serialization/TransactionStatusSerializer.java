package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.transactions.TransactionStatus;

/**
 * Transaction states are written as their enum names; unknown strings read as UNKNOWN.
 */
public final class TransactionStatusSerializer extends EnumStringSerializer<TransactionStatus> {

    /**
     * Private constructor for singleton.
     */
    private TransactionStatusSerializer() {
        super(TransactionStatus.class);
    }

    public static TransactionStatusSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected TransactionStatus getFallbackValue() {
        return TransactionStatus.UNKNOWN;
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        static final TransactionStatusSerializer INSTANCE = new TransactionStatusSerializer();
    }
}
