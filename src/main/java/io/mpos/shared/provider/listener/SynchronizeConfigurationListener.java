package io.mpos.shared.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.configuration.ConfigurationDetails;

/**
 * Unlike its siblings, this is a listener interface rather than an event. Success carries the
 * synchronized configuration; failure carries only the error.
 */
public interface SynchronizeConfigurationListener {

    /**
     * Called after the configuration is successfully synchronized.
     *
     * @param configurationDetails The configuration that has been synchronized.
     */
    void onSynchronizationConfigurationSuccess(ConfigurationDetails configurationDetails);

    /**
     * Called if the configuration could not be synchronized.
     *
     * @param error The reason of the failure.
     */
    void onSynchronizationConfigurationFailure(MposError error);
}
