/*
 * Voids a transaction session by posting to transactionSessions/{session}/void, with a fields
 * query, using API version v2.1. Both voidTransaction overloads build a payload and an endpoint
 * and pass them to sendVoidRequest, which stores the listener and session identifier and then
 * posts. One overload takes a whole transaction and builds the payload from it with the injected
 * DTO helper. The other takes only a session identifier and a status details code.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendVoidFinalizeTransactionPayloadDTO;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public final class VoidFinalizeService2 extends AbstractSydatraProvider {

    private DTOConversionHelper dtoHelper;
    /**
     * Created once in the constructor and reused for every request this instance sends.
     */
    private ReceiptQueryBuilder queryBuilder;
    private ReceiptParameters queryContext;

    public VoidFinalizeService2(DeviceInformation deviceInformation, ProviderOptions providerOptions, BackendServiceContext serviceConfig, DTOConversionHelper dtoHelper, ReceiptParameters queryContext) {
        super(deviceInformation, providerOptions, serviceConfig);
        this.dtoHelper = dtoHelper;
        this.queryContext = queryContext;

        queryBuilder = new ReceiptQueryBuilder();
    }

    public void voidTransaction(BaseTransaction baseTransaction, HttpServiceListener httpServiceListener) {

      // Reads getSessionIdentifier twice, once for the stored identifier and once for the path;
      // e.g. session "s1" and fields query "q" give "transactionSessions/s1/void?q".
      sendVoidRequest(baseTransaction.getSessionIdentifier() , dtoHelper.createVoidFinalizeTransactionPayloadDTOFromTransaction(baseTransaction, true), String.format("transactionSessions/%s/void?%s", baseTransaction.getSessionIdentifier(), queryBuilder.buildFieldsParameter(queryContext)), httpServiceListener);
    }

    public void voidTransaction(String sessionIdentifier, TransactionStatusDetailsCodes statusDetailsCode, HttpServiceListener httpServiceListener) {
        DTOConversionHelper dtoConversionHelper = new DTOConversionHelper();
        sendVoidRequest(sessionIdentifier, dtoConversionHelper.createVoidFinalizeTransactionPayloadDTOForSessionIdentifierTransaction(statusDetailsCode), String.format("transactionSessions/%s/void?%s", sessionIdentifier, queryBuilder.buildFieldsParameter(queryContext)), httpServiceListener);
    }

    private void sendVoidRequest(String transactionIdentifier, BackendVoidFinalizeTransactionPayloadDTO dto, String endPoint, HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        // Both overloads put the session identifier into this field, not a transaction identifier.
        this.transactionIdentifier = transactionIdentifier;

        setEndPoint(endPoint);
        this.postJson(createServiceUrl(), dto, BackendTransactionServicesResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }

}
