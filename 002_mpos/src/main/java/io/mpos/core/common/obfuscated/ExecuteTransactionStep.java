/*
 * Runs a registered transaction on an accessory through the provider and reports its end through a
 * StepCallback. start subscribes a provider component listener and a transaction listener, then
 * starts the transaction. The component listener translates provider transaction states and
 * display texts into the process state held by processHolder, while the transaction listener ends
 * the step. Approved, declined and aborted transactions all end with SUCCESS, so the caller must
 * inspect the returned transaction for the actual outcome. Failures and failed aborts end with
 * FAILED.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.DefaultProviderComponentListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public class ExecuteTransactionStep extends AbstractProcessStep implements Abortable {

    private final Provider provider;
    /**
     * Built once in the constructor and reused across runs; it is added in start and removed in
     * tearDownStep.
     */
    private final ProviderComponentListener providerComponentListener;

    private StepCallback<ExecuteResult> listener;
    private BaseTransaction transaction;
    /**
     * Set by the first accepted requestAbort so the provider is asked to abort at most once per
     * run; reset in tearDownStep.
     */
    private boolean aborted;

    public ExecuteTransactionStep(Provider provider, ProcessHolder processHolder) {
        super("ExecuteTransactionStep", processHolder);
        this.provider = provider;

        providerComponentListener = new DefaultProviderComponentListener() {

            @Override
            public void onTransactionStateChange(final BaseTransaction transaction, final TransactionState state, final boolean canBeAborted) {
                // Each provider state becomes a process state pair. For example, AWAITING_CARD
                // becomes WAITING_FOR_CARD_PRESENTATION with
                // PROCESSING_WAITING_FOR_CARD_PRESENTATION, and any state not listed falls to
                // PROCESSING with PROCESSING details.
                TransactionProcessDetailsState processState = null;
                TransactionProcessDetailsStateDetails processDetails = null;
                switch (state) {
                    case AWAITING_CARD:
                        processState = TransactionProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;
                        processDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_PRESENTATION;
                        break;
                    case AWAITING_CARD_DATA_INPUT:
                        processState = TransactionProcessDetailsState.WAITING_FOR_CARD_DATA_INPUT;
                        processDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_DATA_INPUT;
                        break;
                    case AWAITING_ADDRESS_INPUT:
                        processState = TransactionProcessDetailsState.WAITING_FOR_ADDRESS_INPUT;
                        processDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_ADDRESS_INPUT;
                        break;
                    case AWAITING_COMPLETION:
                        processState = TransactionProcessDetailsState.PROCESSING;
                        processDetails = TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED;
                        break;
                    case ENDED:
                        // For ENDED the pair comes from the transaction's status rather than the
                        // provider state. An APPROVED transaction whose status details code is
                        // APPROVED_PARTIALLY keeps the APPROVED state but gets APPROVED_PARTIALLY
                        // details.
                        if (TransactionStatus.APPROVED.equals(transaction.getStatus())) {
                            processState = TransactionProcessDetailsState.APPROVED;
                            processDetails = TransactionProcessDetailsStateDetails.APPROVED;
                            if (transaction.getStatusDetails().getCode() == TransactionStatusDetailsCodes.APPROVED_PARTIALLY) {
                                processDetails = TransactionProcessDetailsStateDetails.APPROVED_PARTIALLY;
                            }
                        } else if (TransactionStatus.ACCEPTED.equals(transaction.getStatus())) {
                            processState = TransactionProcessDetailsState.ACCEPTED;
                            processDetails = TransactionProcessDetailsStateDetails.ACCEPTED;
                        } else if (TransactionStatus.DECLINED.equals(transaction.getStatus())) {
                            processState = TransactionProcessDetailsState.DECLINED;
                            processDetails = TransactionProcessDetailsStateDetails.DECLINED;
                        } else if (TransactionStatus.ABORTED.equals(transaction.getStatus())) {
                            processState = TransactionProcessDetailsState.ABORTED;
                            processDetails = TransactionProcessDetailsStateDetails.ABORTED;
                        } else if (TransactionStatus.ERROR.equals(transaction.getStatus())) {
                            processState = TransactionProcessDetailsState.FAILED;
                            processDetails = TransactionProcessDetailsStateDetails.FAILED;
                        } else if (TransactionStatus.INCONCLUSIVE.equals(transaction.getStatus())) {
                            processState = TransactionProcessDetailsState.INCONCLUSIVE;
                            processDetails = TransactionProcessDetailsStateDetails.INCONCLUSIVE;
                        }
                        break;
                    default:
                        processState = TransactionProcessDetailsState.PROCESSING;
                        processDetails = TransactionProcessDetailsStateDetails.PROCESSING;
                        break;
                }
                // The process's transaction is replaced with the one from the event before the new
                // state is applied.
                processHolder.getProcess().setTransaction(transaction);
                processHolder.getProcess().updateState(processState, processDetails);

            }

            @Override
            public void onDisplayUpdate(String[] text, DisplayUpdateType displayUpdateType, DisplayUpdateSupport displayUpdateSupport) {
                // Display text is forwarded only while the process is in one of the five
                // processing details below; in any other details, such as APPROVED, it is dropped.
                // The current details are passed back unchanged with the trimmed text.
                switch ((TransactionProcessDetailsStateDetails)processHolder.getProcess().getDetails().getStateDetails()) {
                    case PROCESSING_WAITING_FOR_ADDRESS_INPUT:
                    case PROCESSING_WAITING_FOR_CARD_DATA_INPUT:
                    case PROCESSING_WAITING_FOR_CARD_PRESENTATION:
                    case PROCESSING:
                    case PROCESSING_COMPLETED:
                        processHolder.getProcess().updateStateWithInformation((TransactionProcessDetailsStateDetails)processHolder.getProcess().getDetails().getStateDetails(), LocalizationStrings.trimAll(text));
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Declined and aborted transactions take the same onSuccess path as approved ones; only
     * onTransactionFailure and onTransactionAbortFailure lead to onFailure.
     */
    private final TransactionListener transactionListener = new TransactionListener() {

        @Override
        public void onTransactionApproved(final BaseTransaction transaction) {
            onSuccess(transaction);
        }

        @Override
        public void onTransactionDeclined(final BaseTransaction transaction) {
            onSuccess(transaction);
        }

        @Override
        public void onTransactionAborted(final BaseTransaction transaction) {
            onSuccess(transaction);
        }

        @Override
        public void onTransactionFailure(final BaseTransaction transaction, final MposError error) {
            onFailure(transaction, error);
        }

        @Override
        public void onTransactionActionRequired(final BaseTransaction transaction, final TransactionAction action, final TransactionActionSupport actionSupport) {
            // actions are not handled by this step
        }

        @Override
        public void onTransactionAbortSuccess(final BaseTransaction transaction) {
            // the step completes once onTransactionAborted is called
        }

        @Override
        public void onTransactionAbortFailure(final BaseTransaction transaction, final MposError error) {
            // A failed abort ends the step as FAILED with the abort's error and removes both
            // listeners.
            onFailure(transaction, error);
        }
    };

    public void start(final BaseTransaction transaction, final Accessory accessory, final StepCallback<ExecuteResult> callback) {
        super.startStep();
        this.listener = callback;
        this.transaction = transaction;

        // Both listeners are registered before the transaction starts, so its first state changes
        // and its result are caught.
        provider.addTransactionListener(transactionListener);
        provider.addProviderComponentListener(providerComponentListener);

        startTransaction(transaction, accessory);
    }

    @Override
    public boolean requestAbort() {
        // A second abort request in the same run is refused. Otherwise the provider is asked to
        // abort only while the transaction reports it can be aborted, and the outcome arrives
        // later through onTransactionAborted or onTransactionAbortFailure.
        if (aborted) {
            return false;
        }

        if (canBeAborted()) {
            aborted = true;
            provider.abortTransaction(transaction);
            return true;
        }

        return false;
    }

    @Override
    public boolean canBeAborted() {
        // False before start and after tear-down, when no transaction is held.
        return transaction != null && transaction.canBeAborted();
    }

    @Override
    protected void tearDownStep() {
        // Clearing transaction and aborted lets the step be started again, and removing both
        // listeners stops later provider events from reaching it.
        super.tearDownStep();
        transaction = null;
        aborted = false;
        provider.removeProviderComponentListener(providerComponentListener);
        provider.removeTransactionListener(transactionListener);
    }

    private void startTransaction(final BaseTransaction transaction, Accessory accessory) {
        logger.logInfo("startTransaction", transaction);
        provider.startTransaction(transaction, accessory);
    }

    /**
     * Tear-down runs before the callback, so the callback sees the step already reset and no
     * further events arrive.
     */
    private void onSuccess(final BaseTransaction transaction) {
        logger.log("completedSuccess", transaction);
        tearDownStep();
        listener.completed(new ExecuteResult(ResultStatus.SUCCESS, transaction));
    }

    /**
     * Same order as onSuccess; the FAILED result still carries the transaction alongside the
     * error.
     */
    private void onFailure(final BaseTransaction transaction, final MposError error) {
        logger.log("completedFailed", transaction, error);
        tearDownStep();
        listener.completed(new ExecuteResult(ResultStatus.FAILED, transaction, error));
    }

    @Override
    public String toString() {
        return "ExecuteTransactionStep{" +
                "provider=" + provider +
                ", providerComponentListener=" + providerComponentListener +
                ", listener=" + listener +
                ", transactionListener=" + transactionListener +
                '}';
    }

    /**
     * Result of a run: the transaction, plus the error when FAILED.
     */
    public static class ExecuteResult extends StepResult {

        private BaseTransaction transaction;

        public ExecuteResult(final ResultStatus status, final BaseTransaction baseTransaction) {
            this.status = status;
            this.transaction = baseTransaction;
        }

        public ExecuteResult(final ResultStatus status, final BaseTransaction baseTransaction, final MposError error) {
            this.status = status;
            this.transaction = baseTransaction;
            this.error = error;
        }

        public BaseTransaction getTransaction() {
            return transaction;
        }
    }

}
