/*
 * Loads the merchant's whitelisted accessories as a Callable that blocks its thread, which is why
 * the provider runs it through Task.callInBackground. It first reads the whitelist cache under the
 * merchant identifier and returns a converted result at once on a hit. Otherwise it sends a
 * whitelist request, and the response listener caches the raw readers list, stores the converted
 * processing options into the configuration, and fills the result before releasing the latch.
 * Backend failures come back in the holder's second value rather than as exceptions.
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

public class WhitelistAccessoryFetcher implements Callable {
    private final DeviceInformation deviceInformation;
    private final ProviderOptions providerOptions;
    private final BackendServiceContext requestFactory;
    /**
     * Typed as AbstractConfiguration because setProcessingOptionsContainer is called on it; the
     * constructor casts the Configuration it receives.
     */
    private final AbstractConfiguration configuration;
    private final WhitelistCache whitelistCache;

    private DTOConversionHelper conversionHelper = new DTOConversionHelper();
    /**
     * Counted down once by whichever listener method runs and never reset, so each instance
     * supports one awaited backend fetch.
     */
    private CountDownLatch loadedLatch = new CountDownLatch(1);
    /**
     * Written on the thread that delivers the response and read after await; the latch countdown
     * makes the write visible to the waiting thread.
     */
    private TwoValueHolder<Set<WhitelistAccessory>, MposError> result;


    public WhitelistAccessoryFetcher(DeviceInformation deviceInformation, ProviderOptions providerOptions,
                                     Configuration configuration, BackendServiceContext requestFactory,
                                     WhitelistCache whitelistCache) {
        this.deviceInformation = deviceInformation;
        this.providerOptions = providerOptions;
        this.requestFactory = requestFactory;
        this.configuration = (AbstractConfiguration) configuration;
        this.whitelistCache = whitelistCache;
    }

    public TwoValueHolder<Set<WhitelistAccessory>, MposError> fetchWhitelistAccessories() throws Exception {

        List whitelistCacheEntry
                = (List) whitelistCache.get(providerOptions.getMerchantIdentifier());
        // A null entry means a miss; a present entry, even an empty list, is served from the
        // cache.
        boolean hasWhitelistCacheFile = whitelistCacheEntry != null;

        final String cacheStatus = "cache has file=" + hasWhitelistCacheFile;

        // A cache hit returns without a request and leaves the configuration's processing options
        // unchanged.
        if (whitelistCacheEntry != null) {
            Set<WhitelistAccessory> whitelistAccessories =
                    conversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(whitelistCacheEntry);

            return new TwoValueHolder<Set<WhitelistAccessory>, MposError>(whitelistAccessories, null);
        }

        WhitelistAccessoriesRequest request = new WhitelistAccessoriesRequest(deviceInformation, providerOptions, requestFactory);
        request.execute(new HttpServiceListener<BackendWhitelistedAccessoriesServiceResponseDTO>() {
            public void handleResponse(BackendWhitelistedAccessoriesServiceResponseDTO dto) {
                // The raw readers list is cached before conversion, the same form
                // provisionAccessory stores, so the cache-hit branch above can convert it later.
                whitelistCache.put(
                        providerOptions.getMerchantIdentifier(), dto.getData().getWhitelistReaders());

                ProcessingOptionsContainer processingOptionsContainer =
                        conversionHelper.createProcessingOptionsFromProcessingOptionsDTO(dto.getData().getProcessingOptions());

                configuration.setProcessingOptionsContainer(processingOptionsContainer);

                Set<WhitelistAccessory> whitelistAccessories =
                        conversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(dto.getData().getWhitelistReaders());
                result = new TwoValueHolder<Set<WhitelistAccessory>, MposError>(whitelistAccessories, null);
                loadedLatch.countDown();
            }

            @Override
            public void onHTTPServiceFailure(BackendService backendService, MposError error)
            {
                // The first value is null on failure, which is why callers check the second value
                // before using the first.
                result = new TwoValueHolder<Set<WhitelistAccessory>, MposError>(null, error);
                loadedLatch.countDown();
            }

            @Override
            public void onHTTPServiceSuccess(BackendService backendService, BackendWhitelistedAccessoriesServiceResponseDTO dto) {
                handleResponse(dto);
            }
        });
        // Block until the backend request has delivered a result.
        loadedLatch.await();

        return result;
    }

    /**
     * Delegates to fetchWhitelistAccessories; the raw Callable makes the declared return type
     * Object.
     */
    @Override
    public Object call() throws Exception {
        return fetchWhitelistAccessories();
    }
}
