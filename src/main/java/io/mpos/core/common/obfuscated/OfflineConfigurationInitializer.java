/*
 * Builds a fresh offline configuration in three asynchronous steps and, once it has been saved,
 * copies it into the injected configuration. initialize starts a strict chain: merchant details
 * from the online processor, then the accessory whitelist and processing options, then a save to
 * configuration storage. Each step starts only from the previous step's success, and any failure
 * stops the chain and goes straight to the caller's callback. The callback and the working
 * configuration are fields, so a second initialize before the first finishes replaces them for the
 * steps still pending.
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

import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

/**
 * Creates and stores an OfflineConfiguration object.
 */
public class OfflineConfigurationInitializer {

    private final OnlineTransactionProcessor processor;
    private final AccessoryOperations accessoryProcessor;
    private final ConfigurationApi storage;
    private final Locale locale;

    private OfflineConfiguration storedConfiguration;
    /**
     * Working object created anew on each initialize and filled by the steps below; it is what the
     * callback receives on success.
     */
    private OfflineConfiguration configuration;
    private ResultCallback<Configuration> callback;

    @Inject
    public OfflineConfigurationInitializer(@Offline Configuration configuration,
                                           LegacyOfflineStorageManager storageManager,
                                           Locale locale,
                                           OnlineTransactionProcessor processor,
                                           @AccessoryProcessor AccessoryOperations accessoryProcessor) {
        // The cast throws ClassCastException if the bound @Offline configuration is not an
        // OfflineConfiguration.
        storedConfiguration = (OfflineConfiguration) configuration;
        storage = storageManager.getConfigurationStorage();
        this.locale = locale;
        this.processor = processor;
        this.accessoryProcessor = accessoryProcessor;
    }

    public void initialize(ResultCallback<Configuration> callback) {
        this.callback = callback;

        // Starting from a new empty object means no value from an earlier run can carry over into
        // this one.
        configuration = new OfflineConfiguration();

        requestMerchantDetails();
    }

    private void requestMerchantDetails() {
        processor.requestOfflineConfiguration(locale, new MerchantDetailsListener() {

            @Override
            public void success(MerchantDetails merchantDetails) {
                configuration.setMerchantDetails(merchantDetails);

                loadWhitelist();
            }

            @Override
            public void failure(MposError e) {
                callback.onFailure(e);
            }

        });
    }

    private void loadWhitelist() {
        accessoryProcessor.handleRequest(new WhitelistListener() {
            @Override
            public void onWhitelist(Set<WhitelistAccessory> whitelist, ProcessingOptionsContainer processingOptionsContainer) {
                configuration.setWhitelistAccessories(whitelist);
                configuration.setProcessingOptionsContainer(processingOptionsContainer);

                storeConfiguration();
            }

            @Override
            public void onError(MposError mposError) {
                callback.onFailure(mposError);
            }
        });
    }

    private void storeConfiguration() {
        storage.saveConfiguration(configuration, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                onConfigurationStored();
            }

            @Override
            public void onFailure(MposError error) {
                callback.onFailure(error);
            }
        });
    }

    private void onConfigurationStored() {
        storedConfiguration.setWith(configuration);

        callback.onSuccess(configuration);
    }

}
