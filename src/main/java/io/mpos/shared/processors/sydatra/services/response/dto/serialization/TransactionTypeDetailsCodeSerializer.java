package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.transactions.TransactionTypeDetailsCode;

/**
 * Type detail codes are written as their enum names; unknown strings read as null.
 */
public final class TransactionTypeDetailsCodeSerializer extends EnumStringSerializer<TransactionTypeDetailsCode> {

    /**
     * Private constructor for singleton.
     */
    private TransactionTypeDetailsCodeSerializer() {
        super(TransactionTypeDetailsCode.class);
    }

    public static TransactionTypeDetailsCodeSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected TransactionTypeDetailsCode getFallbackValue() {
        return null;
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        static final TransactionTypeDetailsCodeSerializer INSTANCE = new TransactionTypeDetailsCodeSerializer();
    }
}
