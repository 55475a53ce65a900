/*
 * Posts a payment request for a transaction session, with or without account parameters. Both
 * public methods build the same endpoint from the session identifier and a receipt query, differ
 * only in the account argument given to the DTO conversion, and share postTransaction for the
 * request itself.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.account.AccountParameters;

public class ExecuteTransactionService extends AbstractSydatraProvider {

    private DTOConversionHelper conversionHelper;
    /**
     * Built once in the constructor and reused for every receipt query this instance builds.
     */
    private ReceiptOptionsBuilder queryBuilder;
    private ReceiptParameters queryParams;

    public ExecuteTransactionService(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper, DTOConversionHelper conversionHelper, ReceiptParameters queryParams) {

        super(deviceInformation, providerOptions, serviceWrapper);
        this.conversionHelper = conversionHelper;
        this.queryParams = queryParams;
        this.queryBuilder = new ReceiptOptionsBuilder();
    }

    public void executeWithAccount(Transaction transaction, AccountParameters accountParameters, final HttpServiceListener listener) {

        // Example: session "s1" with receipt query "q" posts to
        // "transactionSessions/s1/payment?q".
        postTransaction(listener,
                String.format("transactionSessions/%s/payment?%s", transaction.getSessionIdentifier(), queryBuilder.buildReceiptQuery(queryParams)),
                conversionHelper.createExecuteTransactionDTO((DefaultTransaction) transaction, accountParameters)
        );
    }

    public void execute(Transaction transaction, final HttpServiceListener listener) {

        // Same as executeWithAccount with null account parameters passed to the DTO conversion.
        postTransaction(listener,
                String.format("transactionSessions/%s/payment?%s", transaction.getSessionIdentifier(), queryBuilder.buildReceiptQuery(queryParams)),
                conversionHelper.createExecuteTransactionDTO((DefaultTransaction) transaction, null)
        );
    }

    /**
     * Unlike the capture and DCC services, the caller's listener is installed directly with no
     * wrapper, so it receives the response body uncast; setting it before postJson keeps the
     * result routed to this caller.
     */
    private void postTransaction(HttpServiceListener listener, String endPoint, BackendExecuteTransactionPayloadDTO executeTransactionPayloadDTO) {

        httpServiceListener = listener;
        setEndPoint(endPoint);
        postJson(createServiceUrl(), executeTransactionPayloadDTO, BackendTransactionServicesResponseDTO.class);
    }
}
