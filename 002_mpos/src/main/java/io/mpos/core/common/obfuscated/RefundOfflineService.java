/*
 * Refunds a transaction kept in local transaction storage. refund loads the referenced transaction
 * and validates the refund parameters against it. It then marks the transaction refunded through
 * TransactionStateUpdater, builds both receipts again and writes the transaction back. Each step
 * runs inside the previous step's callback, so the order is fixed. Every outcome reaches the
 * single listener: onSuccess with the updated transaction, or onFailure with a load, validation or
 * storage error.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.SuccessFailureListener;
import io.mpos.shared.validator.ValidationResult;
import io.mpos.transactions.parameters.TransactionParameters;

public class RefundOfflineService {

    private final TransactionParameters parameters;
    private final TransactionStorage transactionStorage;
    private final ReceiptGenerator receiptGenerator;
    private final SuccessFailureListener<BaseTransaction> listener;

    public RefundOfflineService(
            TransactionParameters parameters,
            TransactionStorage transactionStorage,
            ReceiptGenerator receiptGenerator,
            SuccessFailureListener<BaseTransaction> listener) {

        this.parameters = parameters;
        this.transactionStorage = transactionStorage;
        this.receiptGenerator = receiptGenerator;
        this.listener = listener;
    }

    public void refund() {
        Log.i("RefundOfflineService", "refunding transaction");
        lookupTransaction();
    }

    private void lookupTransaction() {
        // Looks the transaction up by the identifier it references; a lookup failure goes straight
        // to the listener and ends the refund.
        transactionStorage.loadTransaction(parameters.getReferencedTransactionIdentifier(), true, new SuccessFailureListener<BaseTransaction>() {
            @Override
            public void onSuccess(BaseTransaction result) {
                onTransactionFound(result);
            }

            @Override
            public void onFailure(MposError mposError) {
                listener.onFailure(mposError);
            }
        });
    }

    private void onTransactionFound(BaseTransaction transaction) {
        ValidatorFactory validatorFactory = new ValidatorFactory();
        ValidationResult validationResult = validatorFactory.createRefundValidator(transaction, parameters).validate();
        if (validationResult.isSuccess()) {
            refundTransaction(transaction);
        } else {
            // Only the first error's code selects the MposError, while the message comes from
            // getErrorInfoConcat on the whole result; a failed result must carry at least one
            // error, otherwise get(0) throws.
            ValidationErrorCode errorCode = ValidationErrorCode.fromCode(validationResult.getErrors().get(0).getErrorCode());
            MposError error = errorCode.toError(validationResult.getErrorInfoConcat());
            listener.onFailure(error);
        }
    }

    private void refundTransaction(final BaseTransaction transaction) {
        // The updater writes to this same object, so the refund details are set before the
        // receipts are built and the receipt generator sees the refunded state.
        TransactionStateUpdater transactionStateUpdater = new TransactionStateUpdater(transaction);
        transactionStateUpdater.createRefund();
        attachReceipts(transaction);

        // Persists the changed transaction; if storage fails, the listener gets the error, but the
        // in-memory object already carries the refund state and the new receipts.
        transactionStorage.updateTransaction(transaction, new SuccessFailureListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.i("RefundOfflineService", "transaction refunded");
                listener.onSuccess(transaction);
            }

            @Override
            public void onFailure(MposError mposError) {
                Log.i("RefundOfflineService", "transaction refund failed: " + mposError);
                listener.onFailure(mposError);
            }
        });
    }

    private void attachReceipts(BaseTransaction transaction) {
        // Requires a DefaultTransaction; any other subtype throws ClassCastException.
        DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
        defaultTransaction.setCustomerReceipt(receiptGenerator.createCustomerReceipt(transaction));
        defaultTransaction.setMerchantReceipt(receiptGenerator.createMerchantReceipt(transaction));
    }

}
