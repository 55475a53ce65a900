/*
 * Shared base for transaction workflows that holds the transaction, its listener and the currently
 * active sub-workflow. Abort requests and action responses are forwarded to the abortable and
 * interaction delegates last set through updateAbortInteractionWorkflows. While a delegate is
 * null, those calls are dropped. The return* helpers report the outcome: approval, decline,
 * failure and abort first move the transaction to ENDED and then notify the listener if one is
 * set. setTransaction must come before any of these helpers, because the transaction is not
 * null-checked.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

import java.util.Locale;

public abstract class BaseTransactionWorkflow2 extends WorkflowBase implements TransactionWorkflow {

    protected DefaultTransaction transaction;

    protected final TransactionProcessor transactionProcessor;
    protected final Configuration configuration;
    protected final Locale locale;
    protected TransactionListener transactionListener;
    /**
     * Replaced as the workflow hands control between steps; while null, nothing can be aborted and
     * abort calls do nothing.
     */
    protected AbortableWorkflow workflowAbort;
    /**
     * Target for continueWithAction; set together with workflowAbort, never on its own.
     */
    protected WorkflowInteraction workflowInteraction;
    protected AbstractImageHelper abstractImageHelper;

    public BaseTransactionWorkflow2(TransactionProcessor transactionProcessor,
                                    Configuration configuration,
                                    Locale locale,
                                    ProcessingWorkflowFactory processingWorkflowFactory,
                                    AbstractImageHelper abstractImageHelper,
                                    Profiler profiler) {

        super(processingWorkflowFactory, profiler);

        this.configuration = configuration;
        this.transactionProcessor = transactionProcessor;
        this.locale = locale;
        this.abstractImageHelper = abstractImageHelper;

    }

    public WorkflowInteraction getWorkflowInteraction() {
        return workflowInteraction;
    }

    protected TransactionProcessor getTransactionProcessor() {
        return transactionProcessor;
    }

    protected Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Returns false until a delegate is set; after that the delegate alone decides.
     */
    @Override
    public boolean canBeAborted() {
        if (workflowAbort == null) {
            return false;
        }

        return workflowAbort.canBeAborted();
    }

    @Override
    public void abort(WorkflowCallback listener) {
        if (workflowAbort != null) {
            workflowAbort.abort(listener);
        }
    }

    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        if (workflowAbort != null) {
            workflowAbort.abortAsResultOfAccessoryDisconnect();
        }
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
        if(workflowInteraction != null) {
            workflowInteraction.continueWithAction(action, response);
        }
    }

    /**
     * Action requests raised by a step are passed straight to the listener without changing the
     * transaction state.
     */
    @Override
    public void requestAction(TransactionAction action, TransactionActionSupport supportData) {
        returnTransactionActionRequired(action, supportData);
    }

    /**
     * The state is set to ENDED before the callback, so a listener reading the transaction inside
     * onTransactionApproved already sees the final state.
     */
    protected void returnTransactionApproval() {
        transaction.propagateStateChange(TransactionState.ENDED);
        if(transactionListener != null) {
            transactionListener.onTransactionApproved(transaction);
        }
    }

    protected void returnTransactionDecline() {
        transaction.propagateStateChange(TransactionState.ENDED);
        if(transactionListener != null) {
            transactionListener.onTransactionDeclined(transaction);
        }
    }

    protected void returnTransactionFailure(MposError error) {
        transaction.propagateStateChange(TransactionState.ENDED);
        if(transactionListener != null) {
            transactionListener.onTransactionFailure(transaction, error);
        }
    }

    /**
     * Unlike the four ending helpers, this leaves the transaction state unchanged.
     */
    protected void returnTransactionActionRequired(TransactionAction action, TransactionActionSupport supportData) {
        if(transactionListener != null) {
            transactionListener.onTransactionActionRequired(transaction, action, supportData);
        }
    }

    protected void returnTransactionAbort() {
        transaction.propagateStateChange(TransactionState.ENDED);
        if(transactionListener != null) {
            transactionListener.onTransactionAborted(transaction);
        }
    }

    protected void setTransaction(DefaultTransaction transaction) {
        this.transaction = transaction;
    }

    protected void setTransactionListener(TransactionListener transactionListener) {
        this.transactionListener = transactionListener;
    }

    protected DefaultTransaction getTransaction() {
        return this.transaction;
    }

    /**
     * Both delegates are replaced in one call; passing null for either turns off abort or action
     * forwarding until the next update.
     */
    protected void updateAbortInteractionWorkflows(AbortableWorkflow workflowAbort, WorkflowInteraction workflowInteraction) {
        this.workflowAbort = workflowAbort;
        this.workflowInteraction = workflowInteraction;
    }

}
