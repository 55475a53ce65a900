/*
 * Fetches a transaction session by its identifier with a GET to transactionSessions/<session
 * identifier> using API version v2.1, parsing the response as
 * BackendTransactionServicesResponseDTO. The connected accessory serial number is stored in an
 * inherited field before the request, and the listener given to each call replaces the previous
 * one.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionServicesResponseDTO;

public final class TransactionSessionService extends AbstractSydatraProvider {

    public TransactionSessionService(DeviceInformation deviceInformation, ProviderOptions providerOptions, ServiceWrapper serviceWrapper) {
        super(deviceInformation, providerOptions, serviceWrapper);
    }

    public void fetchTransactionSession(String sessionIdentifier, String connectedAccessorySerialNumber, HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        this.connectedAccessorySerialNumber = connectedAccessorySerialNumber;

        setEndPoint(String.format("transactionSessions/%s", sessionIdentifier));
        getJson(createServiceUrl(), BackendTransactionServicesResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }

}
