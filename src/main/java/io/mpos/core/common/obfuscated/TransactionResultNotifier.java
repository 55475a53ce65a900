/*
 * Forwards outcomes of a fragment to its TransactionWorkflowListener: an error code is reported as
 * a void, an MposError as an error, and a credit or debit choice as a selection. Each notify
 * method first checks the processing state inherited from BaseWorkflowFragment, so subclasses
 * decide what to report and this class only filters and forwards.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * Base for fragments reporting to a TransactionWorkflowListener. Every notification is dropped
 * once the processing state is ABORT, and also when no listener is set.
 */
public abstract class TransactionResultNotifier extends BaseWorkflowFragment {

    private TransactionWorkflowListener listener;

    /**
     * The constructor stores the reference itself, so subclasses act on the caller's transaction
     * object.
     */
    protected DefaultTransaction transaction;

    public TransactionResultNotifier(DefaultTransaction transaction, TransactionWorkflowListener listener) {
        this.transaction = transaction;
        this.listener = listener;
    }

    /**
     * An error code goes to onVoid, not onError; notifyError is the path for an MposError.
     */
    protected void notifyErrorCode(TransactionStatusDetailsCodes errorCode) {

        if (processingState == StepStatus.ABORT) {
            return;
        }

        if (listener != null) {
            listener.onVoid(errorCode);
        }

    }

    protected void notifyError(MposError mposError) {

        if (processingState == StepStatus.ABORT) {
            return;
        }

        if (listener != null) {
            listener.onError(mposError);
        }

    }

    /**
     * The credit and debit choices carry no data, and each maps to its own listener method.
     */
    protected void notifyCredit() {

        if (processingState == StepStatus.ABORT) {
            return;
        }

        if (listener != null) {
            listener.onCreditSelected();
        }

    }

    protected void notifyDebit() {

        if (processingState == StepStatus.ABORT) {
            return;
        }

        if (listener != null) {
            listener.onDebitSelected();
        }

    }


}
