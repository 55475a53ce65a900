/*
 * Runs a payment that starts with a barcode scan on the payment accessory. The flow connects to
 * the accessory, checks it for an update, shows a scan prompt with the formatted amount, and
 * starts one button-triggered scan. The scanned code becomes WeChat Pay or Alipay account
 * parameters; a transaction is created from them if none was given, and the provider executes it.
 * Progress reaches the caller through a TransactionProcessStateController, while provider-wide
 * listeners, added in start and removed in unregisterListeners, pick out events for this process's
 * transaction. The scannerReady and abortRequested flags, together with the transaction status,
 * decide how an abort request is carried out.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.barcode.BarcodeAccessoryComponent;
import io.mpos.accessories.components.barcode.BarcodeDetails;
import io.mpos.accessories.components.barcode.BarcodeScanMode;
import io.mpos.accessories.components.barcode.BarcodeScanTriggerType;
import io.mpos.accessories.components.barcode.StartScanListener;
import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.listener.AbortTransactionListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.Pair;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;
import io.mpos.transactionprovider.AccessoryUpdateListener;
import io.mpos.transactionprovider.RegisteringTransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import static io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener;

/**
 * Single-use process: start connects and drives the flow through callbacks, and the finishing
 * paths end in unregisterListeners, either directly when the accessory is kept alive or after a
 * delayed disconnect.
 */
public class BarcodeScannerTransactionProcess extends AbstractStartableTransactionProcess {
    private final DelayConfig delayConfig;
    private final BigDecimal amount;
    private final Currency currency;
    /**
     * Null until a barcode is scanned when the process was built from parameters alone;
     * onBarcodeScanned then assigns the registered transaction.
     */
    private DefaultTransaction transaction;
    private TransactionLocalRegistrationService registrationService;
    private TransactionParameters transactionParameters;
    private DefaultProvider provider;
    private AccessoryParameters accessoryParameters;
    private AccessoryModule accessoryModule;
    private TransactionProcessStateController processNotifier;
    private TransactionProcessListener processListener;
    private EventDispatcher eventDispatcher;
    /**
     * Built from the scanned barcode in onBarcodeScanned and passed to the provider with the
     * transaction in executeTransactionWithPrompt.
     */
    private AccountParameters accountParameters;
    private ProcessTracker processTracker;
    /**
     * Holds the connect process first and then the update process, so requestAbort always aborts
     * whichever accessory step is running.
     */
    private AccessoryProcess accessoryProcess;
    /**
     * True only between the scanner's ready callback and its scan, aborted or failure callback; it
     * is the window in which requestAbort aborts the scanner alone.
     */
    private boolean scannerReady;
    /**
     * Set only by the first branch of requestAbort, so the accessory process is asked to abort at
     * most once and the scanner branch is skipped afterwards.
     */
    private boolean abortRequested;
    /**
     * Used for every state update and prompt, so it is fixed in the constructor even before a
     * transaction exists.
     */
    private TransactionType transactionType;
    private Accessory accessory;
    /**
     * Looked up in startScanner; it stays null until the update check completes and the scan
     * prompt succeeds.
     */
    private BarcodeAccessoryComponent barcodeComponent;
    /**
     * Receives the result of provider.abortTransaction; it is added to the provider only by
     * abortVoidingTransaction and removed on failure or in completeAbortedScan.
     */
    private AbortTransactionListener abortListener;
    private PaymentDisplayModule promptDisplayer;

    /**
     * Creates a new process handling the scan on the payment accessory itself.
     * @param transaction existing transaction, or null to create one from the scanned code
     * @param transactionParameters new transaction parameters
     * @param accessoryParameters accessory parameters
     * @param accessoryModule accessory module
     * @param provider mpos provider
     * @param processTracker process tracker
     * @param registrationService registration service
     * @param processListener listener to receive updates about processing
     * @param promptDisplayer shows prompts on the accessory
     * @param delayConfig configuration for delays
     */
    public BarcodeScannerTransactionProcess(Transaction transaction, TransactionParameters transactionParameters,
                                            AccessoryParameters accessoryParameters, AccessoryModule accessoryModule,
                                            DefaultProvider provider, ProcessTracker processTracker, TransactionLocalRegistrationService registrationService,
                                            TransactionProcessListener processListener,
                                            PaymentDisplayModule promptDisplayer, DelayConfig delayConfig) {
        this.delayConfig = delayConfig;
        // The cast requires a DefaultTransaction or null; any other Transaction implementation
        // fails here with ClassCastException.
        this.transaction = (DefaultTransaction)transaction;
        this.transactionParameters = transactionParameters;
        this.registrationService = registrationService;
        this.accessoryParameters = accessoryParameters;
        this.accessoryModule = accessoryModule;
        this.provider = provider;
        this.processListener = processListener;
        // The provider must be non-null, since the dispatcher is read from it at once.
        this.eventDispatcher = provider.getPlatformToolkit().getEventDispatcher();
        this.processTracker = processTracker;
        this.promptDisplayer = promptDisplayer;

        this.scannerReady = false;
        this.abortRequested = false;
        // Parameters win over the existing transaction for type, amount and currency; when
        // parameters are null the transaction must be non-null, or these lines throw
        // NullPointerException.
        if (transactionParameters != null) {
            this.transactionType = TransactionTypeResolver.resolve(transactionParameters);
        } else {
            this.transactionType = this.transaction.getType();
        }
        this.amount = transactionParameters != null ? transactionParameters.getAmount() : this.transaction.getAmount();
        this.currency = transactionParameters != null ? transactionParameters.getCurrency() : this.transaction.getCurrency();


        // Created before abortListener and the INITIALIZED update, because both use it to report
        // state to processListener.
        this.processNotifier = new TransactionProcessStateController("BarcodeScannerTransactionProcess", this, eventDispatcher, this.processListener);
        this.abortListener = new AbortTransactionListener() {
            @Override
            public void onTransactionAbortSuccess() {
                // Abort success reports processing completed, then shows the aborting prompt;
                // whether the prompt succeeds or fails, completeAbortedScan reports ABORTED after
                // the barcode device delay.
                processNotifier.updateState(TransactionProcessDetailsState.PROCESSING, TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED);
                promptDisplayer.showStatusPrompt((PaymentAccessory)accessory,
                        genericOperationSuccessFailureListener((paymentAccessory, displayable) -> completeAbortedScan(),
                                (paymentAccessory, mposError) -> completeAbortedScan()),
                                LocalizationPrompt.TRANSACTION_ABORTING,
                                TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED, transactionType,
                                DefaultTransaction.getWorkflowOrNull(BarcodeScannerTransactionProcess.this.transaction),
                                amount, currency);
            }

            @Override
            public void onTransactionAbortFailure(MposError mposError) {
                // Here this is the anonymous listener, the same object as abortListener, so the
                // failure path removes its own voiding registration.
                provider.removeTransactionVoidingListener(this);
                processNotifier.postError(mposError, false, transactionType);
                // Both outcomes of the error prompt end the same way: disconnect unless the
                // accessory is kept alive, otherwise unregister and let the display fall back to
                // its idle screen.
                BarcodeScannerTransactionProcess.this.promptDisplayer.showPrompt((PaymentAccessory)accessory, genericOperationSuccessFailureListener((accessory1, displayable) -> {
                    if (!BarcodeScannerTransactionProcess.this.accessoryParameters.isKeepAlive()) {
                        disconnectAccessory((PaymentAccessory) accessory);
                    } else {
                        unregisterListeners();
                        ((PaymentAccessory)accessory).getDisplayModule().displayIdleScreenAfterTimeout();
                    }
                }, (paymentAccessory, mposError1) -> {
                    if (!BarcodeScannerTransactionProcess.this.accessoryParameters.isKeepAlive()) {
                        disconnectAccessory((PaymentAccessory) accessory);
                    } else {
                        unregisterListeners();
                        ((PaymentAccessory)accessory).getDisplayModule().displayIdleScreenAfterTimeout();
                    }
                }), LocalizationPrompt.GENERIC_ERROR);
            }
        };

        // The caller sees INITIALIZED with the resolved type before start is called.
        this.processNotifier.updateDetails(TransactionProcessDetailsStateDetails.INITIALIZED, transactionType);
    }

    @Override
    public Transaction getTransaction() {
        return this.transaction;
    }

    @Override
    public void start() {
        // Registering first increments the non-card process count and attaches the provider
        // listeners; unregisterListeners undoes both and marks completion.
        registerListeners();

        // The connect process returned here is also stored from the CONNECTING callback; either
        // way requestAbort can abort the connect step.
        this.accessoryProcess = this.accessoryModule.connectToAccessory(this.accessoryParameters, new AccessoryConnectListener() {
            public void handleConnectProcess(AccessoryProcess accessoryProcess, AccessoryProcessDetails accessoryProcessDetails) {
                // The workflow comes from the parameters if present, else from the existing
                // transaction, or null when neither gives one.
                if (AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY.equals(accessoryProcessDetails.getStateDetails())) {
                    BarcodeScannerTransactionProcess.this.accessoryProcess = accessoryProcess;
                    processNotifier.updateStateWithWorkflow(TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY,
                            TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY, transactionType,
                            transactionParameters != null ? transactionParameters.getWorkflow() : DefaultTransaction.getWorkflowOrNull(transaction));
                } else if (AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_RETRYING.equals(accessoryProcessDetails.getStateDetails())) {
                    // A retrying connect is shown as waiting for the reader, with the accessory's
                    // information passed through as arguments.
                    processNotifier.updateDetailsWithArguments(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_READER, accessoryProcessDetails.getInformation());
                }
            }

            public void handleConnectCompleted(Accessory accessory, AccessoryProcessDetails accessoryProcessDetails) {
                // Stored before the state check, so prompts and disconnects later use this
                // accessory; it is also stored when the connect aborted or failed.
                BarcodeScannerTransactionProcess.this.accessory = accessory;
                if (AccessoryProcessDetailsState.COMPLETED.equals(accessoryProcessDetails.getState())) {
                    // Only a completed connect moves on; the update check comes before any prompt
                    // or scan.
                    updateAccessory();
                } else if (AccessoryProcessDetailsState.ABORTED.equals(accessoryProcessDetails.getState())) {
                    // Aborted and failed connects report their state and release the listeners
                    // without disconnecting, as no accessory session was opened for scanning.
                    processNotifier.updateStateWithWorkflow(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED, transactionType, transactionParameters != null ? transactionParameters.getWorkflow() : DefaultTransaction.getWorkflowOrNull(transaction));
                    unregisterListeners();
                } else if (AccessoryProcessDetailsState.FAILED.equals(accessoryProcessDetails.getState())) {
                    processNotifier.postErrorWithWorkflow(accessoryProcessDetails.getError(), false, transactionType, transactionParameters != null ? transactionParameters.getWorkflow() : DefaultTransaction.getWorkflowOrNull(transaction));
                    unregisterListeners();
                }
            }

            @Override
            public void onCompleted(Object process, Object accessory, Object details) {
                handleConnectCompleted((Accessory) accessory, (AccessoryProcessDetails) details);
            }

            @Override
            public void onStatusChanged(Object process, Object accessory, Object details) {
                handleConnectProcess((AccessoryProcess) process, (AccessoryProcessDetails) details);
            }
        });
    }

    @Override
    public Accessory getAccessory() {
        return this.accessory;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return this.processNotifier.getDetails();
    }

    @Override
    public boolean canBeAborted() {
        // True in the same three cases that requestAbort handles: an abortable accessory step, a
        // scanner waiting for a code, or a transaction still PENDING with the provider.
        boolean abortableProcess = accessoryProcess != null && accessoryProcess.canBeAborted();
        boolean pending = transaction != null && transaction.getStatus() == TransactionStatus.PENDING;
        return abortableProcess || scannerReady || pending;
    }

    @Override
    public boolean requestAbort() {
        // Branches are tried in order. During connect or update, abortRequested is set, the
        // scanner is aborted if already obtained, and the accessory process is aborted.
        if (!this.abortRequested && accessoryProcess != null && this.accessoryProcess.canBeAborted()) {
            this.abortRequested = true;
            if (barcodeComponent != null) {
                this.barcodeComponent.abort();
            }
            this.accessoryProcess.requestAbort();
            return true;
        } else if (this.scannerReady && !this.abortRequested) {
            // barcodeComponent is non-null here because ready, which sets scannerReady, comes only
            // from the listener passed by startScanner after the component was assigned.
            barcodeComponent.abort();
            return true;
        } else if (transaction != null && transaction.getStatus() == TransactionStatus.PENDING) {
            // A pending transaction is marked merchant-aborted before the provider abort, and the
            // result arrives at abortListener.
            AbortReasonMapper.applyAbortReason(AbortReason.MERCHANT_ABORTED, transaction);
            abortVoidingTransaction();
            return true;
        }
        // False when none applies, for example after the scan but before the transaction is
        // pending, or after an accessory abort was already requested.
        return false;
    }

    @Override
    public void removeTransactionProcessListener() {
        this.processNotifier.setListener(null);
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener transactionProcessListener) {
        this.processNotifier.setListener(transactionProcessListener);
    }

    /**
     * Finishing with null skips the final state update, because the error was already posted; only
     * the disconnect or unregister follows.
     */
    private void showErrorPrompt() {
        this.promptDisplayer.showPrompt((PaymentAccessory)accessory,
                genericOperationSuccessFailureListener((accessory1, displayable) -> finishWithTransaction(null),
                        (accessory1, mposError) -> finishWithTransaction(null)),
                LocalizationPrompt.GENERIC_ERROR);
    }

    /**
     * The status prompt shows the transaction's own code, type, workflow, amount and currency, and
     * either prompt outcome finishes with the same transaction.
     */
    private void showCompletionPrompt(final Transaction transaction) {
        this.promptDisplayer.showStatusPrompt((PaymentAccessory)accessory,
                genericOperationSuccessFailureListener((accessory1, displayable) -> finishWithTransaction(transaction),
                        (accessory1, mposError) -> finishWithTransaction(transaction)),
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.getStatusDetails().getCode(), transaction.getType(),
                DefaultTransaction.getWorkflowOrNull(transaction),
                transaction.getAmount(), transaction.getCurrency());
    }

    private void finishWithTransaction(Transaction transaction) {
        // Final state is derived from the status only for a non-null status other than ERROR; the
        // serialized status-details code is then posted as the transaction prompt.
        if (transaction != null && transaction.getStatus() != null && transaction.getStatus() != TransactionStatus.ERROR) {
            String promptCode = TransactionStatusDetailsCodesSerializer.getInstance().serialize(transaction.getStatusDetails().getCode());
            Pair<TransactionProcessDetailsState, TransactionProcessDetailsStateDetails> stateAndDetails = TransactionStatusMapper.toStateAndDetails(transaction.getStatus());
            processNotifier.updateState(stateAndDetails.getFirst(), stateAndDetails.getSecond());
            processNotifier.postTransactionPrompt(transactionType, promptCode);
        }

        // Without keep-alive, unregistering happens inside disconnectAccessory after the delayed
        // disconnect; with keep-alive it happens right away.
        if (!accessoryParameters.isKeepAlive()) {
            disconnectAccessory((PaymentAccessory) accessory);
        } else {
            unregisterListeners();
        }
    }

    /**
     * Reverses registerListeners and notifies completion through processNotifier, so it is the
     * common end of the process.
     */
    private void unregisterListeners() {
        this.provider.removeTransactionListener(transactionListener);
        this.provider.removeProviderComponentListener(providerComponentListener);
        this.processTracker.decrementNonCardProcessOngoing();
        this.processNotifier.notifyCompleted();
    }

    /**
     * One scan per start, triggered by the device button, with a beep on capture.
     */
    private StartScanParameters buildStartScanParameters() {
        return new StartScanParameters.Builder()
                    .triggerType(BarcodeScanTriggerType.BUTTON_PRESSED)
                    .mode(BarcodeScanMode.SINGLE)
                    .beep(true)
                .build();
    }

    /**
     * WECHAT_PAY maps to WeChat Pay; any other scheme, including null, maps to Alipay. The code is
     * tagged with BARCODE as its source.
     */
    private AccountParameters createAccountParameters(String code, PaymentDetailsScheme paymentScheme) {
        String message = "Creating account parameters for " + paymentScheme;
        if (paymentScheme == PaymentDetailsScheme.WECHAT_PAY) {
            return new AccountParameters.Builder().alternativePaymentMethod().weChatPay()
                    .shopperAccountIdentifier(PaymentDetailsSource.BARCODE, code).build();
        } else {
            return new AccountParameters.Builder().alternativePaymentMethod().alipay()
                    .shopperAccountIdentifier(PaymentDetailsSource.BARCODE, code).build();
        }
    }

    private void registerListeners() {
        // Counted as a non-card process for as long as the listeners stay registered.
        this.processTracker.incrementNonCardProcessOngoing();
        this.provider.addTransactionListener(transactionListener);
        this.provider.addProviderComponentListener(providerComponentListener);
    }

    private void updateAccessory() {
        // Replaces the connect process with the update process, so an abort during the update
        // check stops the update.
        accessoryProcess = accessoryModule.updateAccessory(accessory, new AccessoryUpdateListener() {
            public void handleUpdateStatus(AccessoryProcessDetails processDetails) {
                // Only the checking and updating details are reported; other status changes are
                // ignored.
                switch (processDetails.getStateDetails()) {
                    case CHECKING_FOR_UPDATE: {
                        processNotifier.updateStateWithTransactionType(TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY, TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE, transactionType);
                        break;
                    }
                    case UPDATING_ACCESSORY:{
                        processNotifier.updateStateWithTransactionType(TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY, TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_UPDATING, transactionType);
                        break;
                    }
                }
            }

            public void handleUpdateCompleted(AccessoryProcessDetails processDetails) {
                switch (processDetails.getStateDetails()) {
                    case FAILED: {
                        // A default accessory error is built when the update reports failure
                        // without an error, so postErrorWithWorkflow always gets one.
                        MposError error = processDetails.getError() != null ? processDetails.getError() : new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory update failed");
                        processNotifier.postErrorWithWorkflow(error, false, transactionType, BarcodeScannerTransactionProcess.this.transactionParameters != null ? BarcodeScannerTransactionProcess.this.transactionParameters.getWorkflow() : DefaultTransaction.getWorkflowOrNull(transaction));
                        unregisterListeners();
                        break;
                    }
                    case ABORTED: {
                        processNotifier.updateStateWithWorkflow(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED, transactionType, BarcodeScannerTransactionProcess.this.transactionParameters != null ? BarcodeScannerTransactionProcess.this.transactionParameters.getWorkflow() : DefaultTransaction.getWorkflowOrNull(transaction));
                        unregisterListeners();
                        break;
                    }
                    case COMPLETED: {
                        // The scan prompt is shown from a bolts background task rather than inside
                        // the update callback.
                        Task.callInBackground(createScanPromptTask(currency, amount));
                        break;
                    }
                }
            }

            @Override
            public void onCompleted(Object process, Object accessory, Object details) {
                handleUpdateCompleted((AccessoryProcessDetails) details);
            }

            @Override
            public void onStatusChanged(Object process, Object accessory, Object details) {
                handleUpdateStatus((AccessoryProcessDetails) details);
            }
        });
    }

    private void startScanner(Accessory accessory) {
        StartScanParameters parameters = buildStartScanParameters();
        // The component is looked up by type and cast; the accessory must provide a
        // BARCODE_SCANNER component.
        this.barcodeComponent = (BarcodeAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.BARCODE_SCANNER);
        this.barcodeComponent.startScanner(parameters, new StartScanListener() {
            @Override
            public void ready() {
                // Setting the flag makes the process abortable by the scanner-only branch of
                // requestAbort; the amount is formatted with the provider locale for the
                // WAITING_FOR_SCAN argument.
                BarcodeScannerTransactionProcess.this.scannerReady = true;
                CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency, provider.getLocale());
                String amountAndCurrency = currencyWrapper.formatAmountAndCurrency(amount);
                processNotifier.updateStateWithArgument(TransactionProcessDetailsState.WAITING_FOR_SCAN,
                        TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_SCAN, amountAndCurrency);
            }

            @Override
            public void scan(BarcodeDetails details) {
                // Cleared before the handoff, so requestAbort no longer aborts the scanner once a
                // code is in.
                BarcodeScannerTransactionProcess.this.scannerReady = false;
                onBarcodeScanned(details.getBarcode(), transaction, transactionParameters);
            }

            @Override
            public void aborted() {
                // With an existing transaction the abort goes through the provider and ends in
                // abortListener; without one, only the device flow is wound down.
                BarcodeScannerTransactionProcess.this.scannerReady = false;
                if (transaction != null) {
                    AbortReasonMapper.applyAbortReason(AbortReason.MERCHANT_ABORTED, transaction);
                    processNotifier.setTransaction(transaction);
                    abortVoidingTransaction();
                } else {
                    processNotifier.updateState(TransactionProcessDetailsState.PROCESSING, TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED);
                    completeAbortedScan();
                }
            }

            @Override
            public void failure(MposError mposError) {
                // The error is posted first, then the error prompt finishes the process;
                // scannerReady is cleared afterwards.
                processNotifier.postError(mposError, false, transactionType);
                showErrorPrompt();
                BarcodeScannerTransactionProcess.this.scannerReady = false;
            }
        });
    }

    private void abortVoidingTransaction() {
        // The listener is added before the abort call so its result cannot arrive unheard; the
        // transaction must be non-null here.
        this.provider.addTransactionVoidingListener(abortListener);
        this.provider.abortTransaction(transaction.getSessionIdentifier(), AbortReason.MERCHANT_ABORTED);
    }

    private Callable<Void> createScanPromptTask(final Currency currency, final BigDecimal amount) {
        // On prompt success the scanner starts; on prompt failure the error is posted and the
        // accessory is disconnected, regardless of keep-alive.
        return () -> {
            promptDisplayer.showPrompt((PaymentAccessory)accessory,
                    genericOperationSuccessFailureListener((accessory1, displayable) -> {
                        startScanner(accessory);
                    }, (accessory1, mposError) -> {
                        processNotifier.postError(mposError, false, transactionType);
                        disconnectAccessory((PaymentAccessory)accessory1);

                    }), LocalizationPrompt.SCAN_CODE, new CurrencyWrapper(currency, provider.getLocale()).formatAmountAndCurrency(amount));
            return null;
        };
    }

    private void beginProcessing() {
        // A RegisteringTransactionProcessListener is told of the new transaction through the event
        // dispatcher before processing begins.
        this.eventDispatcher.fire(() -> {

            if (BarcodeScannerTransactionProcess.this.processListener instanceof RegisteringTransactionProcessListener) {
                ((RegisteringTransactionProcessListener) processListener).onRegistered(BarcodeScannerTransactionProcess.this, transaction);
            }
        });
        processNotifier.updateDetails(TransactionProcessDetailsStateDetails.PROCESSING, transactionType);
        // Execution always follows a successful scan; the amount prompt comes first.
        executeTransactionWithPrompt();
    }

    private void executeTransactionWithPrompt() {
        PaymentAccessory paymentAccessory = (PaymentAccessory) accessory;
        this.promptDisplayer.showAmountPrompt(paymentAccessory,
                genericOperationSuccessFailureListener((accessory1, displayable) -> {
                    // The transaction is executed whether or not the prompt succeeded, so a
                    // display error never blocks the payment.
                    provider.executeTransaction(transaction, accountParameters);
                }, (accessory1, mposError) -> {
                    provider.executeTransaction(transaction, accountParameters);
                }), LocalizationPrompt.PROCESSING_TRANSACTION,
                transaction == null ? null : transaction.getAmount(),
                transaction == null ? null : transaction.getCurrency());
    }

    /**
     * Used by both abort routes; it waits the barcode device delay before the aborted status
     * prompt.
     */
    private void completeAbortedScan() {
        Task.delay(this.delayConfig.getBarcodeDeviceDelay()).continueWith(task -> {
            PaymentAccessory paymentAcc = (PaymentAccessory) accessory;
            promptDisplayer.showStatusPrompt(paymentAcc,
                    genericOperationSuccessFailureListener((accessory1, displayable) -> {
                        processNotifier.updateStateWithTransactionType(
                                TransactionProcessDetailsState.ABORTED,
                                TransactionProcessDetailsStateDetails.ABORTED,
                                transactionType);

                        // Same keep-alive rule as finishWithTransaction, plus returning the
                        // display to idle when the accessory stays connected.
                        if (!accessoryParameters.isKeepAlive()) {
                            disconnectAccessory((PaymentAccessory) accessory);
                        } else {
                            unregisterListeners();
                            ((PaymentAccessory)accessory).getDisplayModule().displayIdleScreenAfterTimeout();
                        }
                        // The voiding listener is removed only when a transaction exists, because
                        // only then could abortVoidingTransaction have added it.
                        if (transaction != null) {
                            provider.removeTransactionVoidingListener(abortListener);
                        }
                    }, (paymentAccessory, mposError) -> {
                        // On prompt failure the process still ends as ABORTED, posts the display
                        // error and disconnects even when keep-alive is set.
                        processNotifier.updateState(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);
                        if (transaction != null) {
                            provider.removeTransactionVoidingListener(abortListener);
                        }
                        processNotifier.postError(mposError, false, transactionType);
                        disconnectAccessory((PaymentAccessory)accessory);
                    }),
                    LocalizationPrompt.COMPLETED_WITH_STATUS,
                    TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED,
                    transactionType,
                    DefaultTransaction.getWorkflowOrNull(transaction),
                    transaction == null ? null : transaction.getAmount(),
                    transaction == null ? null : transaction.getCurrency());
            return null;
        });
    }

    void disconnectAccessory(final PaymentAccessory paymentAccessory) {
        // The disconnect waits the configured device disconnect delay, so a last prompt can stay
        // visible.
        Task.delay(this.delayConfig.getDeviceDisconnectDelay()).continueWith(task -> {
            accessoryModule.disconnectFromAccessory(paymentAccessory, new AccessoryDisconnectListener2() {
                public void handleDisconnectDetails(AccessoryProcessDetails processDetails) {
                    // Success and failure are only logged; listeners are released in both cases.
                    if (processDetails.getError() != null) {
                        Log.i("BarcodeScannerTransactionProcess", "accessory disconnect failure: " + processDetails.getError());
                    } else {
                        Log.i("BarcodeScannerTransactionProcess", "accessory disconnect success");
                    }
                    unregisterListeners();
                }

                @Override
                public void onCompleted(Object process, Object accessory, Object details) {
                    handleDisconnectDetails((AccessoryProcessDetails) details);
                }

                @Override
                public void onStatusChanged(Object process, Object accessory, Object details) {
                    // do nothing here
                }
            });
            return null;
        });
    }

    private ProviderComponentListener providerComponentListener = new ProviderComponentListener() {
        @Override
        public void onTransactionStateChange(Transaction transaction, TransactionState transactionState, boolean canBeAborted) {
            // AWAITING_COMPLETION of this process's transaction is reported as waiting for processor
            // approval. That lets onDisplayUpdate start passing display text on.
            if (transactionState == TransactionState.AWAITING_COMPLETION
                    && BarcodeScannerTransactionProcess.this.equalsNullSafe(BarcodeScannerTransactionProcess.this.transaction, transaction)) {
                processNotifier.updateDetails(TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL, transactionType);
            }
        }

        @Override
        public void onAccessoryStateChange(Accessory accessory, AccessoryState accessoryState) {
            // do nothing here
        }

        @Override
        public void onDisplayUpdate(String[] text, DisplayUpdateType type, DisplayUpdateSupport support) {
            // The first display update after approval is requested moves the details to
            // PROCESSING_COMPLETED with trimmed text; later updates while completed replace the
            // arguments with the untrimmed text. In other states, display text is dropped.
            if (processNotifier.getDetails().getStateDetails() == TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL) {
                processNotifier.updateDetailsWithArguments(TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED, Strings2.trimAll(text));
            } else if (processNotifier.getDetails().getStateDetails().equals(TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED)) {
                processNotifier.updateDetailsWithArguments(processNotifier.getDetails().getStateDetails(), text);
            }
        }
    };

    /**
     * Callbacks act only when equalsNullSafe matches the event's transaction with this process's
     * transaction; abort results come through abortListener instead.
     */
    private TransactionListener transactionListener = new TransactionListener() {
        @Override
        public void onTransactionAborted(Transaction transaction) {
            // do nothing here
        }

        @Override
        public void onTransactionApproved(Transaction approvedTransaction) {
            if (BarcodeScannerTransactionProcess.this.equalsNullSafe(BarcodeScannerTransactionProcess.this.transaction, approvedTransaction)) {
                // The notifier gets the approved transaction before the prompt, so the details
                // carry it when the final state is reported.
                BarcodeScannerTransactionProcess.this.processNotifier.setTransaction(approvedTransaction);
                showCompletionPrompt(approvedTransaction);
            }
        }

        @Override
        public void onTransactionDeclined(Transaction declinedTransaction) {
            if (BarcodeScannerTransactionProcess.this.equalsNullSafe(BarcodeScannerTransactionProcess.this.transaction, declinedTransaction)) {
                processNotifier.setTransaction(declinedTransaction);
                showCompletionPrompt(declinedTransaction);
            }
        }

        @Override
        public void onTransactionFailure(Transaction failedTransaction, MposError mposError) {
            if (BarcodeScannerTransactionProcess.this.equalsNullSafe(BarcodeScannerTransactionProcess.this.transaction, failedTransaction)) {
                // The error is flagged as inconclusive when the failed transaction's status is
                // INCONCLUSIVE.
                processNotifier.postError(mposError, failedTransaction.getStatus() == TransactionStatus.INCONCLUSIVE, transactionType);
                showErrorPrompt();
            }
        }

        @Override
        public void onTransactionActionRequired(Transaction transaction, TransactionAction transactionAction, TransactionActionSupport transactionActionSupport) {
            // do nothing here
        }

        @Override
        public void onTransactionAbortSuccess(Transaction transaction) {
            // do nothing here
        }

        @Override
        public void onTransactionAbortFailure(Transaction transaction, MposError mposError) {
            // do nothing here
        }
    };


    /**
     * The parameters shadow the fields. With no transaction, the scheme comes from the parameters,
     * which must then be non-null, and a transaction is registered from them; otherwise the scheme
     * comes from the existing transaction's payment details.
     */
    private void onBarcodeScanned(String barcode, DefaultTransaction transaction, TransactionParameters transactionParameters) {
        if (transaction == null) {
            accountParameters = createAccountParameters(barcode, transactionParameters.getScheme());

            this.transaction = registrationService.createFromTransactionParametersAndAccountParameters(transactionParameters, accountParameters);
        } else {
            accountParameters = createAccountParameters(barcode, transaction.getPaymentDetails().getScheme());
            this.transaction = transaction;
        }
        // The notifier must know the transaction before beginProcessing, which passes it to the
        // registering listener and executes it.
        processNotifier.setTransaction(this.transaction);
        beginProcessing();
    }
}
