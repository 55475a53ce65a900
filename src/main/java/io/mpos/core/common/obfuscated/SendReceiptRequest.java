/*
 * Posts a request to send one transaction's receipt to a recipient. Unlike the other requests
 * here, the endpoint and payload are fixed in the constructor, so sendReceipt only stores the
 * listener and posts.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendBasicStatusResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendSendReceiptServicePayloadDTO;

public class SendReceiptRequest extends AbstractSydatraProvider {
    BackendSendReceiptServicePayloadDTO payload;
    String transactionIdentifier;
    String receiptRecipient;

    public SendReceiptRequest(DeviceInformation deviceInformation,
                              ProviderOptions providerOptions,
                              ServiceWrapper serviceWrapper,
                              String transactionIdentifier,
                              String recipient,
                              ReceiptParameters receiptParameters) {
        super(deviceInformation, providerOptions, serviceWrapper);
        this.transactionIdentifier = transactionIdentifier;
        this.receiptRecipient = recipient;
        // transactionIdentifier must be assigned before this call, because buildReceiptEndPoint
        // reads the field; moving this line earlier would put null in the path.
        this.endPoint = buildReceiptEndPoint(receiptParameters);
        payload = new BackendSendReceiptServicePayloadDTO(recipient);
    }

    public void sendReceipt(HttpServiceListener listener) {
        httpServiceListener = listener;
        // Calling this again resends the same payload to the same endpoint.
        postJson(createServiceUrl(), payload, BackendBasicStatusResponseDTO.class);
    }


    private String buildReceiptEndPoint(ReceiptParameters receiptParameters){
        // The locale is converted straight to API format, without the check that
        // ReceiptOptionsBuilder applies to the locale inside the query.
        String apiLocale = LocalizationServer.getInApiFormat(receiptParameters.getLocale());
        ReceiptOptionsBuilder receiptOptionsBuilder = new ReceiptOptionsBuilder();
        // The query carries the options in the same fields[] form as the other requests.
        String receiptQuery = receiptOptionsBuilder.buildReceiptQuery(receiptParameters);
        // Identifier abc gives
        // transactions/abc/receipts/<locale>?fields[]=merchantReceipt…&fields[]=customerReceipt….
        return "transactions/" + transactionIdentifier + "/receipts/" + apiLocale + "?" + receiptQuery;
    }
}
