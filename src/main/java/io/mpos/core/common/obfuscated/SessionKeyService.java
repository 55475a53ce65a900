/*
 * Sends a reader's authentication challenge to that reader's session-key endpoint. The constructor
 * copies the challenge data and KSN into a payload. execute posts that payload as JSON and hands
 * the basic status reply to the listener it stores.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendBasicStatusResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendSessionAuthenticationAccessoryServicePayloadDTO;

public class SessionKeyService extends AbstractSydatraProvider {

    /**
     * Package-private and not final, so code in the same package can replace the payload before
     * execute runs.
     */
    BackendSessionAuthenticationAccessoryServicePayloadDTO sessionPayload;

    public SessionKeyService(final DeviceInformation informationProvider,
                             final ProviderOptions securityProvider,
                             final ServiceWrapper serviceWrapper,
                             final String accessoryIdentifier,
                             final AuthenticationChallenge authenticationChallenge) {
        super(informationProvider, securityProvider, serviceWrapper);
        setEndPoint("readers/verifone/"+ accessoryIdentifier + "/authentication/sessionKey");
        // The challenge is read only here, so a null challenge makes construction fail.
        sessionPayload = new BackendSessionAuthenticationAccessoryServicePayloadDTO(authenticationChallenge.getData(), authenticationChallenge.getKsn());
        this.accessoryIdentifier = accessoryIdentifier;
    }

    public void execute(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        // Every call posts the payload built at construction.
        postJson(createServiceUrl(), sessionPayload, BackendBasicStatusResponseDTO.class);
    }
}
