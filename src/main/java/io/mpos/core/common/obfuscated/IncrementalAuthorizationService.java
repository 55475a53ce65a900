/*
 * Submits an incremental authorization for an existing transaction. It builds the endpoint from
 * the referenced transaction identifier plus a receipt query, converts the transaction parameters
 * to a payload DTO and posts it as JSON through the inherited HTTP helpers. The caller's listener
 * is wrapped so that a successful response is cast to the transaction-in-body response type before
 * being passed back.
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

    private DTOConversionHelper conversionHelper;
    /**
     * Holds the receipt settings that are turned into the query string of every request this
     * service sends.
     */
    private ReceiptParameters serviceConfiguration;

    public IncrementalAuthorizationService(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper, DTOConversionHelper conversionHelper, ReceiptParameters serviceConfiguration) {
        super(deviceInformation, providerOptions, serviceWrapper);
        this.conversionHelper = conversionHelper;
        this.serviceConfiguration = serviceConfiguration;
    }

    public void submitIncrementalAuthorization(TransactionParameters transactionParameters, HttpServiceListener incrementalAuthorizationServiceAdapter) {
        // The wrapped listener is stored in the inherited field before the request goes out, and
        // each call replaces the listener stored by the previous call.
        this.httpServiceListener = adaptListener(incrementalAuthorizationServiceAdapter);
        ReceiptOptionsBuilder builder = new ReceiptOptionsBuilder();
        // For a referenced identifier abc, the endpoint becomes transactions/abc/increments?
        // followed by whatever buildReceiptQuery returns for the configuration.
        setEndPoint(String.format("transactions/%s/increments?%s", transactionParameters.getReferencedTransactionIdentifier(), builder.buildReceiptQuery(serviceConfiguration)));
        BackendIncrementalAuthorizationTransactionPayloadDTO incrementalAuthorizationDTO = conversionHelper.createIncrementalAuthorizationTransactionPayloadDTOFromTransactionParameters(transactionParameters);
        postJson(createServiceUrl(), incrementalAuthorizationDTO, BackendTransactionInBodyServicesResponseDTO.class);
    }

    @NotNull
    private HttpServiceListener<BackendTransactionInBodyServicesResponseDTO> adaptListener(final HttpServiceListener incrementalAuthorizationServiceAdapter) {
        return new HttpServiceListener() {
            public void handleSuccess(HttpService httpService, BackendTransactionInBodyServicesResponseDTO response) {
                incrementalAuthorizationServiceAdapter.onHTTPServiceSuccess(httpService, response);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                incrementalAuthorizationServiceAdapter.onHTTPServiceFailure(httpService, error);
            }

            // Casts the untyped response and routes it through handleSuccess; a response of any
            // other type would throw ClassCastException here.
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                handleSuccess(httpService, (BackendTransactionInBodyServicesResponseDTO) response);
            }
        };
    }
}
