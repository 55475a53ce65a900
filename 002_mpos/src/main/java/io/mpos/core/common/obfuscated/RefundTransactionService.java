/*
 * Refunds an earlier transaction by posting to transactions/{id}/refunds, with a fields query
 * built from the receipt parameters. refund stores the listener, API version and endpoint on the
 * instance. It then fills the payload only with the values the parameters supply and posts it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendRefundTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.parameters.TransactionParameters;

public class RefundTransactionService extends AbstractSydatraProvider {

    private ReceiptParameters queryContext;
    /**
     * Set by each refund call and read by getApiVersion; it stays null until refund has run.
     */
    private String apiVersion;

    public RefundTransactionService(DeviceInformation deviceInformation, ProviderOptions providerOptions, BackendServiceContext serviceConfig, ReceiptParameters queryContext) {
        super(deviceInformation, providerOptions, serviceConfig);
        this.queryContext = queryContext;

    }


    @Override
    protected String getApiVersion() {
        return apiVersion;
    }

    public void refund(TransactionParameters transactionParameters, String apiVersion, HttpServiceListener httpServiceListener) {

        this.httpServiceListener = httpServiceListener;
        this.apiVersion = apiVersion;

        BackendRefundTransactionPayloadDTO refundTransactionPayloadDTO = new BackendRefundTransactionPayloadDTO();
        ReceiptQueryBuilder queryBuilder = new ReceiptQueryBuilder();

        String query = queryBuilder.buildFieldsParameter(queryContext);

        // e.g. referenced identifier "t1" and fields query "q" give "transactions/t1/refunds?q".
        setEndPoint("transactions/" + transactionParameters.getReferencedTransactionIdentifier() + "/refunds" + "?" + query);

        // Amount and currency are sent only together: if either one is null, neither is set on the
        // payload.
        if (transactionParameters.getAmount() != null && transactionParameters.getCurrency() != null) {
            // toPlainString writes no exponent, so an amount held as 1E+1 is sent as "10".
            refundTransactionPayloadDTO.setAmount(transactionParameters.getAmount().toPlainString());
            refundTransactionPayloadDTO.setCurrency(new CurrencyWrapper(transactionParameters.getCurrency()).getIsoCode());
        }
        if (transactionParameters.getCustomIdentifier() != null) {
            refundTransactionPayloadDTO.setCustomIdentifier(transactionParameters.getCustomIdentifier());
        }
        if (transactionParameters.getSubject() != null) {
            refundTransactionPayloadDTO.setSubject(transactionParameters.getSubject());
        }

        postJson(createServiceUrl(), refundTransactionPayloadDTO, BackendTransactionInBodyServicesResponseDTO.class);

    }
}
