/*
 * Runs a tip adjustment on an earlier transaction as a non-card process with no accessory. The
 * constructor validates the parameters and reports the INITIALIZED state. start() opens a profiler
 * measurement, counts the process as ongoing, registers a provider listener and asks the provider
 * to adjust. The provider answers through that listener with an approval or a failure. Either
 * answer records the outcome in the state tracker and then runs completeProcess, which closes the
 * measurement, notifies completion, unregisters the listener and decrements the ongoing count.
 * Every customer-interaction continue call is rejected.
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
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.util.TransactionConverterKt;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Locale;

public class TipAdjustTransactionProcess implements StartableTransactionProcess{

    private final Profiler mProfiler;
    private Provider mProvider;
    private TransactionParameters mParameters;
    private BaseTransaction mTransaction;
    private final ProcessTracker mProcessTracker;
    /**
     * Owns the process details and the caller's listener; every state change and the completion
     * notice go through it.
     */
    private TransactionProcessStateTracker mProcessDetailsManager;

    /**
     * The provider may report results for other processes, so each callback acts only when its
     * parameters equal this process's own.
     */
    private TipAdjustTransactionListener mTipAdjustListener = new TipAdjustTransactionListener() {
        @Override
        public void onTipAdjustTransactionApproved(TransactionParameters parameters, BaseTransaction transaction) {
            if (mParameters.equals(parameters)) {
                TipAdjustTransactionProcess.this.mTransaction = transaction;
                mProcessDetailsManager.setTransaction(transaction);
                mProcessDetailsManager.updateStateWithType(TransactionProcessDetailsStateDetails.APPROVED, InitialDetailsFactory.fromParameters(mParameters));
                completeProcess();
            }
        }

        @Override
        public void onTipAdjustTransactionFailure(TransactionParameters parameters, MposError error) {
            if (mParameters.equals(parameters)) {
                // The server-error flag is passed to the tracker together with the error, so
                // server failures can be reported differently from local ones.
                boolean isServerError = ErrorMapping.isServerError(error);

                mProcessDetailsManager.updateWithError(error, isServerError, InitialDetailsFactory.fromParameters(mParameters));
                completeProcess();
            }
        }
    };

    /**
     * Uses the server localization singleton as the source of prompt text.
     */
    public TipAdjustTransactionProcess(Provider provider, ProcessTracker processTracker, TransactionParameters parameters, BasicTransactionProcessListener listener, Profiler profiler) {
        this(provider, processTracker, parameters, listener, new ServerLocalizationArrayProvider(LocalizationServer.getInstance()), profiler);
    }

    public TipAdjustTransactionProcess(Provider provider, ProcessTracker processTracker, TransactionParameters parameters, BasicTransactionProcessListener listener, LocalizationArrayProvider localizationStringArrayProvider, Profiler profiler) {
        this.mProvider = provider;
        this.mProcessTracker = processTracker;
        mParameters = parameters;
        this.mProfiler = profiler;
        // All three values are required: a referenced transaction identifier, the tip amount and
        // the currency. This check runs before the provider check, so bad parameters throw
        // IllegalArgumentException even when the provider is also null.
        if (mParameters.getReferencedTransactionIdentifier() == null || mParameters.getAmount() == null || mParameters.getCurrency() == null) {
            throw new IllegalArgumentException("Tip Adjust transaction process requires TransactionParameters with a referenced transaction, tip amount and currency");
        }
        if (mProvider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }
        // The cast assumes the provider is a DefaultProvider; any other implementation fails here
        // with a ClassCastException.
        EventDispatcher eventDispatcher = ((DefaultProvider) mProvider).getPlatformToolkit().getEventDispatcher();
        mProcessDetailsManager = new TransactionProcessStateTracker("TipAdjustTxProcess", this, eventDispatcher, listener, localizationStringArrayProvider);
        mProcessDetailsManager.updateStateWithType(TransactionProcessDetailsStateDetails.INITIALIZED, InitialDetailsFactory.fromParameters(mParameters));
    }

    /**
     * mTransaction is only set by an approved result, so before approval the converter receives
     * null.
     */
    public Transaction getTransaction() {
        return TransactionConverterKt.toTransaction(mTransaction);
    }

    @Override
    public Accessory getAccessory() {
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return mProcessDetailsManager.getDetails();
    }

    /**
     * Aborting is never offered, and requestAbort below always refuses.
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
    public void continueWithCustomerSignatureSkipped() {
        throwUnsupportedCall("continueWithCustomerSignatureSkipped()");
    }

    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        throwUnsupportedCall("continueWithCustomerSignatureOnReceipt()");
    }

    @Override
    public void continueCheckingSavingsSelectionWithChecking() {
        throwUnsupportedCall("continueCheckingSavingsSelectionWithChecking()");
    }

    @Override
    public void continueCheckingSavingsSelectionWithSavings() {
        throwUnsupportedCall("continueCheckingSavingsSelectionWithSavings()");
    }

    @Override
    public void continueLanguageSelectionWith(Locale language) {
        throwUnsupportedCall("continueLanguageSelectionWith(Locale language)");
    }

    @Override
    public void continueWithCustomerSignature(byte[] pngSignatureImage, boolean publicOnReceipt) {
        throwUnsupportedCall("continueWithCustomerSignature()");
    }

    @Override
    public void continueWithCustomerIdentityVerified(boolean verificationResult) {
        throwUnsupportedCall("continueWithCustomerIdentityVerified()");
    }

    @Override
    public void continueWithSelectedApplication(ApplicationInformation selectedApplication) {
        throwUnsupportedCall("continueWithSelectedApplication()");
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        throwUnsupportedCall("continueCreditDebitSelectionWithCredit()");
    }

    @Override
    public void continueCreditDebitSelectionWithDebit() {
        throwUnsupportedCall("continueCreditDebitSelectionWithDebit()");
    }

    @Override
    public void continueDccSelectionWithOriginalAmount() {
        throwUnsupportedCall("continueDccSelectionWithOriginal()");
    }

    @Override
    public void continueDccSelectionWithConvertedAmount() {
        throwUnsupportedCall("continueDccSelectionWithConverted()");
    }

    @Override
    public void continueAcceptingSurcharge() {
        throwUnsupportedCall("continueAcceptingSurcharge()");
    }

    /**
     * Every continue method ends here, so calling one throws MposRuntimeException with
     * PARAMETER_INVALID and leaves the process state unchanged.
     */
    private void throwUnsupportedCall(String methodName) {
        throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Method " + methodName + " should not be called in TipAdjustTransactionProcess."));
    }

    @Override
    public void start() {
        mProfiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, "starting transaction capture using process TipAdjustTransactionProcess");
        // Incremented here and decremented only in removeTipAdjustListeners, so each start must be
        // matched by exactly one completion to keep the count balanced.
        mProcessTracker.incrementNonCardProcessOngoing();
        // The listener is registered before the request is sent, so a result delivered during
        // tipAdjustTransaction is not lost.
        mProvider.addTipAdjustTransactionListener(mTipAdjustListener);
        executeTipAdjust();
    }

    private void executeTipAdjust() {
        mProcessDetailsManager.updateStateWithType(TransactionProcessDetailsStateDetails.PROCESSING, InitialDetailsFactory.fromParameters(mParameters));
        mProvider.tipAdjustTransaction(mParameters);
    }

    protected void completeProcess() {
        // Failures leave mTransaction null, so for them the profiler message records that the
        // process ended without a transaction.
        String message = mTransaction != null ? "completed transaction with result : " + mTransaction.getStatus()
                : "completed without transaction";
        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, message);
        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        // Completion is announced before the listener is removed and the count is decremented.
        mProcessDetailsManager.notifyCompleted();
        removeTipAdjustListeners();
    }

    private void removeTipAdjustListeners() {
        mProvider.removeTipAdjustTransactionListener(mTipAdjustListener);
        mProcessTracker.decrementNonCardProcessOngoing();
    }

    /**
     * Clears the tracker's listener so later notifications reach no one; the process itself keeps
     * running.
     */
    @Override
    public void removeTransactionProcessListener() {
        mProcessDetailsManager.setListener((TransactionProcessListener)null);
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        mProcessDetailsManager.setListener(listener);
    }
}
