package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.transactions.TransactionType;

/**
 * Transaction types are written as their enum names; unknown strings read as UNKNOWN.
 */
public final class TransactionTypeSerializer extends EnumStringSerializer<TransactionType> {

    /**
     * Private constructor for singleton.
     */
    private TransactionTypeSerializer() {
        super(TransactionType.class);
    }

    public static TransactionTypeSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected TransactionType getFallbackValue() {
        return TransactionType.UNKNOWN;
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        static final TransactionTypeSerializer INSTANCE = new TransactionTypeSerializer();
    }
}
