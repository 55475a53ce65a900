package io.mpos.transactionprovider.configuration;

import io.mpos.transactionprovider.offline.OfflineModuleStatus;

/**
 * The outcome of synchronizing the configuration.
 */
public interface ConfigurationDetails {

    OfflineModuleStatus getOfflineModuleStatus();
}
