/*
 * Runs the offline payment path for one transaction. execute copies the transaction into a fresh
 * one and wraps that copy in a status updater. validate then builds the validators for the
 * original transaction. On success it routes by customer verification: signature methods are
 * marked pending, and the other listed methods are accepted, given receipts and submitted to the
 * backend store before the callback hears of success. On failure, the first validation error's
 * code decides whether the copy is declined and reported through onSuccess, or an error goes to
 * onFailure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.ValidationExecutor;
import io.mpos.shared.validator.ValidationResult;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * Executes the validation steps for a transaction that is being executed
 * offline and calls back with the resulting transaction (accepted, pending
 * or declined) or with the error that occurred.
 */
public class OfflineTransactionExecutor {

    /**
     * The original transaction. Validation and routing read it, while status changes are applied
     * to the copy held by offlineBuilder.
     */
    private final DefaultTransaction transaction;
    private final ProviderMode providerMode;
    private final TransactionBackendApi transactionStore;
    private final ReceiptProvider receiptFormatter;
    private final ResultCallback<Transaction> callback;
    /**
     * Set by execute. Accepting, marking pending and declining all go through it, so none of them
     * can run before execute.
     */
    private TransactionStatusUpdater offlineBuilder;

    public OfflineTransactionExecutor(Transaction transaction,
                                      ProviderMode providerMode,
                              TransactionBackendApi transactionStore,
                              ReceiptProvider receiptFormatter,
                              ResultCallback<Transaction> callback) {

        // Only DefaultTransaction instances can be passed. Any other Transaction type throws
        // ClassCastException here.
        this.transaction = (DefaultTransaction) transaction;
        this.providerMode = providerMode;
        this.transactionStore = transactionStore;
        this.receiptFormatter = receiptFormatter;
        this.callback = callback;
    }

    /**
     * Validates the given transaction and, depending on the result,
     * stores, pends, declines or fails it.
     */
    public void execute() {
        Log.i("ExecuteOfflineService", "executing transaction");
        // The new transaction gets the same amount, currency and type, then merges in the rest of
        // the original's state. The updater works on this copy.
        DefaultTransaction newTransaction = new DefaultTransaction(transaction.getAmount(), transaction.getCurrency(), transaction.getType());
        newTransaction.mergeWithTransaction(transaction);
        this.offlineBuilder = new TransactionStatusUpdater(newTransaction);

        validate();
    }

    private void validate() {
        // Validators are chosen from the original transaction and the provider mode. A null
        // executor means none could be built, and this ends in an INTERNAL_INCONSISTENCY failure.
        ValidationExecutor executor = new ValidatorFactory2().createValidationExecutor(transaction, providerMode);
        if (executor == null) {
            failTransaction(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Cannot create validator for transaction"));
            return;
        }

        ValidationResult result = executor.validate();

        // Only a successful validation reaches routing. Any failure goes to
        // handleValidationFailure.
        if (result.isSuccess()) {
            routeByCustomerVerification();
        } else {
            String detailedError = "transaction validation failed: " + result.getErrorInfoConcat();
            handleValidationFailure(result);
        }
    }

    private void routeByCustomerVerification() {
        PaymentDetailsCustomerVerification verification = transaction
                .getPaymentDetails()
                .getCustomerVerification();

        // Routing uses the coarse PaymentDetailsCustomerVerification, not the detailed enum the
        // validators check. SIGNATURE and PIN_AND_SIGNATURE go pending, while UNKNOWN, NONE, PIN
        // and CUSTOMER_DEVICE are accepted and stored.
        switch (verification) {
            case SIGNATURE:
            case PIN_AND_SIGNATURE:
                markPending();
                break;
            case UNKNOWN:
            case NONE:
            case PIN:
            case CUSTOMER_DEVICE:
                storeAcceptedTransaction();
                break;
            default:
                break;
        }
    }

    private void handleValidationFailure(final ValidationResult result) {
        // Only the first error decides the outcome, while the message passed on joins all errors.
        // A failed result must carry at least one error, or get(0) throws.
        ValidationError validationError = (ValidationError) result.getErrors().get(0);
        // The numeric code is mapped back to its ValidationErrorCode, which builds the MposError
        // and supplies the status details code used when declining.
        ValidationErrorCode validationErrorCode = ValidationErrorCode.fromCode(validationError.getErrorCode());
        MposError mposError = validationErrorCode.createError(result.getErrorInfoConcat());

        // An error of type TRANSACTION_DECLINED yields a declined transaction delivered through
        // onSuccess. Every other error type goes to onFailure and no transaction is returned.
        if (mposError.getErrorType() == ErrorType.TRANSACTION_DECLINED) {
            declineTransaction(mposError.getDeveloperInfo(), validationErrorCode.getStatusDetailsCode());
        } else {
            failTransaction(mposError);
        }
    }

    private void storeAcceptedTransaction() {
        // The transaction is accepted before receipts are built, so the receipts are made from the
        // accepted state.
        final DefaultTransaction transaction = offlineBuilder.accept();

        // Receipts are set before submission, so the transaction handed to the store already
        // carries both.
        attachReceipts(transaction);

        // The caller hears of success only after the store confirms. It receives the locally
        // accepted transaction, and a storage error is passed on unchanged.
        transactionStore.submitTransaction(transaction, new ResultCallback<Void>() {
            public void notifyAccepted() {
                Log.i("ExecuteOfflineService", "transaction accepted");
                callback.onSuccess(transaction);
            }

            @Override
            public void onFailure(MposError mposError) {
                Log.i("ExecuteOfflineService", "storing accepted transaction failed: " + mposError);
                callback.onFailure(mposError);
            }

            @Override
            public void onSuccess(Void result) {
                notifyAccepted();
            }
        });
    }

    /**
     * Both receipts come from the formatter and are set on the given transaction in place; nothing
     * is returned.
     */
    private void attachReceipts(DefaultTransaction transaction) {
        transaction.setCustomerReceipt(receiptFormatter.createCustomerReceipt(transaction));
        transaction.setMerchantReceipt(receiptFormatter.createMerchantReceipt(transaction));
    }

    private void markPending() {
        Log.i("ExecuteOfflineService", "transaction pending");
        // A pending transaction is not submitted to the store here. The caller receives the
        // pending copy through onSuccess at once.
        DefaultTransaction transaction = this.offlineBuilder.markPending();
        this.callback.onSuccess(transaction);
    }

    /**
     * A decline is reported as a completed result through onSuccess. The reason and the status
     * details code are passed to the updater.
     */
    private void declineTransaction(final String reason, TransactionStatusDetailsCodes detailsCode) {
        Log.i("ExecuteOfflineService", "transaction declined: " + reason);
        DefaultTransaction transaction = offlineBuilder.decline(reason, detailsCode);

        this.callback.onSuccess(transaction);
    }

    /**
     * Only logs and forwards the error; no transaction is produced or stored.
     */
    private void failTransaction(final MposError mposError) {
        Log.i("ExecuteOfflineService", "transaction failed: " + mposError);
        this.callback.onFailure(mposError);
    }
}
