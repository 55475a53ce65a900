/*
 * Decides the outcome of an offline transaction locally. execute copies the transaction into a
 * TransactionStateUpdater and then validates the original with a validator built for the provider
 * mode and merchant details. A failed validation becomes a decline or a failure, depending on the
 * error type it maps to. A passed validation is routed by customer verification method: signature
 * methods leave the transaction pending without storing it, and the others accept it, attach
 * receipts and save it through TransactionStorage before reporting. Pending and declined results
 * go to listener.onSuccess; only a missing validator, a non-decline validation error or a storage
 * failure reaches onFailure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.SuccessFailureListener;
import io.mpos.shared.validator.ValidationExecutor;
import io.mpos.shared.validator.ValidationResult;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.Objects;

public class ExecuteOfflineTransaction {

    private final DefaultTransaction transaction;
    private final ProviderMode providerMode;
    private final Configuration configuration;
    private final TransactionStorage storeAcceptedTransaction;
    private final ReceiptGenerator markPending;
    private final SuccessFailureListener<BaseTransaction> listener;
    /**
     * Assigned in execute; every outcome method hands the listener the transaction returned by
     * this updater's accepted, pending or declined call.
     */
    private TransactionStateUpdater transactionState;

    public ExecuteOfflineTransaction(BaseTransaction transaction, ProviderMode providerMode, Configuration configuration, TransactionStorage storeAcceptedTransaction, ReceiptGenerator markPending, SuccessFailureListener<BaseTransaction> listener) {
        this.transaction = (DefaultTransaction) transaction;
        this.providerMode = providerMode;
        this.configuration = configuration;
        this.storeAcceptedTransaction = storeAcceptedTransaction;
        this.markPending = markPending;
        this.listener = listener;
    }

    public void execute() {
        Log.i("ExecuteOfflineService", "executing transaction");

        // The copy is built from amount, currency and type and then merged with the rest of the
        // original, so state changes apply to the copy. Validation and the verification check
        // still read the original field.
        DefaultTransaction copy = new DefaultTransaction(transaction.getAmount(), transaction.getCurrency(), transaction.getType());
        copy.mergeWithTransaction(transaction);
        transactionState = new TransactionStateUpdater(copy);
        validate();
    }

    private void validate() {
        // When configuration is null, the validator is created with null merchant details instead
        // of failing here.
        ValidationExecutor validationExecutor = new ValidatorFactory().createValidator(transaction, providerMode, Objects.nonNull(configuration) ? configuration.getMerchantDetails() : null);
        // Without a validator there is nothing to run, so the transaction fails with
        // INTERNAL_INCONSISTENCY rather than being accepted unchecked.
        if (validationExecutor == null) {
            failTransaction(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Cannot create validator for transaction"));
        } else {
            ValidationResult result = validationExecutor.validate();

            if (result.isSuccess()) {
                checkCustomerVerification();
            } else {
                String s = "transaction validation failed: " + result.getErrorInfoConcat();
                handleValidationFailure(result);
            }
        }
    }

    private void checkCustomerVerification() {
        PaymentDetailsCustomerVerification paymentDetailsCustomerVerification = transaction.getPaymentDetails().getCustomerVerification();
        // SIGNATURE and PIN_AND_SIGNATURE need a signature before acceptance, so they stop at
        // pending; UNKNOWN, NONE, PIN and CUSTOMER_DEVICE are accepted at once.
        switch (paymentDetailsCustomerVerification) {
            case SIGNATURE:
            case PIN_AND_SIGNATURE:
                handlePending();
                break;
            case UNKNOWN:
            case NONE:
            case PIN:
            case CUSTOMER_DEVICE:
                acceptTransaction();
                break;
        }
    }

    private void handleValidationFailure(ValidationResult result) {
        // Only the first error's code chooses the ValidationErrorCode, but the error message joins
        // the info of all errors.
        ValidationErrorCode validationErrorCode = ValidationErrorCode.fromCode(result.getErrors().get(0).getErrorCode());
        MposError error = validationErrorCode.toError(result.getErrorInfoConcat());

        // A TRANSACTION_DECLINED error is an outcome, not a failure: the transaction is marked
        // declined with the code's status details and reported through onSuccess.
        if (error.getErrorType() == ErrorType.TRANSACTION_DECLINED) {
            declineTransaction(error.getDeveloperInfo(), validationErrorCode.getStatusDetailsCode());
        } else {
            failTransaction(error);
        }
    }

    /**
     * Receipts are attached before saving so the stored transaction carries them. On success, the
     * listener receives that same instance.
     */
    private void acceptTransaction() {
        final DefaultTransaction transaction = transactionState.accepted();
        applyReceipts(transaction);
        storeAcceptedTransaction.saveTransaction(transaction, new SuccessFailureListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("ExecuteOfflineService", "transaction accepted");
                listener.onSuccess(transaction);
            }

            @Override
            public void onFailure(MposError error) {
                Log.i("ExecuteOfflineService", "storing accepted transaction failed: " + error);
                listener.onFailure(error);
            }
        });
    }

    private void applyReceipts(DefaultTransaction transaction) {
        transaction.setCustomerReceipt(markPending.createCustomerReceipt(transaction));
        transaction.setMerchantReceipt(markPending.createMerchantReceipt(transaction));
    }

    /**
     * Pending transactions are neither stored nor given receipts here.
     */
    private void handlePending() {
        Log.i("ExecuteOfflineService", "transaction pending");
        DefaultTransaction transaction = transactionState.pending();
        listener.onSuccess(transaction);
    }

    private void declineTransaction(String developerInfo, TransactionStatusDetailsCodes statusDetailsCodes) {
        Log.i("ExecuteOfflineService", "transaction declined: " + developerInfo);
        DefaultTransaction transaction = transactionState.declined(developerInfo, statusDetailsCodes);
        listener.onSuccess(transaction);
    }

    private void failTransaction(MposError error) {
        Log.i("ExecuteOfflineService", "transaction failed: " + error);
        listener.onFailure(error);
    }
}
