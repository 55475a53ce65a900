/*
 * Sends a capture request for an earlier transaction to the backend as JSON. capture wraps the
 * caller's listener, converts the transaction parameters into a capture payload through the
 * conversion helper, builds an endpoint from the referenced transaction identifier plus a receipt
 * query, then posts. The wrapper goes into the inherited httpServiceListener field, so each call
 * replaces the listener of any earlier call.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendCaptureTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.transactions.parameters.TransactionParameters;

public class CaptureTransactionService extends AbstractSydatraProvider {

    private DTOConversionHelper conversionHelper;
    private ReceiptParameters queryParams;

    public CaptureTransactionService(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper,
                                     DTOConversionHelper conversionHelper, ReceiptParameters queryParams) {

        super(deviceInformation, providerOptions, serviceWrapper);
        this.conversionHelper = conversionHelper;
        this.queryParams = queryParams;
    }

    public void capture(TransactionParameters parameters, final HttpServiceListener listener){

        // Assigned before postJson; failures pass through unchanged, and success bodies are cast
        // to the same DTO class that postJson is asked to parse.
        httpServiceListener = new HttpServiceListener() {
            @Override
            public void onHTTPServiceFailure(HttpService service, MposError error) {
                listener.onHTTPServiceFailure(service, error);

            }

            @Override
            public void onHTTPServiceSuccess(HttpService service, Object body) {
                listener.onHTTPServiceSuccess(service, (BackendTransactionInBodyServicesResponseDTO) body);
            }
        };


        ReceiptOptionsBuilder queryBuilder = new ReceiptOptionsBuilder();

        BackendCaptureTransactionPayloadDTO dto = conversionHelper.createCaptureTransactionPayloadDTOFromTransactionParameters(parameters);

        // For example, reference identifier "abc" and receipt query "q" give the endpoint
        // "transactions/abc/capture?q"; the query comes from the ReceiptParameters given to the
        // constructor.
        setEndPoint(String.format("transactions/%s/capture?%s", parameters.getReferencedTransactionIdentifier(), queryBuilder.buildReceiptQuery(queryParams)));
        postJson(createServiceUrl(), dto, BackendTransactionInBodyServicesResponseDTO.class);

    }
}
