/*
 * Registers a new transaction session for a merchant. register stores the accessory details and
 * builds the registration DTO from the provider mode, parameters and accessory. It then wraps that
 * DTO in a payload and posts it. getHeaderFields adds a Reader-Agent header formatted from the
 * same stored accessory details.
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

/**
 * Request for creating an TransactionSession with the given payment method
 */
public class TransactionRegistrationRequest extends AbstractSydatraProvider {
    private DTOConversionHelper conversionHelper;
    private ProviderMode providerMode;
    private AccessoryDetails accessoryDetails;

    public TransactionRegistrationRequest(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper, DTOConversionHelper conversionHelper) {
        super(deviceInformation, providerOptions, serviceWrapper);
        this.conversionHelper = conversionHelper;
        // The provider mode is kept on its own because the DTO builder takes it as a separate
        // argument.
        this.providerMode = providerOptions.getProviderMode();
    }

    @Override
    protected Map<String, String> getHeaderFields() {
        Map<String, String> result = super.getHeaderFields();
        // This adds to the map from the base class; accessoryDetails is null until register runs,
        // and that null is passed to the formatter.
        result.put("Reader-Agent", AccessoryDetailsFormatter.INSTANCE.toDelimitedString(accessoryDetails));
        return result;
    }

    public void register(final TransactionParameters params, AccessoryDetails accessoryDetails, HttpServiceListener listener) {
        httpServiceListener = listener;
        // Stored before postJson, since getHeaderFields reads this field.
        this.accessoryDetails = accessoryDetails;
        // accessoryDetails must be non-null, because getSerialNumber is called on it here.
        connectedAccessorySerialNumber = accessoryDetails.getSerialNumber();

        // No receipt query is attached, unlike CreateAndExecuteTransactionRequest, which posts to
        // the same path with one.
        setEndPoint(String.format("merchants/%s/transactionSessions", getMerchantIdentifier()));
        BackendTransactionRegistrationDTO registrationDTO = conversionHelper.createTransactionRegistrationDTOFromTransactionParameters(providerMode, params, accessoryDetails);
        BackendTransactionRegistrationPayloadDTO payloadDTO = new BackendTransactionRegistrationPayloadDTO(registrationDTO);
        postJson(createServiceUrl(), payloadDTO, BackendTransactionServicesResponseDTO.class);
    }
}
