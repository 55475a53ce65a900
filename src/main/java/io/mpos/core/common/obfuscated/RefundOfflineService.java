/*
 * Refunds a stored transaction in three chained asynchronous steps: look up the referenced
 * transaction, validate it against the refund parameters, then mark it refunded, attach receipts
 * and ask storage to reverse it. Each step starts only from the previous step's success callback,
 * and every path ends in exactly one call on the caller's callback.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.ValidationExecutor;
import io.mpos.shared.validator.ValidationResult;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class RefundOfflineService {

    private final TransactionParameters parameters;
    private final TransactionBackendApi storage;
    private final ReceiptProvider receiptBuilder;
    private final ResultCallback<Transaction> callback;

    public RefundOfflineService(TransactionParameters parameters, TransactionBackendApi storage, ReceiptProvider receiptBuilder, ResultCallback<Transaction> callback) {

        this.parameters = parameters;
        this.storage = storage;
        this.receiptBuilder = receiptBuilder;
        this.callback = callback;
    }

    public void execute() {

        Log.i("RefundOfflineService", "refunding transaction");
        lookupReferencedTransaction();
    }

    private void lookupReferencedTransaction() {

        // The flag is true here, unlike the false passed by GetOfflineTransactionService.
        storage.fetchTransaction(parameters.getReferencedTransactionIdentifier(), true, new ResultCallback<Transaction>() {

            @Override
            public void onSuccess(Transaction t) {

                validateTransaction(t);
            }

            @Override
            public void onFailure(MposError error) {

                String message = "lookup failed: " + error;
                callback.onFailure(error);
            }
        });
    }

    private void validateTransaction(Transaction t) {

        // The validator is built from both the fetched transaction and the refund parameters.
        ValidationExecutor validator = new ValidatorFactory2().createRefundValidationExecutor(t, parameters);
        ValidationResult result = validator.validate();

        if (result.isSuccess()) {

            storeRefund(t);

        } else {

            String message = "transaction validation failed: " + result.getErrorInfoConcat();
            reportValidationError(result);
        }
    }

    private void reportValidationError(ValidationResult result) {

        // Only the first error's code picks the error type, while the message joins all errors; a
        // failed result with an empty error list would throw IndexOutOfBoundsException here.
        ValidationError first = result.getErrors().get(0);
        ValidationErrorCode errorCode = ValidationErrorCode.fromCode(first.getErrorCode());
        MposError error = errorCode.createError(result.getErrorInfoConcat());
        callback.onFailure(error);
    }

    private void storeRefund(final Transaction t) {

        // createRefund mutates t itself, setting refund details to REFUNDED with one new refund
        // record, so its return value is not needed.
        new TransactionStatusUpdater(t).createRefund();
        // Receipts come after the refund update so they are built from the refunded state.
        applyReceipts(t);

        storage.reverseTransaction(t, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {

                Log.i("RefundOfflineService", "transaction refunded");
                // The caller receives the fetched transaction, now carrying the refund details.
                callback.onSuccess(t);
            }

            @Override
            public void onFailure(MposError error) {

                Log.i("RefundOfflineService", "transaction refund failed: " + error);
                callback.onFailure(error);
            }
        });
    }

    private void applyReceipts(Transaction t) {

        ((DefaultTransaction) t).setCustomerReceipt(receiptBuilder.createCustomerReceipt(t));
        ((DefaultTransaction) t).setMerchantReceipt(receiptBuilder.createMerchantReceipt(t));
    }

}
