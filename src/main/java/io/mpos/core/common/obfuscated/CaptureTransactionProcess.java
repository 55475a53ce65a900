/*
 * Runs a capture of an earlier transaction, named by the referenced transaction identifier in the
 * parameters, through the provider and reports its progress through a
 * TransactionProcessStateController. The constructor checks its inputs, builds the controller on
 * the provider's event dispatcher and posts INITIALIZED. start() opens a profiler measurement,
 * counts the process as ongoing, registers the capture listener and posts PROCESSING before asking
 * the provider to capture. The first callback that matches the parameters posts either APPROVED or
 * an error and then calls completeProcess. completeProcess closes the measurement, notifies
 * completion, removes the listener and undoes the counter.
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
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class CaptureTransactionProcess extends AbstractStartableTransactionProcess {

    private Provider provider;
    private final ProcessTracker processTracker;
    private TransactionParameters parameters;
    private Transaction transaction;
    /**
     * Built in the constructor, so getDetails and the listener setters work even before start() is
     * called.
     */
    private TransactionProcessStateController stateNotifier;
    private Profiler profiler;

    /**
     * Registered on the provider in start() and removed in completeProcess; both callbacks compare
     * parameters with equals, so results for any other capture reaching the same provider are
     * ignored.
     */
    private CaptureTransactionListener captureListener = new CaptureTransactionListener() {
        @Override
        public void onCaptureTransactionApproved(TransactionParameters parameters, Transaction transaction) {
            if (!CaptureTransactionProcess.this.parameters.equals(parameters)) {
                // callback refers to a different parameters instance than we have started the process with.
                return;
            }
            // The transaction is stored before completeProcess runs, so the completion message can
            // include its status.
            CaptureTransactionProcess.this.transaction = transaction;
            CaptureTransactionProcess.this.stateNotifier.setTransaction(CaptureTransactionProcess.this.transaction);
            stateNotifier.updateStateWithTransactionType(TransactionProcessDetailsState.APPROVED, TransactionProcessDetailsStateDetails.APPROVED, CaptureTransactionProcess.this.transaction.getType());
            completeProcess();
        }

        @Override
        public void onCaptureTransactionFailure(TransactionParameters parameters, MposError error) {
            if (!CaptureTransactionProcess.this.parameters.equals(parameters)) {
                // callback refers to a different parameters instance than we have started the process with.
                return;
            }
            boolean requiresRetry = ErrorTypeClassifier.isRetryableError(error);
            // On failure no transaction is stored, so the transaction type is resolved from the
            // parameters and the completion message reads "completed without transaction".
            stateNotifier.postError(error, requiresRetry, TransactionTypeResolver.resolve(CaptureTransactionProcess.this.parameters));
            completeProcess();
        }
    };

    public CaptureTransactionProcess(Provider provider,
                                     ProcessTracker processTracker,
                                     TransactionParameters parameters,
                                     BasicTransactionProcessListener basicTransactionProcessListener,
                                     Profiler profiler) {
        // Uses the localization server singleton as the localization source.
        this(provider, processTracker, parameters,
                basicTransactionProcessListener,
                new CenteredLocalizationProvider(LocalizationServer.getInstance()),
                profiler);
    }

    public CaptureTransactionProcess(Provider provider,
                                     ProcessTracker processTracker,
                                     TransactionParameters parameters,
                                     BasicTransactionProcessListener basicTransactionProcessListener,
                                     LocalizationArrayProvider localizationArrayProvider,
                                     Profiler profiler) {
        this.profiler = profiler;
        this.provider = provider;
        this.processTracker = processTracker;
        this.parameters = parameters;

        // Checked before anything else is set up; a null parameters object fails here with a
        // NullPointerException rather than an IllegalArgumentException.
        if (this.parameters.getReferencedTransactionIdentifier() == null) {
            throw new IllegalArgumentException("Capture transaction process requires TransactionParameters with a referenced transaction.");
        }

        if (this.provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }
        // The provider must be a DefaultProvider to reach its platform toolkit; any other
        // implementation throws ClassCastException here.
        DefaultProvider defaultProvider = (DefaultProvider) this.provider;
        EventDispatcher eventDispatcher = defaultProvider.getPlatformToolkit().getEventDispatcher();
        stateNotifier = new TransactionProcessStateController("CaptureTransactionProcess", this, eventDispatcher, basicTransactionProcessListener, localizationArrayProvider);
        stateNotifier.updateDetails(TransactionProcessDetailsStateDetails.INITIALIZED, TransactionTypeResolver.resolve(this.parameters));
    }

    @Override
    public void start() {
        // The measurement opened here is closed by endMeasurement in completeProcess.
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, "starting transaction capture using process CaptureTransactionProcess");

        // The counter and the listener are set up before requestCapture, so a result that the
        // provider reports during captureTransaction is still received.
        processTracker.incrementNonCardProcessOngoing();
        provider.addCaptureTransactionListener(captureListener);
        requestCapture();
    }

    @Override
    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public Accessory getAccessory() {
        // A capture runs without a card reader, so no accessory is involved.
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return stateNotifier.getDetails();
    }

    @Override
    public boolean canBeAborted() {
        // Capture cannot be aborted, so requestAbort always declines.
        return false; // no abort functionality available for capture processes
    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public void removeTransactionProcessListener() {
        // The cast gives the null argument the static type TransactionProcessListener.
        stateNotifier.setListener((TransactionProcessListener) null);
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        stateNotifier.setListener(listener);
    }

    private void requestCapture() {
        // PROCESSING is posted before the provider call, so listeners never see the result before
        // the processing state.
        stateNotifier.updateDetails(TransactionProcessDetailsStateDetails.PROCESSING, TransactionTypeResolver.resolve(parameters));
        provider.captureTransaction(parameters);
    }

    /**
     * Runs once for each matching callback, and the steps run in this order: close the profiler
     * measurement, persist it, notify completion, then unregister. Because unregistering comes
     * last, the decrement in unregisterCaptureListener pairs with the increment in start().
     */
    protected void completeProcess() {
        String completionMessage;
        if (transaction != null) {
            completionMessage = "completed transaction with result : " + transaction.getStatus();
        } else {
            completionMessage = "completed without transaction";
        }
        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, completionMessage);
        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        stateNotifier.notifyCompleted();
        unregisterCaptureListener();
    }

    /**
     * The counter is decremented here only, which balances the increment made in start().
     */
    private void unregisterCaptureListener() {
        provider.removeCaptureTransactionListener(captureListener);
        processTracker.decrementNonCardProcessOngoing();
    }

}
