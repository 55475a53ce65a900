/*
 * Requests the firmware the backend requires for an accessory with a GET on its requiredFirmware
 * path, and decodes it into the accessory services response type. Unlike the configuration
 * service, the accessory is chosen on each call, so one instance can be reused for different
 * accessories.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendAccessoryServicesResponseDTO;

public class AccessoryRequiredFirmwareService extends AbstractSydatraProvider {

    public AccessoryRequiredFirmwareService(DeviceInformation deviceInformation,
                                            ProviderOptions providerOptions,
                                            ServiceWrapper serviceWrapper) {
        super(deviceInformation, providerOptions, serviceWrapper);
    }

    /**
     * The listener, accessory id and endpoint all overwrite instance state before the GET, so
     * overlapping calls on one instance share whichever values were set last.
     */
    public void fetchRequiredFirmware(final String accessoryId, final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        this.accessoryIdentifier = accessoryId;
        setEndPoint(String.format("readers/%s/requiredFirmware", accessoryId));
        getJson(createServiceUrl(), BackendAccessoryServicesResponseDTO.class);
    }

}
