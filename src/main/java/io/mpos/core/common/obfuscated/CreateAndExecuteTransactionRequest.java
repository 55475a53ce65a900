/*
 * Posts a transaction to the merchant's transaction-sessions endpoint as a create-and-execute
 * payload at a fixed API version, and asks for merchant and customer receipts in the reply. The
 * caller must pass a DefaultTransaction, because the cast in createAndExecute throws
 * ClassCastException for any other Transaction type.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendCreateAndExecuteTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.account.AccountParameters;

/**
 * Request for executing an transaction with an account
 */
public class CreateAndExecuteTransactionRequest extends AbstractSydatraProvider {
    private DTOConversionHelper conversionHelper;
    private ReceiptParameters localeSettings;

    public CreateAndExecuteTransactionRequest(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper, DTOConversionHelper conversionHelper, ReceiptParameters localeSettings) {
        super(deviceInformation, providerOptions, serviceWrapper);
        this.conversionHelper = conversionHelper;
        this.localeSettings = localeSettings;
    }

    @Override
    protected String getApiVersion() {
        // The version is fixed here, unlike RefundRequest, which takes it from its caller.
        return "v2.2";
    }

    public void createAndExecute(Transaction transaction, AccountParameters accountParameters, HttpServiceListener listener) {
        // Each call replaces the stored listener, so the instance keeps only the latest one.
        httpServiceListener = listener;
        ReceiptOptionsBuilder receiptOptionsBuilder = new ReceiptOptionsBuilder();
        // The receipt query is rebuilt from localeSettings on every call, so the default locale
        // and time zone are read at request time.
        setEndPoint(String.format("merchants/%s/transactionSessions?%s", getMerchantIdentifier(), receiptOptionsBuilder.buildReceiptQuery(localeSettings)));
        // The account parameters go into the payload together with the transaction.
        BackendCreateAndExecuteTransactionPayloadDTO dto = conversionHelper.createCreateAndExecuteTransactionPayloadDTO((DefaultTransaction)transaction, accountParameters);
        postJson(createServiceUrl(), dto, BackendTransactionServicesResponseDTO.class);
    }
}
