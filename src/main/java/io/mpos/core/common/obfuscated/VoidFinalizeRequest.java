/*
 * Voids a transaction session by posting to its void endpoint with a receipt query.
 * voidTransaction builds the payload from an existing Transaction, and voidSession builds it from
 * only a session identifier and an abort reason. Both lead into executeVoid, which stores the
 * listener and identifier, sets the endpoint and posts. This class extends ApiService and receives
 * only the provider mode.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendVoidFinalizeTransactionPayloadDTO;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * Request object for voiding a transaction session
 */
public final class VoidFinalizeRequest extends ApiService{
    private DTOConversionHelper conversionHelper;

    private ReceiptParameters localeSettings;
    /**
     * One builder is reused for this instance, but the query is still rebuilt per call, so the
     * locale and time zone are current.
     */
    private ReceiptOptionsBuilder optionsBuilder;

    public VoidFinalizeRequest(DeviceInformation deviceInformation,
                               ProviderMode providerMode,
                               ServiceWrapper serviceWrapper,
                               DTOConversionHelper conversionHelper,
                               ReceiptParameters localeSettings) {
        super(deviceInformation, providerMode, serviceWrapper);
        this.conversionHelper = conversionHelper;
        this.localeSettings = localeSettings;
        this.optionsBuilder = new ReceiptOptionsBuilder();
    }

    public void voidTransaction(Transaction params, HttpServiceListener listener){
        // Both void paths key the endpoint on the session identifier.
        String formattedEndpoint = String.format("transactionSessions/%s/void?%s",params.getSessionIdentifier(), optionsBuilder.buildReceiptQuery(localeSettings));
        BackendVoidFinalizeTransactionPayloadDTO dto = conversionHelper.createVoidFinalizeTransactionPayloadDTOFromTransaction(params, true);
        executeVoid(params.getSessionIdentifier(), dto, formattedEndpoint, listener);
    }

    public void voidSession(String sessionIdentifier, TransactionStatusDetailsCodes abortReason, HttpServiceListener listener){
        String formattedEndpoint = String.format("transactionSessions/%s/void?%s",sessionIdentifier, optionsBuilder.buildReceiptQuery(localeSettings));
        // This path uses a newly created DTOConversionHelper rather than the conversionHelper
        // field.
        BackendVoidFinalizeTransactionPayloadDTO dto = new DTOConversionHelper().createVoidFinalizeTransactionPayloadDTOForSessionIdentifierTransaction(abortReason);
        executeVoid(sessionIdentifier, dto, formattedEndpoint, listener);
    }

    private void executeVoid(String transactionIdentifier, BackendVoidFinalizeTransactionPayloadDTO dto, String endpoint, HttpServiceListener listener){
        this.httpServiceListener = listener;
        // For both paths, the session identifier is stored in the inherited transactionIdentifier
        // field.
        this.transactionIdentifier = transactionIdentifier;
        setEndPoint(endpoint);
        // Any void reply is parsed as a transaction services response.
        postJson(createServiceUrl(), dto, BackendTransactionServicesResponseDTO.class);
    }
}
