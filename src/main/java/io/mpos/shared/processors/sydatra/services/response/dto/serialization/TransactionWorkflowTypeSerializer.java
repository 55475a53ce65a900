package io.mpos.shared.processors.sydatra.services.response.dto.serialization;

import io.mpos.transactions.TransactionWorkflowType;

/**
 * Workflows are written as their enum names; unknown strings read as UNKNOWN.
 */
public final class TransactionWorkflowTypeSerializer extends EnumStringSerializer<TransactionWorkflowType> {

    /**
     * Private constructor for singleton.
     */
    private TransactionWorkflowTypeSerializer() {
        super(TransactionWorkflowType.class);
    }

    public static TransactionWorkflowTypeSerializer getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    protected TransactionWorkflowType getFallbackValue() {
        return TransactionWorkflowType.UNKNOWN;
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class LazyHolder {
        static final TransactionWorkflowTypeSerializer INSTANCE = new TransactionWorkflowTypeSerializer();
    }
}
