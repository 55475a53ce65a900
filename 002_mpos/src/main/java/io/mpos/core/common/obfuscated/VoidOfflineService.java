/*
 * Voids an offline transaction locally by saving a copy of it with receipts, and only when its
 * status is DECLINED, ERROR or ABORTED. voidTransaction fails with TRANSACTION_ERROR for UNKNOWN,
 * INITIALIZED, INCONCLUSIVE, ACCEPTED, APPROVED and PENDING. For the allowed statuses, the copy is
 * built from amount, currency and type, merged with the original, given new receipts and saved.
 * The listener receives the copy, not the original.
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

public class VoidOfflineService {

    /**
     * Cast in the constructor, so a transaction that is not a DefaultTransaction fails at
     * construction with ClassCastException.
     */
    private final DefaultTransaction transaction;
    private final TransactionStorage transactionStorage;
    private final ReceiptGenerator receiptGenerator;
    private final SuccessFailureListener<BaseTransaction> listener;

    public VoidOfflineService(
            final BaseTransaction transaction,
            final TransactionStorage transactionStorage,
            final ReceiptGenerator receiptGenerator,
            final SuccessFailureListener<BaseTransaction> listener) {

        this.transaction = ((DefaultTransaction) transaction);
        this.transactionStorage = transactionStorage;
        this.receiptGenerator = receiptGenerator;
        this.listener = listener;
    }

    public void voidTransaction() {
        Log.i("VoidOfflineService", "voiding transaction");
        TransactionStatus status = transaction.getStatus();
        switch (status) {
            case UNKNOWN:
            case INITIALIZED:
            case INCONCLUSIVE:
            case ACCEPTED:
            case APPROVED:
            case PENDING:
                // For example, an APPROVED transaction logs and reports "Invalid transaction
                // status: APPROVED" and storage is never touched.
                Log.i("VoidOfflineService", "Invalid transaction status: " + status);
                listener.onFailure(new DefaultMposError(ErrorType.TRANSACTION_ERROR,
                        "Invalid transaction status: " + status));
                break;
            case DECLINED:
            case ERROR:
            case ABORTED:
                storeVoidedTransaction();
                break;
        }
    }

    private void storeVoidedTransaction() {
        // The receipts go onto this new object, so the caller's transaction does not get them.
        final DefaultTransaction voidedTransaction = new DefaultTransaction(transaction.getAmount(),
                transaction.getCurrency(), transaction.getType()
        );
        voidedTransaction.mergeWithTransaction(transaction);
        attachReceipts(voidedTransaction);
        transactionStorage.saveTransaction(voidedTransaction, new SuccessFailureListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.i("VoidOfflineService", "voided transaction");
                listener.onSuccess(voidedTransaction);
            }

            @Override
            public void onFailure(MposError mposError) {
                Log.i("VoidOfflineService", "storing voided transaction failed: " + mposError);
                // On a storage failure the listener gets the storage error and the copy is not
                // passed on.
                listener.onFailure(mposError);
            }
        });
    }

    private void attachReceipts(final DefaultTransaction transaction) {
        transaction.setCustomerReceipt(receiptGenerator.createCustomerReceipt(transaction));
        transaction.setMerchantReceipt(receiptGenerator.createMerchantReceipt(transaction));
    }

}
