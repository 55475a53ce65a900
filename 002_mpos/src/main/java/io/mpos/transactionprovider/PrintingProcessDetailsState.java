package io.mpos.transactionprovider;

/**
 * The overall state of a printing process.
 */
public enum PrintingProcessDetailsState {
    FAILED
}
