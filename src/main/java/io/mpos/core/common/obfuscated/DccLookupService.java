/*
 * Posts a DCC lookup for a transaction session to the backend. lookupDcc installs a listener that
 * forwards failures unchanged and casts success bodies to BackendTransactionServicesResponseDTO.
 * It then sets an endpoint built from the session identifier, converts the transaction into a
 * request DTO and posts it as JSON.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendDccRequestDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

public class DccLookupService extends AbstractSydatraProvider {

    private DTOConversionHelper conversionHelper;

    public DccLookupService(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper,
                            DTOConversionHelper conversionHelper) {
        super(deviceInformation, providerOptions, serviceWrapper);
        this.conversionHelper = conversionHelper;
    }

    public void lookupDcc(Transaction transaction, final HttpServiceListener listener) {

        // Stored in the inherited field, so each call overwrites the listener of any earlier call.
        httpServiceListener = new HttpServiceListener() {

            // Delegation
            @Override
            public void onHTTPServiceFailure(HttpService service, MposError error) {
                listener.onHTTPServiceFailure(service, error);
            }

            @Override
            public void onHTTPServiceSuccess(HttpService service, Object body) {
                listener.onHTTPServiceSuccess(service, (BackendTransactionServicesResponseDTO) body);
            }
        };

        setEndPoint(String.format("transactionSessions/%s/dcc", transaction.getSessionIdentifier()));

        // The cast requires a DefaultTransaction; any other Transaction implementation throws
        // ClassCastException here, after the endpoint has already been set.
        BackendDccRequestDTO dccRequestDTO = conversionHelper.createDccLookupDTO((DefaultTransaction) transaction);

        postJson(createServiceUrl(), dccRequestDTO, BackendTransactionServicesResponseDTO.class);
    }

}
