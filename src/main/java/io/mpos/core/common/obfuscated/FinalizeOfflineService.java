/*
 * Finalizes a locally held transaction that is awaiting finalization. execute rejects anything not
 * PENDING, otherwise builds a new DefaultTransaction merged from the original and wraps it in a
 * TransactionStatusUpdater. storeTransaction marks that object accepted, attaches customer and
 * merchant receipts and submits it to storage, and the outcome reaches the caller through one
 * ResultCallback call.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;

public class FinalizeOfflineService {

    /**
     * The constructor cast means only DefaultTransaction instances are accepted.
     */
    private final DefaultTransaction transaction;
    private final TransactionBackendApi storage;
    private final ReceiptProvider receiptBuilder;
    private final ResultCallback<Transaction> callback;
    /**
     * Created in execute; storeTransaction depends on it, so storeTransaction must run after
     * execute.
     */
    private TransactionStatusUpdater transactionUpdater;

    public FinalizeOfflineService(Transaction transaction, TransactionBackendApi storage, ReceiptProvider receiptBuilder, ResultCallback<Transaction> callback) {

        this.transaction = (DefaultTransaction) transaction;
        this.storage = storage;
        this.receiptBuilder = receiptBuilder;
        this.callback = callback;
    }

    public void execute() {

        Log.i("FinalizeOfflineService", "finalizing transaction");
        // The updater works on this new object, not on the instance given to the constructor.
        DefaultTransaction transaction = new DefaultTransaction(this.transaction.getAmount(), this.transaction.getCurrency(), this.transaction.getType());
        transaction.mergeWithTransaction(this.transaction);
        transactionUpdater = new TransactionStatusUpdater(transaction);

        // The check reads the original; for example, an ACCEPTED transaction fails here with
        // TRANSACTION_ERROR and nothing is stored.
        if (this.transaction.getStatus() != TransactionStatus.PENDING) {

            Log.i("FinalizeOfflineService", "Invalid transaction status: " + this.transaction.getStatus());
            callback.onFailure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Invalid transaction status: " + this.transaction.getStatus()));

        } else {

            storeTransaction();
        }
    }

    private void storeTransaction() {

        // accept sets ACCEPTED with ACCEPTED_WAITING_FOR_SUBMISSION and full-only refund details;
        // receipts are created afterwards so the receipt provider sees that state.
        final DefaultTransaction transaction = transactionUpdater.accept();
        applyReceipts(transaction);

        storage.submitTransaction(transaction, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {

                Log.i("FinalizeOfflineService", "transaction accepted");
                // The caller receives the updated object built in execute.
                callback.onSuccess(transaction);
            }

            @Override
            public void onFailure(MposError error) {

                String message = "storing accepted transaction failed: " + error;
                callback.onFailure(error);
            }
        });
    }

    private void applyReceipts(DefaultTransaction transaction) {

        transaction.setCustomerReceipt(receiptBuilder.createCustomerReceipt(transaction));
        transaction.setMerchantReceipt(receiptBuilder.createMerchantReceipt(transaction));
    }

}
