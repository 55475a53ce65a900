/*
 * Fetches with GET the software required for a given reader. The reply is parsed as an accessory
 * services response and goes to the listener stored by execute.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendAccessoryServicesResponseDTO;

public class RequiredSoftwareService extends AbstractSydatraProvider {

    public RequiredSoftwareService(final DeviceInformation informationProvider, final ProviderOptions securityProvider, final ServiceWrapper serviceWrapper, String accessoryIdentifier) {
        super(informationProvider, securityProvider, serviceWrapper);
        // The reader identifier is part of the path and is also kept in the inherited field.
        setEndPoint("readers/"+ accessoryIdentifier + "/requiredSoftware");
        this.accessoryIdentifier = accessoryIdentifier;
    }

    public void execute(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        // No body is sent; the URL alone describes the request.
        getJson(createServiceUrl(), BackendAccessoryServicesResponseDTO.class);
    }
}
