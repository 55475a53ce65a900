/*
 * Makes sure an offline configuration exists and allows offline processing before reporting it to
 * a caller. loadConfiguration stores the listener. If the held configuration is not yet
 * configured, it fetches one through the repository and merges it in; otherwise it goes straight
 * to the check. The check reports failure when the configuration is still unconfigured or the
 * OFFLINE_TRANSACTION_PROCESSING feature is off, and success with the held object otherwise. The
 * listener lives in a field, so if a second load starts before the first fetch answers, both
 * outcomes reach the newer listener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.util.SuccessFailureListener;

public class OfflineConfigurationLoader {

    private OfflineConfiguration offlineConfiguration;
    private final ConfigurationRepository configurationService;
    private SuccessFailureListener<Configuration> configurationListener;

    public OfflineConfigurationLoader(Configuration configuration, ConfigurationRepository configurationService) {
        // The cast throws ClassCastException at construction if the injected Configuration is not
        // an OfflineConfiguration.
        this.offlineConfiguration = (OfflineConfiguration) configuration;
        this.configurationService = configurationService;
    }

    public void loadConfiguration(SuccessFailureListener<Configuration> listener) {
        this.configurationListener = listener;
        if (!offlineConfiguration.isConfigured()) {
            fetchConfiguration();
        } else {
            notifyConfigurationStatus();
        }
    }

    private void fetchConfiguration() {
        configurationService.fetchConfiguration(new SuccessFailureListener<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                onConfigurationFetched(configuration);
            }

            @Override
            public void onFailure(MposError error) {
                // Repository errors go to the listener unchanged, and the held configuration is
                // left as it was.
                configurationListener.onFailure(error);
            }
        });
    }

    private void onConfigurationFetched(Configuration configuration) {
        // The fetched values are merged into the held object and then re-checked. A fetch that
        // succeeds but still leaves the object unconfigured therefore ends in
        // SDK_CONFIGURATION_MISSING, not success.
        offlineConfiguration.setWith(configuration);
        notifyConfigurationStatus();
    }

    private void notifyConfigurationStatus() {
        // The order of checks matters: the feature flag is read only once the configuration is
        // known to be configured.
        if (!offlineConfiguration.isConfigured()) {
            configurationListener.onFailure(new DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING,
                    "SDK is not configured for offline transactions"));
        } else if (!offlineConfiguration.getProcessingOptionsContainer().isFeatureEnabled
                (ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING)) {
            configurationListener.onFailure(new DefaultMposError(ErrorType.SDK_FEATURE_NOT_ENABLED,
                    "Offline transaction processing feature is not enabled"));
        } else {
            configurationListener.onSuccess(offlineConfiguration);
        }
    }

}
