package io.mpos.core.common.obfuscated;

/**
 * The provider's name for the listener of a tip adjustment; the processors take it as TransactionResultListener2.
 */
public interface TipAdjustTransactionListener extends TransactionResultListener2 {
}
