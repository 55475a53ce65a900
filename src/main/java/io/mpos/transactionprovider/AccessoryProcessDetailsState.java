package io.mpos.transactionprovider;

/**
 * The overall state of an accessory process.
 */
public enum AccessoryProcessDetailsState {
    CREATED,
    CONNECTING_TO_ACCESSORY,
    UPDATING_ACCESSORY,
    COMPLETED,
    ABORTED,
    FAILED
}
