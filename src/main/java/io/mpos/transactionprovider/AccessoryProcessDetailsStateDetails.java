package io.mpos.transactionprovider;

/**
 * The detailed state of an accessory process.
 */
public enum AccessoryProcessDetailsStateDetails {
    INITIALIZED,
    CONNECTING_TO_ACCESSORY,
    CONNECTING_TO_ACCESSORY_RETRYING,
    CHECKING_FOR_UPDATE,
    UPDATING_ACCESSORY,
    PROVISIONING_ACCESSORY,
    DISCONNECTING_FROM_ACCESSORY,
    COMPLETED,
    ABORTED,
    FAILED
}
