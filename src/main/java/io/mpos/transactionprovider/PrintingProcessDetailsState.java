package io.mpos.transactionprovider;

/**
 * The overall state of a printing process.
 */
public enum PrintingProcessDetailsState {
    CREATED,
    CONNECTING_TO_ACCESSORY,
    PRINTING,
    COMPLETED,
    ABORTED,
    FAILED
}
