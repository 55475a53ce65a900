/*
 * Loads one page of stored transactions and can attach newly generated receipts before handing the
 * list to the listener. The offset, limit, receipt flag, storage and generator are fixed at
 * construction, so one instance always requests the same page. load passes storage failures
 * straight through.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.SuccessFailureListener;

import java.util.List;

public class TransactionReceiptLoader {

    private final TransactionStorage transactionStorage;
    private final int offset;
    private final int limit;
    private final boolean withReceipts;
    private final ReceiptGenerator receiptGenerator;
    private final SuccessFailureListener<List<BaseTransaction>> listener;

    public TransactionReceiptLoader(
            TransactionStorage transactionStorage,
            int offset,
            int limit,
            boolean withReceipts,
            ReceiptGenerator receiptGenerator,
            SuccessFailureListener<List<BaseTransaction>> listener) {

        this.transactionStorage = transactionStorage;
        this.offset = offset;
        this.limit = limit;
        this.withReceipts = withReceipts;
        this.receiptGenerator = receiptGenerator;
        this.listener = listener;

    }

    public void load() {
        transactionStorage.listTransactions(offset, limit, false, new SuccessFailureListener<List<BaseTransaction>>() {
            @Override
            public void onSuccess(List<BaseTransaction> result) {
                // Receipts are added in place to the list that storage returned; an empty list
                // skips the loop and still reaches onSuccess.
                if (withReceipts) {
                    addReceipts(result);
                }
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(MposError mposError) {
                listener.onFailure(mposError);
            }
        });
    }

    /**
     * Each entry must be a DefaultTransaction; otherwise the cast throws ClassCastException before
     * the listener is called.
     */
    private void addReceipts(List<BaseTransaction> transactions) {
        for (BaseTransaction transaction : transactions) {
            DefaultTransaction defaultTransaction = ((DefaultTransaction) transaction);
            defaultTransaction.setCustomerReceipt(receiptGenerator.createCustomerReceipt(transaction));
            defaultTransaction.setMerchantReceipt(receiptGenerator.createMerchantReceipt(transaction));
        }
    }

}
