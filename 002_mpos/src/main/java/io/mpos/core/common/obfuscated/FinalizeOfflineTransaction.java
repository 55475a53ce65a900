/*
 * Finalizes an offline transaction that was left pending. A copy goes into a
 * TransactionStateUpdater; if the original's status is PENDING, the copy is moved to its accepted
 * state, given customer and merchant receipts, and saved through TransactionStorage, and the
 * listener gets either the saved transaction or the storage error. Any other status fails at once
 * with TRANSACTION_ERROR, and nothing is stored.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.SuccessFailureListener;
import io.mpos.transactions.TransactionStatus;

public class FinalizeOfflineTransaction {

    private final DefaultTransaction transaction;
    private final TransactionStorage storeFinalizedTransaction;
    private final ReceiptGenerator receiptGenerator;
    private final SuccessFailureListener<BaseTransaction> listener;
    private TransactionStateUpdater transactionState;

    public FinalizeOfflineTransaction(BaseTransaction transaction, TransactionStorage storeFinalizedTransaction, ReceiptGenerator receiptGenerator, SuccessFailureListener<BaseTransaction> listener) {
        this.transaction = (DefaultTransaction) transaction;
        this.storeFinalizedTransaction = storeFinalizedTransaction;
        this.receiptGenerator = receiptGenerator;
        this.listener = listener;
    }

    public void finalizeTransaction() {
        Log.i("FinalizeOfflineService", "finalizing transaction");
        DefaultTransaction copy = new DefaultTransaction(transaction.getAmount(), transaction.getCurrency(), transaction.getType());
        copy.mergeWithTransaction(transaction);
        // The copy and updater are created before the status check, so they exist even when
        // finalizing is then refused.
        transactionState = new TransactionStateUpdater(copy);

        // The status is read from the caller's original transaction, not from the copy.
        if (transaction.getStatus() != TransactionStatus.PENDING) {
            String message = "Invalid transaction status: " + transaction.getStatus();
            Log.i("FinalizeOfflineService", message);
            listener.onFailure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, message));
        } else {
            store();
        }
    }

    private void store() {
        // Receipts are built from the transaction returned by accepted(), not from the pending
        // original, and are set before saving so they are stored with it.
        final DefaultTransaction transaction = transactionState.accepted();
        applyReceipts(transaction);
        storeFinalizedTransaction.saveTransaction(transaction, new SuccessFailureListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("FinalizeOfflineService", "transaction accepted");
                listener.onSuccess(transaction);
            }

            @Override
            public void onFailure(MposError error) {
                String message = "storing accepted transaction failed: " + error;
                listener.onFailure(error);
            }
        });
    }

    private void applyReceipts(DefaultTransaction transaction) {
        transaction.setCustomerReceipt(receiptGenerator.createCustomerReceipt(transaction));
        transaction.setMerchantReceipt(receiptGenerator.createMerchantReceipt(transaction));
    }
}
