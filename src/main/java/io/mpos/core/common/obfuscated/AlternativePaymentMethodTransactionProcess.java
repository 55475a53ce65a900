/*
 * Runs a payment through an alternative payment method rather than a card reader. On start it
 * registers provider listeners, then either looks up an existing transaction by session identifier
 * or creates one locally, and asks the provider to execute it. Provider callbacks are filtered to
 * this process's session or transaction and translated into state updates on a
 * TransactionProcessStateController. Any terminal outcome calls finishProcess, which unregisters
 * the listeners and balances the process tracker counter. The controller holds the details
 * returned by getDetails and forwards them to whichever process listener is set.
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
import io.mpos.shared.transactions.DefaultTransaction;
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

import static io.mpos.transactionprovider.TransactionProcessDetailsStateDetails.ABORTED;
import static io.mpos.transactionprovider.TransactionProcessDetailsStateDetails.APPROVED;
import static io.mpos.transactionprovider.TransactionProcessDetailsStateDetails.DECLINED;
import static io.mpos.transactionprovider.TransactionProcessDetailsStateDetails.INITIALIZED;
import static io.mpos.transactionprovider.TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_QUERYING;
import static io.mpos.transactionprovider.TransactionProcessDetailsStateDetails.PROCESSING;
import static io.mpos.transactionprovider.TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED;
import static io.mpos.transactionprovider.TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL;
import static io.mpos.transactions.TransactionType.REFUND;
import static io.mpos.transactions.TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD;

public class AlternativePaymentMethodTransactionProcess extends AbstractStartableTransactionProcess {

    private DefaultProvider provider;
    private ProcessTracker processTracker;
    private TransactionLocalRegistrationService registrationService;
    private DefaultTransactionParameters transactionParameters;
    private AccountParameters accountParameters;
    private String sessionIdentifier;
    private BasicTransactionProcessWithRegistrationListener registrationListener;
    private EventDispatcher eventDispatcher;
    /**
     * Owns the visible process state and the listener; every callback below reports through it
     * rather than calling a listener directly.
     */
    private TransactionProcessStateController detailsHolder;
    /**
     * Null until createTransaction or a successful session lookup fills it. Until then
     * canBeAborted is false and transaction callbacks cannot match it.
     */
    private DefaultTransaction transaction;
    /**
     * May stay null when TransactionTypeResolver gives no type and the scheme is not
     * CYBERSOURCE_TOKEN; it is passed as-is to every details update.
     */
    private TransactionType transactionType;

    /**
     * Handles the answer to queryExistingTransaction; replies carrying any other session
     * identifier are ignored.
     */
    private TransactionLookupWithSessionIdentifierListener lookupListener = new TransactionLookupWithSessionIdentifierListener() {
        @Override
        public void onTransactionLookupWithSessionIdentifierSuccess(String sessionIdentifier, Transaction transaction) {
            if (equalsNullSafe(AlternativePaymentMethodTransactionProcess.this.sessionIdentifier, sessionIdentifier)) {
                // The looked-up transaction gets fresh payment details, built from the account
                // parameters' scheme and source and tagged with the ALTERNATIVE_PAYMENT_METHOD
                // workflow, before it is executed.
                DefaultPaymentDetails paymentDetails = createPaymentDetails(accountParameters, ALTERNATIVE_PAYMENT_METHOD);
                AlternativePaymentMethodTransactionProcess.this.transaction = (DefaultTransaction) transaction;
                AlternativePaymentMethodTransactionProcess.this.transaction.setPaymentDetails(paymentDetails);
                detailsHolder.setTransaction(transaction);
                // From here the flow is the same as for a newly created transaction: notify
                // registration, move to PROCESSING, then execute.
                onRegistered();
            }
        }

        @Override
        public void onTransactionLookupWithSessionIdentifierFailure(String sessionIdentifier, MposError error) {
            if (equalsNullSafe(AlternativePaymentMethodTransactionProcess.this.sessionIdentifier, sessionIdentifier)) {
                // A failed lookup is never reported as inconclusive (false), and the process ends
                // without a transaction.
                detailsHolder.postError(error, false, transactionType);
                finishProcess();
            }
        }
    };

    /**
     * Terminal outcomes for the executed transaction. Each handler first checks that the
     * callback's transaction equals the stored one. It then replaces the stored reference with the
     * callback's object, so getTransaction returns the latest status, and ends the process.
     */
    private TransactionListener transactionListener = new TransactionListener() {

        @Override
        public void onTransactionApproved(Transaction transaction) {
            if (equalsNullSafe(AlternativePaymentMethodTransactionProcess.this.transaction, transaction)) {
                AlternativePaymentMethodTransactionProcess.this.transaction = (DefaultTransaction)transaction;
                detailsHolder.setTransaction(transaction);
                detailsHolder.updateDetails(APPROVED, transactionType);
                finishProcess();
            }
        }

        @Override
        public void onTransactionDeclined(Transaction transaction) {
            if (equalsNullSafe(AlternativePaymentMethodTransactionProcess.this.transaction, transaction)) {
                AlternativePaymentMethodTransactionProcess.this.transaction = (DefaultTransaction)transaction;
                detailsHolder.setTransaction(transaction);
                // The declined status details code is serialized to its string form for the prompt
                // that follows. The state is set directly to DECLINED rather than through
                // updateDetails.
                String statusDetailsCode = TransactionStatusDetailsCodesSerializer.getInstance().serialize(transaction.getStatusDetails().getCode());
                detailsHolder.updateState(TransactionProcessDetailsState.DECLINED, DECLINED);
                detailsHolder.postTransactionPrompt(transactionType, statusDetailsCode);
                finishProcess();
            }
        }

        @Override
        public void onTransactionAborted(Transaction transaction) {
            if (equalsNullSafe(AlternativePaymentMethodTransactionProcess.this.transaction, transaction)) {
                AlternativePaymentMethodTransactionProcess.this.transaction = (DefaultTransaction)transaction;
                detailsHolder.setTransaction(transaction);
                detailsHolder.updateDetails(ABORTED, transactionType);
                finishProcess();
            }
        }

        @Override
        public void onTransactionFailure(Transaction transaction, MposError mposError) {
            if (equalsNullSafe(AlternativePaymentMethodTransactionProcess.this.transaction, transaction)) {
                AlternativePaymentMethodTransactionProcess.this.transaction = (DefaultTransaction)transaction;
                detailsHolder.setTransaction(transaction);
                // The second argument is true only when the transaction's status is INCONCLUSIVE,
                // separating an unknown outcome from a definite failure.
                detailsHolder.postError(mposError, transaction.getStatus() == TransactionStatus.INCONCLUSIVE, transactionType);
                finishProcess();
            }
        }

        @Override
        public void onTransactionActionRequired(Transaction transaction, TransactionAction transactionAction, TransactionActionSupport transactionActionSupport) {
            // Ignore
        }

        // A successful abort ends the process the same way as onTransactionAborted, with ABORTED
        // details.
        @Override
        public void onTransactionAbortSuccess(Transaction transaction) {
            if (equalsNullSafe(AlternativePaymentMethodTransactionProcess.this.transaction, transaction)) {
                AlternativePaymentMethodTransactionProcess.this.transaction = (DefaultTransaction)transaction;
                detailsHolder.setTransaction(transaction);
                detailsHolder.updateDetails(ABORTED, transactionType);
                finishProcess();
            }
        }

        // A failed abort is still terminal: the process posts the error and unregisters, using the
        // same inconclusive check as onTransactionFailure.
        @Override
        public void onTransactionAbortFailure(Transaction transaction, MposError mposError) {
            if (equalsNullSafe(AlternativePaymentMethodTransactionProcess.this.transaction, transaction)) {
                AlternativePaymentMethodTransactionProcess.this.transaction = (DefaultTransaction)transaction;
                detailsHolder.setTransaction(transaction);
                detailsHolder.postError(mposError, transaction.getStatus() == TransactionStatus.INCONCLUSIVE, transactionType);
                finishProcess();
            }
        }
    };

    private ProviderComponentListener componentListener = new ProviderComponentListener() {
        @Override
        public void onTransactionStateChange(Transaction transaction, TransactionState transactionState, boolean canBeAborted) {
            // Only AWAITING_COMPLETION of this process's transaction is mapped. Other state
            // changes leave the details as they are.
            if (transactionState == TransactionState.AWAITING_COMPLETION
                    && equalsNullSafe(AlternativePaymentMethodTransactionProcess.this.transaction, transaction)) {
                detailsHolder.updateDetails(PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL, transactionType);
            }
        }

        @Override
        public void onAccessoryStateChange(Accessory accessory, AccessoryState accessoryState) {
            // Ignore
        }

        // Display text is used only while the process waits for processor approval: it moves the
        // details to PROCESSING_COMPLETED with the trimmed lines as arguments. The check is on
        // state, not on which transaction sent the update, and once the state has moved on, later
        // updates are dropped.
        @Override
        public void onDisplayUpdate(String[] displayMessage, DisplayUpdateType displayUpdateType, DisplayUpdateSupport displayUpdateSupport) {
            if (detailsHolder.getDetails().getStateDetails()
                    == PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL) {
                detailsHolder.updateDetailsWithArguments(PROCESSING_COMPLETED,
                        Strings2.trimAll(displayMessage));
            }
        }
    };

    /**
     * Uses a CenteredLocalizationProvider over the shared LocalizationServer instance; the second
     * constructor lets a caller supply its own provider.
     */
    public AlternativePaymentMethodTransactionProcess(DefaultProvider provider, ProcessTracker processTracker, TransactionLocalRegistrationService registrationService, TransactionParameters transactionParameters, AccountParameters accountParameters, String sessionIdentifier, BasicTransactionProcessWithRegistrationListener registrationListener) {
        this(provider, processTracker, registrationService, transactionParameters, accountParameters, sessionIdentifier, registrationListener, new CenteredLocalizationProvider(LocalizationServer.getInstance()));

    }

    public AlternativePaymentMethodTransactionProcess(DefaultProvider provider, ProcessTracker processTracker, TransactionLocalRegistrationService registrationService, TransactionParameters transactionParameters, AccountParameters accountParameters, String sessionIdentifier, BasicTransactionProcessWithRegistrationListener registrationListener, LocalizationArrayProvider localizationProvider) {
        this.provider = provider;
        this.processTracker = processTracker;
        this.registrationService = registrationService;
        // The cast requires callers to pass a DefaultTransactionParameters or null; any other
        // implementation fails here with ClassCastException.
        this.transactionParameters = (DefaultTransactionParameters) transactionParameters;
        this.accountParameters = accountParameters;
        this.sessionIdentifier = sessionIdentifier;
        this.registrationListener = registrationListener;

        eventDispatcher = this.provider.getPlatformToolkit().getEventDispatcher();

        // Refund fallback: when no type can be resolved from the parameters and the account scheme
        // is CYBERSOURCE_TOKEN, the process is treated as a REFUND.
        transactionType = TransactionTypeResolver.resolveTransactionType(this.transactionParameters);
        if (transactionType == null && this.accountParameters.getScheme() == PaymentDetailsScheme.CYBERSOURCE_TOKEN) {
            transactionType = REFUND;
        }

        if (this.transactionParameters != null) {
            // The parameters are marked with the ALTERNATIVE_PAYMENT_METHOD workflow here, before
            // createTransaction reads them in start().
            this.transactionParameters.setWorkflow(ALTERNATIVE_PAYMENT_METHOD);
        }

        // The controller is created last, so the first INITIALIZED update already carries the
        // resolved transactionType.
        detailsHolder = new TransactionProcessStateController("AlternativePaymentMethodTransactionProcess", this, eventDispatcher, registrationListener, localizationProvider);
        detailsHolder.updateDetails(INITIALIZED, transactionType);
    }

    /**
     * Listeners are registered before the lookup or creation begins, so a callback that arrives
     * synchronously is not missed. The non-card counter incremented here is decremented only in
     * finishProcess.
     */
    @Override
    public void start() {
        processTracker.incrementNonCardProcessOngoing();
        provider.addTransactionListener(transactionListener);
        provider.addTransactionLookupWithSessionIdentifierListener(lookupListener);
        provider.addProviderComponentListener(componentListener);
        // A session identifier means an existing transaction is looked up; without one, a new
        // transaction is built from the parameters.
        if (sessionIdentifier != null) {
            queryExistingTransaction();
        } else {
            createTransaction();
        }
    }

    @Override
    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public Accessory getAccessory() {
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return detailsHolder.getDetails();
    }

    /**
     * False until a transaction exists; after that it defers to the transaction's own
     * canBeAborted.
     */
    @Override
    public boolean canBeAborted() {
        return (transaction != null) && transaction.canBeAborted();
    }

    /**
     * Only sends the abort to the provider; the outcome arrives later through
     * onTransactionAbortSuccess or onTransactionAbortFailure, which finish the process. Returns
     * true when the request was sent, not when the abort succeeded.
     */
    @Override
    public boolean requestAbort() {
        if (canBeAborted()) {
            provider.abortTransaction(transaction);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void removeTransactionProcessListener() {
        detailsHolder.setListener((TransactionProcessListener) null);
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        detailsHolder.setListener(listener);
    }

    private void queryExistingTransaction() {
        detailsHolder.updateDetails(INITIALIZING_TRANSACTION_QUERYING, transactionType);
        provider.lookupTransactionWithSessionIdentifier(sessionIdentifier);
    }

    private void onRegistered() {
        // The registration callback is handed to the event dispatcher, while the PROCESSING update
        // and execution continue in this method.
        eventDispatcher.fire(() -> registrationListener.onRegistered(AlternativePaymentMethodTransactionProcess.this, transaction));
        detailsHolder.updateDetails(PROCESSING, transactionType);
        executeTransaction();
    }

    private void createTransaction() {
        // Creation returns the transaction directly, so the process goes straight on to
        // registration and execution without waiting for a callback.
        transaction = registrationService.createFromTransactionParametersAndAccountParameters(transactionParameters, accountParameters);
        detailsHolder.setTransaction(transaction);
        onRegistered();
    }

    private void executeTransaction() {
        provider.executeTransaction(transaction, accountParameters);
    }

    /**
     * Removes all three listeners so later provider events no longer reach this process. It then
     * balances the counter from start() and tells the controller the process is complete.
     */
    private void finishProcess() {
        provider.removeTransactionListener(transactionListener);
        provider.removeProviderComponentListener(componentListener);
        provider.removeTransactionLookupWithSessionIdentifierListener(lookupListener);
        processTracker.decrementNonCardProcessOngoing();
        detailsHolder.notifyCompleted();
    }


    /**
     * Only scheme, source and workflow type are set; the other payment details fields keep their
     * defaults.
     */
    private DefaultPaymentDetails createPaymentDetails(AccountParameters accountParameters, TransactionWorkflowType workflowType) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setScheme(accountParameters.getScheme());
        paymentDetails.setSource(accountParameters.getSource());
        paymentDetails.setWorkflowType(workflowType);
        return paymentDetails;
    }
}
