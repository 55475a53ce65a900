/*
 * Tells the backend that a reader has been updated. The constructor converts the firmware,
 * software, configuration and encryption parts of the update steps into DTOs and combines them
 * into one payload. execute posts that payload as JSON to the reader's updates endpoint and hands
 * the basic status reply to the listener it stores.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendBasicStatusResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendNotifyAccessoryWasUpdatedServicePayloadDTO;

public class AccessoryUpdateNotificationService extends AbstractSydatraProvider{

    /**
     * Built once in the constructor and reused by every call to execute.
     */
    private final BackendNotifyAccessoryWasUpdatedServicePayloadDTO payload;

    public AccessoryUpdateNotificationService(final DeviceInformation informationProvider, final ProviderOptions securityProvider, final ServiceWrapper serviceWrapper, String accessoryIdentifier, final UpdateSteps updateSteps) {
        super(informationProvider, securityProvider, serviceWrapper);
        setEndPoint("readers/"+ accessoryIdentifier + "/updates");
        // One helper converts all four parts. The three component parts share one conversion
        // method, and encryption uses its own.
        DTOConversionHelper helper = new DTOConversionHelper();
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO componentInformationDTO
                = helper.createComponentInformationDTOFromComponentInformation(updateSteps.getFirmware());
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO componentSoftwareInformationDTO
                = helper.createComponentInformationDTOFromComponentInformation(updateSteps.getSoftware());
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO componentConfigurationInformationDTO
                = helper.createComponentInformationDTOFromComponentInformation(updateSteps.getConfiguration());
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO encryptionInformationDTO
                = helper.createEncryptionInformationDTOFromEncryptionInformation(updateSteps.getEncryption());
        // The argument order is not the conversion order: encryption comes first, then firmware,
        // software and configuration.
        payload = new BackendNotifyAccessoryWasUpdatedServicePayloadDTO(encryptionInformationDTO, componentInformationDTO, componentSoftwareInformationDTO, componentConfigurationInformationDTO);
        this.accessoryIdentifier=accessoryIdentifier;
    }

    public void execute(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        // The same prebuilt payload is sent each time, so repeated calls send identical bodies.
        postJson(createServiceUrl(), payload, BackendBasicStatusResponseDTO.class);
    }
}
