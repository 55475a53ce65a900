/*
 * Looks up a transaction by identifier through the online processor's reduced-timeout lookup and
 * forwards the result to a simpler listener. Only the transaction or the error is passed on; the
 * correlation identifier and accessory capabilities from the processor are dropped.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.transactions.Transaction;

import java.util.Locale;

public class TransactionLookup {

    private OnlineTransactionProcessor processor;

    public TransactionLookup(OnlineTransactionProcessor processor) {
        this.processor = processor;
    }

    public void lookupTransaction(String transactionIdentifier, Locale locale, ResultListener listener) {

        // The call is asynchronous; listener is captured by the anonymous callback, so exactly one
        // of onTransaction or onError runs per processor answer.
        processor.lookupTransactionByIdentifierWithReducedTimeout(transactionIdentifier, locale, new TransactionWithCapabilitiesListener() {
            @Override
            public void success(String correlationIdentifier, Transaction transaction, AdditionalAccessoryCapabilities additionalAccessoryCapabilities) {
                listener.onTransaction(transaction);
            }

            @Override
            public void failure(String correlationIdentifier, MposError error) {
                listener.onError(error);
            }
        });
    }

}
