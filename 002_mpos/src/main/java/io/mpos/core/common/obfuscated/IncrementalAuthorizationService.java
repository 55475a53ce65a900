/*
 * Posts an increment for an already authorized transaction and passes the response to the caller.
 * increment stores a wrapped listener in the inherited httpServiceListener field. It then sets the
 * endpoint with the receipt fields query, builds the payload from the transaction parameters and
 * posts it. wrapListener only adapts the untyped listener to the in-body response type.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendIncrementalAuthorizationTransactionPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.transactions.parameters.TransactionParameters;

import org.jetbrains.annotations.NotNull;

public class IncrementalAuthorizationService extends AbstractSydatraProvider {

    /**
     * Sets the receipt fields requested on every increment; it is fixed at construction.
     */
    private ReceiptParameters receiptParameters;

    private DTOConversionHelper conversionHelper;

    public IncrementalAuthorizationService(final DeviceInformation deviceInformation, final ProviderOptions providerOptions,
                                           final BackendServiceContext backendServiceContext, DTOConversionHelper dtoConversionHelper,
                                           ReceiptParameters receiptParameters) {
        super(deviceInformation, providerOptions, backendServiceContext);
        this.conversionHelper = dtoConversionHelper;
        this.receiptParameters = receiptParameters;
    }

    public void increment(TransactionParameters parameters, final HttpServiceListener listener) {
        httpServiceListener = wrapListener(listener);

        ReceiptQueryBuilder queryBuilder = new ReceiptQueryBuilder();
        // For referenced identifier "t1" and fields query "q" the endpoint is
        // "transactions/t1/increments?q"; each call creates a new ReceiptQueryBuilder.
        setEndPoint(String.format("transactions/%s/increments?%s",parameters.getReferencedTransactionIdentifier(),
                queryBuilder.buildFieldsParameter(receiptParameters)));

        final BackendIncrementalAuthorizationTransactionPayloadDTO payloadDTO = conversionHelper.createIncrementalAuthorizationTransactionPayloadDTOFromTransactionParameters(parameters);
        postJson(createServiceUrl(), payloadDTO, BackendTransactionInBodyServicesResponseDTO.class);
    }

    @NotNull
    private HttpServiceListener<BackendTransactionInBodyServicesResponseDTO> wrapListener(final HttpServiceListener listener) {
        return new HttpServiceListener<BackendTransactionInBodyServicesResponseDTO>() {
                @Override
                public void onHTTPServiceSuccess(BackendService service, BackendTransactionInBodyServicesResponseDTO payload) {

                    listener.onHTTPServiceSuccess(service, payload);
                }

                @Override
                public void onHTTPServiceFailure(BackendService service, MposError mposError) {

                    listener.onHTTPServiceFailure(service, mposError);
                }
            };
    }
}
