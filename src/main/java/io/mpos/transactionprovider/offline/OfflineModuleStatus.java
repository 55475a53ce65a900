package io.mpos.transactionprovider.offline;

/**
 * Whether offline processing is available.
 */
public enum OfflineModuleStatus {
    ENABLED,
    DISABLED
}
