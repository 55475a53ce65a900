/*
 * Captures an earlier transaction, named by the referenced identifier in the parameters, through
 * the provider, and reports progress to a listener through a state tracker. The constructor checks
 * its inputs, builds the tracker and marks it INITIALIZED. start() opens a profiler measurement,
 * raises the non-card process count, registers the capture listener and sends the request, marked
 * PROCESSING. Either provider callback for these parameters ends in finish(), which closes the
 * measurement, notifies completion, unregisters the listener and lowers the count again. The
 * process cannot be aborted and exposes no accessory.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.util.TransactionConverterKt;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class CaptureTransactionProcess extends UnsupportedStartableTransactionProcess {

    private final ProcessTracker processTracker;
    private BaseTransaction transaction;
    private TransactionProcessStateTracker processDetails;
    private TransactionParameters parameters;
    private Provider provider;
    private Profiler profiler;
    /**
     * The provider may report captures started by other processes to this listener, so each
     * callback first checks that its parameters equal this process's own parameters.
     */
    private CaptureTransactionListener captureListener = new CaptureTransactionListener() {
        @Override
        public void onCaptureTransactionApproved(TransactionParameters parameters, BaseTransaction transaction) {
            if (CaptureTransactionProcess.this.parameters.equals(parameters)) {
                // The transaction is stored before finish() runs, so finish() can log its status
                // and getTransaction() can return it.
                CaptureTransactionProcess.this.transaction = transaction;
                processDetails.setTransaction(CaptureTransactionProcess.this.transaction);
                processDetails.updateStateWithTypeAndDetails(TransactionProcessDetailsState.APPROVED, TransactionProcessDetailsStateDetails.APPROVED, CaptureTransactionProcess.this.transaction.getType());

                finish();
            }
        }

        @Override
        public void onCaptureTransactionFailure(TransactionParameters transactionParameters, MposError error) {
            if (parameters.equals(transactionParameters)) {
                // The server-error flag from ErrorMapping goes to the tracker with the initial
                // details. The transaction stays unset, so finish() logs "completed without
                // transaction".
                boolean serverFailureState = ErrorMapping.isServerError(error);
                processDetails.updateWithError(error, serverFailureState, InitialDetailsFactory.createInitialDetails(parameters));
                finish();
            }
        }
    };

    /**
     * Convenience constructor that takes its localization from the LocalizationServer singleton.
     */
    public CaptureTransactionProcess(Provider provider, ProcessTracker processTracker, TransactionParameters parameters, BasicTransactionProcessListener listener, Profiler profiler) {
        this(provider, processTracker, parameters, listener, new ServerLocalizationArrayProvider(
                LocalizationServer.getInstance()), profiler);
    }

    public CaptureTransactionProcess(Provider provider, ProcessTracker processTracker, TransactionParameters parameters, BasicTransactionProcessListener listener,
                                     LocalizationArrayProvider localizationArrayProvider, Profiler profiler) {
        this.profiler = profiler;
        this.provider = provider;
        this.processTracker = processTracker;
        this.parameters = parameters;

        // A capture needs a transaction to refer to, so it is rejected here, before any tracker or
        // state exists.
        if (this.parameters.getReferencedTransactionIdentifier() == null) {
            throw new IllegalArgumentException("Capture transaction process requires TransactionParameters with a referenced transaction.");
        }

        if (this.provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }

        // Casts to DefaultProvider to reach the platform event dispatcher, so any other Provider
        // implementation fails here with a ClassCastException.
        EventDispatcher eventDispatcher = ((DefaultProvider)this.provider).getPlatformToolkit().getEventDispatcher();
        this.processDetails = new TransactionProcessStateTracker("CaptureTransactionProcess", this, eventDispatcher, listener, localizationArrayProvider);
        this.processDetails.updateStateWithType(TransactionProcessDetailsStateDetails.INITIALIZED, InitialDetailsFactory.createInitialDetails(parameters));
    }

    @Override
    public void start() {
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, "starting transaction capture using process CaptureTransactionProcess");
        // Incremented here and decremented only in cleanUp(), so each start must end in one of the
        // two listener callbacks to rebalance the count.
        processTracker.incrementNonCardProcessOngoing();
        // The listener is registered before captureTransaction is called, so a result delivered
        // during that call is still seen.
        provider.addCaptureTransactionListener(captureListener);
        performCapture();
    }

    /**
     * The transaction is set only by the approval callback; before that the stored value is unset.
     */
    public Transaction getTransaction() {
        return TransactionConverterKt.toTransaction(transaction);
    }

    @Override
    public Accessory getAccessory() {
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return processDetails.getDetails();
    }

    /**
     * A capture in flight cannot be stopped, so requestAbort below also always refuses.
     */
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
        processDetails.setListener((TransactionProcessListener) null);
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        processDetails.setListener(listener);
    }

    private void performCapture() {
        processDetails.updateStateWithType(TransactionProcessDetailsStateDetails.PROCESSING, InitialDetailsFactory.createInitialDetails(parameters));
        provider.captureTransaction(this.parameters);
    }

    protected void finish() {
        // Example: after approval the message reads "completed transaction with result : "
        // followed by the status; after a failure, "completed without transaction".
        String messageText = (transaction != null) ? "completed transaction with result : " + transaction.getStatus() : "completed without transaction";
        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, messageText);
        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        // The listener is notified before cleanUp(), so it still sees the tracker's final state
        // while this process counts as ongoing.
        processDetails.notifyCompleted();

        cleanUp();
    }

    private void cleanUp() {
        provider.removeCaptureTransactionListener(captureListener);
        processTracker.decrementNonCardProcessOngoing();
    }

}
