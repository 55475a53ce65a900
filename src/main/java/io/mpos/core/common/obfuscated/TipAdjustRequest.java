/*
 * Posts a tip adjustment for an existing transaction. The referenced transaction identifier forms
 * the path, and the conversion helper builds the payload from the same parameters. A receipt query
 * asks for updated receipts in the reply.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTipAdjustTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Request for adjusting the tip of a transaction
 */
public class TipAdjustRequest extends AbstractSydatraProvider {
    private DTOConversionHelper conversionHelper;
    private ReceiptParameters localeSettings;

    public TipAdjustRequest(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper, DTOConversionHelper conversionHelper, ReceiptParameters localeSettings) {
        super(deviceInformation, providerOptions, serviceWrapper);
        this.conversionHelper = conversionHelper;
        this.localeSettings = localeSettings;
    }


    public void tipAdjust(final TransactionParameters params, HttpServiceListener listener) {
        httpServiceListener = listener;

        ReceiptOptionsBuilder receiptOptionsBuilder = new ReceiptOptionsBuilder();
        // The identifier is formatted as-is, so a null identifier yields
        // transactions/null/tipAdjust.
        setEndPoint(String.format("transactions/%s/tipAdjust?%s", params.getReferencedTransactionIdentifier(), receiptOptionsBuilder.buildReceiptQuery(localeSettings)));
        BackendTipAdjustTransactionPayloadDTO dto = conversionHelper.createTipAdjustTransactionPayloadDTOFromTransactionParameters(params);
        // The reply is parsed as the same in-body transaction response that RefundRequest uses.
        postJson(createServiceUrl(), dto, BackendTransactionInBodyServicesResponseDTO.class);
    }
}
