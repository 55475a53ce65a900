/*
 * Posts a refund for a referenced transaction, optionally with an amount and currency, a custom
 * identifier and a subject, and asks for receipts. The API version is not fixed: refund stores the
 * caller's value, getApiVersion returns it, and it is null until refund first runs.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendRefundTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Request for generating a refund.
 */
public class RefundRequest extends AbstractSydatraProvider {
    private String apiVersion;

    private ReceiptParameters localeSettings;

    public RefundRequest(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper, ReceiptParameters localeSettings) {
        super(deviceInformation, providerOptions, serviceWrapper);
        this.localeSettings = localeSettings;
    }

    @Override
    protected String getApiVersion() {
        return apiVersion;
    }

    public void refund(TransactionParameters parameters, String apiVersion, HttpServiceListener listener) {
        httpServiceListener = listener;
        // Each call overwrites the stored version before the service URL is built, so
        // getApiVersion reports this call's value.
        this.apiVersion = apiVersion;

        BackendRefundTransactionPayloadDTO dto = new BackendRefundTransactionPayloadDTO();

        ReceiptOptionsBuilder receiptOptionsBuilder = new ReceiptOptionsBuilder();
        // The referenced identifier is concatenated as-is; a null identifier yields
        // transactions/null/refunds.
        String endPoint = "transactions/" + parameters.getReferencedTransactionIdentifier() + "/refunds?" + receiptOptionsBuilder.buildReceiptQuery(localeSettings);
        setEndPoint(endPoint);
        // Amount and currency are sent only as a pair; if either is null, neither is set.
        if (parameters.getAmount() != null && parameters.getCurrency() != null){
            // toPlainString avoids exponent notation, so a value of 1E+1 is sent as 10.
            dto.setAmount(parameters.getAmount().toPlainString());
            dto.setCurrency(new CurrencyWrapper(parameters.getCurrency()).getIsoCode());
        }
        // Optional fields stay unset in the DTO when null.
        if (parameters.getCustomIdentifier() != null){
            dto.setCustomIdentifier(parameters.getCustomIdentifier());
        }
        if (parameters.getSubject() != null){
            dto.setSubject(parameters.getSubject());
        }
        postJson(createServiceUrl(), dto, BackendTransactionInBodyServicesResponseDTO.class);
    }
}
