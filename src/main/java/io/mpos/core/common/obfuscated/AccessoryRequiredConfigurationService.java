/*
 * Requests the configuration the backend requires for one accessory with a GET on the accessory's
 * requiredConfiguration path, and decodes it into the shared accessory services response type. The
 * path and accessory id are set once in the constructor, so an instance is bound to one accessory,
 * and the class does not override the API version.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendAccessoryServicesResponseDTO;

public class AccessoryRequiredConfigurationService extends AbstractSydatraProvider {

    public AccessoryRequiredConfigurationService(DeviceInformation deviceInformation,
                                                 ProviderOptions providerOptions,
                                                 ServiceWrapper serviceWrapper,
                                                 String accessoryId) {
        super(deviceInformation, providerOptions, serviceWrapper);
        setEndPoint("readers/" + accessoryId + "/requiredConfiguration");
        accessoryIdentifier = accessoryId;
    }

    public void fetchRequiredConfiguration(final HttpServiceListener httpServiceListener) {
        // Any previous listener on this instance is replaced before the new request goes out.
        this.httpServiceListener = httpServiceListener;
        getJson(createServiceUrl(), BackendAccessoryServicesResponseDTO.class);
    }

}
