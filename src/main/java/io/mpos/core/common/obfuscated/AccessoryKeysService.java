/*
 * Fetches the stored keys of one accessory with a GET to its keys path under API version v2.1, and
 * decodes the reply as a key list response. The accessory id is fixed at construction and is also
 * stored in the inherited accessory identifier field.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGetKeysAccessoryServiceResponseDTO;

public class AccessoryKeysService extends AbstractSydatraProvider {

    public AccessoryKeysService(DeviceInformation deviceInformation, ProviderOptions providerOptions,
                                ServiceWrapper serviceWrapper, String accessoryId) {
        super(deviceInformation, providerOptions, serviceWrapper);
        setEndPoint("readers/" + accessoryId + "/keys");
        accessoryIdentifier = accessoryId;
    }

    public void fetchKeys(final HttpServiceListener httpServiceListener) {
        // The listener is stored before the request is issued, so the asynchronous reply has a
        // target; any earlier listener is replaced.
        this.httpServiceListener = httpServiceListener;
        getJson(createServiceUrl(), BackendGetKeysAccessoryServiceResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return API_VERSION_V2_1;
    }
}
