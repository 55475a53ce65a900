package io.mpos.transactionprovider.configuration;

import io.mpos.errors.MposError;

/**
 * Receives the result of synchronizing the configuration: the details on success, the error on
 * failure.
 */
public interface SynchronizeConfigurationProcessListener {

    void onCompleted(ConfigurationDetails details, MposError error);
}
