/*
 * Finalizes a void on the transaction's session with API version v2.1, asking for the receipt
 * fields chosen at construction. finalizeVoid stores the caller's listener unwrapped, then sets
 * the session endpoint and the inherited transactionIdentifier. It then converts the transaction
 * into the finalize payload and posts it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendVoidFinalizeTransactionPayloadDTO;
import io.mpos.shared.transactions.BaseTransaction;

public final class VoidFinalizeService extends AbstractSydatraProvider {

    private ReceiptParameters receiptParameters;
    private DTOConversionHelper conversionHelper;

    public VoidFinalizeService(final DeviceInformation deviceInformation, final ProviderOptions providerOptions,
                               final BackendServiceContext backendServiceContext, DTOConversionHelper dtoConversionHelper,
                               ReceiptParameters receiptParameters) {
        super(deviceInformation, providerOptions, backendServiceContext);
        this.conversionHelper = dtoConversionHelper;
        this.receiptParameters = receiptParameters;
    }

    public void finalizeVoid(BaseTransaction transaction, final HttpServiceListener listener) {
        this.httpServiceListener = listener;

        ReceiptQueryBuilder queryBuilder = new ReceiptQueryBuilder();
        // For session "s1" and fields query "q" the endpoint is
        // "transactionSessions/s1/finalize?q".
        setEndPoint(String.format("transactionSessions/%s/finalize?%s", transaction.getSessionIdentifier(),
                queryBuilder.buildFieldsParameter(receiptParameters)));
        // Kept in an inherited field for this request; like the listener, the next call overwrites
        // it.
        transactionIdentifier = transaction.getIdentifier();

        final BackendVoidFinalizeTransactionPayloadDTO payloadDTO =
                conversionHelper.createVoidFinalizeTransactionPayloadDTOFromTransaction(transaction, false);
        postJson(createServiceUrl(), payloadDTO, BackendTransactionServicesResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }
}
