package io.mpos.core.common.obfuscated;

import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * The transaction type a process reports with its state: the type of its parameters, UNKNOWN while
 * it has none (a process started from a session identifier learns its type from the lookup).
 */
public final class TransactionTypeResolver {

    private TransactionTypeResolver() {
    }

    public static TransactionType resolve(TransactionParameters transactionParameters) {
        if (transactionParameters == null || transactionParameters.getType() == null) {
            return TransactionType.UNKNOWN;
        }
        return transactionParameters.getType();
    }

    /**
     * The type of the parameters, or null while there are none (the caller then picks a type of
     * its own).
     */
    public static TransactionType resolveTransactionType(TransactionParameters transactionParameters) {
        return transactionParameters == null ? null : transactionParameters.getType();
    }
}
