/*
 * Fetches a single transaction by identifier with GET and asks for merchant and customer receipts
 * through the receipt query. Both public methods build the endpoint, then store the identifier,
 * endpoint and listener through setupRequest before calling getJson. The accessory variant also
 * records the reported reader serial number before the request starts.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionInBodyServicesResponseDTO;

public final class TransactionGetRequest extends AbstractSydatraProvider {
    /**
     * The first %s is the transaction identifier and the second the receipt query, for example
     * transactions/abc?fields[]=merchantReceipt….
     */
    private String endPointFormat = "transactions/%s?%s";

    private ReceiptParameters transactionSettings;

    public TransactionGetRequest(DeviceInformation deviceInformation, ProviderOptions providerOptions,
                                 ServiceWrapper serviceWrapper, ReceiptParameters transactionSettings) {
        super(deviceInformation, providerOptions, serviceWrapper);
        this.transactionSettings = transactionSettings;
    }

    public void getTransactionForAccessory(String transactionIdentifier, String reportedSerialNumber, HttpServiceListener httpServiceListener){
        ReceiptOptionsBuilder receiptOptionsBuilder = new ReceiptOptionsBuilder();
        String transactionEndpoint = String.format(endPointFormat, transactionIdentifier, receiptOptionsBuilder.buildReceiptQuery(transactionSettings));
        this.setupRequest(transactionIdentifier, transactionEndpoint, httpServiceListener);
        // The serial number is set before getJson. getTransaction never clears it, so a value from
        // an earlier accessory call stays on this instance.
        this.connectedAccessorySerialNumber = reportedSerialNumber;
        getJson(createServiceUrl(), BackendTransactionInBodyServicesResponseDTO.class);
    }

    public void getTransaction(String transactionIdentifier, HttpServiceListener httpServiceListener) {
        ReceiptOptionsBuilder receiptOptionsBuilder = new ReceiptOptionsBuilder();
        String transactionEndpoint = String.format(endPointFormat, transactionIdentifier, receiptOptionsBuilder.buildReceiptQuery(transactionSettings));
        this.setupRequest(transactionIdentifier, transactionEndpoint, httpServiceListener);
        getJson(createServiceUrl(), BackendTransactionInBodyServicesResponseDTO.class);
    }

    /**
     * Both fetch methods share this, so each call overwrites the previous identifier, endpoint and
     * listener.
     */
    private void setupRequest(String transactionIdentifier, String endPoint, HttpServiceListener httpServiceListener){
        this.transactionIdentifier = transactionIdentifier;
        this.setEndPoint(endPoint);
        this.httpServiceListener = httpServiceListener;
    }
}
