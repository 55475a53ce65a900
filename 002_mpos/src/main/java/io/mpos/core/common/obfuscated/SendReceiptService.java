/*
 * Asks the backend to send the receipt for one transaction to a given recipient. The constructor
 * does all the preparation: it builds the receipts endpoint from the transaction identifier, the
 * locale and any query parameters, and it builds the payload from the recipient. sendReceipt then
 * only stores the listener and posts.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendBasicStatusResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendSendReceiptServicePayloadDTO;

public class SendReceiptService extends AbstractSydatraProvider {

    String transactionIdentifier;
    String receiptRecipient;
    BackendSendReceiptServicePayloadDTO receiptPayload;

    public SendReceiptService(DeviceInformation deviceInformation,
                              ProviderOptions providerOptions,
                              BackendServiceContext serviceConfig,
                              String transactionIdentifier,
                              String receiptRecipient,
                              ReceiptParameters queryParameters) {
        super(deviceInformation, providerOptions, serviceConfig);
        // Must be assigned before buildReceiptEndpoint runs two lines below, because that method
        // puts this field into the path.
        this.transactionIdentifier = transactionIdentifier;
        this.receiptRecipient = receiptRecipient;
        endPoint = buildReceiptEndpoint(queryParameters);
        receiptPayload = new BackendSendReceiptServicePayloadDTO(receiptRecipient);
    }

    /**
     * Posts the prepared json payload.
     */
    public void sendReceipt(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        postJson(createServiceUrl(), receiptPayload, BackendBasicStatusResponseDTO.class);
    }

    /**
     * transactions/{transactionIdentifier}/receipts/{locale}[?{parameters}]
     *
     * @return the constructed endpoint
     */
    private String buildReceiptEndpoint(ReceiptParameters queryParameters) {
        String locale = LocalizationServer.getInApiFormat(queryParameters.getLocale());
        ReceiptQueryBuilder queryBuilder = new ReceiptQueryBuilder();
        String parameters = queryBuilder.buildQueryParameters(queryParameters);
        // An empty parameter string drops the "?", e.g. "transactions/t1/receipts/{locale}"
        // instead of "transactions/t1/receipts/{locale}?p".
        return "transactions/" + transactionIdentifier + "/receipts/" + locale + (parameters.isEmpty() ? "" : "?" + parameters);
    }
}
