/*
 * Fetches one transaction by identifier with a GET to transactions/{uuid}, plus a fields query
 * built from the receipt parameters. Both getTransaction overloads go through prepareRequest,
 * which records the identifier, endpoint and listener in base-class fields before getJson runs.
 * The overload that takes a reader serial number also records the connected accessory's serial.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionInBodyServicesResponseDTO;

public final class GetTransactionService extends AbstractSydatraProvider {

    private ReceiptParameters queryContext;
    /**
     * Filled with the identifier and the fields query, e.g. uuid "abc" and query "q" give
     * "transactions/abc?q".
     */
    private String endpointFormat = "transactions/%s?%s";


    public GetTransactionService(DeviceInformation deviceInformation,
                                 ProviderOptions providerOptions,
                                 BackendServiceContext serviceConfig,
                                 ReceiptParameters queryContext) {

        super(deviceInformation, providerOptions, serviceConfig);
        this.queryContext = queryContext;
    }

    public void getTransaction(String uuid, String readerSerialNumber, HttpServiceListener httpServiceListener) {
        ReceiptQueryBuilder queryBuilder = new ReceiptQueryBuilder();
        prepareRequest(uuid, String.format(endpointFormat, uuid, queryBuilder.buildFieldsParameter(queryContext)), httpServiceListener);

            // Set after prepareRequest and before getJson, so the serial is already in place when
            // the request is sent.
            this.connectedAccessorySerialNumber = readerSerialNumber;

        getJson(createServiceUrl(),
                BackendTransactionInBodyServicesResponseDTO.class);


    }

    public void getTransaction(String uuid, HttpServiceListener httpServiceListener) {
        ReceiptQueryBuilder queryBuilder = new ReceiptQueryBuilder();
        prepareRequest(uuid, String.format(endpointFormat, uuid, queryBuilder.buildFieldsParameter(queryContext)), httpServiceListener);

        getJson(createServiceUrl(),
                BackendTransactionInBodyServicesResponseDTO.class);
    }

    /**
     * The endpoint is reset on every call, so one instance can look up different transactions in
     * turn.
     */
    private void prepareRequest(String uuid, String endPoint, HttpServiceListener httpServiceListener) {
        this.transactionIdentifier = uuid;
        setEndPoint(endPoint);

        this.httpServiceListener = httpServiceListener;
    }

}
