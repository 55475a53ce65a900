/*
 * Voids a locally held transaction when its status is DECLINED, ERROR or ABORTED, and rejects the
 * other listed statuses with TRANSACTION_ERROR. storeVoid builds a new DefaultTransaction merged
 * from the original, attaches receipts to it and submits it to storage, reporting that new object
 * or the storage error through one callback call.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;

public class VoidOfflineService {

    /**
     * The constructor cast means only DefaultTransaction instances are accepted.
     */
    private final DefaultTransaction transaction;
    private final TransactionBackendApi storage;
    private final ReceiptProvider receiptBuilder;
    private final ResultCallback<Transaction> callback;

    public VoidOfflineService(Transaction transaction, TransactionBackendApi storage, ReceiptProvider receiptBuilder, ResultCallback<Transaction> callback) {

        this.transaction = (DefaultTransaction) transaction;
        this.storage = storage;
        this.receiptBuilder = receiptBuilder;
        this.callback = callback;
    }

    public void voidTransaction() {

        Log.i("VoidOfflineService", "voiding transaction");
        TransactionStatus status = transaction.getStatus();

        // void is only supported for declined, aborted and error transactions
        switch (status) {
            case DECLINED:
            case ERROR:
            case ABORTED: {

                storeVoid();
                break;
            }

            case UNKNOWN:
            case INITIALIZED:
            case INCONCLUSIVE:
            case ACCEPTED:
            case APPROVED:
            case PENDING: {

                Log.i("VoidOfflineService", "Invalid transaction status: " + status);
                callback.onFailure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Invalid transaction status: " + status));
                break;
            }
        }
    }

    private void storeVoid() {

        // This code sets no new status; the submitted object is the merged one, and it is what the
        // caller receives.
        final DefaultTransaction voided = new DefaultTransaction(transaction.getAmount(), transaction.getCurrency(), transaction.getType());
        voided.mergeWithTransaction(transaction);
        // Receipts are attached before submission so the stored transaction carries them.
        applyReceipts(voided);

        storage.submitTransaction(voided, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {

                Log.i("VoidOfflineService", "voided transaction");
                callback.onSuccess(voided);
            }

            @Override
            public void onFailure(MposError error) {

                Log.i("VoidOfflineService", "storing voided transaction failed: " + error);
                callback.onFailure(error);
            }
        });
    }

    private void applyReceipts(DefaultTransaction transaction) {

        transaction.setCustomerReceipt(receiptBuilder.createCustomerReceipt(transaction));
        transaction.setMerchantReceipt(receiptBuilder.createMerchantReceipt(transaction));
    }

}
