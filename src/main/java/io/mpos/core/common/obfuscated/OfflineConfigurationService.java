/*
 * Fetches the offline configuration for the current merchant with a GET to merchants/<merchant
 * identifier>/configurations/offline/details, parsing the body as
 * BackendOfflineConfigurationDataDTO for the given listener. It keeps the inherited API version,
 * unlike the metrics and session services.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendOfflineConfigurationDataDTO;

public class OfflineConfigurationService extends AbstractSydatraProvider {

    public OfflineConfigurationService(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper) {
        super(deviceInformation, providerOptions, serviceWrapper);
    }

    public void fetchOfflineConfiguration(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;

        setEndPoint(String.format("merchants/%s/configurations/offline/details", getMerchantIdentifier()));
        getJson(createServiceUrl(), BackendOfflineConfigurationDataDTO.class);
    }
}
