/*
 * Loads the set of whitelisted accessories for the current merchant, and is a Callable so it can
 * run on an executor thread. It first looks in the whitelist cache, keyed by merchant identifier,
 * and converts any cached entries directly. On a cache miss it calls the backend service, stores
 * the returned reader list in the cache and pushes the returned processing options into the
 * configuration. It then blocks on a latch until a service callback fills the shared result field.
 * The outcome is a pair holding either the accessory set or an MposError.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendWhitelistedAccessoriesServiceResponseDTO;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.configuration.AbstractConfiguration;
import io.mpos.shared.provider.configuration.Configuration;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class WhitelistAccessoriesLoader implements Callable {
    private final DeviceInformation deviceInformation;
    private final ProviderOptions providerOptions;
    private final ServiceWrapper httpExecutor;
    private final AbstractConfiguration configuration;
    private DTOConversionHelper dtoConversionHelper;
    private final WhitelistCache whitelistCache;
    /**
     * Has a count of one and is released by whichever service callback runs.
     */
    private CountDownLatch responseLatch = new CountDownLatch(1);
    /**
     * Written on the callback's thread and read after await; countDown happening before await
     * returns is what makes the write visible to the reader.
     */
    private TwoValueHolder<Set<WhitelistAccessory>, MposError> result;

    public WhitelistAccessoriesLoader(DeviceInformation deviceInformation, ProviderOptions providerOptions,
                                      Configuration configuration, ServiceWrapper httpExecutor,
                                      WhitelistCache whitelistCache) {
        this.dtoConversionHelper = new DTOConversionHelper();
        this.deviceInformation = deviceInformation;
        this.providerOptions = providerOptions;
        this.httpExecutor = httpExecutor;
        // Because of this cast, the configuration passed in must be an AbstractConfiguration, or
        // construction throws ClassCastException.
        this.configuration = (AbstractConfiguration) configuration;
        this.whitelistCache = whitelistCache;
    }

    public TwoValueHolder<Set<WhitelistAccessory>, MposError> loadWhitelistAccessories() throws Exception {
        // The cached value is the untyped list of whitelist reader DTOs stored by an earlier
        // backend response for this merchant.
        List whitelistDTOS = (List) whitelistCache.get(providerOptions.getMerchantIdentifier());
        String logString = "cache has file=" + (whitelistDTOS != null);
        if (whitelistDTOS != null) {
            Set<WhitelistAccessory> accessories =
                    dtoConversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(whitelistDTOS);
            // A cache hit returns at once with a null error and leaves the configuration's
            // processing options untouched.
            return new TwoValueHolder<>(accessories, null);
        } else {
            WhitelistedAccessoriesService service =
                    new WhitelistedAccessoriesService(deviceInformation, providerOptions, httpExecutor);
            service.execute(new HttpServiceListener() {
                public void onSuccess(BackendWhitelistedAccessoriesServiceResponseDTO dataDto) {
                    // The raw reader list is cached, not the converted set, so the cache-hit path
                    // can run the same conversion on it later.
                    whitelistCache.put(providerOptions.getMerchantIdentifier(), dataDto.getData().getWhitelistReaders());
                    ProcessingOptionsContainer processingOptions = dtoConversionHelper.
                            createProcessingOptionsFromProcessingOptionsDTO(dataDto.getData().getProcessingOptions());
                    configuration.setProcessingOptionsContainer(processingOptions);
                    Set<WhitelistAccessory> accessorySet = dtoConversionHelper
                            .createWhitelistAccessoriesFromBackendWhitelistReadersDTO(dataDto.getData().getWhitelistReaders());
                    result = new TwoValueHolder<>(accessorySet, null);
                    // The latch is released only after result is assigned, so the waiting thread
                    // never reads it unset.
                    responseLatch.countDown();
                }

                @Override
                public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                    // A failure carries no accessories and caches nothing, so the next load for
                    // this merchant goes to the backend again.
                    result = new TwoValueHolder<>(null, error);
                    responseLatch.countDown();
                }

                @Override
                public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                    onSuccess((BackendWhitelistedAccessoriesServiceResponseDTO) response);
                }

            });
            // Blocks until one of the service callbacks has stored a result.
            responseLatch.await();
            return result;
        }
    }

    @Override
    public Object call() throws Exception {
        // Lets the loader be submitted to an executor, and the returned Object is the
        // TwoValueHolder produced by the load.
        return this.loadWhitelistAccessories();
    }
}
