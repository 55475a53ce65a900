/*
 * Runs a tip adjustment on an existing transaction as a one-shot process. The constructor
 * validates the parameters and creates a TransactionProcessStateController that reports state
 * changes to the listener. start registers a provider listener and asks the provider to perform
 * the adjustment, and the provider's approval or failure callback ends the process. Callbacks are
 * matched to this process by comparing parameters with equals, so events for other tip adjustments
 * on the same provider are ignored. finish closes the profiler measurement, notifies completion,
 * and undoes the listener registration and tracker increment made in start. Every continue step of
 * the interactive card flow throws, and abort is refused.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.TipAdjustTransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Locale;

/**
 * This represents the Transaction Process for Tip Adjust transactions.
 * For information see the
 * {@link io.mpos.provider.Provider#tipAdjustTransaction(io.mpos.transactions.parameters.TransactionParameters)}
 * documentation.
 */
public class TipAdjustTransactionProcess implements StartableTransactionProcess {

    private TransactionParameters parameters;
    private final Profiler profiler;
    private Provider provider;
    private final ProcessTracker tracker;
    private TransactionProcessStateController baseProcess;
    private Transaction transaction;

    /**
     * One listener instance is kept per process, so the same object that start registers can later
     * be removed by releaseResources.
     */
    private TipAdjustTransactionListener tipAdjustListener = new TipAdjustTransactionListener() {
        @Override
        public void onTipAdjustTransactionApproved(TransactionParameters tipAdjustTransactionParameters, Transaction tipAdjustedTransaction) {
            if (parameters.equals(tipAdjustTransactionParameters)) {
                // The transaction is stored before updateDetails and finish, so the controller
                // holds it when approval is reported and finish can log its status.
                transaction = tipAdjustedTransaction;
                baseProcess.setTransaction(transaction);
                baseProcess.updateDetails(TransactionProcessDetailsStateDetails.APPROVED, TransactionTypeResolver.resolve(parameters));
                finish();
            }
        }

        @Override
        public void onTipAdjustTransactionFailure(TransactionParameters tipAdjustTransactionParameters, MposError error) {
            if (parameters.equals(tipAdjustTransactionParameters)) {
                // The classifier decides whether the listener is told the error can be retried.
                // transaction stays null on this path, so finish logs "completed without
                // transaction".
                boolean retriable = ErrorTypeClassifier.isRetryableError(error);
                baseProcess.postError(error, retriable, TransactionTypeResolver.resolve(parameters));
                finish();
            }
        }
    };

    public TipAdjustTransactionProcess(Provider provider, ProcessTracker tracker, TransactionParameters parameters, BasicTransactionProcessListener listener, Profiler profiler) {
        // Uses a localization provider built on the LocalizationServer singleton when none is
        // passed in.
        this(provider, tracker, parameters, listener, new CenteredLocalizationProvider(LocalizationServer.getInstance()), profiler);
    }

    public TipAdjustTransactionProcess(Provider provider, ProcessTracker tracker, TransactionParameters parameters, BasicTransactionProcessListener listener, LocalizationArrayProvider localizationArrayProvider,
                                       Profiler profiler) {
        this.provider = provider;
        this.tracker = tracker;
        this.parameters = parameters;
        this.profiler = profiler;

        // A null parameters object throws NullPointerException here rather than
        // IllegalArgumentException. These checks run before the provider check, so bad parameters
        // are reported first.
        if (parameters.getReferencedTransactionIdentifier() == null
                || parameters.getAmount() == null
                || parameters.getCurrency() == null) {
            throw new IllegalArgumentException(
                    "Tip Adjust transaction process requires TransactionParameters with a referenced transaction, tip amount and currency");
        }

        if (this.provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }

        // The provider must be a DefaultProvider, or this cast throws ClassCastException; the
        // event dispatcher it yields is handed to the state controller.
        EventDispatcher eventDispatcher = ((DefaultProvider) provider).getPlatformToolkit().getEventDispatcher();

        this.baseProcess = new TransactionProcessStateController("TipAdjustTxProcess", this, eventDispatcher, listener, localizationArrayProvider);
        // Details start in INITIALIZED, and the transaction type is resolved from the parameters
        // here and again at each later state change.
        baseProcess.updateDetails(TransactionProcessDetailsStateDetails.INITIALIZED, TransactionTypeResolver.resolve(parameters));
    }

    @Override
    public void start() {
        // Resets the profiler for this trigger source before opening the measurement that finish
        // closes under the same category.
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS,
                "starting transaction capture using process TipAdjustTransactionProcess");

        // This increment is paired with the decrement in releaseResources, which runs only from
        // finish after a matching callback.
        tracker.incrementNonCardProcessOngoing();
        // The listener is registered before the request is sent, so a callback delivered during
        // tipAdjustTransaction still reaches this process.
        provider.addTipAdjustTransactionListener(tipAdjustListener);

        sendTipAdjustTransaction();
    }

    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        // A tip adjustment has no card interaction, so this and every other continue step throws
        // with PARAMETER_INVALID.
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueWithCustomerSignatureOnReceipt() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueCheckingSavingsSelectionWithChecking() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueCheckingSavingsSelectionWithChecking() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueCheckingSavingsSelectionWithSavings() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueCheckingSavingsSelectionWithSavings() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueLanguageSelectionWith(Locale language) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueLanguageSelectionWith(Locale language) should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueWithCustomerSignature(byte[] signature, boolean verified) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueWithCustomerSignature() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueWithCustomerIdentityVerified(boolean verified) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueWithCustomerIdentityVerified() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueWithSelectedApplication(ApplicationInformation application) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueWithSelectedApplication() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueCreditDebitSelectionWithCredit() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueCreditDebitSelectionWithDebit() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueCreditDebitSelectionWithDebit() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueDccSelectionWithOriginalAmount() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueDccSelectionWithOriginal() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueDccSelectionWithConvertedAmount() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueDccSelectionWithConverted() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public Accessory getAccessory() {
        // No card reader or other accessory is used, so there is none to return.
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return baseProcess.getDetails();
    }

    @Override
    public boolean canBeAborted() {
        // This method and requestAbort both refuse, so once started the process ends only through
        // a provider callback.
        return false;
    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public void removeTransactionProcessListener() {
        // The cast fixes which setListener overload receives the null.
        baseProcess.setListener((TransactionProcessListener) null);
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        baseProcess.setListener(listener);
    }

    private void sendTipAdjustTransaction() {
        // PROCESSING is reported before the provider call, so the listener sees it ahead of any
        // result callback.
        baseProcess.updateDetails(TransactionProcessDetailsStateDetails.PROCESSING, TransactionTypeResolver.resolve(parameters));
        provider.tipAdjustTransaction(parameters);
    }

    protected void finish() {
        String message = (transaction != null) ?
                "completed transaction with result : " + transaction.getStatus() :
                "completed without transaction";

        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, message);
        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

        // Completion is reported before the provider listener is removed and the tracker is
        // decremented.
        baseProcess.notifyCompleted();
        releaseResources();
    }

    private void releaseResources() {
        provider.removeTipAdjustTransactionListener(tipAdjustListener);
        tracker.decrementNonCardProcessOngoing();
    }

}
