/*
 * Checks how a send-receipt request builds its endpoint: a path with the transaction id and the
 * locale tag, then the query that ReceiptOptionsBuilder makes from the same parameters. For
 * transaction "t-1" and Locale.US, it expects "transactions/t-1/receipts/en-US?" followed by that
 * query.
 */
package io.mpos.core.common.obfuscated;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.mpos.java.internal.JavaDeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.transactions.TransactionAction;
import java.util.EnumSet;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class SendReceiptRequestTest {

    @Test
    void endpointQueryHasTheReceiptFieldsLikeTheOtherRequests() {
        // Minimal options: test mode, no supported actions and fixed credentials.
        ProviderOptions options = new ProviderOptions() {
            public ProviderMode getProviderMode() { return ProviderMode.TEST; }
            public EnumSet<TransactionAction> getSupportedActions() { return EnumSet.noneOf(TransactionAction.class); }
            public String getMerchantSecretKey() { return "secret"; }
            public String getMerchantIdentifier() { return "merchant"; }
        };
        // The same parameters object feeds both the request and the expected query, so the test
        // checks how path and query are joined, not the query text itself.
        ReceiptParameters parameters = new ReceiptParameters(Locale.US, 32);
        SendReceiptRequest request = new SendReceiptRequest(new JavaDeviceInformation(), options, null, "t-1", "a@b.c", parameters);
        assertEquals("transactions/t-1/receipts/en-US?" + new ReceiptOptionsBuilder().buildReceiptQuery(parameters), request.endPoint);
    }
}
