/*
 * Answers configuration requests with mock data. A load succeeds only when the mock's offline
 * behavior is PRESENT, and it then combines an accessory whitelist from the provider, processing
 * options derived from the same MockConfiguration and mock merchant details into one
 * OfflineConfiguration.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.mock.MockConfiguration;
import io.mpos.provider.Provider;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.OfflineConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * Nothing is persisted here. Save and clear only log and succeed, and load builds a new
 * configuration from MockConfiguration every time.
 */
public class MockConfigurationStorage implements ConfigurationApi {

    private MockConfiguration mockConfiguration;
    private WhitelistAccessoryStore accessoryWhitelist;
    private MockProcessingOptionsFactory processingOptionsFactory;

    public MockConfigurationStorage(MockConfiguration mockConfiguration, Provider provider) {
        this.mockConfiguration = mockConfiguration;
        // The whitelist and options helpers are created once here and reused by every load. Only
        // the whitelist store receives the provider.
        this.accessoryWhitelist = new WhitelistAccessoryStore(provider);
        this.processingOptionsFactory = new MockProcessingOptionsFactory();
    }

    @Override
    public void saveConfiguration(@NotNull Configuration configuration, @NotNull ResultCallback<Void> resultCallback) {
        // The given configuration is ignored, so a later load never returns it and still reflects
        // only the mock settings.
        Log.i("MockTxStorage", "setConfiguration");
        resultCallback.onSuccess(null);
    }

    @Override
    public void loadConfiguration(@NotNull ResultCallback<Configuration> resultCallback) {
        Log.i("MockTxStorage", "getConfiguration");
        // Only PRESENT yields a configuration. Any other behavior reports
        // SDK_CONFIGURATION_MISSING through the failure callback.
        if (mockConfiguration.getOfflineConfigurationBehavior() == MockConfiguration.OfflineConfigurationBehavior.PRESENT) {
            resultCallback.onSuccess(createConfiguration());
        } else {
            resultCallback.onFailure(new DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING, "Mocked OfflineConfigurationBehavior.NOT_PRESENT"));
        }
    }

    /**
     * Built fresh on each load, so the whitelist reflects accessories added or connected at that
     * moment.
     */
    private Configuration createConfiguration() {
        MockMerchantDetailsProvider merchantDetailsProvider = new MockMerchantDetailsProvider();

        OfflineConfiguration configuration = new OfflineConfiguration();
        // The mock's whitelist behavior chooses how the whitelist is built. The processing options
        // read the whole MockConfiguration.
        configuration.setWhitelistAccessories(this.accessoryWhitelist.buildWhitelist(mockConfiguration.getWhitelistBehavior()));
        configuration.setProcessingOptionsContainer(this.processingOptionsFactory.createProcessingOptions(mockConfiguration));
        // A new merchant details provider is made on each call, so no state carries over between
        // loads.
        configuration.setMerchantDetails(merchantDetailsProvider.createMerchantDetails());
        return configuration;
    }

    @Override
    public void deleteAll(@NotNull ResultCallback<Void> resultCallback) {
        Log.i("MockTxStorage", "deleteConfiguration");
        // Success is reported even though nothing was stored, and later loads are unaffected.
        resultCallback.onSuccess(null);
    }
}
