/*
 * Posts an empty JSON body to a per-reader server-random endpoint. The reply is parsed as a basic
 * status response and goes to the listener that execute stores.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendBasicStatusResponseDTO;

public class AccessoryServerRandomService extends AbstractSydatraProvider {

    public AccessoryServerRandomService(final DeviceInformation informationProvider, final ProviderOptions securityProvider, final ServiceWrapper serviceWrapper, String accessoryIdentifier) {
        super(informationProvider, securityProvider, serviceWrapper);
        // The accessory identifier is part of the path, so one instance only addresses one reader.
        setEndPoint("readers/verifone/"+ accessoryIdentifier + "/authentication/serverRandom");
        this.accessoryIdentifier = accessoryIdentifier;
    }

    public void execute(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        // No body is sent. The listener is stored before the request starts.
        postJson(createServiceUrl(), null, BackendBasicStatusResponseDTO.class);
    }

}
