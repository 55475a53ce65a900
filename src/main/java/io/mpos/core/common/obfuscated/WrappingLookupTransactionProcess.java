/*
 * Runs a transaction that is known only by a session identifier. It connects the accessory, shows
 * a processing prompt and asks the provider to look the transaction up. It then hands the found
 * transaction to a process built by TransactionProcessFactory2, which drives the rest of the flow.
 * Until that delegate exists, state and errors reach the listener through a
 * TransactionProcessStateController; afterwards customer input, details, accessory and abort
 * requests are forwarded to the delegate. Aborts made before the delegate starts go to the
 * provider backend by session identifier, and its answer decides whether the accessory shows an
 * aborted status, is disconnected after a configured delay, or the process simply ends.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.listener.AbortTransactionListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class WrappingLookupTransactionProcess implements StartableTransactionProcess {

    private final DelayConfig delayConfig;
    private EventDispatcher eventDispatcher;
    /**
     * Reports state, details and errors to the process listener while no delegate exists; its
     * notifyCompleted ends this wrapper.
     */
    private TransactionProcessStateController processWrapper;
    private DefaultProvider provider;
    private ProcessTracker processTracker;
    private DefaultTransaction transaction;
    private AccessoryParameters accessoryParameters;
    private AccessoryModule accessoryModule;
    private TransactionLocalRegistrationService registrationService;
    private TransactionProcessListener processListener;
    private TransactionProcessParameters processParameters;
    /**
     * Set by requestAbort during the connection or lookup, checked once the connection and once
     * the lookup finish, and cleared by resetProcess.
     */
    private final AtomicBoolean abortRequested = new AtomicBoolean(false);
    /**
     * Prevents abortProcess from sending a second abort to the provider until resetProcess clears
     * it.
     */
    private final AtomicBoolean abortInProgress = new AtomicBoolean(false);
    /**
     * Always null, because the type is only known from the looked-up transaction. State updates
     * made here therefore pass a null type, except the aborted status, which uses the looked-up
     * transaction's type when there is one.
     */
    private final TransactionType transactionType;
    /**
     * Captured from the connect listener's status changes; used for the accessory prompts and the
     * disconnect.
     */
    private Accessory accessory;
    private TransactionProcessFactory2 processFactory;
    private final AccessoryPaymentOperations accessoryOperations;
    private String sessionIdentifier;
    /**
     * Null until the lookup succeeds; the public forwarding methods act only once it is set.
     */
    private StartableTransactionProcess delegateProcess;
    /**
     * Non-null only while the accessory connection runs, which lets requestAbort cancel the
     * connection.
     */
    private AccessoryProcess accessoryProcess;
    private TransactionListener transactionListener;


    /**
     * Receives the result of provider.abortTransaction. On success, an error that was already
     * posted simply ends the process. Otherwise a connected accessory is asked to show the aborted
     * status, and with none connected the process ends as ABORTED. A failed abort posts its error
     * and ends the process.
     */
    private AbortTransactionListener abortListener = new AbortTransactionListener() {

        @Override
        public void onTransactionAbortSuccess() {
            if (processWrapper.hasError()) {
                resetProcess();
                return;
            }

            if (!accessoryModule.getConnectedAccessories().isEmpty()) {
                requestAccessoryAbort();
            } else {
                finishAborted();
            }
        }

        @Override
        public void onTransactionAbortFailure(MposError mposError) {
            failProcess(mposError);
        }
    };

    private TransactionLookupWithSessionIdentifierListener lookupListener = new TransactionLookupWithSessionIdentifierListener() {
        @Override
        public void onTransactionLookupWithSessionIdentifierSuccess(String sessionIdentifier, Transaction transaction) {
            // Results for other session identifiers are ignored. The stored identifier is compared
            // with equals, so it must not be null.
            if (!WrappingLookupTransactionProcess.this.sessionIdentifier.equals(sessionIdentifier)) {
                return;
            }

            WrappingLookupTransactionProcess.this.transaction = (DefaultTransaction)transaction;
            // An abort requested while the lookup ran takes effect only now, once the transaction
            // is known. Otherwise this wrapper stops listening before the delegate takes over.
            if (abortRequested.get()) {
                abortProcess(AbortReason.MERCHANT_ABORTED, null);
            } else {
                unregisterListeners();
                startDelegateProcess();
            }
        }

        @Override
        public void onTransactionLookupWithSessionIdentifierFailure(String sessionIdentifier, MposError mposError) {

            String.format("Lookup with session identifier failed for id '%s'", sessionIdentifier);
            if (!WrappingLookupTransactionProcess.this.sessionIdentifier.equals(sessionIdentifier)) {
                return;
            }

            // The error is posted at once, while the accessory is disconnected after the
            // configured delay, and the disconnect result then ends the process.
            scheduleDisconnect(mposError);

            processWrapper.postError(mposError, false, transactionType);
        }
    }
    ;

    public WrappingLookupTransactionProcess(String sessionIdentifier,
                                            DefaultProvider provider,
                                            ProcessTracker processTracker,
                                            AccessoryParameters accessoryParameters,
                                            AccessoryModule accessoryModule,
                                            TransactionLocalRegistrationService registrationService,
                                            TransactionProcessParameters processParameters,
                                            TransactionProcessListener processListener,
                                            TransactionProcessFactory2 processFactory,
                                            LocalizationArrayProvider localizationArrayProvider,
                                            AccessoryPaymentOperations accessoryOperations,
                                            DelayConfig delayConfig) {

        // The event dispatcher comes from the provider's platform toolkit. The factory,
        // parameters, listener and services are kept so the delegate can be built after the
        // lookup.
        this.delayConfig = delayConfig;
        this.accessoryOperations = accessoryOperations;
        this.sessionIdentifier = sessionIdentifier;
        this.provider = provider;
        this.processTracker = processTracker;
        this.accessoryParameters = accessoryParameters;
        this.accessoryModule = accessoryModule;
        this.registrationService = registrationService;
        this.processListener = processListener;
        this.processParameters = processParameters;
        this.processFactory = processFactory;
        this.eventDispatcher = provider.getPlatformToolkit().getEventDispatcher();
        this.transactionType = null; // we dont know the transaction type yet.
        this.processWrapper = new TransactionProcessStateController("WrappingLookupTransactionProcess", this, eventDispatcher, processListener, localizationArrayProvider);
        this.abortRequested.set(false);
        this.transactionListener = new EmptyOfflineTransactionListener() ;
    }

    /**
     * Registers the provider listeners, reports CONNECTING_TO_ACCESSORY and starts the connection.
     * The connection result picks the next step: COMPLETED moves on to the lookup, ABORTED aborts
     * as merchant-aborted, and FAILED aborts with the accessory error.
     */
    @Override
    public void start() {
        this.registerListeners();

        processWrapper.updateStateWithTransactionType(TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY, TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY, transactionType);

        accessoryProcess = accessoryModule.connectToAccessory(accessoryParameters, new AccessoryConnectListener() {

            public void accessoryConnected(Accessory accessory) {
                WrappingLookupTransactionProcess.this.accessory = accessory;
            }

            public void connectionCompleted(AccessoryProcessDetails details) {
                // The connection is over, so later abort requests no longer go to it.
                accessoryProcess = null;
                switch (details.getState()) {
                    case COMPLETED:
                        onAccessoryConnected();
                        break;
                    case ABORTED:
                        abortProcess(AbortReason.MERCHANT_ABORTED,null);
                        break;
                    case FAILED:
                        abortProcess(AbortReason.ACCESSORY_ERROR, details.getError());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCompleted(Object sender, Object accessory, Object details) {
                connectionCompleted((AccessoryProcessDetails)details);
            }

            @Override
            public void onStatusChanged(Object sender, Object accessory, Object details) {
                accessoryConnected((Accessory)accessory);
            }
        }
        );


    }

    /**
     * This and the following continuation methods forward to the delegate only once it exists;
     * before the lookup succeeds they have no effect.
     */
    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        if (delegateProcess != null) {
            delegateProcess.continueWithCustomerSignatureOnReceipt();
        }
    }

    @Override
    public void continueWithCustomerSignature(byte[] signature, boolean verified) {
        if (delegateProcess != null) {
            delegateProcess.continueWithCustomerSignature(signature,verified);
        }
    }

    @Override
    public void continueWithCustomerIdentityVerified(boolean verified) {
        if (delegateProcess != null) {
            delegateProcess.continueWithCustomerIdentityVerified(verified);
        }
    }

    @Override
    public void continueCheckingSavingsSelectionWithSavings() {
        if (delegateProcess != null) {
            delegateProcess.continueCheckingSavingsSelectionWithSavings();
        }
    }

    @Override
    public void continueCheckingSavingsSelectionWithChecking() {
        if (delegateProcess != null) {
            delegateProcess.continueCheckingSavingsSelectionWithChecking();
        }
    }

    @Override
    public void continueLanguageSelectionWith(Locale locale) {
        if (delegateProcess != null) {
            delegateProcess.continueLanguageSelectionWith(locale);
        }
    }

    @Override
    public void continueWithSelectedApplication(ApplicationInformation information) {
        if (delegateProcess != null) {
            delegateProcess.continueWithSelectedApplication(information);
        }
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        if (delegateProcess != null) {
            delegateProcess.continueCreditDebitSelectionWithCredit();
        }
    }

    @Override
    public void continueCreditDebitSelectionWithDebit() {
        if (delegateProcess != null) {
            delegateProcess.continueCreditDebitSelectionWithDebit();
        }
    }

    @Override
    public void continueDccSelectionWithOriginalAmount() {
        if (delegateProcess != null) {
            delegateProcess.continueDccSelectionWithOriginalAmount();
        }
    }

    @Override
    public void continueDccSelectionWithConvertedAmount() {
        if (delegateProcess != null) {
            delegateProcess.continueDccSelectionWithConvertedAmount();
        }
    }

    @Override
    public Transaction getTransaction() {
        // Null until the lookup has returned the transaction.
        return this.transaction;
    }

    @Override
    public Accessory getAccessory() {
        return delegateProcess != null ? delegateProcess.getAccessory() : null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        // Null before the delegate exists; until then the wrapper's progress reaches only the
        // process listener.
        return delegateProcess != null ? delegateProcess.getDetails() : null;
    }

    @Override
    public boolean canBeAborted() {
        // Before the delegate exists an abort is always accepted, because requestAbort then only
        // sets the flag or cancels the connection.
        if (delegateProcess == null) {
            return true;
        } else {
            return delegateProcess.canBeAborted();
        }
    }

    @Override
    public boolean requestAbort() {
        // While connecting, the connection is cancelled and the flag set, so the connection's
        // ABORTED result, or a completion that checks the flag, leads to a merchant abort. Once
        // the delegate runs, the request and its answer belong to the delegate and the flag stays
        // unset. In between, only the flag is set and the lookup result acts on it. Repeated calls
        // just return true.
        if (!abortRequested.get() && accessoryProcess != null) {
            accessoryProcess.requestAbort();
        } else if (!abortRequested.get() && delegateProcess != null) {
            return delegateProcess.requestAbort();
        }

        abortRequested.set(true);
        return abortRequested.get();
    }

    @Override
    public void removeTransactionProcessListener() {
        if (delegateProcess != null) {
            delegateProcess.removeTransactionProcessListener();
        }
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener transactionProcessListener) {
        // Only the delegate takes a new listener. Before it exists the call is dropped, and the
        // constructor's listener stays in use and is also the one given to the delegate.
        if (delegateProcess != null) {
            delegateProcess.setTransactionProcessListener(transactionProcessListener);
        }
    }

    private void abortProcess(AbortReason abortReason, MposError mposError) {

        // Runs at most once until resetProcess. For any reason other than an accessory error, the
        // status is replaced by the aborting prompt; for an accessory error, the error is posted
        // instead when one is given. Either way the abort goes to the provider, and abortListener
        // continues from its answer.
        if (abortInProgress.get()) {
            return;
        }
        abortInProgress.set(true);


        if (abortReason != AbortReason.ACCESSORY_ERROR) {
            LocalizationPromptParameters parameters = new LocalizationPromptParameters.Builder(LocalizationPrompt.TRANSACTION_ABORTING).build();
            String[] info  = LocalizationServer.getInstance().getCenteredLocalizationArray(parameters);
            processWrapper.updateDetailsWithArguments(TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED, Strings2.trimAll(info));
        } else {
            if (mposError != null) {
                processWrapper.postError(mposError, false, transactionType);
            }
        }

        // we always abort through the provider backend:
        provider.abortTransaction(sessionIdentifier, abortReason);
    }

    private void failProcess(MposError error) {
        processWrapper.postError(error, false, transactionType);
        resetProcess();
    }

    private void finishAborted() {
        updateState(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);
    }

    private void updateState(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails) {
        processWrapper.updateStateWithTransactionType(state, stateDetails, transactionType);
        resetProcess();
    }

    /**
     * Every ending path comes here: the flags are cleared, the provider listeners removed and the
     * tracker count lowered, and then the state controller announces completion.
     */
    private void resetProcess() {
        abortInProgress.set(false);
        abortRequested.set(false);
        unregisterListeners();
        processWrapper.notifyCompleted();
    }

    private void onAccessoryConnected() {

        // An abort requested during the connection takes precedence over the lookup.
        if (abortRequested.get()) {
            abortProcess(io.mpos.transactions.AbortReason.MERCHANT_ABORTED,null);
            return;
        }

        processWrapper.updateStateWithTransactionType(TransactionProcessDetailsState.INITIALIZING_TRANSACTION, TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_QUERYING, transactionType);

        requestTransactionLookup();
        // the query listener will be notified and starts:
        // 1. the abort process, or
        // 2. the dedicated process for the transaction in question
    }


    private void registerListeners() {
        // Each registration raises the tracker's count of non-card processes, which
        // unregisterListeners lowers again.
        processTracker.incrementNonCardProcessOngoing();
        this.provider.addTransactionLookupWithSessionIdentifierListener(lookupListener);
        this.provider.addTransactionVoidingListener(abortListener);
        this.provider.addTransactionListener(this.transactionListener);

    }

    private void unregisterListeners() {
        this.provider.removeTransactionListener(this.transactionListener);
        this.provider.removeTransactionVoidingListener(abortListener);
        this.provider.removeTransactionLookupWithSessionIdentifierListener(lookupListener);
        processTracker.decrementNonCardProcessOngoing();
    }

    private void requestAccessoryAbort() {

        // Uses the looked-up transaction's type when there is one, otherwise the null field. The
        // accessory field must hold a PaymentAccessory for the cast.
        TransactionType currentTransactionType = transaction != null ? transaction.getType() : transactionType;

        accessoryOperations.abortForTransaction((PaymentAccessory)accessory, transaction, currentTransactionType, (operator, prompt) -> notifyAborted(currentTransactionType),
                (operator, error) -> failAbort());

    }

    private void notifyAborted(TransactionType transactionType) {
        processWrapper.updateStateWithTransactionType(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED, transactionType);

        // With keepAlive off the process ends only when the delayed disconnect completes; with
        // keepAlive on the accessory stays connected and the process ends now.
        if (!accessoryParameters.isKeepAlive()) {
            scheduleDisconnect(null);
        } else {
            resetProcess();
        }
    }

    private void failAbort() {
        // Even when the accessory cannot show the aborted status, the process still ends as
        // ABORTED.
        finishAborted();
    }

    private void requestTransactionLookup() {

        // The transaction field is still null before the lookup, so the prompt gets a null amount
        // and currency. The lookup is sent only after the prompt succeeds, and a prompt failure
        // aborts with ACCESSORY_ERROR.
        accessoryOperations.processAmount((PaymentAccessory)accessory, transaction == null ? null : transaction.getAmount(), transaction == null ? null :transaction.getCurrency(),
                (operator, prompt) -> performLookup(),
                (operator, error) -> onAccessoryError(error));
    }

    private void performLookup() {
        provider.lookupTransactionWithSessionIdentifier(sessionIdentifier);
    }

    private void onAccessoryError(MposError error) {
        abortProcess(AbortReason.ACCESSORY_ERROR, error);
    }

    private void scheduleDisconnect(MposError error) {

        // Waits the configured device disconnect delay on a bolts Task before disconnecting.
        Task.delay(delayConfig.getDeviceDisconnectDelay()).continueWith(task -> {
            disconnectAccessory();
            return null;
        });
    }

    private void disconnectAccessory() {
        accessoryModule.disconnectFromAccessory(accessory, new AccessoryDisconnectListener2() {

            public void disconnectCompleted(AccessoryProcessDetails details) {
                if (details.getError() != null) {
                    Log.i("WrappingLookupTransactionProcess","accessory disconnect failure: " + details.getError());
                } else {
                    Log.i("WrappingLookupTransactionProcess","accessory disconnect success");
                }
                // COMPLETED and FAILED both end the process normally, even after a logged
                // disconnect error. An aborted disconnect ends it as ABORTED, and the listed
                // in-progress states change nothing.
                switch (details.getState()) {
                    case COMPLETED:
                    case FAILED:
                        resetProcess();
                        break;
                    case ABORTED:
                        finishAborted();
                        break;
                    case CONNECTING_TO_ACCESSORY:
                    case CREATED:
                        break;
                }
            }

            @Override
            public void onCompleted(Object sender, Object accessory, Object details) {
                disconnectCompleted((AccessoryProcessDetails)details);
            }

            @Override
            public void onStatusChanged(Object sender, Object accessory, Object details) {

            }
        }
        );
    }

    private void startDelegateProcess() {

        // The delegate receives the looked-up transaction along with the listener and parameters
        // given to this wrapper, and from here it drives the transaction on its own.
        delegateProcess = processFactory.createProcessForTransaction(transaction, accessoryParameters, accessoryModule, provider, processTracker, registrationService, processListener, processParameters);
        delegateProcess.start();

    }

    /**
     * Accessory display steps this process asks for; each reports its outcome through one success
     * or one failure listener.
     */
    public interface AccessoryPaymentOperations {
        /**
         * Called before the lookup; its success triggers the lookup and its failure aborts with
         * ACCESSORY_ERROR.
         */
        void processAmount(PaymentAccessory paymentAccessory, BigDecimal transactionAmount, Currency currency, GenericOperationSuccessListener<Accessory,LocalizationPrompt> success, GenericOperationFailureListener<Accessory> fail);
        /**
         * Called after a successful backend abort while an accessory is connected; its success
         * reports ABORTED with the transaction's type.
         */
        void abortForTransaction(PaymentAccessory paymentAccessory, Transaction transaction, final TransactionType type, GenericOperationSuccessListener<Accessory,LocalizationPrompt> success, GenericOperationFailureListener<Accessory> fail);
    }
}
