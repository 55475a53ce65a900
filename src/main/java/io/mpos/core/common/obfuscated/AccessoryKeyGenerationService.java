/*
 * Asks the backend to generate keys for one accessory by posting a caller-supplied payload to the
 * accessory's keys path under API version v2.1. The reply is decoded as a key-generation response.
 * The endpoint, payload and accessory id are fixed at construction, and generateKeys stores the
 * listener and sends the request.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGenerateKeysAccessoryServicePayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGenerateKeysAccessoryServiceResponseDTO;

public class AccessoryKeyGenerationService extends AbstractSydatraProvider {

    BackendGenerateKeysAccessoryServicePayloadDTO payload;

    public AccessoryKeyGenerationService(DeviceInformation deviceInformation, ProviderOptions providerOptions,
                                   ServiceWrapper serviceWrapper, String accessoryId, BackendGenerateKeysAccessoryServicePayloadDTO reqBody) {
        super(deviceInformation, providerOptions, serviceWrapper);
        setEndPoint("readers/" + accessoryId + "/keys");
        // Only the reference is kept, so any change the caller makes to reqBody before
        // generateKeys runs is what gets sent.
        this.payload = reqBody;
        accessoryIdentifier = accessoryId;
    }

    public void generateKeys(final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        postJson(createServiceUrl(), payload, BackendGenerateKeysAccessoryServiceResponseDTO.class);
    }

    /**
     * Overrides the version so the URL gets the v2.1 segment; the key fetch service uses the same
     * path and version but sends a GET.
     */
    @Override
    protected String getApiVersion() {
        return API_VERSION_V2_1;
    }
}
