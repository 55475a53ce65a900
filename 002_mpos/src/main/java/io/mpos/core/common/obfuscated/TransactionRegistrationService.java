/*
 * Registers a new transaction session by posting to the merchant's transactionSessions endpoint.
 * The endpoint and provider mode are fixed in the constructor. register records the accessory,
 * builds the registration payload through the DTO helper and posts it. The header override adds a
 * Reader-Agent header that describes the accessory stored by register.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionRegistrationDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionRegistrationPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Map;

public class TransactionRegistrationService extends AbstractSydatraProvider {
    private DTOConversionHelper dtoHelper;
    /**
     * Set by register and read by getHeaderFields; it is null until register has been called.
     */
    private AccessoryDetails accessoryDetails;
    private ProviderMode providerMode;

    public TransactionRegistrationService(DeviceInformation deviceInformation, ProviderOptions providerOptions, BackendServiceContext serviceConfig, DTOConversionHelper dtoHelper) {
        super(deviceInformation, providerOptions, serviceConfig);
        this.dtoHelper = dtoHelper;
        this.providerMode = providerOptions.getProviderMode();

        String merchantIdentifier = providerOptions.getMerchantIdentifier();

        String format = "merchants/%s/transactionSessions";
        setEndPoint(String.format(format, merchantIdentifier));
    }

    public void register(TransactionParameters parameters, AccessoryDetails accessoryDetails, HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        this.accessoryDetails = accessoryDetails;

        // accessoryDetails must not be null, since calling getSerialNumber on it would throw
        // before any request is sent.
        this.connectedAccessorySerialNumber = accessoryDetails.getSerialNumber();

        BackendTransactionRegistrationDTO backendTransactionRegistrationDTO = dtoHelper.createTransactionRegistrationDTOFromTransactionParameters(providerMode, parameters, accessoryDetails);
        BackendTransactionRegistrationPayloadDTO payloadDTO = new BackendTransactionRegistrationPayloadDTO(backendTransactionRegistrationDTO);
        postJson(createServiceUrl(), payloadDTO,
                BackendTransactionServicesResponseDTO.class);
    }

    @Override
    protected Map<String, String> getHeaderFields() {
        Map<String, String> headers = super.getHeaderFields();
        // Puts the header into the map returned by the base class, so that map must accept
        // additions. The value describes the accessory from the latest register call.
        headers.put("Reader-Agent", AccessoryDetailsFormatter.INSTANCE.formatDetails(accessoryDetails));
        return headers;
    }
}
