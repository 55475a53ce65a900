/*
 * Captures an earlier authorized transaction by posting a capture payload and passing the response
 * to the caller's listener. capture first stores a typed forwarding listener in the inherited
 * httpServiceListener field. It then builds the payload from the transaction parameters, sets the
 * endpoint with the receipt fields query, and finally builds the URL and posts. The listener and
 * the endpoint live in inherited fields, so each call overwrites the previous call's values on the
 * same instance.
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

    /**
     * Chooses which receipt fields the query string requests; it is fixed at construction and
     * reused by every capture.
     */
    private ReceiptParameters receiptParameters;

    private DTOConversionHelper conversionHelper;

    public CaptureTransactionService(final DeviceInformation deviceInformation, final ProviderOptions providerOptions, final BackendServiceContext backendServiceContext, DTOConversionHelper dtoConversionHelper, ReceiptParameters receiptParameters) {
        super(deviceInformation, providerOptions, backendServiceContext);
        this.conversionHelper = dtoConversionHelper;
        this.receiptParameters = receiptParameters;
    }

    public void capture(TransactionParameters parameters, final HttpServiceListener listener) {
        // Forwards both callbacks unchanged; it only binds the response type to
        // BackendTransactionInBodyServicesResponseDTO.
        httpServiceListener = new HttpServiceListener<BackendTransactionInBodyServicesResponseDTO>() {
            @Override
            public void onHTTPServiceSuccess(BackendService service, BackendTransactionInBodyServicesResponseDTO payload) {

                listener.onHTTPServiceSuccess(service, payload);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError mposError) {
                listener.onHTTPServiceFailure(service, mposError);
            }
        };

        ReceiptQueryBuilder queryBuilder = new ReceiptQueryBuilder();
        final BackendCaptureTransactionPayloadDTO payloadDTO = conversionHelper.createCaptureTransactionPayloadDTOFromTransactionParameters(parameters);
        // The referenced identifier names the transaction being captured; for identifier "abc" and
        // fields query "q" the endpoint becomes "transactions/abc/capture?q".
        setEndPoint(String.format("transactions/%s/capture?%s",parameters.getReferencedTransactionIdentifier(), queryBuilder.buildFieldsParameter(receiptParameters)));
        postJson(createServiceUrl(), payloadDTO, BackendTransactionInBodyServicesResponseDTO.class);
    }
}
