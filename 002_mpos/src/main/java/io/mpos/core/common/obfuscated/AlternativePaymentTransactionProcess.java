/*
 * Runs a barcode-based alternative payment (WeChat Pay or Alipay) on a payment accessory. start
 * registers the listeners, connects to the accessory and runs an update check. It then shows a
 * scan prompt and starts a single button-triggered scan. The scanned code becomes account
 * parameters, which either create a new transaction from the transaction parameters or are
 * attached to the transaction given at construction, and the provider then executes it. Provider
 * callbacks for this transaction show a status or error prompt, then finish by disconnecting after
 * a delay or, with keep-alive, by releasing resources directly. How an abort works depends on the
 * phase: it aborts the accessory process, the scanner, or a pending transaction through the
 * provider.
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
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.Pair;
import io.mpos.shared.util.TransactionConverterKt;
import io.mpos.transactionprovider.AccessoryConnectListener;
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

public class AlternativePaymentTransactionProcess extends UnsupportedStartableTransactionProcess {

    /**
     * Tag handed to the state tracker; DisconnectListener logs under the same text.
     */
    private static final String TAG = "BarcodeScannerTransactionProcess";
    private TransactionLocalRegistrationService registrationService;
    private TransactionParameters transactionParameters;
    private AccountParameters accountParameters;
    private AccessoryParameters accessoryParameters;
    private TransactionProcessListener processListener;
    private DefaultTransaction transaction;
    private Accessory accessory;
    private EventDispatcher eventDispatcher;
    private AccessoryModule accessoryModule;
    private AccessoryProcess accessoryProcess;
    private ProcessTracker processTracker;
    private TransactionProcessStateTracker processNotifier;
    /**
     * Null until startBarcodeScanner runs, which is why the first branch of requestAbort checks it
     * before aborting the scanner.
     */
    private BarcodeAccessoryComponent barcodeComponent;

    private DefaultProvider provider;
    /**
     * True from the scanner's ready callback until a scan, abort or failure arrives; while set,
     * canBeAborted returns true and requestAbort can abort the scanner.
     */
    private boolean scannerReady;
    /**
     * Set only by the accessory-process branch of requestAbort, so that branch runs at most once
     * and the scanner branch is skipped afterwards.
     */
    private boolean abortRequested;
    /**
     * Type, amount and currency are fixed at construction and used for prompts and state updates,
     * even after the scan replaces the transaction field.
     */
    private TransactionType transactionType;
    private BigDecimal amount;
    private Currency currency;
    private CompletionNotifier accessoryOperationHelper;
    private final DelayConfig delayConfig;

    /**
     * Two modes: with transaction parameters, the transaction may be null and is created after the
     * scan; with null parameters, the given transaction supplies type, amount and currency.
     */
    public AlternativePaymentTransactionProcess(BaseTransaction transaction,
                                                TransactionParameters transactionParameters,
                                                AccessoryParameters accessoryParameters,
                                                AccessoryModule accessoryModule,
                                                DefaultProvider provider,
                                                ProcessTracker processTracker,
                                                TransactionLocalRegistrationService registrationService,
                                                TransactionProcessListener processListener,
                                                CompletionNotifier accessoryOperationHelper,
                                                DelayConfig delayConfig) {
        super();
        this.delayConfig = delayConfig;
        // The cast requires a DefaultTransaction, because the process later reads its status,
        // session identifier and payment details.
        this.transaction = (DefaultTransaction) transaction;
        this.transactionParameters = transactionParameters;
        this.registrationService = registrationService;
        this.accessoryParameters = accessoryParameters;
        this.accessoryModule = accessoryModule;
        this.provider = provider;
        this.processListener = processListener;
        this.eventDispatcher = provider.getPlatformToolkit().getEventDispatcher();
        this.processTracker = processTracker;
        this.accessoryOperationHelper = accessoryOperationHelper;
        this.scannerReady = false;
        this.abortRequested = false;
        // Parameters take precedence: if they are present, the type comes from
        // InitialDetailsFactory and amount and currency come from them, even when a transaction is
        // also given.
        this.transactionType = (transactionParameters != null) ? InitialDetailsFactory.toTransactionType(transactionParameters) : this.transaction.getType();
        this.amount = (transactionParameters != null) ? transactionParameters.getAmount() : this.transaction.getAmount();
        this.currency = (transactionParameters != null) ? transactionParameters.getCurrency() : this.transaction.getCurrency();
        // The tracker must exist before the abort listener is created and before the INITIALIZED
        // update below, since both use it.
        this.processNotifier = new TransactionProcessStateTracker(TAG, this, eventDispatcher, this.processListener);
        // Registered with the provider only in abortPendingTransaction and removed again on an
        // abort failure or in finishAbort, so it only hears about this process's abort.
        this.abortListener = new AbortTransactionListener() {

            // The listener removes itself first, so a later abortPendingTransaction registers it
            // afresh. The error is then reported as not inconclusive and a generic error prompt is
            // shown.
            @Override
            public void onTransactionAbortFailure(MposError error) {
                provider.removeTransactionVoidingListener(this);
                processNotifier.updateWithError(error, false, transactionType);

                accessoryOperationHelper.showPrompt((PaymentAccessory) accessory, genericOperationSuccessFailureListener(
                        (accessory1, resultPrompt) -> {
                            // Both prompt outcomes clean up the same way: disconnect when
                            // keep-alive is off, otherwise release resources and let the display
                            // return to idle after its timeout.
                            if (!accessoryParameters.isKeepAlive()) {
                                disconnectAccessory((PaymentAccessory) accessory);
                            } else {
                                releaseResources();
                                ((PaymentAccessory)accessory).getDisplayModule().displayIdleScreenAfterTimeout();
                            }
                        },
                        (genericOperationFailedAccessory, error1) -> {
                            if (!accessoryParameters.isKeepAlive()) {
                                disconnectAccessory((PaymentAccessory) accessory);
                            } else {
                                releaseResources();
                                ((PaymentAccessory)accessory).getDisplayModule().displayIdleScreenAfterTimeout();
                            }
                        }), LocalizationPrompt.GENERIC_ERROR);
            }

            @Override
            public void onTransactionAbortSuccess() {
                // The state moves to PROCESSING_COMPLETED before the aborting prompt appears;
                // finishAbort then runs whether or not the prompt succeeded.
                processNotifier.updateState(TransactionProcessDetailsState.PROCESSING, TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED);
                 accessoryOperationHelper.showStatusPrompt((PaymentAccessory) accessory, genericOperationSuccessFailureListener(
                        (accessory1, resultPrompt) -> finishAbort(),
                        (genericOperationFailedAccessory, error) -> finishAbort()), LocalizationPrompt.TRANSACTION_ABORTING, TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED, transactionType, DefaultTransaction.getWorkflowOrNull(transaction), amount, currency);
            }
        };

        // Listeners attached at construction see INITIALIZED before start is called.
        processNotifier.updateStateWithType(TransactionProcessDetailsStateDetails.INITIALIZED, transactionType);
    }

    /**
     * Added in registerListeners and removed in releaseResources. Each handler first checks that
     * the event concerns this process's transaction; abort outcomes are handled by abortListener
     * instead, so the abort-related handlers here stay empty.
     */
    private TransactionListener transactionListener = new TransactionListener() {

        @Override
        public void onTransactionApproved(BaseTransaction newTransaction) {
            // Approved and declined follow the same path: the tracker takes the new transaction,
            // then the status prompt is shown and the transaction is completed.
            if (nullSafeEquals(transaction, newTransaction)) {
                processNotifier.setTransaction(newTransaction);
                showCompletedWithStatus(newTransaction);
            }
        }

        @Override
        public void onTransactionDeclined(BaseTransaction newTransaction) {
            if (nullSafeEquals(transaction, newTransaction)) {
                processNotifier.setTransaction(newTransaction);
                showCompletedWithStatus(newTransaction);
            }
        }

        @Override
        public void onTransactionAborted(BaseTransaction newTransaction) {
        }

        @Override
        public void onTransactionFailure(final BaseTransaction newTransaction, MposError error) {
            if (nullSafeEquals(transaction, newTransaction)) {
                // An INCONCLUSIVE transaction status marks the reported error as inconclusive; any
                // other status reports it as definite.
                processNotifier.updateWithError(error, newTransaction.getStatus() == TransactionStatus.INCONCLUSIVE, transactionType);
                showGenericError();
            }
        }

        @Override
        public void onTransactionActionRequired(BaseTransaction transaction, TransactionAction action, TransactionActionSupport additionalData) {
        }

        @Override
        public void onTransactionAbortSuccess(BaseTransaction transaction) {
        }

        @Override
        public void onTransactionAbortFailure(BaseTransaction transaction, MposError error) {
        }
    };

    /**
     * Both prompt outcomes pass null, which makes completeTransaction skip the final status state
     * and go straight to cleanup, because the error has already been reported.
     */
    private void showGenericError() {
        accessoryOperationHelper.showPrompt((PaymentAccessory) accessory, genericOperationSuccessFailureListener(
                (accessory1, resultPrompt) -> completeTransaction(null),
                (genericOperationFailedAccessory, error) -> completeTransaction(null)), LocalizationPrompt.GENERIC_ERROR);
    }

    private void showCompletedWithStatus(final BaseTransaction newTransaction) {
        // The prompt takes its status code, type, workflow, amount and currency from the new
        // transaction, not from the values captured at construction.
        accessoryOperationHelper.showStatusPrompt((PaymentAccessory) accessory, genericOperationSuccessFailureListener(
                (accessory1, resultPrompt) -> completeTransaction(newTransaction),
                (genericOperationFailedAccessory, error) -> completeTransaction(newTransaction)), LocalizationPrompt.COMPLETED_WITH_STATUS, newTransaction.getStatusDetails().getCode(), newTransaction.getType(), DefaultTransaction.getWorkflowOrNull(newTransaction), newTransaction.getAmount(), newTransaction.getCurrency());
    }

    private ProviderComponentListener providerListener = new ProviderComponentListener() {

        // Only AWAITING_COMPLETION for this process's transaction changes the state, to
        // PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL; onDisplayUpdate relies on that state.
        @Override
        public void onTransactionStateChange(BaseTransaction transaction, TransactionState state, boolean canBeAborted) {
            // Only AWAITING_COMPLETION of this process's transaction changes the process state.
            // Other transaction states are ignored.
            if (state == TransactionState.AWAITING_COMPLETION && nullSafeEquals(AlternativePaymentTransactionProcess.this.transaction, transaction)) {
                processNotifier.updateStateWithType(TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL, transactionType);
            }
        }

        @Override
        public void onAccessoryStateChange(Accessory accessory, AccessoryState state) {
        }

        @Override
        public void onDisplayUpdate(String[] displayText, DisplayUpdateType displayUpdateType,
                                    DisplayUpdateSupport alternativePaymentProviders) {

            // The first display text that arrives while waiting for approval moves the state to
            // PROCESSING_COMPLETED with the trimmed text. Texts that arrive later keep that state
            // and pass the text untrimmed. In any other state the text is ignored.
            if (processNotifier.getDetails().getStateDetails()
                    == TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL) {

                processNotifier.updateStateWithInformation(TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED,
                        DisplayTextUtils.trimAll(displayText));
            } else if (processNotifier.getDetails().getStateDetails().equals(TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED)) {
                // there may be additional texts displayed after the payment has been completed; update them according to the state
                processNotifier.updateStateWithInformation((TransactionProcessDetailsStateDetails) processNotifier.getDetails().getStateDetails(), displayText);
            }
        }
    };

    /**
     * Assigned in the constructor because its callbacks use constructor parameters and the tracker
     * created there.
     */
    private AbortTransactionListener abortListener;

    @Override
    public void start() {
        // Listeners and the non-card process counter are set up before connecting, and every
        // terminal path reaches releaseResources to undo them.
        registerListeners();

        // The returned process is the one requestAbort aborts while connecting; updateAccessory
        // replaces it later.
        accessoryProcess = accessoryModule.connectToAccessory(accessoryParameters,
                new AccessoryConnectListener() {

                    @Override
                    public void onStatusChanged(AccessoryProcess accessoryProcess, Accessory resultAccessory, AccessoryProcessDetails details) {
                        if (AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY.equals(details.getStateDetails())) {
                            // The process passed to the callback is stored as well, so it is
                            // available for aborts from the first connecting report onward.
                            AlternativePaymentTransactionProcess.this.accessoryProcess = accessoryProcess;
                            processNotifier.updateStateWithTypeAndWorkflow(TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY, TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY, transactionType, transactionParameters.getWorkflow());
                        } else if (AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_RETRYING.equals(details.getStateDetails())){
                            // While the connection retries, the state moves to waiting for the
                            // reader and carries the accessory process's information text.
                            processNotifier.updateStateWithInformation(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_READER, details.getInformation());
                        }
                    }

                    @Override
                    public void onCompleted(AccessoryProcess accessoryProcess, Accessory resultAccessory, AccessoryProcessDetails details) {
                        // The accessory is stored whatever the outcome, so prompts and disconnects
                        // have a target.
                        AlternativePaymentTransactionProcess.this.accessory = resultAccessory;
                        // Only a completed connection continues, with the update check. An aborted
                        // or failed connection is reported and resources are released without a
                        // disconnect.
                        if (AccessoryProcessDetailsState.COMPLETED.equals(details.getState())) {
                            updateAccessory();
                        } else if (AccessoryProcessDetailsState.ABORTED.equals(details.getState())) {
                            processNotifier.updateStateWithTypeAndWorkflow(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED, transactionType, transactionParameters.getWorkflow());
                            releaseResources();
                        } else if (AccessoryProcessDetailsState.FAILED.equals(details.getState())) {
                            processNotifier.updateWithErrorAndWorkflow(details.getError(), false, transactionType, transactionParameters.getWorkflow());
                            releaseResources();
                        }
                    }
                });
    }

    public Transaction getTransaction() {
        // Converts the internal transaction on every call, so callers see the transaction created
        // by the scan once it exists.
        return TransactionConverterKt.toTransaction(this.transaction);
    }

    @Override
    public Accessory getAccessory() {
        return this.accessory;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return processNotifier.getDetails();
    }

    /**
     * Determines if this transaction process can be aborted.
     *
     * @return <code>true</code> if this transaction process can be aborted,
     * <code>false</code> otherwise
     */

    @Override
    public boolean canBeAborted() {
        // True in three phases: while the connect or update process accepts an abort, while the
        // scanner waits for a scan, or while the transaction is PENDING. For example, after a scan
        // has started execution, only a PENDING status allows an abort.
        return ((accessoryProcess != null && accessoryProcess.canBeAborted())
                || scannerReady
                || (transaction != null && transaction.getStatus() == TransactionStatus.PENDING)
        );
    }

    /**
     * Request abort the transaction process being executed.
     *
     * @return <code>true</code> if an abort was requested,
     * <code>false</code> otherwise
     */
    @Override
    public boolean requestAbort() {
        // Aborting the accessory process also aborts the scanner if one was already obtained, and
        // the flag stops this branch from running again.
        if (!abortRequested && accessoryProcess != null && accessoryProcess.canBeAborted()) {
            abortRequested = true;
            if (barcodeComponent != null) {
                barcodeComponent.abort();
            }
            accessoryProcess.requestAbort();
            return true;
        } else if (scannerReady && !abortRequested) {
            // Nothing else happens here; the scan listener's aborted callback decides whether the
            // provider must abort a transaction.
            barcodeComponent.abort();
            return true;
        } else if (transaction != null && transaction.getStatus() == TransactionStatus.PENDING) {
            // The merchant-aborted reason is set on the transaction before the provider is asked
            // to abort; the outcome arrives through abortListener.
            AbortReasonHandler.applyAbortReason(AbortReason.MERCHANT_ABORTED, transaction);
            abortPendingTransaction();

            return true;
        }

        // Returned when no phase applies, for example after the accessory abort was already
        // requested, the scanner is not waiting and the transaction is not PENDING.
        return false;
    }

    @Override
    public void removeTransactionProcessListener() {
        // Only stops updates from reaching a listener; the process keeps running and the tracker
        // keeps its state.
        processNotifier.setListener(null);
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        processNotifier.setListener(listener);
    }

    private void completeTransaction(final BaseTransaction newTransaction) {

        // A null transaction or an ERROR status skips the final status state, since error paths
        // have already reported. Any other status is mapped to a state pair, and its
        // status-details code is serialized as the argument.
        if (newTransaction != null && newTransaction.getStatus() != null && newTransaction.getStatus() != TransactionStatus.ERROR) {
            String statusDetailsCode = TransactionStatusDetailsCodesSerializer.getInstance().serialize(newTransaction.getStatusDetails().getCode());
            Pair<TransactionProcessDetailsState, TransactionProcessDetailsStateDetails> processState = TransactionStatusMapper.toProcessState(newTransaction.getStatus());
            processNotifier.updateState(processState.getFirst(), processState.getSecond());
            processNotifier.updateWithTypeAndArgument(transactionType, statusDetailsCode);
        }

        // Without keep-alive, resources are released later by DisconnectListener once the delayed
        // disconnect completes; with keep-alive the connection stays open and cleanup happens now.
        if (!accessoryParameters.isKeepAlive()) {
            disconnectAccessory((PaymentAccessory) accessory);
        } else {
            releaseResources();
        }
    }

    /**
     * Package-private so that DisconnectListener can call it. It undoes registerListeners,
     * including the counter increment, and tells the tracker that the process has completed.
     */
    final void releaseResources() {
        provider.removeTransactionListener(transactionListener);
        provider.removeProviderComponentListener(providerListener);
        processTracker.decrementNonCardProcessOngoing();
        this.processNotifier.notifyCompleted();
    }

    private StartScanParameters createStartScanParameters() {
        // One scan per start, triggered by the accessory button, with a beep.
        StartScanParameters.Builder startScanBuilder = new StartScanParameters.Builder()
                .triggerType(BarcodeScanTriggerType.BUTTON_PRESSED)
                .mode(BarcodeScanMode.SINGLE)
                .beep(true);

        return startScanBuilder.build();
    }

    private AccountParameters createAccountParameters(String identifier, PaymentDetailsScheme paymentMethod) {
        String message = "Creating account parameters for " + paymentMethod;

        // Only WECHAT_PAY selects WeChat Pay; any other scheme, including null, builds Alipay
        // account parameters. Either way, the scanned code is the shopper account identifier and
        // is marked as coming from a barcode.
        if (paymentMethod == PaymentDetailsScheme.WECHAT_PAY) {
            return new AccountParameters.Builder()
                    .alternativePaymentMethod()
                    .weChatPay()
                    .shopperAccountIdentifier(PaymentDetailsSource.BARCODE, identifier)
                    .build();
        } else {
            return new AccountParameters.Builder()
                    .alternativePaymentMethod()
                    .alipay()
                    .shopperAccountIdentifier(PaymentDetailsSource.BARCODE, identifier)
                    .build();
        }
    }

    private void registerListeners() {
        // This increment is balanced by the decrement in releaseResources.
        this.processTracker.incrementNonCardProcessOngoing();
        this.provider.addTransactionListener(transactionListener);
        this.provider.addProviderComponentListener(providerListener);
    }

    private void updateAccessory() {
        // Replacing accessoryProcess lets requestAbort and canBeAborted act on the update process
        // from here on.
        accessoryProcess = this.accessoryModule.updateAccessory(this.accessory, new AccessoryUpdateListener() {

            @Override
            public void onStatusChanged(AccessoryProcess process, Accessory updatedAccessory, AccessoryProcessDetails details) {
                // Only checking for an update and applying one map to connecting sub-states; other
                // status changes are ignored.
                switch ((AccessoryProcessDetailsStateDetails) details.getStateDetails()) {
                    case CHECKING_FOR_UPDATE:
                        processNotifier.updateStateWithTypeAndDetails(TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY,
                                TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE, transactionType);
                        break;
                    case UPDATING_ACCESSORY:
                        processNotifier.updateStateWithTypeAndDetails(TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY,
                                TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_UPDATING, transactionType);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onCompleted(AccessoryProcess process, Accessory updatedAccessory, AccessoryProcessDetails details) {
                switch ((AccessoryProcessDetailsStateDetails) details.getStateDetails()) {
                    case FAILED:
                        MposError error;
                        // A failure that carries no error is reported as a generic accessory
                        // error, so listeners always receive an error object.
                        if (details.getError() != null) {
                            error = details.getError();
                        } else {
                            error = new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory update failed");
                        }
                        processNotifier.updateWithErrorAndWorkflow(error, false, transactionType, transactionParameters.getWorkflow());
                        releaseResources();
                        break;
                    case ABORTED:
                        processNotifier.updateStateWithTypeAndWorkflow(TransactionProcessDetailsState.ABORTED,
                                TransactionProcessDetailsStateDetails.ABORTED, transactionType, transactionParameters.getWorkflow());
                        releaseResources();
                        break;
                    case COMPLETED:
                        // The scan prompt runs in a background task rather than on the callback's
                        // thread.
                        Task.callInBackground(createScanCodeTask(currency, amount));
                        break;
                    default:
                        break;
                }
            }

        });
    }

    private void startBarcodeScanner(Accessory accessory) {
        StartScanParameters startScanParameters = createStartScanParameters();

        // The component is kept in a field so requestAbort can abort the scan later.
        this.barcodeComponent = (BarcodeAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.BARCODE_SCANNER);
        this.barcodeComponent.startScanner(startScanParameters, new StartScanListener() {

            @Override
            public void ready() {
                scannerReady = true;
                // The amount is formatted with the provider's locale and shown as the argument of
                // WAITING_FOR_SCAN.
                CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency, provider.getLocale());
                String formattedAmount = currencyWrapper.formatAmountAndCurrency(amount);
                processNotifier.updateStateWithArgument(TransactionProcessDetailsState.WAITING_FOR_SCAN, TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_SCAN, formattedAmount);
            }

            @Override
            public void scan(BarcodeDetails details) {
                // The flag is cleared before the scan is handled, so canBeAborted and requestAbort
                // stop targeting the scanner.
                AlternativePaymentTransactionProcess.this.scannerReady = false;
                onBarcodeScanned(details.getBarcode(), transaction, transactionParameters);
            }

            @Override
            public void aborted() {
                scannerReady = false;
                if (transaction != null) {
                    AbortReasonHandler.applyAbortReason(AbortReason.MERCHANT_ABORTED, transaction);
                    processNotifier.setTransaction(transaction);
                    abortPendingTransaction();
                } else {
                    processNotifier.updateState(TransactionProcessDetailsState.PROCESSING, TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED);
                    finishAbort();
                }
            }

            @Override
            public void failure(MposError error) {
                // The error is reported before the generic prompt, whose outcome completes the
                // transaction with null.
                processNotifier.updateWithError(error, false, transactionType);
                showGenericError();
                scannerReady = false;
            }

        });
    }

    private void abortPendingTransaction() {
        // The voiding listener is added before the abort request so the result cannot be missed;
        // the transaction must be non-null here.
        provider.addTransactionVoidingListener(abortListener);
        provider.abortTransaction(transaction.getSessionIdentifier(), AbortReason.MERCHANT_ABORTED);
    }

    private Callable<Void> createScanCodeTask(final Currency currency, final BigDecimal amount) {
        return () -> {
            // If the prompt succeeds, the scanner starts; if it fails, the error is reported and
            // the accessory is disconnected whatever the keep-alive setting.
            accessoryOperationHelper.showPromptWithText((PaymentAccessory) accessory, genericOperationSuccessFailureListener(
                (accessory1, resultPrompt) -> {
                    startBarcodeScanner(accessory);
                },
                (genericOperationFailedAccessory, error) -> {
                    processNotifier.updateWithError(error, false, transactionType);
                    disconnectAccessory((PaymentAccessory) genericOperationFailedAccessory);
                }), LocalizationPrompt.SCAN_CODE, new CurrencyWrapper(currency, provider.getLocale()).formatAmountAndCurrency(amount));
            // The result is null because the task has only side effects.
            return null;
        } ;
    }

    private void notifyRegistered() {
        // The registration callback runs through the event dispatcher and only reaches a
        // RegisteringTransactionProcessListener; other listener types get only the PROCESSING
        // state.
        eventDispatcher.fire(() -> {
            if (processListener instanceof RegisteringTransactionProcessListener) {
                ((RegisteringTransactionProcessListener)processListener).onRegistered(this, TransactionConverterKt.toTransaction(this.transaction));
            }
        });
        processNotifier.updateStateWithType(TransactionProcessDetailsStateDetails.PROCESSING, transactionType);
        // immediately start processing the transaction
        processTransaction();
    }

    private void processTransaction() {
        // The processing prompt is best effort: the provider executes the transaction with the
        // scanned account parameters whether the prompt succeeds or fails.
        final PaymentAccessory paymentAccessory = (PaymentAccessory)accessory;

        accessoryOperationHelper.showPromptWithAmount(paymentAccessory, genericOperationSuccessFailureListener(
                (genericOperationFailedAccessory, resultPrompt) -> provider.executeTransaction(transaction, accountParameters),
                (genericOperationFailedAccessory, error) -> provider.executeTransaction(transaction, accountParameters)
                ), LocalizationPrompt.PROCESSING_TRANSACTION, transaction == null ? null : transaction.getAmount(), transaction == null ? null : transaction.getCurrency());
    }

    private void finishAbort() {
        // The status prompt waits for the configured barcode-device delay before it appears.
        Task.delay(delayConfig.getBarcodeDeviceDelay())
                .continueWith(task -> {
                    accessoryOperationHelper.showStatusPrompt((PaymentAccessory) accessory, genericOperationSuccessFailureListener(
                                    (accessory1, resultPrompt) ->  {
                                        // On success the state becomes ABORTED and cleanup follows
                                        // keep-alive, like the other paths; the voiding listener
                                        // is removed only when a transaction exists, because only
                                        // then was it added.
                                        processNotifier.updateStateWithTypeAndDetails(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED, transactionType);
                                        if (!accessoryParameters.isKeepAlive()) {
                                            disconnectAccessory((PaymentAccessory) accessory);
                                        } else {
                                            releaseResources();
                                            ((PaymentAccessory)accessory).getDisplayModule().displayIdleScreenAfterTimeout();
                                        }
                                        if (transaction != null) {
                                            provider.removeTransactionVoidingListener(abortListener);
                                        }
                                    },
                                    (genericOperationFailedAccessory, error) -> {
                                        // On failure the state becomes ABORTED, the prompt error
                                        // is reported, and the accessory is always disconnected.
                                        processNotifier.updateState(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);
                                        if (transaction != null) {
                                            provider.removeTransactionVoidingListener(abortListener);
                                        }
                                        processNotifier.updateWithError(error, false, transactionType);
                                        disconnectAccessory((PaymentAccessory) accessory);
                                    }), LocalizationPrompt.COMPLETED_WITH_STATUS, TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED, transactionType, DefaultTransaction.getWorkflowOrNull(transaction), transaction == null ? null : transaction.getAmount(), transaction == null ? null : transaction.getCurrency()
                            );

                    return null;
                });
    }

    void disconnectAccessory(final PaymentAccessory accessory) {
        // The disconnect starts after the configured delay. DisconnectListener then releases
        // resources on both success and failure, so this path needs no separate cleanup.
        Task.delay(delayConfig.getDeviceDisconnectDelay())
                .continueWith(task -> {
                    accessoryModule.disconnectFromAccessory(accessory, new DisconnectListener(this));
                    return null;
                });
    }

    private void onBarcodeScanned(final String barcode, final DefaultTransaction existingTransaction, final TransactionParameters transactionParameters) {
        // Without a transaction given at construction, the scheme comes from the parameters and
        // the registration service creates the transaction. Otherwise the scheme comes from the
        // existing transaction's payment details and that transaction is kept.
        if (existingTransaction == null) {
            this.accountParameters = createAccountParameters(barcode, transactionParameters.getScheme());
            this.transaction = this.registrationService.createFromTransactionParametersAndAccountParameters(transactionParameters, this.accountParameters);
        } else {
            this.accountParameters = createAccountParameters(barcode, existingTransaction.getPaymentDetails().getScheme());
            this.transaction = existingTransaction;
        }
        // The tracker takes the transaction before notifyRegistered, which starts processing.
        processNotifier.setTransaction(this.transaction);
        notifyRegistered();
    }
    
}
