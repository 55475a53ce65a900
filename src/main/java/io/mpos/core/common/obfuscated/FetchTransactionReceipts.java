/*
 * Loads a stored transaction by identifier, regenerates its customer and merchant receipts, and
 * passes it to the listener. A load error is forwarded unchanged, and no receipts are built in
 * that case.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.SuccessFailureListener;

public class FetchTransactionReceipts {

    private final String transactionId;
    private final TransactionStorage transactionStore;
    private final ReceiptGenerator receiptGenerator;
    private final SuccessFailureListener<BaseTransaction> listener;

    public FetchTransactionReceipts(String transactionId, TransactionStorage transactionStore, ReceiptGenerator receiptGenerator, SuccessFailureListener<BaseTransaction> listener) {
        this.transactionId = transactionId;
        this.transactionStore = transactionStore;
        this.receiptGenerator = receiptGenerator;
        this.listener = listener;
    }

    public void fetchReceipts() {
        // Passes true for includeLineItems when loading the stored transaction.
        transactionStore.loadTransaction(transactionId, true, new SuccessFailureListener<BaseTransaction>() {
            @Override
            public void onSuccess(BaseTransaction transaction) {
                // Receipts are generated fresh on every fetch and attached before the listener is
                // called, so the listener always gets the transaction with receipts set.
                attachReceipts(transaction);
                listener.onSuccess(transaction);
            }

            @Override
            public void onFailure(MposError error) {
                listener.onFailure(error);
            }
        });
    }

    private void attachReceipts(BaseTransaction transaction) {
        // The cast requires the storage to return a DefaultTransaction; any other type throws a
        // ClassCastException before the listener is called.
        DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
        defaultTransaction.setCustomerReceipt(receiptGenerator.createCustomerReceipt(transaction));
        defaultTransaction.setMerchantReceipt(receiptGenerator.createMerchantReceipt(transaction));
    }

}
