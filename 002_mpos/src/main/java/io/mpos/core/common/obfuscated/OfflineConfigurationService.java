/*
 * Fetches the merchant's offline configuration details with a GET request. The constructor fixes
 * the endpoint once from the merchant identifier in the provider options, so fetch only stores the
 * listener and sends the request.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendOfflineConfigurationDataDTO;

public class OfflineConfigurationService extends AbstractSydatraProvider {

    public OfflineConfigurationService(DeviceInformation deviceInformation, ProviderOptions providerOptions, BackendServiceContext backendServiceContext) {
        super(deviceInformation, providerOptions, backendServiceContext);
        // For merchant "m1" this gives "merchants/m1/configurations/offline/details"; ENDPOINT is
        // a static constant, so it is already set when this constructor runs.
        setEndPoint(String.format(ENDPOINT, providerOptions.getMerchantIdentifier()));
    }

    public void fetch(final HttpServiceListener listener) {
        this.httpServiceListener = listener;
        getJson(createServiceUrl(), BackendOfflineConfigurationDataDTO.class);
    }

    private static final String ENDPOINT = "merchants/%s/configurations/offline/details";
}
