package io.mpos.transactions;

/**
 * Why a transaction is aborted.
 */
public enum AbortReason {
    MERCHANT_ABORTED,
    ACCESSORY_ERROR,
    ACCESSORY_NOT_WHITELISTED
}
