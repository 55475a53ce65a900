/*
 * Runs an alternative-payment transaction without a card accessory. start registers three provider
 * listeners, then either looks up an existing transaction by session identifier or creates one
 * from the given parameters. Both paths reach startProcessing, which announces the registration
 * and asks the provider to execute. Provider callbacks are filtered to this process's session or
 * transaction and update the shared state tracker. Each final outcome calls finish, which removes
 * the listeners, lowers the ongoing non-card count and notifies completion.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.TransactionConverterKt;
import io.mpos.transactionprovider.BasicTransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.parameters.DefaultTransactionParameters;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Inherits the throwing versions of every card-interaction continue call, along with
 * nullSafeEquals, which every callback filter below uses.
 */
public class AlternativePaymentMethodTransactionProcess extends UnsupportedStartableTransactionProcess {

    private DefaultProvider provider;
    private ProcessTracker tracker;
    private TransactionLocalRegistrationService registrationService;
    private DefaultTransactionParameters transactionParameters;
    private AccountParameters accountParameters;
    /**
     * When non-null, start resumes an existing transaction by lookup instead of creating a new
     * one, and lookup callbacks are filtered against this value.
     */
    private String sessionIdentifier;
    private BasicTransactionProcessWithRegistrationListener registrationListener;
    private EventDispatcher eventDispatcher;
    /**
     * Single holder of the process details reported to the listener; every state change in this
     * class goes through it.
     */
    private TransactionProcessStateTracker detailsTracker;
    /**
     * Settled once in the constructor and passed with each state update.
     */
    private TransactionType transactionType;

    /**
     * Answers to lookups for any session reach this listener, so each callback first checks that
     * the identifier is the one this process asked for.
     */
    private TransactionLookupWithSessionIdentifierListener lookupListener = new TransactionLookupWithSessionIdentifierListener() {

        @Override
        public void onTransactionLookupWithSessionIdentifierSuccess(String sessionIdentifier, BaseTransaction transaction) {
            if (nullSafeEquals(AlternativePaymentMethodTransactionProcess.this.sessionIdentifier, sessionIdentifier)) {
                // The looked-up transaction gets fresh payment details built from the account
                // parameters with the alternative-payment workflow. The provider's instance is
                // then kept as this process's transaction before processing continues.
                DefaultPaymentDetails paymentDetails = createPaymentDetails(accountParameters, TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD);
                AlternativePaymentMethodTransactionProcess.this.transaction = (DefaultTransaction) transaction;
                AlternativePaymentMethodTransactionProcess.this.transaction.setPaymentDetails(paymentDetails);
                detailsTracker.setTransaction(transaction);
                startProcessing();
            }
        }

        @Override
        public void onTransactionLookupWithSessionIdentifierFailure(String identifier, MposError error) {
            if (nullSafeEquals(AlternativePaymentMethodTransactionProcess.this.sessionIdentifier, identifier)) {
                // A lookup failure ends the process with no transaction ever set. False is passed
                // where the failure callbacks pass whether the transaction status is INCONCLUSIVE.
                detailsTracker.updateWithError(error, false, transactionType);
                finish();
            }
        }
    };
    /**
     * Null until it is created or looked up. Every transaction callback compares against it, so
     * callbacks for any other transaction are ignored.
     */
    private DefaultTransaction transaction;
    /**
     * Each outcome callback matches the held transaction by equals, then stores the provider's
     * instance so getTransaction follows the latest state. It then updates the tracker and ends
     * with finish.
     */
    private TransactionListener transactionListener = new TransactionListener() {

        @Override
        public void onTransactionApproved(BaseTransaction transaction) {
            if (nullSafeEquals(AlternativePaymentMethodTransactionProcess.this.transaction, transaction)) {
                AlternativePaymentMethodTransactionProcess.this.transaction = (DefaultTransaction) transaction;
                detailsTracker.setTransaction(transaction);
                detailsTracker.updateStateWithType(TransactionProcessDetailsStateDetails.APPROVED, transactionType);
                finish();
            }
        }

        @Override
        public void onTransactionDeclined(BaseTransaction transaction) {
            if (nullSafeEquals(AlternativePaymentMethodTransactionProcess.this.transaction, transaction)) {

                AlternativePaymentMethodTransactionProcess.this.transaction = (DefaultTransaction) transaction;
                detailsTracker.setTransaction(transaction);

                // The status-details code of the declined transaction is serialized and handed to
                // the tracker as the argument, together with the transaction type.
                String deviceDeclineErrorCode = TransactionStatusDetailsCodesSerializer.getInstance().serialize(transaction.getStatusDetails().getCode());

                detailsTracker.updateState(TransactionProcessDetailsState.DECLINED,
                                           TransactionProcessDetailsStateDetails.DECLINED);
                detailsTracker.updateWithTypeAndArgument(transactionType, deviceDeclineErrorCode);

                finish();
            }
        }

        @Override
        public void onTransactionAborted(BaseTransaction transaction) {
            if (nullSafeEquals(AlternativePaymentMethodTransactionProcess.this.transaction, transaction)) {
                AlternativePaymentMethodTransactionProcess.this.transaction = (DefaultTransaction) transaction;
                detailsTracker.setTransaction(transaction);
                detailsTracker.updateStateWithType(TransactionProcessDetailsStateDetails.ABORTED, transactionType);
                finish();
            }
        }

        @Override
        public void onTransactionFailure(BaseTransaction transaction, MposError error) {
            if (nullSafeEquals(AlternativePaymentMethodTransactionProcess.this.transaction, transaction)) {
                AlternativePaymentMethodTransactionProcess.this.transaction = (DefaultTransaction) transaction;
                detailsTracker.setTransaction(transaction);

                // The tracker gets the error together with whether the status is INCONCLUSIVE, and
                // the process then finishes like every other outcome.
                boolean transactionInConclusiveState = transaction.getStatus() == TransactionStatus.INCONCLUSIVE;
                detailsTracker.updateWithError(error, transactionInConclusiveState, transactionType);

                finish();
            }
        }

        @Override
        public void onTransactionActionRequired(BaseTransaction transaction, TransactionAction action, TransactionActionSupport actionsSupport) {
            // we can safely ignore this one
        }

        // A successful abort leads to the same ABORTED state as an aborted transaction.
        @Override
        public void onTransactionAbortSuccess(BaseTransaction transaction) {
            if (nullSafeEquals(AlternativePaymentMethodTransactionProcess.this.transaction, transaction)) {
                AlternativePaymentMethodTransactionProcess.this.transaction = (DefaultTransaction) transaction;
                detailsTracker.setTransaction(transaction);
                detailsTracker.updateStateWithType(TransactionProcessDetailsStateDetails.ABORTED, transactionType);
                finish();
            }
        }

        @Override
        public void onTransactionAbortFailure(BaseTransaction transaction, MposError error) {
            if (nullSafeEquals(AlternativePaymentMethodTransactionProcess.this.transaction, transaction)) {
                AlternativePaymentMethodTransactionProcess.this.transaction = (DefaultTransaction) transaction;
                detailsTracker.setTransaction(transaction);

                // Handled the same way as onTransactionFailure: the abort error and the
                // INCONCLUSIVE check both go to the tracker, and then the process finishes.
                boolean transactionInConclusiveState = transaction.getStatus() == TransactionStatus.INCONCLUSIVE;
                detailsTracker.updateWithError(error, transactionInConclusiveState, transactionType);

                finish();
            }
        }
    };

    private ProviderComponentListener providerComponentListener = new ProviderComponentListener() {

        @Override
        public void onTransactionStateChange(BaseTransaction transaction, TransactionState state, boolean canBeAborted) {
            // Only AWAITING_COMPLETION for this process's transaction is reported, as waiting for
            // processor approval; other states change nothing here.
            if (state == TransactionState.AWAITING_COMPLETION
                    && nullSafeEquals(AlternativePaymentMethodTransactionProcess.this.transaction, transaction)) {
                detailsTracker.updateStateWithType(TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL, transactionType);
            }
        }

        @Override
        public void onAccessoryStateChange(Accessory accessory, AccessoryState state) {
            // we can safely ignore this one
        }

        @Override
        public void onDisplayUpdate(String[] text, DisplayUpdateType type, DisplayUpdateSupport support) {
            // Display text is used only while waiting for processor approval. The first update
            // then moves the state to PROCESSING_COMPLETED with the trimmed lines as information.
            // Later updates are ignored unless the state goes back to waiting.
            if (detailsTracker.getDetails().getStateDetails() == TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL) {
                detailsTracker.updateStateWithInformation(TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED, LocalizationStrings.trimAll(text));
            }
        }
    };

    public AlternativePaymentMethodTransactionProcess(DefaultProvider provider,
                                                      ProcessTracker tracker,
                                                      TransactionLocalRegistrationService registrationService,
                                                      TransactionParameters transactionParameters,
                                                      AccountParameters accountParameters,
                                                      String sessionIdentifier,
                                                      BasicTransactionProcessWithRegistrationListener registrationListener) {

        // Uses localization arrays from the shared localization server instance; the other
        // constructor lets a different provider be supplied.
        this(provider, tracker, registrationService, transactionParameters, accountParameters, sessionIdentifier, registrationListener,
             new ServerLocalizationArrayProvider(LocalizationServer.getInstance()));
    }

    public AlternativePaymentMethodTransactionProcess(DefaultProvider provider,
                                                      ProcessTracker tracker,
                                                      TransactionLocalRegistrationService registrationService,
                                                      TransactionParameters transactionParameters,
                                                      AccountParameters accountParameters,
                                                      String sessionIdentifier,
                                                      BasicTransactionProcessWithRegistrationListener registrationListener,
                                                      LocalizationArrayProvider localizationArrayProvider) {
        this.provider = provider;
        this.tracker = tracker;
        this.registrationService = registrationService;
        // The parameters must be a DefaultTransactionParameters or null, otherwise this cast
        // throws ClassCastException.
        this.transactionParameters = (DefaultTransactionParameters) transactionParameters;
        this.accountParameters = accountParameters;
        this.sessionIdentifier = sessionIdentifier;
        this.registrationListener = registrationListener;
        this.eventDispatcher = this.provider.getPlatformToolkit().getEventDispatcher();
        this.transactionType = InitialDetailsFactory.fromParameters(this.transactionParameters);
        // A null type together with this account scheme is treated as a refund, so later state
        // updates carry REFUND rather than null.
        if (this.transactionType == null && this.accountParameters.getScheme() == PaymentDetailsScheme.CYBERSOURCE_TOKEN) {
            this.transactionType = TransactionType.REFUND;
        }
        // Marks the parameters with the alternative-payment workflow before createTransaction uses
        // them to build a transaction.
        if (this.transactionParameters != null) {
            this.transactionParameters.setWorkflow(TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD);
        }
        // The tracker is built after the type is settled and is set to INITIALIZED straight away,
        // so getDetails already has a state before start.
        this.detailsTracker = new TransactionProcessStateTracker("AlternativePaymentMethodTransactionProcess",
                                                                 this,
                                                                 eventDispatcher,
                                                                 registrationListener,
                                                                 localizationArrayProvider);
        this.detailsTracker.updateStateWithType(TransactionProcessDetailsStateDetails.INITIALIZED, transactionType);
    }

    /**
     * Listeners are added before the lookup or create request is issued, so answers delivered
     * during that request already reach them. The count raised here is lowered in finish.
     */
    @Override
    public void start() {
        tracker.incrementNonCardProcessOngoing();
        provider.addTransactionListener(transactionListener);
        provider.addTransactionLookupWithSessionIdentifierListener(lookupListener);
        provider.addProviderComponentListener(providerComponentListener);

        if (sessionIdentifier != null) {
            lookupTransaction();
        } else {
            createTransaction();
        }
    }

    /**
     * Converts the held transaction to the public type on every call, so the result follows the
     * latest instance stored by the callbacks.
     */
    public Transaction getTransaction() {
        return TransactionConverterKt.toTransaction(transaction);
    }

    @Override
    public Accessory getAccessory() {
        // No accessory takes part in this flow.
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return detailsTracker.getDetails();
    }

    @Override
    public boolean canBeAborted() {
        // Abortable only once a transaction exists and the transaction allows it. A true result
        // from requestAbort means the abort was sent, not that it succeeded; the abort callbacks
        // handle the result.
        return transaction != null && transaction.canBeAborted();
    }

    @Override
    public boolean requestAbort() {
        if (canBeAborted()) {
            provider.abortTransaction(transaction);
            return true;
        }
        return false;
    }

    @Override
    public void removeTransactionProcessListener() {
        // The cast selects the setListener overload that takes a TransactionProcessListener for
        // the null argument.
        detailsTracker.setListener((TransactionProcessListener) null);
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        detailsTracker.setListener(listener);
    }

    private void lookupTransaction() {
        // Only the query is sent here. Processing resumes in the lookup listener when the matching
        // answer arrives.
        detailsTracker.updateStateWithType(TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_QUERYING, transactionType);
        provider.lookupTransactionWithSessionIdentifier(this.sessionIdentifier);
    }

    private void startProcessing() {
        // Registration is reported through the event dispatcher. The state then moves to
        // PROCESSING and execution is requested. Both callers set the transaction before calling
        // this.
        this.eventDispatcher.fire(() -> registrationListener.onRegistered(this, TransactionConverterKt.toTransaction(transaction)));
        detailsTracker.updateStateWithType(TransactionProcessDetailsStateDetails.PROCESSING, transactionType);
        executeTransaction();
    }

    private void createTransaction() {
        // The created transaction is stored before processing starts, so provider callbacks can
        // match it.
        transaction = registrationService.createFromTransactionParametersAndAccountParameters(transactionParameters, accountParameters);
        detailsTracker.setTransaction(transaction);
        startProcessing();
    }

    private void executeTransaction() {
        provider.executeTransaction(transaction, accountParameters);
    }

    /**
     * Detaches all three listeners and lowers the count raised in start. Completion is notified
     * last, so listeners see the final state already recorded.
     */
    private void finish() {
        provider.removeTransactionListener(transactionListener);
        provider.removeProviderComponentListener(providerComponentListener);
        provider.removeTransactionLookupWithSessionIdentifierListener(lookupListener);
        tracker.decrementNonCardProcessOngoing();
        detailsTracker.notifyCompleted();
    }

    /**
     * Copies only the scheme and source from the account parameters; everything else keeps the
     * defaults of DefaultPaymentDetails.
     */
    private DefaultPaymentDetails createPaymentDetails(AccountParameters accountParameters, TransactionWorkflowType workflowType) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setScheme(accountParameters.getScheme());
        paymentDetails.setSource(accountParameters.getSource());
        paymentDetails.setWorkflowType(workflowType);

        return paymentDetails;
    }
}
