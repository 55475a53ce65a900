/*
 * Adjusts the tip of an earlier transaction by posting to transactions/{id}/tipAdjust, with a
 * fields query built from the receipt parameters. adjustTip stores the listener and sets the
 * endpoint from the referenced transaction identifier. It then builds the payload through the DTO
 * helper and posts it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTipAdjustTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.transactions.parameters.TransactionParameters;

public class TipAdjustService extends AbstractSydatraProvider {
    private DTOConversionHelper dtoHelper;
    private ReceiptParameters queryContext;

    public TipAdjustService(DeviceInformation deviceInformation,
                            ProviderOptions providerOptions,
                            BackendServiceContext serviceConfig,
                            DTOConversionHelper dtoHelper,
                            ReceiptParameters queryContext) {

        super(deviceInformation, providerOptions, serviceConfig);
        this.dtoHelper = dtoHelper;
        this.queryContext = queryContext;
    }

    public void adjustTip(TransactionParameters parameters, HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;

        ReceiptQueryBuilder queryBuilder = new ReceiptQueryBuilder();
        // e.g. referenced identifier "t1" and fields query "q" give "transactions/t1/tipAdjust?q".
        // The endpoint is rebuilt on each call, so one instance can adjust different transactions.
        setEndPoint(String.format("transactions/%s/tipAdjust?%s", parameters.getReferencedTransactionIdentifier(), queryBuilder.buildFieldsParameter(queryContext)));

        BackendTipAdjustTransactionPayloadDTO dto =
                dtoHelper.createTipAdjustTransactionPayloadDTOFromTransactionParameters(parameters);
        this.postJson(createServiceUrl(), dto, BackendTransactionInBodyServicesResponseDTO.class);
    }
}
