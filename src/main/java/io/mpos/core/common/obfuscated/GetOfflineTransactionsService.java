/*
 * Fetches a page of stored transactions and passes the list on, optionally after attaching
 * customer and merchant receipts to each one. execute makes a single storage call; the success
 * path decides on receipts from withReceipts, and failures go to the caller unchanged.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

import java.util.List;

public class GetOfflineTransactionsService {

    private final TransactionBackendApi storage;
    /**
     * Passed straight to storage; this class checks neither it nor limit for range.
     */
    private final int offset;
    private final int limit;
    private final boolean withReceipts;
    private final ReceiptProvider receiptBuilder;
    private final ResultCallback<List<Transaction>> callback;

    public GetOfflineTransactionsService(TransactionBackendApi storage,
                                         int offset,
                                         int limit,
                                         boolean withReceipts,
                                         ReceiptProvider receiptBuilder,
                                         ResultCallback<List<Transaction>> callback) {

        this.storage = storage;
        this.offset = offset;
        this.limit = limit;
        this.withReceipts = withReceipts;
        this.receiptBuilder = receiptBuilder;
        this.callback = callback;
    }

    public void execute() {

        storage.fetchTransactions(offset, limit, false, new ResultCallback<List<Transaction>>() {

            @Override
            public void onSuccess(List<Transaction> list) {

                // When withReceipts is false the list reaches the caller untouched.
                if (withReceipts) applyReceipts(list);
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(MposError error) {

                callback.onFailure(error);
            }
        });

    }

    private void applyReceipts(List<Transaction> list) {

        // An empty list leaves the loop with nothing to do; each element must be a
        // DefaultTransaction or the cast throws.
        for (Transaction t : list) {

            ((DefaultTransaction) t).setCustomerReceipt(receiptBuilder.createCustomerReceipt(t));
            ((DefaultTransaction) t).setMerchantReceipt(receiptBuilder.createMerchantReceipt(t));
        }
    }

}
