/*
 * Registers a reader for the current merchant. It sends the given provisioning payload as JSON
 * with PUT to the merchant's readers endpoint, using API version v2.1. The reply is parsed as the
 * whitelisted-accessories response and goes to the listener stored in execute.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendProvisionAccessoryPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendWhitelistedAccessoriesServiceResponseDTO;

public class ProvisionAccessoryService extends AbstractSydatraProvider {

    private BackendProvisionAccessoryPayloadDTO payload;

    public ProvisionAccessoryService(final BackendProvisionAccessoryPayloadDTO payload,
                                     final DeviceInformation informationProvider,
                                     final ProviderOptions securityProvider,
                                     final ServiceWrapper serviceWrapper) {
        super(informationProvider, securityProvider, serviceWrapper);
        // The merchant identifier is read during construction, after the superclass constructor
        // has run, and fixed into the path.
        setEndPoint("merchants/"+ getMerchantIdentifier() + "/readers");
        this.payload = payload;
    }

    public void execute(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        // Uses PUT on the same path that the listing service reads with GET, and expects the same
        // reply type.
        putJson(createServiceUrl(), payload, BackendWhitelistedAccessoriesServiceResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }
}
