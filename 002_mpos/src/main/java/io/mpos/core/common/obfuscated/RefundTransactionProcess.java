/*
 * Refunds a previous transaction, online or offline, without using an accessory. The constructor
 * checks the referenced transaction, sets up the state tracker and builds a provider listener;
 * start registers that listener, counts a non-card process and sends the refund request for the
 * chosen mode. The listener ignores callbacks for other refunds. On a matching approval it records
 * the refunded transaction; on a matching approval or failure it calls finish, which ends
 * profiling, reports completion, unregisters the listener and lowers the process count.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.TransactionConverterKt;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.TransactionParameters;

public class RefundTransactionProcess extends UnsupportedStartableTransactionProcess {

    private TransactionParameters parameters;
    /**
     * Null until a matching approval arrives; getTransaction, resolveWorkflowType and finish all
     * read it.
     */
    private BaseTransaction refundedTransaction;
    private TransactionMode mode;
    private RefundTransactionListener refundListener;
    private DefaultProvider provider;
    private ProcessTracker processTracker;
    private TransactionProcessStateTracker detailsNotifier;
    private Profiler profiler;


    /**
     *
     * @param processTracker ({@link ProcessTracker}) The  process tracker
     * @param parameters  ({@link TransactionParameters})  The parameters for the refunded transaction
     * @param listener ({@link BasicTransactionProcessListener})  Receiver for the process events
     */
    public RefundTransactionProcess(Provider provider, TransactionMode mode, ProcessTracker processTracker, TransactionParameters parameters, BasicTransactionProcessListener listener, Profiler profiler) {
        this(provider, mode, processTracker, parameters, listener, new ServerLocalizationArrayProvider(LocalizationServer.getInstance()), profiler);
    }

    /**
     * The referenced identifier is checked before the provider. A non-null provider must be a
     * DefaultProvider because of the cast; a null provider passes the cast and then hits the
     * IllegalStateException.
     */
    public RefundTransactionProcess(Provider provider, TransactionMode mode, ProcessTracker processTracker, TransactionParameters parameters, BasicTransactionProcessListener listener, LocalizationArrayProvider localizationArrayProvider, Profiler profiler) {
        this.mode = mode;
        this.processTracker = processTracker;
        this.parameters = parameters;
        this.profiler = profiler;

        if (this.parameters.getReferencedTransactionIdentifier() == null) {
            throw new IllegalArgumentException("Refund transaction process requires TransactionParameters with a " +
                    "referenced transaction.");
        }

        this.provider = (DefaultProvider)provider;
        if (this.provider == null) {
            throw new IllegalStateException("No provider to work with. You have to create a TransactionProvider first.");
        }

        EventDispatcher eventDispatcher = this.provider.getPlatformToolkit().getEventDispatcher();
        detailsNotifier = new TransactionProcessStateTracker("RefundTransactionProcess", this, eventDispatcher, listener, localizationArrayProvider);
        detailsNotifier.updateStateWithType(TransactionProcessDetailsStateDetails.INITIALIZED, TransactionType.REFUND);

        initialize();
    }

    private void initialize() {
        refundListener = new RefundTransactionListener() {
            @Override
            public void onRefundTransactionApproved(BaseTransaction transaction) {
                // Only an approval whose transaction identifier equals the referenced identifier
                // counts. An approval for any other identifier is ignored, and the listener stays
                // registered.
                if (parameters.getReferencedTransactionIdentifier().equals(transaction.getIdentifier())) {
                    // Stored before resolveWorkflowType runs, so the workflow below comes from
                    // this transaction when it has one.
                    refundedTransaction = transaction;

                    TransactionProcessDetailsState state = TransactionProcessDetailsState.APPROVED;
                    TransactionProcessDetailsStateDetails stateDetails = TransactionProcessDetailsStateDetails.APPROVED;
                    // A transaction in offline mode is reported as ACCEPTED instead of APPROVED.
                    if (transaction.getMode() == TransactionMode.OFFLINE) {
                        state = TransactionProcessDetailsState.ACCEPTED;
                        stateDetails = TransactionProcessDetailsStateDetails.ACCEPTED;
                    }

                    detailsNotifier.setTransaction(transaction);
                    detailsNotifier.updateStateWithTypeAndWorkflow(state, stateDetails, TransactionType.REFUND, resolveWorkflowType());
                    finish();
                }
            }

            @Override
            public void onRefundTransactionDeclined(BaseTransaction transaction) {
            }

            @Override
            public void onRefundTransactionFailure(TransactionParameters parameters, MposError error, BaseTransaction transaction) {
                // Failures are matched by comparing the whole parameters object with this
                // process's parameters, not by identifier.
                if (RefundTransactionProcess.this.parameters.equals(parameters)) {
                    // A server error makes the outcome uncertain, and that flag is passed on to
                    // the tracker with the error.
                    boolean uncertainResult = ErrorMapping.isServerError(error);
                    // This path does not set refundedTransaction, so the workflow comes from the
                    // parameters unless an earlier approval set it.
                    detailsNotifier.updateWithErrorAndWorkflow(error, uncertainResult, InitialDetailsFactory.resolveTransactionType(RefundTransactionProcess.this.parameters), resolveWorkflowType());
                    finish();
                }
            }
        };
    }

    /**
     * The listener is registered before the request is sent. The process count raised here is
     * lowered again in unregisterListener.
     */
    @Override
    public void start() {
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER, mode);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_REFUND, "starting transaction refund using process RefundTransactionProcess");
        processTracker.incrementNonCardProcessOngoing();
        provider.addTransactionRefundListener(refundListener);
        executeRefund();
    }

    public Transaction getTransaction() {
        return TransactionConverterKt.toTransaction(refundedTransaction);
    }

    @Override
    public Accessory getAccessory() {
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return detailsNotifier.getDetails();
    }

    @Override
    public boolean canBeAborted() {
        return false;
    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public void removeTransactionProcessListener() {
        detailsNotifier.setListener((TransactionProcessListener) null);
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        detailsNotifier.setListener(listener);
    }

    private void executeRefund() {
        detailsNotifier.updateStateWithTypeAndWorkflow(AccessoryProcessStateMapper.toState(TransactionProcessDetailsStateDetails.PROCESSING), TransactionProcessDetailsStateDetails.PROCESSING,
                TransactionType.REFUND, resolveWorkflowType());

        // Any mode other than ONLINE takes the offline refund call.
        if (mode == TransactionMode.ONLINE) {
            provider.refundTransaction(parameters);
        } else {
            provider.refundTransactionOffline(parameters);
        }
    }

    /**
     * Runs on each matching approval or failure. Profiling ends with the refunded status when a
     * transaction is known. The listener is unregistered and the non-card count lowered only after
     * completion is reported.
     */
    protected void finish() {
        if (refundedTransaction != null) {
            profiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, "completed transaction with result " + refundedTransaction.getStatus());
        }
        else {
            profiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, "completed without transaction");
        }
        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        detailsNotifier.notifyCompleted();
        unregisterListener();
    }

    private void unregisterListener() {
        provider.removeTransactionRefundListener(refundListener);
        processTracker.decrementNonCardProcessOngoing();
    }

    /**
     * Order of precedence: the refunded transaction's workflow, then the workflow in the
     * parameters, otherwise null. Before any approval, only the parameters can supply it.
     */
    private TransactionWorkflowType resolveWorkflowType() {
        if (refundedTransaction != null && refundedTransaction instanceof DefaultTransaction &&
                ((DefaultTransaction) refundedTransaction).getWorkflow() != null) {
            return ((DefaultTransaction) refundedTransaction).getWorkflow();
        }
        if (parameters != null && parameters.getWorkflow() != null) {
            return parameters.getWorkflow();
        }
        return null;
    }
}
