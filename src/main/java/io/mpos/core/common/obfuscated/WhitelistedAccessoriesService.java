/*
 * Lists the readers registered for the current merchant. It issues a GET to the merchant's readers
 * endpoint with API version v2.1 and passes the parsed reply to the listener stored by execute.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendWhitelistedAccessoriesServiceResponseDTO;

public class WhitelistedAccessoriesService extends AbstractSydatraProvider {

    public WhitelistedAccessoriesService(final DeviceInformation informationProvider, final ProviderOptions securityProvider, final ServiceWrapper serviceWrapper) {
        super(informationProvider, securityProvider, serviceWrapper);
        // Same path as the provisioning service. GET here and PUT there tell listing apart from
        // registering.
        setEndPoint("merchants/"+ getMerchantIdentifier() + "/readers");
    }

    public void execute(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        getJson(createServiceUrl(), BackendWhitelistedAccessoriesServiceResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        // Overrides the API version for this service only.
        return "v2.1";
    }
}
