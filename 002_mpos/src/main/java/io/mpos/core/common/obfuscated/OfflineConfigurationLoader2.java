/*
 * Builds a fresh offline configuration from the server and stores it in three chained asynchronous
 * steps. load resets the pending configuration and asks the OnlineTransactionProcessor for
 * merchant details. It then asks the accessory processor for whitelisted accessories and
 * processing options, and then saves the result through the configuration repository. The first
 * failure at any step goes straight to the caller's callback and stops the chain. The injected
 * offline configuration is updated, and the caller handed the new one, only after a successful
 * save.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.di.AccessoryProcessor;
import io.mpos.shared.provider.di.Offline;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.shared.util.SuccessFailureListener;

import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

public class OfflineConfigurationLoader2 {

    private final ConfigurationRepository offlineStorage;
    private final Locale locale;
    private final OnlineTransactionProcessor processor;
    private final AbstractMockProvider whitelistProcessor;

    /**
     * The caller's callback and the pending configuration are single fields shared by the whole
     * chain, so a second load before the first finishes replaces both for the running chain too.
     */
    private SuccessFailureListener<Configuration> callback;
    private OfflineConfiguration offlineConfiguration;
    private OfflineConfiguration pendingConfiguration;

    @Inject
    public OfflineConfigurationLoader2(@Offline final Configuration configuration,
                                       final LegacyOfflineStorageManager offlineStorage,
                                       final Locale locale,
                                       final OnlineTransactionProcessor processor,
                                       @AccessoryProcessor final AbstractMockProvider whitelistProcessor) {

        // The @Offline configuration must be an OfflineConfiguration, or this cast throws
        // ClassCastException; the instance is kept and later updated in place.
        this.offlineConfiguration = (OfflineConfiguration) configuration;
        this.offlineStorage = offlineStorage.getConfigurationStorage();
        this.locale = locale;
        this.processor = processor;
        this.whitelistProcessor = whitelistProcessor;
    }

    public void load(SuccessFailureListener<Configuration> callback) {
        this.callback = callback;
        // Starting from an empty object means values from an earlier load never carry over into
        // this one.
        this.pendingConfiguration = new OfflineConfiguration();

        requestConfiguration();
    }

    private void requestConfiguration() {
        processor.requestOfflineConfiguration(locale, new MerchantDetailsCallback() {
            @Override
            public void success(MerchantDetails merchantDetails) {
                pendingConfiguration.setMerchantDetails(merchantDetails);
                requestWhitelist();
            }

            @Override
            public void failure(MposError error) {
                callback.onFailure(error);
            }
        });
    }

    private void requestWhitelist() {
        whitelistProcessor.requestWhitelistAccessories(new WhitelistAccessoriesCallback() {
            @Override
            public void success(Set<WhitelistAccessory> whitelistAccessories, ProcessingOptionsContainer processingOptionsContainer) {
                pendingConfiguration.setWhitelistAccessories(whitelistAccessories);
                pendingConfiguration.setProcessingOptionsContainer(processingOptionsContainer);
                saveConfiguration();
            }

            @Override
            public void failure(MposError error) {
                callback.onFailure(error);
            }
        });

    }

    private void saveConfiguration() {
        offlineStorage.saveConfiguration(pendingConfiguration, new SuccessFailureListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Copies into the shared instance only once the save succeeded, so a failed
                // request or save leaves the in-memory configuration unchanged.
                offlineConfiguration.setWith(pendingConfiguration);
                callback.onSuccess(pendingConfiguration);
            }

            @Override
            public void onFailure(MposError error) {
                callback.onFailure(error);
            }
        });
    }

}
