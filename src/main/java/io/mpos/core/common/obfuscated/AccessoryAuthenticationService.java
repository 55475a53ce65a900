/*
 * Posts an authentication token for one accessory to a backend endpoint built from the accessory
 * id, and reports the basic status reply through a listener. The constructor fixes the endpoint,
 * payload and accessory id, so each instance serves a single accessory, and authenticate then
 * sends the request.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendBasicStatusResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendSessionAuthenticationAccessoryServicePayloadDTO;

public class AccessoryAuthenticationService extends AbstractSydatraProvider {

    BackendSessionAuthenticationAccessoryServicePayloadDTO payload;

    public AccessoryAuthenticationService(DeviceInformation deviceInformation, ProviderOptions providerOptions,
                                   ServiceWrapper serviceWrapper, String accessoryId, String authenticationToken) {
        super(deviceInformation, providerOptions, serviceWrapper);
        // The accessory id is joined into the path exactly as given, so an id that contains a
        // slash adds extra path segments.
        setEndPoint("readers/verifone/" + accessoryId + "/authentication/authentication");
        // The payload is built once here with the token and a null second field, and every
        // authenticate call posts this same object.
        payload = new BackendSessionAuthenticationAccessoryServicePayloadDTO(authenticationToken, null);
        accessoryIdentifier = accessoryId;
    }

    public void authenticate(final HttpServiceListener httpServiceListener) {
        // The listener is stored before the request is posted, replacing any listener left from an
        // earlier call on this instance.
        this.httpServiceListener = httpServiceListener;
        postJson(createServiceUrl(), payload, BackendBasicStatusResponseDTO.class);
    }

}
