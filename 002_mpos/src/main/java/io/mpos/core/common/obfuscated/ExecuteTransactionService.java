/*
 * Submits the payment of a transaction session, with or without account parameters, and asks for
 * the receipt fields chosen at construction. Both execute overloads format the same session
 * endpoint, build the payload and hand off to send. send stores the caller's listener as is,
 * without wrapping, then sets the endpoint and posts, expecting a
 * BackendTransactionServicesResponseDTO.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.account.AccountParameters;

public class ExecuteTransactionService extends AbstractSydatraProvider {

    private ReceiptParameters receiptParameters;

    /**
     * Created once in the constructor and reused by every call, whereas the other services build
     * one per request.
     */
    private ReceiptQueryBuilder queryBuilder;

    private DTOConversionHelper conversionHelper;

    public ExecuteTransactionService(final DeviceInformation deviceInformation, final ProviderOptions providerOptions, final BackendServiceContext backendServiceContext, DTOConversionHelper dtoConversionHelper, ReceiptParameters receiptParameters) {
        super(deviceInformation, providerOptions, backendServiceContext);
        this.conversionHelper = dtoConversionHelper;
        this.receiptParameters = receiptParameters;
        queryBuilder = new ReceiptQueryBuilder();
    }
    /**
     * The transaction must be a DefaultTransaction; the cast throws ClassCastException for any
     * other subtype.
     */
    public void execute(BaseTransaction transaction, AccountParameters accountParameters, final HttpServiceListener listener) {
        send(listener, String.format("transactionSessions/%s/payment?%s", transaction.getSessionIdentifier(),
                queryBuilder.buildFieldsParameter(receiptParameters)), conversionHelper.createExecuteTransactionDTO((DefaultTransaction)transaction,
                accountParameters));
    }

    /**
     * Sends the same request as the other overload but passes null account parameters to the DTO
     * conversion.
     */
    public void execute(BaseTransaction transaction, final HttpServiceListener listener) {
        send(listener, String.format("transactionSessions/%s/payment?%s", transaction.getSessionIdentifier(),
                queryBuilder.buildFieldsParameter(receiptParameters)), conversionHelper.createExecuteTransactionDTO((DefaultTransaction)transaction, null));
    }

    /**
     * format is the already formatted endpoint, for example "transactionSessions/s1/payment?q" for
     * session "s1" and fields query "q"; the listener is stored before posting so that the
     * response reaches it.
     */
    private void send(HttpServiceListener listener, String format, BackendExecuteTransactionPayloadDTO transactionPayloadDTO) {
        this.httpServiceListener = listener;

        setEndPoint(format);

        postJson(createServiceUrl(), transactionPayloadDTO, BackendTransactionServicesResponseDTO.class);
    }
}
