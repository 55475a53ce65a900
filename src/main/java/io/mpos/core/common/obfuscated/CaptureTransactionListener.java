package io.mpos.core.common.obfuscated;

/**
 * The provider's name for the listener of a capture; the processors take it as TransactionListener2.
 */
public interface CaptureTransactionListener extends TransactionListener2 {
}
