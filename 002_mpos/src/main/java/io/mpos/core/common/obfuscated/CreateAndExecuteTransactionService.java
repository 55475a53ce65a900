/*
 * Creates a transaction session and executes it in one POST to the merchant's transactionSessions
 * endpoint, using API version v2.2. The constructor fixes the endpoint, including a fields query
 * built from the receipt parameters. createAndExecuteTransaction then builds the payload from the
 * transaction and account parameters through the DTO helper and posts it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendCreateAndExecuteTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.account.AccountParameters;

public class CreateAndExecuteTransactionService extends AbstractSydatraProvider {

    private DTOConversionHelper dtoHelper;
    private ReceiptParameters queryContext;

    public CreateAndExecuteTransactionService(DeviceInformation deviceInformation, ProviderOptions providerOptions, BackendServiceContext serviceConfig, DTOConversionHelper dtoHelper, ReceiptParameters queryContext) {
        super(deviceInformation, providerOptions, serviceConfig);
        this.dtoHelper = dtoHelper;
        this.queryContext = queryContext;

        String format = "merchants/%s/transactionSessions?%s";


        // The fields query is built only here, so every request from this instance carries the
        // same query.
        ReceiptQueryBuilder queryBuilder = new ReceiptQueryBuilder();
        setEndPoint(String.format(format, providerOptions.getMerchantIdentifier(), queryBuilder.buildFieldsParameter(queryContext)));
    }

    @Override
    protected String getApiVersion() {
        return "v2.2";
    }

    public void createAndExecuteTransaction(BaseTransaction transaction, AccountParameters accountParameters, HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;

        // The cast needs a DefaultTransaction; any other BaseTransaction subtype throws
        // ClassCastException before anything is sent.
        BackendCreateAndExecuteTransactionPayloadDTO payloadDTO = dtoHelper.createCreateAndExecuteTransactionPayloadDTO((DefaultTransaction) transaction, accountParameters);

        postJson(createServiceUrl(), payloadDTO, BackendTransactionServicesResponseDTO.class);
    }

}
