package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelUpgradeFailureListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.Locale;

/**
 * A step of a transaction that runs on the payment workflow's means (prompts, error and abort
 * fragments, abort handling) but reports to the transaction workflow that began it, through a
 * success/cancel/upgrade/failure listener, instead of ending the transaction itself.
 */
public abstract class BaseTransactionWorkflow extends AbstractPaymentWorkflow {

    /**
     * The state the step begins in, set by the transaction workflow before beginWorkflow.
     */
    protected DetectionState currentState;

    private GenericOperationSuccessCancelUpgradeFailureListener<DefaultTransaction, DefaultPaymentDetails> listener;

    public BaseTransactionWorkflow(TransactionProcessor transactionProcessor,
                                   Configuration configuration,
                                   Locale locale,
                                   DefaultTransaction transaction,
                                   ProcessingWorkflowFactory processingWorkflowFactory,
                                   Profiler profiler,
                                   PaymentAccessoryDisplayer paymentTextDisplayer) {
        super(transactionProcessor, configuration, locale, transaction, processingWorkflowFactory, profiler, paymentTextDisplayer, new PaymentTextDisplayerHelperCommon());
    }

    public void setState(DetectionState state) {
        this.currentState = state;
    }

    public void beginWorkflow(GenericOperationSuccessCancelUpgradeFailureListener<DefaultTransaction, DefaultPaymentDetails> listener) {
        this.listener = listener;
        internalStart();
        startWorkflow();
    }

    protected abstract void startWorkflow();

    protected void notifySuccess(DefaultPaymentDetails paymentDetails) {
        listener.onOperationSuccess(transaction, paymentDetails);
    }

    protected void notifyCancel(CancelReason cancelReason) {
        listener.onOperationCancel(transaction);
    }

    protected void notifyUpgrade(ContactlessFallback upgradeTarget) {
        listener.onOperationUpgrade(transaction, upgradeTarget);
    }

    /**
     * Failures, including those the error, void and abort fragments report, go to the listener.
     */
    @Override
    public void returnFailure(MposError error) {
        listener.onOperationFailure(transaction, error);
    }

    /**
     * Ends the transaction in error with the given code and the error already stored on it.
     */
    protected void failWithCode(TransactionStatusDetailsCodes detailsCode) {
        errorTransaction(detailsCode, transaction.getError());
    }

    /**
     * The transaction is marked aborted with the code for the reason (the codes of
     * handleCancelReason) and the cancel is reported.
     */
    protected void handleCancel(CancelReason cancelReason) {
        transaction.setStatus(TransactionStatus.ABORTED);
        switch (cancelReason) {
            case CARD_REMOVED:
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD);
                break;
            case NFC_TIMED_OUT:
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT);
                break;
            case PIN_TIMED_OUT:
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_PIN_ENTRY_TIMED_OUT);
                break;
            default:
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
        }
        notifyCancel(cancelReason);
    }
}
