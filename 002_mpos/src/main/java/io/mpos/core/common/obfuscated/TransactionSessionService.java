/*
 * Reads a transaction session by identifier with a GET request, using API version v2.1. getSession
 * stores the caller's listener and the connected device serial number in inherited fields, then
 * sets the endpoint and sends the request.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionServicesResponseDTO;

public final class TransactionSessionService extends AbstractSydatraProvider {


    public TransactionSessionService(final DeviceInformation deviceInformation,
                                     final ProviderOptions providerOptions, final BackendServiceContext backendServiceContext) {
        super(deviceInformation, providerOptions, backendServiceContext);
    }

    public void getSession(String identifier, String connectedDevice, final HttpServiceListener listener) {
        this.httpServiceListener = listener;
        this.connectedAccessorySerialNumber = connectedDevice;

        // For identifier "s1" the endpoint is "transactionSessions/s1".
        setEndPoint(String.format("transactionSessions/%s", identifier));
        getJson(createServiceUrl(), BackendTransactionServicesResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }
}
