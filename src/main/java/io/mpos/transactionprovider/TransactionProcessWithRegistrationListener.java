package io.mpos.transactionprovider;

/**
 * A {@link TransactionProcessListener} that is also told when the transaction has been registered.
 */
public interface TransactionProcessWithRegistrationListener extends TransactionProcessListener, BasicTransactionProcessWithRegistrationListener {
}
