/*
 * Runs a refund of a referenced transaction, online or offline, without an accessory. start()
 * registers an inner listener with the provider and requests the refund. The listener reacts only
 * to callbacks that match this process: an approval whose transaction identifier equals the
 * referenced identifier, or a failure whose parameters equal this process's parameters. Either one
 * updates the controller and calls finish(), which closes the measurement, reports completion,
 * unregisters the listener and decrements the non-card process count. Declined callbacks are
 * ignored.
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
import io.mpos.shared.transactions.DefaultTransaction;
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

/**
 * Default implementation of a {@link io.mpos.transactionprovider.TransactionProcess} for refund transactions.
 */
public class RefundTransactionProcess extends AbstractStartableTransactionProcess {

    private Profiler profiler;
    private ProcessTracker processTracker;
    private TransactionParameters parameters;
    private TransactionProcessStateController notifier;
    private DefaultProvider provider;
    /**
     * Decides between the online and offline provider calls and is passed to the profiler reset.
     */
    private TransactionMode mode;

    /**
     * Null until a matching approval arrives; read by getTransaction(), finish() and
     * resolveWorkflow().
     */
    private Transaction transaction;

    private RefundTransactionListener refundListener = new RefundTransactionListener() {
        @Override
        public void onRefundTransactionApproved(Transaction transaction) {
            // Approvals for other transactions are ignored, because the provider may deliver
            // callbacks for refunds this process did not start.
            if (parameters.getReferencedTransactionIdentifier().equals(transaction.getIdentifier())) {
                // Stored before resolveWorkflow runs, so the approved transaction's workflow takes
                // precedence over the parameters'.
                RefundTransactionProcess.this.transaction = transaction;
                TransactionProcessDetailsState state = TransactionProcessDetailsState.APPROVED;
                TransactionProcessDetailsStateDetails details = TransactionProcessDetailsStateDetails.APPROVED;

                // An offline-mode transaction is reported as ACCEPTED rather than APPROVED.
                if (transaction.getMode() == TransactionMode.OFFLINE) {
                    state = TransactionProcessDetailsState.ACCEPTED;
                    details = TransactionProcessDetailsStateDetails.ACCEPTED;
                }
                notifier.setTransaction(transaction);
                notifier.updateStateWithWorkflow(state, details,TransactionType.REFUND, resolveWorkflow());

                finish();
            }
        }

        @Override
        public void onRefundTransactionDeclined(Transaction transaction) {
            // declined refunds are not handled by this process
        }

        @Override
        public void onRefundTransactionFailure(TransactionParameters parameters, MposError error, Transaction inconclusiveTransaction) {
            // Matched by equality of the whole parameters object rather than by identifier. The
            // error is classified as retryable before it is posted, and the process then finishes
            // without a stored transaction.
            if (RefundTransactionProcess.this.parameters.equals(parameters)) {
                boolean retryable = ErrorTypeClassifier.isRetryableError(error);
                notifier.postErrorWithWorkflow(error, retryable, TransactionTypeResolver.resolve(RefundTransactionProcess.this.parameters), resolveWorkflow());
                finish();
            }
        }

    };

    /**
     * Creates an instance of the process using default localization.
     *
     * @param provider the provider to use
     * @param mode the mode of the transaction
     * @param processTracker the ProcessTracker
     * @param parameters the transaction parameters containing amount, currency and transaction id of original transaction
     * @param listener the listener for process and transaction updates
     * @param profiler the profier to add entries to
     */
    public RefundTransactionProcess(Provider provider,
                                    TransactionMode mode,
                                    ProcessTracker processTracker,
                                    TransactionParameters parameters,
                                    BasicTransactionProcessListener listener,
                                    Profiler profiler) {
        // Delegates with a CenteredLocalizationProvider over the LocalizationServer instance.
        this(provider, mode, processTracker, parameters, listener, new CenteredLocalizationProvider(LocalizationServer.getInstance()), profiler);
    }

    public RefundTransactionProcess(Provider provider,
                                    TransactionMode mode,
                                    ProcessTracker processTracker,
                                    TransactionParameters parameters,
                                    BasicTransactionProcessListener listener,
                                    LocalizationArrayProvider localizationProvider,
                                    Profiler profiler) {
        this.mode = mode;
        this.processTracker = processTracker;
        this.parameters = parameters;
        this.profiler = profiler;
        // we check for referenced transaction id
        if(this.parameters.getReferencedTransactionIdentifier() == null){
            throw new IllegalArgumentException("Refund transaction process requires TransactionParameters with a referenced transaction.");
        }

        // The cast leaves null as null, so the null check below still applies. A non-default
        // Provider throws ClassCastException here instead.
        this.provider = (DefaultProvider)provider;
        if(this.provider == null) {
            throw new IllegalStateException("No provider to work with. You have to create a TransactionProvider first.");
        }

        EventDispatcher dispatcher = this.provider.getPlatformToolkit().getEventDispatcher();
        this.notifier = new TransactionProcessStateController("RefundTransactionProcess", this, dispatcher, listener, localizationProvider);
        this.notifier.updateDetails(TransactionProcessDetailsStateDetails.INITIALIZED, TransactionType.REFUND);
    }

    @Override
    public void start() {
        // Resets the profiler for the chosen mode, opens the refund measurement, counts one more
        // non-card process, and registers the listener, all before the refund is requested.
        this.profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER, this.mode);
        this.profiler.beginMeasurement(Profiler.Category.TRANSACTION_REFUND, "starting transaction refund using process RefundTransactionProcess");

        this.processTracker.incrementNonCardProcessOngoing();

        this.provider.addTransactionRefundListener(this.refundListener);

        this.requestRefund();
    }

    @Override
    public Transaction getTransaction() {
        return this.transaction;
    }

    @Override
    public Accessory getAccessory() {
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return this.notifier.getDetails();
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
        this.notifier.setListener((TransactionProcessListener)null);
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        this.notifier.setListener(listener);
    }

    private void requestRefund() {
        // Reports PROCESSING before the provider call. Any mode other than ONLINE takes the
        // offline refund path.
        this.notifier.updateStateWithWorkflow(AccessoryProcessStates.getStateForDetails(TransactionProcessDetailsStateDetails.PROCESSING), TransactionProcessDetailsStateDetails.PROCESSING, TransactionType.REFUND,resolveWorkflow());
        if (mode == TransactionMode.ONLINE) {
            this.provider.refundTransaction(this.parameters);
        } else {
            this.provider.refundTransactionOffline(this.parameters);
        }
    }

    /**
     * Both matched callbacks end here. Each finish() removes the listener and decrements the
     * tracker once, so it pairs with the single increment in start().
     */
    protected void finish() {
        if (transaction != null) {
            profiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, "completed transaction with result " + transaction.getStatus());
        } else {
            profiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, "completed without transaction");
        }
        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        this.notifier.notifyCompleted();
        this.unregisterRefundListener();
    }

    private void unregisterRefundListener() {
        this.provider.removeTransactionRefundListener(this.refundListener);
        this.processTracker.decrementNonCardProcessOngoing();
    }

    /**
     * Prefers the workflow on the stored DefaultTransaction, then the one in the parameters;
     * returns null when neither is set.
     */
    private TransactionWorkflowType resolveWorkflow(){
        if(this.transaction != null && this.transaction instanceof DefaultTransaction && ((DefaultTransaction) this.transaction).getWorkflow() != null){
            return ((DefaultTransaction) this.transaction).getWorkflow();
        }
        if(parameters != null && parameters.getWorkflow() != null){
            return parameters.getWorkflow();
        }
        return null;
    }
}
