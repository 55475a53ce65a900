/*
 * Runs one transaction on a Provider with a given accessory. It forwards provider state and
 * display changes into the shared TransactionProcessStateController, and reports a single result
 * to the caller. start subscribes a TransactionListener and a ProviderComponentListener and then
 * starts the transaction. The first approved, declined, aborted or failure callback tears the step
 * down, which removes both listeners, and then calls the CompletionCallback. The transaction field
 * and the aborting flag are shared between start, the listeners, requestAbort and tearDown. An
 * abort only requests cancellation; the step still ends through the result callbacks.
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
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public class ExecuteTransactionStep extends BaseProcessStep implements Abortable {

    /**
     * Both listeners are added to and removed from this provider, so it must be the one that runs
     * the transaction.
     */
    private final Provider provider;
    private final ProviderComponentListener componentListener;
    /**
     * Set in start and never cleared; the result callbacks call it after tearDown.
     */
    private CompletionCallback<ExecuteTransactionResult> listener;
    /**
     * Non-null only between start and tearDown, which is what canBeAborted relies on.
     */
    private Transaction transaction;
    /**
     * Built once per step, so the same instance that start adds is the one tearDown removes.
     */
    private final TransactionListener transactionListener = new TransactionListener() {
        @Override
        public void onTransactionApproved(Transaction transaction) {
            onTransactionSuccess(transaction);
        }

        @Override
        public void onTransactionDeclined(Transaction transaction) {
            // A decline is a normal end of the step, so it is reported as SUCCESS; the caller
            // reads the real outcome from the transaction's status.
            onTransactionSuccess(transaction);
        }

        @Override
        public void onTransactionAborted(Transaction transaction) {
            // An aborted transaction also ends the step with SUCCESS, not ABORTED.
            onTransactionSuccess(transaction);
        }

        @Override
        public void onTransactionFailure(Transaction transaction, MposError error) {
            handleTransactionFailure(transaction, error);
        }

        // Action requests are not handled by this step.
        @Override
        public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport supportData) {
        }

        // aborting stays true here, so further requestAbort calls return false until tearDown
        // resets the flag.
        @Override
        public void onTransactionAbortSuccess(Transaction transaction) {
        }

        // A failed abort leaves the transaction running; the step ends only through the result
        // callbacks.
        @Override
        public void onTransactionAbortFailure(Transaction transaction, MposError error) {
            // Clearing the flag lets a later requestAbort send a new abort.
            aborting = false;
        }
    };
    /**
     * Prevents a second abortTransaction while one is pending; reset by tearDown and by a failed
     * abort.
     */
    private boolean aborting;

    public ExecuteTransactionStep(Provider provider, final StepContext context) {
        super("ExecuteTransactionStep", context);
        this.provider = provider;
        // Created in the constructor because it captures the StepContext used to reach the shared
        // controller.
        this.componentListener = new DefaultProviderComponentListener() {
            @Override
            public void onTransactionStateChange(Transaction transaction, TransactionState transactionState, boolean canBeAborted) {
                TransactionProcessDetailsState state = null;
                TransactionProcessDetailsStateDetails stateDetails = null;
                // Maps the provider's transaction state onto a process state and detail pair.
                // Waiting states map one to one, AWAITING_COMPLETION becomes PROCESSING with
                // PROCESSING_COMPLETED, and ENDED is resolved from the transaction's status.
                switch (transactionState) {
                    case AWAITING_CARD:
                        state = TransactionProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;
                        stateDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_PRESENTATION;
                        break;
                    case AWAITING_CARD_DATA_INPUT:
                        state = TransactionProcessDetailsState.WAITING_FOR_CARD_DATA_INPUT;
                        stateDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_DATA_INPUT;
                        break;
                    case AWAITING_ADDRESS_INPUT:
                        state = TransactionProcessDetailsState.WAITING_FOR_ADDRESS_INPUT;
                        stateDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_ADDRESS_INPUT;
                        break;
                    case AWAITING_COMPLETION:
                        state = TransactionProcessDetailsState.PROCESSING;
                        stateDetails = TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED;
                        break;
                    case ENDED:
                        // If the status matches none of the six checks, state and stateDetails
                        // stay null and are passed to updateState as null.
                        if (TransactionStatus.APPROVED.equals(transaction.getStatus())) {
                            state = TransactionProcessDetailsState.APPROVED;
                            stateDetails = TransactionProcessDetailsStateDetails.APPROVED;

                            // A partial approval keeps state APPROVED and only switches the
                            // details. For example, status APPROVED with code APPROVED_PARTIALLY
                            // yields APPROVED and APPROVED_PARTIALLY.
                            if (transaction.getStatusDetails().getCode() == TransactionStatusDetailsCodes.APPROVED_PARTIALLY) {
                                stateDetails = TransactionProcessDetailsStateDetails.APPROVED_PARTIALLY;
                            }
                        } else if (TransactionStatus.ACCEPTED.equals(transaction.getStatus())) {
                            state = TransactionProcessDetailsState.ACCEPTED;
                            stateDetails = TransactionProcessDetailsStateDetails.ACCEPTED;
                        } else if (TransactionStatus.DECLINED.equals(transaction.getStatus())) {
                            state = TransactionProcessDetailsState.DECLINED;
                            stateDetails = TransactionProcessDetailsStateDetails.DECLINED;
                        } else if (TransactionStatus.ABORTED.equals(transaction.getStatus())) {
                            state = TransactionProcessDetailsState.ABORTED;
                            stateDetails = TransactionProcessDetailsStateDetails.ABORTED;
                        } else if (TransactionStatus.ERROR.equals(transaction.getStatus())) {
                            state = TransactionProcessDetailsState.FAILED;
                            stateDetails = TransactionProcessDetailsStateDetails.FAILED;
                        } else if (TransactionStatus.INCONCLUSIVE.equals(transaction.getStatus())) {
                            state = TransactionProcessDetailsState.INCONCLUSIVE;
                            stateDetails = TransactionProcessDetailsStateDetails.INCONCLUSIVE;
                        }
                        break;
                    default:
                        // Any other provider state is shown as generic processing.
                        state = TransactionProcessDetailsState.PROCESSING;
                        stateDetails = TransactionProcessDetailsStateDetails.PROCESSING;
                }
                // The controller gets the transaction from this callback before the state update
                // is posted, on every state change.
                context.getContext().setTransaction(transaction);
                context.getContext().updateState(state, stateDetails);
            }

            @Override
            public void onDisplayUpdate(String[] localizationArguments, DisplayUpdateType type, DisplayUpdateSupport displayUpdateSupport) {
                // Display text only replaces details while the process is in one of the five
                // processing details. Once the details are a result such as APPROVED or DECLINED,
                // later display updates are dropped.
                switch (context.getContext().getDetails().getStateDetails()) {
                    case PROCESSING_WAITING_FOR_ADDRESS_INPUT:
                    case PROCESSING_WAITING_FOR_CARD_DATA_INPUT:
                    case PROCESSING_WAITING_FOR_CARD_PRESENTATION:
                    case PROCESSING:
                    case PROCESSING_COMPLETED:
                            // Posts the current details again, with the trimmed arguments from the
                            // display update.
                            context.getContext().updateDetailsWithArguments(
                                    context.getContext().getDetails().getStateDetails(),
                                    Strings2.trimAll(localizationArguments));
                            break;
                    default:
                        break;

                }
            }
        };
    }

    /**
     * Fields are stored and both listeners added before the transaction starts, so callbacks fired
     * during startTransaction already reach this step.
     */
    public void start(Transaction transaction, Accessory accessory, CompletionCallback<ExecuteTransactionResult> listener) {
        super.begin();
        this.listener = listener;
        this.transaction = transaction;
        this.provider.addTransactionListener(transactionListener);
        this.provider.addProviderComponentListener(componentListener);

        startTransaction(transaction, accessory);
    }

    @Override
    public boolean requestAbort() {
        if (aborting) {
            return false;
        }

        if (canBeAborted()) {
            aborting = true;
            provider.abortTransaction(transaction);
            return true;
        }
        return false;
    }

    @Override
    public boolean canBeAborted() {
        // False before start and after tearDown, because transaction is null then.
        return transaction != null && transaction.canBeAborted();
    }

    @Override
    protected void tearDown() {
        // Unsubscribing here means callbacks that arrive after the result, such as a late abort
        // response, no longer reach this step.
        super.tearDown();
        this.transaction = null;
        this.aborting = false;
        this.provider.removeProviderComponentListener(componentListener);
        this.provider.removeTransactionListener(transactionListener);
    }


    private void startTransaction(Transaction transaction, Accessory accessory) {
        stepName.formatTransactionMessage("startTransaction", transaction);
        provider.startTransaction(transaction, accessory);
    }


    private void onTransactionSuccess(Transaction transaction) {
        stepName.logWithTransaction("completedSuccess", transaction);
        // Listeners are removed before the caller is notified, so work the caller starts on the
        // same provider does not reach this step.
        tearDown();
        listener.completed(new ExecuteTransactionResult(ResultStatus.SUCCESS, transaction));
    }

    private void handleTransactionFailure(Transaction transaction, MposError error) {
        stepName.logWithTransactionAndError("completedFailed", transaction, error);
        // A failure keeps the transaction in the result as well as the provider's error.
        tearDown();
        listener.completed(new ExecuteTransactionResult(ResultStatus.FAILED, transaction, error));
    }

    @Override
    public String toString() {
        return "ExecuteTransactionStep{" +
                "provider=" + provider +
                ", providerComponentListener=" + componentListener +
                ", listener=" + listener +
                ", transactionListener=" + transactionListener +
                '}';
    }

    /**
     * Carries the transaction on both success and failure, so callers can inspect its status in
     * either case.
     */
    public static class ExecuteTransactionResult extends StepResult {

        private Transaction transaction;

        public ExecuteTransactionResult(ResultStatus status, Transaction transaction) {
            this.status = status;
            this.transaction = transaction;
        }

        public ExecuteTransactionResult(ResultStatus status, Transaction transaction, MposError error) {
            this.status = status;
            this.transaction = transaction;
            this.error = error;
        }

        public Transaction getTransaction() {
            return transaction;
        }
    }
}
