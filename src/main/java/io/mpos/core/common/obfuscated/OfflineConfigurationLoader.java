/*
 * Loads the offline configuration and checks that offline processing may go ahead. load fills the
 * injected configuration from storage only when it is not yet configured, then both paths meet in
 * verifyConfiguration. That method reports success with the same object, or a typed failure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.OfflineConfiguration;

public class OfflineConfigurationLoader {

    private final ConfigurationApi storage;
    private OfflineConfiguration offlineConfiguration;
    private ResultCallback<Configuration> callback;

    public OfflineConfigurationLoader(Configuration configuration, ConfigurationApi storage) {
        this.offlineConfiguration = (OfflineConfiguration) configuration;
        this.storage = storage;
    }

    public void load(ResultCallback<Configuration> callback) {
        this.callback = callback;

        // An already configured object skips storage entirely, so values set earlier are reused
        // without reloading.
        if (!offlineConfiguration.isConfigured()) {
            fetchConfiguration();
        } else {
            verifyConfiguration();
        }
    }

    private void fetchConfiguration() {
        storage.loadConfiguration(new ResultCallback<Configuration>() {
            @Override
            public void onSuccess(Configuration result) {
                onConfigurationFetched(result);
            }

            @Override
            public void onFailure(MposError error) {
                callback.onFailure(error);
            }
        });
    }

    private void onConfigurationFetched(Configuration configuration) {
        offlineConfiguration.setWith(configuration);

        verifyConfiguration();
    }

    /**
     * The checks run in order. A configuration that is still unconfigured after loading fails with
     * SDK_CONFIGURATION_MISSING before the processing options container is read. Only a configured
     * one is asked whether OFFLINE_TRANSACTION_PROCESSING is enabled, and it fails with
     * SDK_FEATURE_NOT_ENABLED when that feature is off.
     */
    private void verifyConfiguration() {
        String message;
        if (!offlineConfiguration.isConfigured()) {
            message = "SDK is not configured for offline transactions";
            callback.onFailure(new DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING, message));
        } else if (!offlineConfiguration.getProcessingOptionsContainer().isFeatureEnabled(ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING)) {
            message = "Offline transaction processing feature is not enabled";
            callback.onFailure(new DefaultMposError(ErrorType.SDK_FEATURE_NOT_ENABLED, message));
        } else {
            callback.onSuccess(offlineConfiguration);
        }
    }

}
