/*
 * Posts a finalize request for a void transaction to the session's finalize endpoint with a
 * receipt query. finalizeVoidTransaction installs the caller's listener directly, records the
 * transaction identifier in an inherited field, converts the transaction into a payload and posts
 * it as JSON, expecting a BackendTransactionServicesResponseDTO.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendVoidFinalizeTransactionPayloadDTO;
import io.mpos.transactions.Transaction;

public final class VoidFinalizeTransactionService extends ApiService {

    private DTOConversionHelper conversionHelper;
    private ReceiptParameters queryParams;

    public VoidFinalizeTransactionService(DeviceInformation deviceInformation, ProviderMode providerOptions,
                                          ServiceWrapper serviceWrapper, DTOConversionHelper conversionHelper,
                                          ReceiptParameters queryParams) {

        super(deviceInformation, providerOptions, serviceWrapper);
        this.conversionHelper = conversionHelper;
        this.queryParams = queryParams;
    }

    public void finalizeVoidTransaction(Transaction transaction, final HttpServiceListener listener) {

        // No wrapper, so the listener receives the response body uncast.
        httpServiceListener = listener;
        ReceiptOptionsBuilder queryBuilder = new ReceiptOptionsBuilder();

        // Example: session "s1" with receipt query "q" gives "transactionSessions/s1/finalize?q".
        String endPoint = String.format("transactionSessions/%s/finalize?%s", transaction.getSessionIdentifier(), queryBuilder.buildReceiptQuery(queryParams));
        setEndPoint(endPoint);
        // An inherited field, overwritten on each call.
        transactionIdentifier = transaction.getIdentifier();

        // The conversion is called with false as its second argument.
        BackendVoidFinalizeTransactionPayloadDTO requestDTO = conversionHelper.createVoidFinalizeTransactionPayloadDTOFromTransaction(transaction, false);

        postJson(createServiceUrl(), requestDTO, BackendTransactionServicesResponseDTO.class);
    }

}
