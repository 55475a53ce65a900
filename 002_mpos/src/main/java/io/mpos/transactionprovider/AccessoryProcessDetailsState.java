package io.mpos.transactionprovider;

/**
 * The overall state of an accessory process.
 */
public enum AccessoryProcessDetailsState {
    CREATED,
    COMPLETED,
    ABORTED,
    FAILED
}
