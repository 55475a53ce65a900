/*
 * Fetches one stored transaction by identifier, attaches freshly created customer and merchant
 * receipts, and forwards it to the caller's callback; storage failures are passed on unchanged.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

public class GetOfflineTransactionService {

    private final String identifier;
    private final TransactionBackendApi storage;
    private final ReceiptProvider receiptBuilder;
    private final ResultCallback<Transaction> callback;

    public GetOfflineTransactionService(String identifier, TransactionBackendApi storage, ReceiptProvider receiptBuilder, ResultCallback<Transaction> callback) {

        this.identifier = identifier;
        this.storage = storage;
        this.receiptBuilder = receiptBuilder;
        this.callback = callback;
    }

    public void execute() {

        // The flag is false here, whereas the refund lookup in RefundOfflineService passes true.
        storage.fetchTransaction(identifier, false, new ResultCallback<Transaction>() {

            @Override
            public void onSuccess(Transaction t) {

                applyReceipts(t);
                callback.onSuccess(t);
            }

            @Override
            public void onFailure(MposError error) {

                callback.onFailure(error);
            }
        });

    }

    /**
     * Mutates the fetched object in place; the cast requires each result to be a
     * DefaultTransaction.
     */
    private void applyReceipts(Transaction t) {

        ((DefaultTransaction) t).setCustomerReceipt(receiptBuilder.createCustomerReceipt(t));
        ((DefaultTransaction) t).setMerchantReceipt(receiptBuilder.createMerchantReceipt(t));
    }

}
