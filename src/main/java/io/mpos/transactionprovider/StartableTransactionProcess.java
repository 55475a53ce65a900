package io.mpos.transactionprovider;

/**
 * A transaction process that is created first and started later.
 */
public interface StartableTransactionProcess extends TransactionProcess {

    void start();
}
