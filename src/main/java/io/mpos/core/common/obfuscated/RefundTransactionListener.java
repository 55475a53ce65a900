package io.mpos.core.common.obfuscated;

/**
 * The provider's name for the listener of a refund; the processors take it as TransactionListener3.
 */
public interface RefundTransactionListener extends TransactionListener3 {
}
