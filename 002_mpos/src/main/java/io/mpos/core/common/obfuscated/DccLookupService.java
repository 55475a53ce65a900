/*
 * Posts a DCC lookup request for a transaction's session and passes the response to the caller's
 * listener. lookup installs a forwarding listener, sets the session endpoint, converts the
 * transaction into the request DTO and posts it. Unlike the capture, payment and finalize
 * services, it appends no receipt fields query.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendDccRequestDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;

public class DccLookupService extends AbstractSydatraProvider {

    private DTOConversionHelper conversionHelper;

    public DccLookupService(final DeviceInformation deviceInformation, final ProviderOptions providerOptions, final BackendServiceContext backendServiceContext, DTOConversionHelper dtoConversionHelper) {
        super(deviceInformation, providerOptions, backendServiceContext);
        this.conversionHelper = dtoConversionHelper;
    }

    /**
     * The transaction must be a DefaultTransaction because it is cast before conversion; any other
     * subtype throws ClassCastException.
     */
    public void lookup(BaseTransaction transaction, final HttpServiceListener listener) {
        httpServiceListener = new HttpServiceListener<BackendTransactionServicesResponseDTO>() {
            @Override
            public void onHTTPServiceSuccess(BackendService service, BackendTransactionServicesResponseDTO payload) {
                listener.onHTTPServiceSuccess(service, payload);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError mposError) {
                listener.onHTTPServiceFailure(service, mposError);
            }
        };

        // For session identifier "s1" the endpoint is "transactionSessions/s1/dcc".
        setEndPoint(String.format("transactionSessions/%s/dcc", transaction.getSessionIdentifier()));
        final BackendDccRequestDTO payloadDTO = conversionHelper.createDccLookupDTO((DefaultTransaction)transaction);
        postJson(createServiceUrl(), payloadDTO, BackendTransactionServicesResponseDTO.class);
    }
}
