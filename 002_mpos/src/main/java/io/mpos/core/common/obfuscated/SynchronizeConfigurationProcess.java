/*
 * Synchronizes the configuration through the provider and reports the outcome to a listener.
 * synchronize starts a profiler measurement and passes a callback to the provider; the callback
 * ends the measurement and fires onCompleted through the event dispatcher. On success the listener
 * gets the configuration details with a null error, and on failure null details with the error.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.listener.SynchronizeConfigurationListener;
import io.mpos.transactionprovider.configuration.ConfigurationDetails;
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener;

public class SynchronizeConfigurationProcess {

    private final Provider provider;

    private final SynchronizeConfigurationProcessListener listener;

    private final EventDispatcher eventDispatcher;

    private final Profiler profiler;

    public SynchronizeConfigurationProcess(Provider provider, SynchronizeConfigurationProcessListener listener, Profiler profiler) {
        this.provider = provider;
        this.listener = listener;
        // The provider must be a DefaultProvider. Its event dispatcher is taken once here and used
        // for every listener call.
        this.eventDispatcher = ((DefaultProvider)provider).getPlatformToolkit().getEventDispatcher();
        this.profiler = profiler;
    }

    public void synchronize() {
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_SYNCHRONIZE_CONFIGURATION_PROCESS, "staring synchronizing configuration");
        ((DefaultProvider)provider).synchronizeConfiguration(new SynchronizeConfigurationListener() {
            @Override
            public void onSynchronizationConfigurationSuccess(ConfigurationDetails configurationDetails) {
                profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_SYNCHRONIZE_CONFIGURATION_PROCESS, "synchronizing configuration completed");
                notifySuccess(configurationDetails);
            }

            @Override
            public void onSynchronizationConfigurationFailure(MposError error) {
                // The failure path ends the measurement with the error text instead of a
                // completion message.
                profiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROVIDER_SYNCHRONIZE_CONFIGURATION_PROCESS, error.toString());
                notifyFailure(error);
            }
        });
    }

    private void notifySuccess(ConfigurationDetails configurationDetails) {
        // The listener is called through the dispatcher, not directly from the provider callback.
        eventDispatcher.fire(() -> {
            listener.onCompleted(configurationDetails, null);
        });
    }

    private void notifyFailure(MposError error) {
        eventDispatcher.fire(() -> {
            listener.onCompleted(null, error);
        });
    }
}
