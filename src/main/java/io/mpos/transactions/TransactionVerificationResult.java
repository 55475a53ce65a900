package io.mpos.transactions;

/**
 * The outcome of one verification check (address, security code, ...).
 */
public enum TransactionVerificationResult {
    UNKNOWN,
    NOT_CHECKED,
    PASSED,
    NOT_PASSED
}
