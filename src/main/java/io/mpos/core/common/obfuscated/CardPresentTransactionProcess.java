/*
 * Drives one card-present payment from reader connection to a final result. It connects the
 * payment accessory, runs the configured preparation steps, and then gets a transaction in one of
 * three ways: reusing a given one, looking it up by session identifier, or registering a new one.
 * It then updates the accessory and starts the transaction on the provider. Control moves through
 * asynchronous callbacks: the connect and update listeners, the step callback, and the provider
 * listener interfaces this class implements and registers in its constructor. Provider events
 * become TransactionProcessDetails states reported through processDetailsReporter. Terminal paths
 * end in disconnectAccessoryDelayed or finishProcess, which reports completion and unregisters the
 * listeners.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.displayupdate.DefaultDisplayUpdateSupportFactory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.displayupdate.PINDisplayUpdateSupport;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.AbortTransactionListener;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionsupport.DefaultTransactionActionSupportFactory;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryUpdateListener;
import io.mpos.transactionprovider.BaseTransactionProcessListener;
import io.mpos.transactionprovider.DefaultAccessibilityModule;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingProcessStepParameters;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.ApplicationSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.DccSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.LanguageSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.parameters.DefaultTransactionParameters;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * This class represents a transaction process that can be used with all transaction types that require
 * a payment accessory.
 */
public class CardPresentTransactionProcess implements AccessoryComponentListener, ProviderComponentListener, TransactionListener, TransactionLookupWithSessionIdentifierListener, TransactionRegisterListener, StartableTransactionProcess {

    // region Fields
    private final DelayConfig delayConfig;

    /**
     * Set from the constructor's existingTransaction, from a session-identifier lookup, or from
     * registration, and null until one of these happens. The continue methods, requestAbort and
     * finishProcess all act on this field.
     */
    protected Transaction transaction;
    /**
     * Set only after a successful connect and cleared at the end of finishProcess.
     * disconnectAccessoryDelayed treats null as nothing to disconnect.
     */
    protected Accessory accessory;
    protected DefaultProvider provider;
    protected AccessoryParameters accessoryParameters;
    protected TransactionProcessParameters processParameters;
    protected TransactionProcessListener processListener;
    /**
     * Holds the reported state, details, error and arguments; every status change the process
     * listener sees passes through it.
     */
    protected TransactionProcessStateController processDetailsReporter;
    /**
     * When set, it also filters lookup callbacks meant for other processes, and an abort callback
     * aborts the registered transaction through it.
     */
    protected String sessionIdentifier; // optional - used to look up an already registered transaction
    /**
     * A DefaultTransactionParameters copy of the caller's parameters, or null when none were
     * given. TransactionTypeResolver.resolve receives it on most status updates, and registration
     * passes it to the provider.
     */
    protected TransactionParameters transactionParameters;
    protected final Profiler profiler;

    protected EventDispatcher eventDispatcher;

    /**
     * Created only when an abort callback runs with a session identifier; finishProcess removes it
     * from the provider together with the other listeners.
     */
    private AbortTransactionListener voidingListener;

    /**
     * Changed by updateAbortableState and by PIN display updates. While it is false, requestAbort
     * refuses and canBeAborted reports false.
     */
    private boolean abortable = true;
    /**
     * Set once by requestAbort and never cleared. startPreparation, resumeOrRegisterTransaction,
     * onTransactionRegisterSuccess and startAccessoryUpdate check it, so an abort requested
     * mid-flow takes effect at the next stage boundary instead of the flow going on.
     */
    private boolean abortRequested = false;
    /**
     * Guards abortProcess so the ABORTED report and the abort callback run at most once, even if
     * several stage checks see the same abort request.
     */
    private boolean abortCompleted = false;
    private boolean disconnectStarted = false;

    /**
     * Created in startPreparation; requestAbort cancels it only while the reported state is
     * PREPARING.
     */
    private ProcessStepSequence preparationProcess;

    private DefaultAccessoryModule accessoryModule;
    private DefaultAccessibilityModule accessibilityModule;
    /**
     * Marked ongoing in start and cleared again in finishProcess.
     */
    private ProcessTracker processTracker;

    /**
     * The connect and update handles are kept so requestAbort can cancel whichever is running, if
     * it reports canBeAborted.
     */
    private AccessoryProcess connectProcess;
    private AccessoryProcess updateProcess;

    /**
     * Chooses online or offline registration and online or offline accessory update; the
     * constructor overwrites this default with its argument.
     */
    private TransactionMode transactionMode = TransactionMode.ONLINE;
    /**
     * Cleared once startProviderTransaction hands the transaction to the provider. The abort
     * success and failure callbacks disconnect only while it is still true.
     */
    private boolean transactionNotStarted = true;
    /**
     * Taken from the last TippingProcessStepParameters among the process steps and attached to a
     * newly registered transaction. It stays null if no such step exists.
     */
    private TippingParameters tippingParameters;

    //endregion

    // region Constructor

    public CardPresentTransactionProcess(Provider provider, TransactionMode transactionMode, AccessoryModule accessoryModule,
                                         DefaultAccessibilityModule accessibilityModule,
                                         ProcessTracker processTracker, TransactionParameters transactionParameters,
                                         AccessoryParameters accessoryParameters, TransactionProcessParameters processParameters,
                                         TransactionProcessListener processListener, String sessionIdentifier,
                                         Transaction existingTransaction, DelayConfig delayConfig, Profiler profiler) {

        this.profiler = profiler;
        this.delayConfig = delayConfig;
        this.transactionMode = transactionMode;
        // The cast requires a DefaultAccessoryModule; any other AccessoryModule implementation
        // fails here with a ClassCastException.
        this.accessoryModule = (DefaultAccessoryModule) accessoryModule;
        this.accessibilityModule = accessibilityModule;
        this.processTracker = processTracker;
        this.processListener = processListener;
        this.sessionIdentifier = sessionIdentifier;

        // A given transaction makes resumeOrRegisterTransaction skip both lookup and registration.
        if (existingTransaction != null) {
            this.transaction = existingTransaction;
        }

        if (processParameters != null) {
            this.processParameters = processParameters;
        } else {
            // ensure there are process parameters available for later
            this.processParameters = new TransactionProcessParameters.Builder().build();
        }

        // A null provider passes the cast and then reaches the IllegalStateException below; a
        // provider of another type throws ClassCastException instead.
        this.provider = (DefaultProvider)provider;

        if (this.provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }

        // The dispatcher is handed to the state controller and is used by fireEvent for listener
        // callbacks.
        this.eventDispatcher = this.provider.getPlatformToolkit().getEventDispatcher();

        // The caller's parameters are wrapped in a new DefaultTransactionParameters. When they are
        // null, transactionParameters stays null and registration receives null.
        if (transactionParameters != null) {
            this.transactionParameters = new DefaultTransactionParameters(transactionParameters);
        }
        if (accessoryParameters != null) {
            this.accessoryParameters = accessoryParameters;
        }



        // The controller must exist before addProviderListeners, because provider callbacks report
        // through it.
        this.processDetailsReporter = new TransactionProcessStateController("CardPresentTransactionProcess", this, eventDispatcher, processListener);
        this.processDetailsReporter.updateDetails(TransactionProcessDetailsStateDetails.INITIALIZED, TransactionTypeResolver.resolve(this.transactionParameters));
        // Listeners are registered at construction rather than in start, so this instance receives
        // provider events from now until finishProcess removes them.
        this.addProviderListeners();
    }

    // endregion

    // region Lifecycle

    @Override
    public void start() {
        // Resets the profiler for a run triggered by the transaction provider; the measurement
        // begun here is ended and persisted in finishProcess.
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER, transactionMode);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, "starting transaction using process CardPresentTransactionProcess");

        // finishProcess clears this flag again.
        this.processTracker.setCardProcessOngoing(true);
        this.ensureAccessoryConnected();
    }

    /**
     * Reports CONNECTING_TO_ACCESSORY only when the module says the reader is not yet connected.
     * It then calls connectToAccessory in either case, so an already connected reader still goes
     * through the same connect listener and reaches startPreparation.
     */
    protected void ensureAccessoryConnected() {
        if (!this.accessoryModule.isConnected(this.accessoryParameters)) {
            this.processDetailsReporter.updateDetails(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY, TransactionTypeResolver.resolve(this.transactionParameters));
        }

        this.connectToAccessory();
    }

    /**
     * Runs after a successful connect. If steps exist it first cancels the idle-screen timeout,
     * then honors a pending abort, and otherwise builds a ProcessStepSequence. Its callback
     * continues to resumeOrRegisterTransaction when the steps complete, or posts the error and
     * disconnects when they fail.
     */
    private void startPreparation() {

        // stop the idle screen timeout while process steps are pending
        if (accessory instanceof AbstractPaymentAccessory
                && processParameters.getSteps() != null && !processParameters.getSteps().isEmpty()) {
            ((AbstractPaymentAccessory) accessory).getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        }

        // An abort requested while connecting is acted on here, with disconnect set to true
        // because the accessory is connected by now.
        if (this.abortRequested) {
            this.abortProcess(true, this.createAbortCallback());
            return;
        }

        this.preparationProcess = new ProcessStepSequence(
                new ProcessStepFactory(),
                new ProcessStepCallback() {
                    @Override
                    public void onStepCompleted() {
                        // The whole step list is copied and scanned; if several tipping steps
                        // exist, the last one wins.
                        List stepParameters = new ArrayList<>(processParameters.getSteps());

                        for (int i = 0; i < stepParameters.size(); i++) {
                            if (stepParameters.get(i) instanceof TippingProcessStepParameters) {
                                tippingParameters = ((TippingProcessStepParameters) stepParameters.get(i)).getParameters();
                            }
                        }

                        resumeOrRegisterTransaction();
                    }

                    @Override
                    public void onStepFailed(MposError error) {
                        // An ACCESSORY_REQUIRES_UPDATE failure counts as completion, because the
                        // accessory update runs later in startAccessoryUpdate. Every other error
                        // is posted and the accessory is disconnected, which then finishes the
                        // process.
                        if (error.getErrorType() == ErrorType.ACCESSORY_REQUIRES_UPDATE) {
                            onStepCompleted();
                        } else {
                            processDetailsReporter.postError(error, false, TransactionTypeResolver.resolve(transactionParameters));
                            disconnectAccessoryDelayed();
                        }
                    }
                },
                new ProcessStepContext() {
                    @Override
                    public void onStateChanged(TransactionProcessDetailsStateDetails details) {
                        processDetailsReporter.updateDetails(details, TransactionTypeResolver.resolve(transactionParameters));
                    }

                    @Override
                    public String getIdentifier() {
                        // The context's identifier is the session identifier, which is null when
                        // the caller gave none.
                        return sessionIdentifier;
                    }

                    @Override
                    public TransactionParameters getTransactionParameters() {
                        return transactionParameters;
                    }

                    @Override
                    public Accessory getAccessory() {
                        return accessory;
                    }
                },
                profiler);

        // processParameters is never null here because the constructor builds an empty set when
        // needed; getSteps may still be null or empty, as the idle-screen check above allows.
        this.preparationProcess.start(this.processParameters.getSteps());
    }

    /**
     * The returned callback gets the disconnect flag from abortProcess. With a session identifier,
     * it asks the provider to abort that transaction with MERCHANT_ABORTED and waits for either
     * result before finishing or disconnecting. Without one, it finishes or disconnects at once.
     */
    private AbortCallback createAbortCallback() {
        return finished -> {
            if (sessionIdentifier != null) {
                voidingListener = new AbortTransactionListener() {
                    @Override
                    public void onTransactionAbortSuccess() {
                        finishOrDisconnect(finished);
                    }

                    @Override
                    public void onTransactionAbortFailure(MposError mposError) {
                        finishOrDisconnect(finished);
                    }
                };

                // The voiding listener is registered before the abort request, so it is in place
                // whenever the provider reports the result.
                provider.addTransactionVoidingListener(voidingListener);
                provider.abortTransaction(sessionIdentifier, AbortReason.MERCHANT_ABORTED);
            } else {
                finishOrDisconnect(finished);
            }
        };
    }

    /**
     * Picks the transaction source in priority order. A given transaction goes straight to the
     * accessory update. Otherwise a session identifier starts an asynchronous lookup, answered by
     * the lookup callbacks. With neither, a new transaction is registered, and the register
     * callbacks continue the flow.
     */
    private void resumeOrRegisterTransaction() {
        if (this.abortRequested) {
            this.abortProcess(true, this.createAbortCallback());
            return;
        }

        // we may have the tx we want to use in the request
        if (this.transaction != null) {
            this.processDetailsReporter.setTransaction(this.transaction);
            this.storeTransactionParameters();
            this.startAccessoryUpdate();

        // we may have a tx ID we can use to look up the tx
        } else if (this.sessionIdentifier != null) {
            this.processDetailsReporter.updateDetails(TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_QUERYING, TransactionTypeResolver.resolve(this.transactionParameters));
            provider.lookupTransactionWithSessionIdentifier(this.sessionIdentifier);

        // there's neither a tx to reuse nor a tx ID to look up the tx
        } else {
            this.processDetailsReporter.updateDetails(TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_REGISTERING, TransactionTypeResolver.resolve(this.transactionParameters));
            this.registerTransactionWithProvider();
        }
    }

    /**
     * The result arrives asynchronously through onTransactionRegisterSuccess or
     * onTransactionRegisterFailure.
     */
    private void registerTransactionWithProvider() {
        if (transactionMode == TransactionMode.ONLINE) {
            provider.registerTransaction(this.transactionParameters);
        } else {
            provider.registerTransactionOffline(this.transactionParameters);
        }
    }

    // endregion

    // region Helper

    protected void addProviderListeners() {
        // The same instance is registered under five listener types, and removeProviderListeners
        // undoes exactly these five.
        this.provider.addTransactionListener(this);
        this.provider.addTransactionRegisterListener(this);
        this.provider.addAccessoryComponentListener(this);
        this.provider.addProviderComponentListener(this);
        this.provider.addTransactionLookupWithSessionIdentifierListener(this);
    }

    protected void removeProviderListeners() {
        this.provider.removeTransactionListener(this);
        this.provider.removeTransactionRegisterListener(this);
        this.provider.removeAccessoryComponentListener(this);
        this.provider.removeProviderComponentListener(this);
        this.provider.removeTransactionLookupWithSessionIdentifierListener(this);
    }

    // endregion

    // region Accessory Handling

    private void connectToAccessory() {
        // The handle is stored so requestAbort can cancel the connect. handleCompleted picks the
        // next step: ABORTED aborts without a disconnect, FAILED with an error posts it and
        // finishes, and any other outcome stores the accessory and starts preparation.
        this.connectProcess = this.accessoryModule.connectToAccessory(
                this.accessoryParameters,
                new AccessoryConnectListener() {
                    public void handleStatusChange(AccessoryProcessDetails data)
                    {
                        switch (data.getStateDetails())
                        {
                            // Only retry updates are forwarded, as WAITING_FOR_READER with the
                            // connect information as arguments; other connect states are ignored.
                            case CONNECTING_TO_ACCESSORY_RETRYING:
                                processDetailsReporter.updateDetailsWithArguments(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_READER, data.getInformation());
                                break;

                            default:
                        }
                    }

                    public void handleCompleted(Accessory accessory, AccessoryProcessDetails data) {

                        // No disconnect here, because the connection never completed and the
                        // accessory field is still null.
                        if (data.getState() == AccessoryProcessDetailsState.ABORTED) {
                            Log.i("CardPresentTransactionProcess", "accessory connect cancelled");
                            abortProcess(false, createAbortCallback());
                        } else if (data.getState() == AccessoryProcessDetailsState.FAILED && data.getError() != null) {
                            // A FAILED state that carries no error does not enter this branch; it
                            // falls to the else branch and continues with the accessory it got.
                            MposError error = data.getError();
                            Log.i("CardPresentTransactionProcess", "acc connect failure=" + data.getError());
                            processDetailsReporter.postError(error, false, TransactionTypeResolver.resolve(transactionParameters));
                            // The process finishes directly rather than through a disconnect,
                            // because no accessory was stored.
                            finishProcess();
                        } else {
                            Log.i("CardPresentTransactionProcess", "acc connect");
                            // The accessory must be stored before startPreparation, whose
                            // idle-screen check and step context read this field.
                            CardPresentTransactionProcess.this.accessory = accessory;

                            startPreparation();
                        }
                    }

                    // The generic callbacks cast their untyped arguments and delegate to the typed
                    // handlers above.
                    @Override
                    public void onCompleted(Object process, Object accessory, Object details) {
                        handleCompleted((Accessory) accessory, (AccessoryProcessDetails) details);
                    }

                    @Override
                    public void onStatusChanged(Object process, Object accessory, Object details) {
                        handleStatusChange((AccessoryProcessDetails) details);
                    }
                });

    }

    // endregion

    // region TX Handling

    private void startProviderTransaction() {
        // Hands the transaction and the connected accessory to the provider. From here on, its
        // state, action and result events drive the process.
        this.provider.startTransaction(this.transaction, this.accessory);
        this.transactionNotStarted = false;
    }

    /**
     * A null reason uses the provider's abort without a reason. The result comes back through
     * onTransactionAbortSuccess or onTransactionAbortFailure.
     */
    private void abortProviderTransaction(AbortReason reason) {
        if (reason == null) {
            this.provider.abortTransaction(this.transaction);
        } else {
            this.provider.abortTransaction(this.transaction, reason);
        }
    }

    /**
     * Listener callbacks are posted through the platform event dispatcher.
     */
    private void fireEvent(Runnable event) {
        this.eventDispatcher.fire(event);
    }

    // endregion

    // region General Handling

    private void abortProcess(boolean disconnect, AbortCallback callback) {
        // Once an abort has completed, later calls return without effect.
        if (abortCompleted) {
            return;
        }

        abortCompleted = true;
        // The ABORTED state is reported before the callback runs, so it is already in place when
        // the disconnect or finish happens.
        processDetailsReporter.updateState(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);

        // The flag passes through to the callback, which ends in disconnectAccessoryDelayed when
        // it is true and in finishProcess when it is false.
        callback.onAbortDone(disconnect);
    }

    /**
     * True goes through the delayed disconnect, which calls finishProcess itself when the
     * disconnect completes; false finishes directly.
     */
    private void finishOrDisconnect(boolean shouldDisconnect) {
        if (shouldDisconnect) {
            disconnectAccessoryDelayed();
        } else {
            finishProcess();
        }
    }

    /**
     * Entry point for every terminal path once an accessory may be connected. It is synchronized,
     * and disconnectStarted is set as soon as the delayed disconnect is scheduled, so a call made
     * after that, even within the delay, returns here.
     */
    private synchronized void disconnectAccessoryDelayed() {

        // prevents a second disconnect, which would throw an exception
        if (disconnectStarted) {
            return;
        }

        // The accessory is null before a connect succeeds or after finishProcess has cleared it.
        // In that case the method returns without calling finishProcess.
        if (accessory == null) // e.g. protocol errors etc.
        {
            return;
        }

        // With keep-alive the reader stays connected and the process finishes at once, unless the
        // reader reports CONNECTED_BUT_UNAVAILABLE; in that case it is disconnected anyway.
        if(this.accessoryParameters.isKeepAlive() && accessory.getConnectionState() != AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
            Log.i("CardPresentTransactionProcess", "accessory params indicate keep alive");

            this.finishProcess();
            return;
        }

        long disconnectDelay;

        // The cast assumes that the connected accessory is a PaymentAccessory.
        PaymentAccessory paymentAccessory = (PaymentAccessory) accessory;
        EnumSet<PaymentAccessoryFeatures> features = paymentAccessory.getPaymentAccessoryFeatures();
        // Embedded readers are disconnected without delay. Others wait the configured device
        // disconnect delay, which Task.delay takes in milliseconds.
        if (features.contains(PaymentAccessoryFeatures.ANDROID_EMBEDDED)) {
            disconnectDelay = 0l;
        } else {
            disconnectDelay = delayConfig.getDeviceDisconnectDelay();
        }
        // The flag is set before scheduling, while still inside the synchronized method, so any
        // call during the delay or after it sees the flag and returns.
        disconnectStarted = true;
        // The disconnect runs in a Bolts continuation after the delay, and it reads the accessory
        // field when it runs, not when it was scheduled.
        Task.delay(disconnectDelay).continueWith(task -> {

            accessoryModule.disconnectFromAccessory(accessory,
                    new AccessoryDisconnectListener2() {

                        public void handleCompleted(AccessoryProcessDetails data) {

                            // The disconnect's success or failure is only logged; both outcomes
                            // finish the process.
                            if (data.getError() != null) {
                                Log.i("CardPresentTransactionProcess", "accessory disconnect failure: " + data.getError());
                            } else {
                                Log.i("CardPresentTransactionProcess", "accessory disconnect success");
                            }

                            finishProcess();
                        }

                        @Override
                        public void onCompleted(Object process, Object accessory, Object details) {
                            handleCompleted((AccessoryProcessDetails) details);
                        }

                        @Override
                        public void onStatusChanged(Object process, Object accessory, Object details) {

                        }

                    });
            // The continuation has no result of its own, so it returns null.
            return null;
        });
    }

    /**
     * Reached once a transaction is known, whether given, looked up or registered. After the abort
     * check it binds the accessory to the transaction and starts the online or offline update.
     * accessoryUpdateListener then starts or aborts the provider transaction.
     */
    private void startAccessoryUpdate() {
        if (this.abortRequested) {
            this.abortProcess(true, this.createAbortCallback());
            return;
        }

        ((DefaultTransaction) transaction).setAccessory((AbstractPaymentAccessory) accessory);

        // The update handle is kept in updateProcess so requestAbort can cancel it during
        // CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE.
        if (transactionMode == TransactionMode.ONLINE) {
            updateProcess = this.accessoryModule.updateAccessory(this.accessory, accessoryUpdateListener);
        } else {
            updateProcess = this.accessoryModule.updateAccessoryOffline(this.accessory, accessoryUpdateListener);
        }
    }

    /**
     * The last step of the process. If no error was posted, it resolves the prompt arguments for
     * the final state. It then ends the profiler measurement, clears the ongoing flag, notifies
     * completion, drops the accessory and unregisters the listeners, so later provider events no
     * longer reach this process.
     */
    protected void finishProcess() {
        if (!this.processDetailsReporter.hasError()) {
            // Two null entries are the default arguments. Only a partially approved transaction
            // with a known accessory replaces them with one string: the transaction amount
            // formatted with its currency in the accessory's locale.
            String[] arguments = new String[2];
            if (transaction != null && accessory != null && transaction.getStatusDetails().getCode() == TransactionStatusDetailsCodes.APPROVED_PARTIALLY) {
                arguments = new String[]{new CurrencyWrapper(transaction.getCurrency(), accessory.getLocale()).formatAmountAndCurrency(transaction.getAmount())};
            }

            TransactionPromptResolver promptResolver = new TransactionPromptResolver();
            // The resolver gets the current details state, the transaction, which may be null, and
            // the arguments chosen above.
            String[] args = promptResolver.resolveStrings( this.processDetailsReporter.getDetails().getStateDetails(), (DefaultTransaction) this.transaction, arguments);
            this.processDetailsReporter.updateArguments(args);
        }

        if (this.transaction != null) {
            // The log message carries the final transaction status when a transaction exists.
            profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, "completed transaction with result " + this.transaction.getStatus());
        } else {
            profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, "completed without transaction");
        }
        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

        this.processTracker.setCardProcessOngoing(false);

        // Completion is notified while the accessory is still set, so the listener can read it
        // through getAccessory during the callback.
        this.processDetailsReporter.notifyCompleted();

        // After this, a repeated disconnectAccessoryDelayed call finds no accessory and returns.
        this.accessory = null;

        removeProviderListeners();
        // The voiding listener is removed separately because addProviderListeners did not register
        // it.
        this.provider.removeTransactionVoidingListener(voidingListener);
    }

    // endregion

    // region Transaction action response

    @Override
    public void continueWithCustomerSignature(byte[] signature, boolean result) {
        // Each continue method builds a response with the provider's response factory and resumes
        // the same transaction with the matching action. requestAbort calls this one with null and
        // false to decline a pending signature.
        TransactionActionResponse transactionActionResponse = this.provider.getTransactionActionResponseFactory().createResponseForSignatureAction(signature, result);
        this.provider.continueTransaction(transaction, TransactionAction.CUSTOMER_SIGNATURE, transactionActionResponse);
    }

    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        // Answers the same CUSTOMER_SIGNATURE action, but with a response for a signature taken on
        // the receipt.
        TransactionActionResponse transactionActionResponse = this.provider.getTransactionActionResponseFactory().createResponseForSignatureOnReceiptAction();
        this.provider.continueTransaction(transaction, TransactionAction.CUSTOMER_SIGNATURE, transactionActionResponse);
    }

    @Override
    public void continueWithCustomerIdentityVerified(boolean result) {
        // requestAbort passes false here to refuse identification while that action is pending.
        TransactionActionResponse transactionActionResponse = this.provider.getTransactionActionResponseFactory().createResponseForIdentificationAction(result);
        this.provider.continueTransaction(transaction, TransactionAction.CUSTOMER_IDENTIFICATION, transactionActionResponse);
    }

    @Override
    public void continueWithSelectedApplication(ApplicationInformation applicationInformation) {
        // The chosen application is wrapped into the APPLICATION_SELECTION response.
        TransactionActionResponse transactionActionResponse = this.provider.getTransactionActionResponseFactory().createResponseForApplicationSelection(applicationInformation);
        this.provider.continueTransaction(transaction, TransactionAction.APPLICATION_SELECTION, transactionActionResponse);
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        // The credit and debit choices answer the same CREDIT_DEBIT_SELECTION action and differ
        // only in the response.
        TransactionActionResponse transactionActionResponse = this.provider.getTransactionActionResponseFactory().createResponseForCreditDebitSelectionWithCredit();
        this.provider.continueTransaction(transaction, TransactionAction.CREDIT_DEBIT_SELECTION, transactionActionResponse);
    }

    @Override
    public void continueCreditDebitSelectionWithDebit() {
        TransactionActionResponse transactionActionResponse = this.provider.getTransactionActionResponseFactory().createResponseForCreditDebitSelectionWithDebit();
        this.provider.continueTransaction(transaction, TransactionAction.CREDIT_DEBIT_SELECTION, transactionActionResponse);
    }

    @Override
    public void continueDccSelectionWithOriginalAmount() {
        // The original and converted amount choices both answer DCC_SELECTION with different
        // responses.
        TransactionActionResponse transactionActionResponse = this.provider.getTransactionActionResponseFactory().createResponseForDccSelectionOriginal();
        this.provider.continueTransaction(transaction, TransactionAction.DCC_SELECTION, transactionActionResponse);
    }

    @Override
    public void continueDccSelectionWithConvertedAmount() {
        TransactionActionResponse transactionActionResponse = this.provider.getTransactionActionResponseFactory().createResponseForDccSelectionConverted();
        this.provider.continueTransaction(transaction, TransactionAction.DCC_SELECTION, transactionActionResponse);
    }

    @Override
    public void continueCheckingSavingsSelectionWithChecking() {
        // The checking and savings choices both answer ACCOUNT_SELECTION.
        TransactionActionResponse transactionActionResponse = this.provider.getTransactionActionResponseFactory().createResponseForInteracAccountChecking();
        this.provider.continueTransaction(transaction, TransactionAction.ACCOUNT_SELECTION, transactionActionResponse);
    }

    @Override
    public void continueCheckingSavingsSelectionWithSavings() {
        TransactionActionResponse transactionActionResponse = this.provider.getTransactionActionResponseFactory().createResponseForInteracAccountSaving();
        this.provider.continueTransaction(transaction, TransactionAction.ACCOUNT_SELECTION, transactionActionResponse);
    }

    @Override
    public void continueLanguageSelectionWith(Locale language) {
        // The chosen locale becomes the LANGUAGE_SELECTION response.
        TransactionActionResponse transactionActionResponse = this.provider.getTransactionActionResponseFactory().createResponseForLanguageSelection(language);
        this.provider.continueTransaction(transaction, TransactionAction.LANGUAGE_SELECTION, transactionActionResponse);
    }

    // endregion

    // region Transaction access

    @Override
    public Transaction getTransaction() {
        // Null until a transaction is given, looked up or registered.
        return transaction;
    }

    // endregion

    // region Accessory events

    @Override
    public void onAccessoryBatteryEvent(Accessory accessory, AccessoryBatteryState batteryState, int percentage) { }

    /**
     * Card, key and battery events reach this instance through the registered component listener
     * but are ignored.
     */
    @Override
    public void onAccessoryCardEvent(Accessory accessory, AccessoryCardEvent event) { }

    @Override
    public void onAccessoryKeyEvent(Accessory accessory, AccessoryKeyEvent event) { }

    // endregion

    // region Transaction lookup events

    @Override
    public void onTransactionLookupWithSessionIdentifierSuccess(String sessionIdentifier, Transaction transaction) {
        // Lookup results reach every registered listener, so results for another session
        // identifier are ignored, and a process without its own identifier ignores them all.
        if (this.sessionIdentifier == null || !this.sessionIdentifier.equals(sessionIdentifier)) {
            return;
        }

        Log.i("CardPresentTransactionProcess", "tx lookup success");

        // From here the flow matches the given-transaction path: MOTO workflow settings are
        // stored, then the accessory is updated.
        this.transaction = transaction;
        this.processDetailsReporter.setTransaction(this.transaction);

        this.storeTransactionParameters();

        this.startAccessoryUpdate();
    }

    @Override
    public void onTransactionLookupWithSessionIdentifierFailure(String sessionIdentifier, MposError mposError) {
        // The same identifier filter keeps other processes' lookup failures out.
        if (this.sessionIdentifier == null || !this.sessionIdentifier.equals(sessionIdentifier)) {
            return;
        }

        Log.i("CardPresentTransactionProcess", "tx lookup failure=" + mposError);

        this.processDetailsReporter.postError(mposError, false, TransactionTypeResolver.resolve(this.transactionParameters));

        // A lookup failure ends the process through the delayed disconnect, because the accessory
        // is connected by this point.
        disconnectAccessoryDelayed();
    }

    /**
     * Separates abortProcess from how the abort ends; createAbortCallback supplies the
     * implementation used at every call site here.
     */
    private interface AbortCallback {

        void onAbortDone(boolean disconnect);
    }

    // endregion

    // region Transaction register events

    @Override
    public void onTransactionRegisterSuccess(Transaction transaction) {

        // Registration runs only without a session identifier, so here the abort callback
        // disconnects without a provider abort call.
        if (this.abortRequested) {
            this.abortProcess(true, this.createAbortCallback());
            return;
        }

        Log.i("CardPresentTransactionProcess", "tx registration success");

        this.transaction = transaction;

        // Tipping parameters from the preparation steps, possibly null, are attached before the
        // listener hears about the registration.
        this.transaction.setTippingParameters(tippingParameters);

        this.processDetailsReporter.setTransaction(this.transaction);

        // notify a listener that registration has completed
        if (this.processListener instanceof TransactionProcessWithRegistrationListener) {
            // Only a listener implementing TransactionProcessWithRegistrationListener receives the
            // registered transaction, and it gets it through the event dispatcher.
            this.fireEvent(() -> ((TransactionProcessWithRegistrationListener) processListener).onRegistered(CardPresentTransactionProcess.this, this.transaction));
        }

        // MOTO settings are applied before the accessory update, which is what leads to the
        // provider start.
        this.storeTransactionParameters();

        this.startAccessoryUpdate();
    }

    @Override
    public void onTransactionRegisterFailure(MposError mposError) {
        Log.i("CardPresentTransactionProcess", mposError.getDeveloperInfo());
        Log.i("CardPresentTransactionProcess", "tx registration failure=" + mposError);
        // The error is posted with the same false flag used for other failures that are not
        // inconclusive, and the disconnect then finishes the process.
        this.processDetailsReporter.postError(mposError, false, TransactionTypeResolver.resolve(this.transactionParameters));
        disconnectAccessoryDelayed();
    }

    // endregion

    //region Accessory update callback

    private final AccessoryUpdateListener accessoryUpdateListener =
            new AccessoryUpdateListener() {
                // Only UPDATING_ACCESSORY is reported, as CONNECTING_TO_ACCESSORY_UPDATING; other
                // update states are ignored.
                public void handleStatusChange(AccessoryProcessDetails accessoryProcessDetails) {
                    switch (accessoryProcessDetails.getStateDetails()) {
                        case UPDATING_ACCESSORY:
                            processDetailsReporter.updateDetails(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_UPDATING, TransactionTypeResolver.resolve(transactionParameters));
                            break;

                        default:
                    }
                }

                // Decides how the registered transaction goes on after the update. An aborted
                // update aborts it with no reason given. A failure with an error posts the error
                // and aborts it. Any other outcome starts it. Abort results then reach the abort
                // callbacks, which disconnect because the transaction was never started.
                public void handleCompleted(AccessoryProcessDetails accessoryProcessDetails) {
                    if (accessoryProcessDetails.getState() == AccessoryProcessDetailsState.ABORTED) {
                        abortProviderTransaction(null);
                    } else if (accessoryProcessDetails.getState() == AccessoryProcessDetailsState.FAILED && accessoryProcessDetails.getError() != null) {
                        MposError error = accessoryProcessDetails.getError();
                        processDetailsReporter.postError(error, false, TransactionTypeResolver.resolve(transactionParameters));

                        // ACCESSORY_NOT_WHITELISTED errors keep their own abort reason; every
                        // other update error becomes ACCESSORY_ERROR.
                        AbortReason reason = accessoryProcessDetails.getError().getErrorType() == ErrorType.ACCESSORY_NOT_WHITELISTED ? AbortReason.ACCESSORY_NOT_WHITELISTED : AbortReason.ACCESSORY_ERROR;
                        abortProviderTransaction(reason);
                    } else {
                        startProviderTransaction();
                    }
                }

                @Override
                public void onCompleted(Object process, Object accessory, Object details) {
                    handleCompleted((AccessoryProcessDetails) details);
                }

                @Override
                public void onStatusChanged(Object process, Object accessory, Object details) {
                    handleStatusChange((AccessoryProcessDetails) details);
                }
            };

    //endregion

    // region Process requests

    @Override
    public void removeTransactionProcessListener() {
        // The listener is detached both here and in the state controller, so later updates reach
        // no listener.
        this.processListener = null;
        if (this.processDetailsReporter != null) {
            this.processDetailsReporter.setListener(null);
        }
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener transactionProcessListener) {
        // The new listener replaces the old one in both places, and later action and registration
        // callbacks use it.
        this.processListener = transactionProcessListener;
        if (this.processDetailsReporter != null) {
            this.processDetailsReporter.setListener(transactionProcessListener);
        }
    }

    @Override
    public Accessory getAccessory()
    {
        return this.accessory;
    }

    @Override
    public TransactionProcessDetails getDetails()
    {
        return this.processDetailsReporter.getDetails();
    }

    @Override
    public boolean canBeAborted()
    {
        // Also false once an abort has been requested, so a second request is refused.
        return (!this.abortRequested && this.abortable);
    }

    @Override
    public boolean requestAbort()
    {
        Log.i("CardPresentTransactionProcess", "transaction=" + this.transaction + " accessory=" + this.accessory + " details=" + this.processDetailsReporter.getDetails());

        // Only the first request made while abortable takes effect. It sets abortRequested, which
        // later stage checks act on, and then tries to interrupt whatever is running. True means
        // the request was accepted, not that the abort has finished.
        if (!this.abortRequested && this.abortable)
        {
            this.abortRequested = true;

            // While connecting, a running connect is cancelled first; the update is cancelled only
            // in the CHECKING_FOR_UPDATE details state.
            if (this.processDetailsReporter.getDetails().getState() == TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY)
            {
                TransactionProcessDetailsStateDetails details = this.processDetailsReporter.getDetails().getStateDetails();
                if (this.connectProcess != null && connectProcess.canBeAborted())
                {
                    connectProcess.requestAbort();
                }
                else if (details == TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE && this.updateProcess != null && this.updateProcess.canBeAborted())
                {
                    this.updateProcess.requestAbort();
                }
            }
            else if (this.processDetailsReporter.getDetails().getState() == TransactionProcessDetailsState.PREPARING && this.preparationProcess != null)
            {
                // After cancellation, any continuation that reaches resumeOrRegisterTransaction
                // sees abortRequested and aborts there.
                this.preparationProcess.cancel();
            }
            else if ((this.transaction != null) && Helper.isInEnum((TransactionProcessDetailsStateDetails) this.processDetailsReporter.getDetails().getStateDetails(), new TransactionProcessDetailsStateDetails[] {TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_PRESENTATION, TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_ADDRESS_INPUT, TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_DATA_INPUT, TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_VERIFICATION_RESULTS_CONFIRMATION}))
            {
                // In the four waiting-for-input details states, the provider transaction is
                // aborted directly with no reason given.
                this.abortProviderTransaction(null);
            }
            else if ((this.transaction != null) && this.processDetailsReporter.getDetails().getStateDetails() == TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED)
            {
                // For a pending action, signature and identification are declined through their
                // normal answers, and selection actions abort the transaction. Every other state
                // changes nothing beyond the flag already set.
                switch (transaction.getState()) {
                    case AWAITING_SIGNATURE:
                        this.continueWithCustomerSignature(null, false);
                        break;

                    case AWAITING_IDENTIFICATION:
                        this.continueWithCustomerIdentityVerified(false);
                        break;

                    case AWAITING_CREDIT_DEBIT_SELECTION:
                    case AWAITING_CHECKING_SAVINGS_SELECTION:
                    case AWAITING_APPLICATION_SELECTION:
                    case AWAITING_DCC_SELECTION:
                        abortProviderTransaction(null);
                        break;

                    case UNKNOWN:
                    case AWAITING_CARD:
                    case AWAITING_CARD_IDENTIFICATION:
                    case AWAITING_AMOUNT_CONFIRMATION:
                    case AWAITING_PIN:
                    case AWAITING_EXECUTION:
                    case AWAITING_COMPLETION:
                    case ENDED:
                    case IDLE:
                    case AWAITING_CARD_DATA_INPUT:
                    case AWAITING_ADDRESS_INPUT:
                    case AWAITING_CARD_REMOVAL:
                    case AWAITING_VERIFICATION_RESULTS_CONFIRMATION:
                    case AWAITING_ORDER_TYPE_INPUT:
                    default:
                        break;
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    // endregion

    // region Transaction events

    @Override
    public void onTransactionStateChange(Transaction transaction, TransactionState state, boolean userInteractionRequired) {

        // These defaults stand for states the switch does not change. For example,
        // AWAITING_EXECUTION or AWAITING_CHECKING_SAVINGS_SELECTION report PROCESSING/PROCESSING.
        TransactionProcessDetailsState details = TransactionProcessDetailsState.PROCESSING;
        TransactionProcessDetailsStateDetails detailsDetails = TransactionProcessDetailsStateDetails.PROCESSING;

        // A null state is dropped before updateAbortableState, whose switch would throw a
        // NullPointerException on null.
        if (state == null) {
            return;
        }

        String s = "--> Transaction State: " + state + " status:" + transaction.getStatus() + " status code:" + transaction.getStatusDetails().getCode().name();

        // Abortability is updated for every non-null state, including IDLE, which returns below
        // without a report.
        updateAbortableState(state);

        switch (state) {
            case AWAITING_COMPLETION:
                detailsDetails = TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED;
                break;

            // ENDED maps the final status to a terminal state. For example, APPROVED with code
            // APPROVED_PARTIALLY gives state APPROVED with details APPROVED_PARTIALLY, and a
            // status not listed leaves PROCESSING/PROCESSING.
            case ENDED:
                if (TransactionStatus.APPROVED.equals(transaction.getStatus())) {
                    details = TransactionProcessDetailsState.APPROVED;
                    detailsDetails = TransactionProcessDetailsStateDetails.APPROVED;

                    if (transaction.getStatusDetails().getCode() == TransactionStatusDetailsCodes.APPROVED_PARTIALLY) {
                        detailsDetails = TransactionProcessDetailsStateDetails.APPROVED_PARTIALLY;
                    }
                } else if (TransactionStatus.ACCEPTED.equals(transaction.getStatus())) {
                    details = TransactionProcessDetailsState.ACCEPTED;
                    detailsDetails = TransactionProcessDetailsStateDetails.ACCEPTED;
                } else if (TransactionStatus.DECLINED.equals(transaction.getStatus())) {
                    details = TransactionProcessDetailsState.DECLINED;
                    detailsDetails = TransactionProcessDetailsStateDetails.DECLINED;
                } else if (TransactionStatus.ABORTED.equals(transaction.getStatus())) {
                    details = TransactionProcessDetailsState.ABORTED;
                    detailsDetails = TransactionProcessDetailsStateDetails.ABORTED;
                } else if (TransactionStatus.ERROR.equals(transaction.getStatus())) {
                    details = TransactionProcessDetailsState.FAILED;
                    detailsDetails = TransactionProcessDetailsStateDetails.FAILED;
                } else if (TransactionStatus.INCONCLUSIVE.equals(transaction.getStatus())) {
                    details = TransactionProcessDetailsState.INCONCLUSIVE;
                    detailsDetails = TransactionProcessDetailsStateDetails.INCONCLUSIVE;
                }
                break;

            case UNKNOWN:
                details = TransactionProcessDetailsState.FAILED;
                detailsDetails = TransactionProcessDetailsStateDetails.FAILED;
                break;

            case AWAITING_CARD:
                details = TransactionProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;
                detailsDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_PRESENTATION;
                break;

            // PIN entry keeps the PROCESSING state and changes only the details.
            case AWAITING_PIN:
                detailsDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PIN;
                break;

            case AWAITING_SIGNATURE:
            case AWAITING_IDENTIFICATION:
            case AWAITING_CREDIT_DEBIT_SELECTION:
            case AWAITING_APPLICATION_SELECTION:
            case AWAITING_DCC_SELECTION:
                // These action states map to PROCESSING_ACTION_REQUIRED, which requestAbort checks
                // in order to decline or abort the pending action.
                detailsDetails = TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED;
                break;

            case AWAITING_CARD_REMOVAL:
                details = TransactionProcessDetailsState.WAITING_FOR_CARD_REMOVAL;
                detailsDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_REMOVAL;
                break;

            // IDLE produces neither a report nor an accessibility update.
            case IDLE:
                return;

            case AWAITING_ORDER_TYPE_INPUT:
                details = TransactionProcessDetailsState.WAITING_FOR_ORDER_TYPE_INPUT;
                detailsDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_ORDER_TYPE_INPUT;
                break;

            case AWAITING_CARD_DATA_INPUT:
                details = TransactionProcessDetailsState.WAITING_FOR_CARD_DATA_INPUT;
                detailsDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_DATA_INPUT;
                break;

            case AWAITING_ADDRESS_INPUT:
                details = TransactionProcessDetailsState.WAITING_FOR_ADDRESS_INPUT;
                detailsDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_ADDRESS_INPUT;
                break;
            case AWAITING_VERIFICATION_RESULTS_CONFIRMATION:
                details = TransactionProcessDetailsState.WAITING_FOR_VERIFICATION_DATA_CONFIRMATION;
                detailsDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_VERIFICATION_RESULTS_CONFIRMATION;
                break;

            default:
                break;
        }

        this.processDetailsReporter.updateState(details, detailsDetails);
        // The accessibility module receives every state that reaches this point, after the
        // controller has been updated.
        this.accessibilityModule.transactionStateChanged(transaction);
    }

    /**
     * Card identification, PIN, amount confirmation, execution, completion, removal, end and
     * unknown states block aborts. Idle, customer-action, card-data and card-presentation states
     * allow them again. States in neither list, such as AWAITING_ADDRESS_INPUT, keep the previous
     * value.
     */
    private void updateAbortableState(TransactionState state) {
        switch (state) {

            case UNKNOWN:
            case AWAITING_COMPLETION:
            case AWAITING_EXECUTION:
            case AWAITING_AMOUNT_CONFIRMATION:
            case ENDED:
            case AWAITING_CARD_REMOVAL:
            case AWAITING_PIN:
            case AWAITING_CARD_IDENTIFICATION:
                abortable = false;
                break;

            case IDLE:
            case AWAITING_SIGNATURE:
            case AWAITING_IDENTIFICATION:
            case AWAITING_CREDIT_DEBIT_SELECTION:
            case AWAITING_CHECKING_SAVINGS_SELECTION:
            case AWAITING_APPLICATION_SELECTION:
            case AWAITING_DCC_SELECTION:
            case AWAITING_CARD_DATA_INPUT:
            case AWAITING_CARD:
                abortable = true;
            default:
                break;
        }
    }

    /**
     * Turns a reader display update into reported details with display text. PIN updates block
     * aborts and replace the text with PIN entry text, LIGHTS updates drop the text, and other
     * types keep the reader's text and the current details.
     */
    @Override
    public void onDisplayUpdate(final String[] text, final DisplayUpdateType type, final DisplayUpdateSupport updateSupport) {
        String[] textToDisplay = text;
        String s = "onDisplayUpdate: text=" + Arrays.toString(text) + " type=" + type + " support:" + updateSupport;

        // Starts from the current details, so non-PIN updates keep whatever state was last
        // reported.
        TransactionProcessDetailsStateDetails detailsDetails = this.processDetailsReporter.getDetails().getStateDetails();

        switch (type) {
            case PIN: {
                this.abortable = false;
                detailsDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PIN;

                PINDisplayUpdateSupport supportPIN = new DefaultDisplayUpdateSupportFactory().createPINDisplayUpdateSupport(updateSupport);

                // The PIN entry text is rebuilt from the PIN information in the provider-wide
                // locale, and the accessibility module is told the PIN status and digits.
                textToDisplay = DefaultPinInformation.constructPINEntryText(supportPIN.getPinInformation(), 40, AbstractProvider.sLocale);
                this.accessibilityModule.pinStateChanged(supportPIN.getPinInformation().getStatus(), supportPIN.getPinInformation().getDigits());

                break;
            }
            case LIGHTS: {
                textToDisplay = null;
                break;
            }
            default:
                break;
        }

        // Once the transaction has ended, display updates are dropped so the final details are not
        // overwritten; the PIN abort block set above still applies.
        if (this.transaction != null && this.transaction.getState() == TransactionState.ENDED) {
            return;
        }

        // A display update during a customer action turns the details back to PROCESSING, so
        // requestAbort no longer treats the process as action-required.
        if (detailsDetails == TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED) {
            detailsDetails = TransactionProcessDetailsStateDetails.PROCESSING;
        }

        // Strings2.trimAll receives null for LIGHTS updates, because their text was dropped above.
        this.processDetailsReporter.updateDetailsWithInformation(detailsDetails, Strings2.trimAll(textToDisplay), updateSupport.getTransactionInformation());
    }

    @Override
    public void onTransactionApproved(Transaction transaction) {
        // Approved, declined and aborted results all end through the delayed disconnect, which
        // then finishes the process.
        disconnectAccessoryDelayed();
    }

    @Override
    public void onTransactionDeclined(Transaction transaction) {
       disconnectAccessoryDelayed();
    }

    @Override
    public void onTransactionAborted(Transaction transaction) {
        disconnectAccessoryDelayed();
    }

    @Override
    public void onTransactionFailure(Transaction transaction, MposError mposError) {
        Log.e("CardPresentTransactionProcess", "transaction failure", mposError.getException());

        // The flag passed to postError is true only when the failed transaction's status is
        // INCONCLUSIVE.
        if (transaction.getStatus() == TransactionStatus.INCONCLUSIVE) {
            this.processDetailsReporter.postError(mposError, true, TransactionTypeResolver.resolve(transactionParameters));
        } else {
            this.processDetailsReporter.postError(mposError, false, TransactionTypeResolver.resolve(transactionParameters));
        }

        disconnectAccessoryDelayed();
    }

    @Override
    public void onAccessoryStateChange(Accessory accessory, AccessoryState state) { }

    /**
     * Reports action-required, then calls the process listener on the event dispatcher. Selections
     * that offer options wrap the provider's action support in the matching typed support.
     * Credit/debit selection reaches only a BaseTransactionProcessListener, and other actions are
     * logged and ignored. The listener answers through the continue methods.
     */
    @Override
    public void onTransactionActionRequired(final Transaction transaction, final TransactionAction action, TransactionActionSupport transactionActionSupport) {
        Log.i("CardPresentTransactionProcess", "tx action required");

        this.processDetailsReporter.updateStateWithTransactionType(TransactionProcessDetailsState.PROCESSING, TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED, TransactionTypeResolver.resolve(this.transactionParameters));

        // dispatch to event thread appropriate callback in process listener
        final TransactionActionSupport finalTransactionActionSupport = transactionActionSupport;
        this.fireEvent(
                () -> {
                    switch (action) {
                        case CUSTOMER_SIGNATURE:
                            processListener.onCustomerSignatureRequired(CardPresentTransactionProcess.this, transaction);
                            break;

                        case CUSTOMER_IDENTIFICATION:
                            processListener.onCustomerVerificationRequired(CardPresentTransactionProcess.this, transaction);
                            break;

                        case APPLICATION_SELECTION:
                            ApplicationSelectionTransactionActionSupport appSupport = new DefaultTransactionActionSupportFactory().createApplications(action, finalTransactionActionSupport);
                            processListener.onApplicationSelectionRequired(CardPresentTransactionProcess.this, transaction, appSupport.getApplications());
                            break;

                        case CREDIT_DEBIT_SELECTION:
                            // trigger credit/debit selection, but only if the listener is of the right type
                            if (processListener instanceof BaseTransactionProcessListener) {
                                ((BaseTransactionProcessListener)processListener).onCreditDebitSelectionRequired(CardPresentTransactionProcess.this, transaction);
                            }
                            break;

                        case DCC_SELECTION:
                            DccSelectionTransactionActionSupport dccSupport = new DefaultTransactionActionSupportFactory().createDcc(action, finalTransactionActionSupport);
                            processListener.onDccSelectionRequired(CardPresentTransactionProcess.this, transaction, dccSupport.getDccInformation());
                            break;
                        case ACCOUNT_SELECTION:
                            processListener.onCheckingSavingsSelectionRequired(CardPresentTransactionProcess.this, transaction);
                            break;
                        case LANGUAGE_SELECTION:
                            LanguageSelectionTransactionActionSupport languageSupport = new DefaultTransactionActionSupportFactory().createSupportedLanguages(action, finalTransactionActionSupport);
                            processListener.onLanguageSelectionRequired(CardPresentTransactionProcess.this, transaction, languageSupport.getSupportedLanguages());
                            break;

                        default:
                            Log.w("CardPresentTransactionProcess", "Action ignored: " + action);
                    }

                }
        );
    }

    // endregion

    // region TX voiding callback

    @Override
    public void onTransactionAbortSuccess(Transaction transaction) {

        // Only abort results for this process's own transaction are handled.
        if ((this.transaction == null) || !this.transaction.equals(transaction)) {
            return;
        }

        Log.i("CardPresentTransactionProcess", "tx abort success");

        // The stored transaction is replaced by the instance the provider reported.
        this.transaction = transaction;

        // Before startProviderTransaction has run, the process disconnects here; after a start,
        // the approved, declined, aborted and failure callbacks call disconnectAccessoryDelayed
        // instead.
        if (this.transactionNotStarted) {
            this.disconnectAccessoryDelayed();
        }
    }

    @Override
    public void onTransactionAbortFailure(Transaction transaction, MposError mposError) {

        if ((this.transaction == null) || !this.transaction.equals(transaction)) {
            return;
        }

        Log.i("CardPresentTransactionProcess", "tx abort failure");

        // A failed abort still ends a process whose transaction was never started.
        if (this.transactionNotStarted) {
            this.disconnectAccessoryDelayed();
        }
    }

    // endregion

    private void storeTransactionParameters() {
        // Only MOTO-type parameters are applied to the transaction as a MOTO workflow; any other
        // parameters leave the transaction unchanged.
        if (MotoTransactionHelper.isMotoParameters(this.transactionParameters)) {
            MotoTransactionHelper.setMotoWorkflow(this.transaction, this.transactionParameters);
        }
    }
}
