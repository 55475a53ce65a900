/*
 * Asks the provider to synchronize configuration and reports the outcome once to a listener
 * through the platform event dispatcher. synchronize() resets the profiler and opens a
 * measurement, and each provider callback closes it before notifying. onCompleted receives either
 * the configuration details with a null error, or a null details value with the error. The
 * provider must be a DefaultProvider, as both the constructor and synchronize() cast to it.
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

    public SynchronizeConfigurationProcess(Provider provider,
                                           SynchronizeConfigurationProcessListener listener, Profiler profiler) {
        this.provider = provider;
        this.listener = listener;

        // The dispatcher is taken once at construction; the cast throws ClassCastException for a
        // non-default Provider.
        this.eventDispatcher = ((DefaultProvider)provider).getPlatformToolkit().getEventDispatcher();
        this.profiler = profiler;
    }

    public void synchronize() {
        this.profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        this.profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_SYNCHRONIZE_CONFIGURATION_PROCESS, "staring synchronizing configuration");

        ((DefaultProvider)this.provider).synchronizeConfiguration(new SynchronizeConfigurationListener() {
            @Override
            public void onSynchronizationConfigurationSuccess(ConfigurationDetails configurationDetails) {
                profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_SYNCHRONIZE_CONFIGURATION_PROCESS, "synchronizing configuration completed");
                notifySuccess(configurationDetails);
            }

            @Override
            public void onSynchronizationConfigurationFailure(MposError error) {
                // A failure closes the measurement with the error text instead of a completion
                // message.
                profiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROVIDER_SYNCHRONIZE_CONFIGURATION_PROCESS, error.toString());
                notifyFailure(error);
            }
        });
    }

    private void notifySuccess(ConfigurationDetails configurationDetails){
        // Fired through the dispatcher rather than called directly, so the listener runs wherever
        // that dispatcher delivers events.
        this.eventDispatcher.fire(() -> listener.onCompleted(configurationDetails, null));
    }

    private void notifyFailure(MposError error){
        this.eventDispatcher.fire(() -> listener.onCompleted(null, error));
    }
}
