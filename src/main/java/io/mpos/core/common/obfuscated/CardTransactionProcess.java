/*
 * Runs one card transaction as a chain of asynchronous steps: connect to the accessory, check it
 * for updates, register a new transaction or reuse a given one, execute it, release the accessory,
 * then complete. Each step is attached before it starts, and its callback detaches it before
 * choosing the next step from the result status. A shared TransactionProcessState holds the
 * transaction type, transaction and accessory between steps and is cleared on reset. A
 * TransactionProcessStateController holds the public details and posts errors, prompts and
 * completion to the listener. Every handled step result ends in complete(), mostly by way of
 * releaseAccessory().
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Default implementation of a {@link io.mpos.transactionprovider.TransactionProcess} for card transactions.
 */
public class CardTransactionProcess extends AbstractProcessStep {

    /**
     * Used both as the name passed to the superclass and as the tag of the state controller.
     */
    private static String TAG = CardTransactionProcess.class.getSimpleName();

    private final ExecuteTransactionStep transactionStep;
    /**
     * Holds the process details and state and posts events to the listener; the constructors hand
     * it to every step through the shared StepContext.
     */
    private final TransactionProcessStateController notifier;
    /**
     * Shared between the step callbacks: the transaction type from construction, the accessory
     * after connecting, and the transaction after registration or execution; reset() clears it.
     */
    private final TransactionProcessState transactionContext;

    private final Profiler profiler;

    private final AbortTransactionStep abortStep;
    /**
     * Null when the process is built for an existing transaction; proceedToTransaction only
     * reaches createTransaction when the context holds no transaction.
     */
    private final RegisterTransactionStep transactionCreationStep;
    private final ConnectToAccessoryStep connectStep;
    private final UpdateAccessoryStep accessoryUpdateStep;
    private final DisconnectAccessoryStep accessoryReleaseStep;

    /**
     * Flagged as running a card process in start() and cleared in complete().
     */
    private final ProcessTracker processTracker;

    /**
     * Builds the process for a new transaction where only the type is known; the transaction
     * itself is created later by transactionCreationStep.
     */
    CardTransactionProcess(ProcessTracker processTracker,
                           ConnectToAccessoryStep connectStep,
                           UpdateAccessoryStep accessoryUpdateStep,
                           RegisterTransactionStep transactionCreationStep,
                           ExecuteTransactionStep transactionStep,
                           DisconnectAccessoryStep accessoryReleaseStep,
                           AbortTransactionStep abortStep,
                           TransactionType transactionType,
                           StepContext stepContext,
                           EventDispatcher eventDispatcher,
                           TransactionProcessListener listener,
                           Profiler profiler) {
        super(TAG);
        this.notifier = new TransactionProcessStateController(TAG, this, eventDispatcher, listener);
        this.transactionContext = new TransactionProcessState();
        this.processTracker = processTracker;
        this.profiler = profiler;

        this.connectStep = connectStep;
        this.accessoryUpdateStep = accessoryUpdateStep;
        this.transactionCreationStep = transactionCreationStep;
        this.transactionStep = transactionStep;
        this.accessoryReleaseStep = accessoryReleaseStep;
        this.abortStep = abortStep;
        this.transactionContext.setTransactionType(transactionType);
        // Steps get the controller before any of them runs, so they can update the same details
        // this process reports.
        stepContext.setContext(this.notifier);

        this.notifier.updateDetails(TransactionProcessDetailsStateDetails.INITIALIZED, this.transactionContext.getTransactionType());
    }

    /**
     * Builds the process for an existing transaction, so no registration step is stored. The cast
     * to DefaultTransaction throws ClassCastException for any other Transaction implementation.
     */
    CardTransactionProcess(ProcessTracker processTracker,
                           ConnectToAccessoryStep connectStep,
                           UpdateAccessoryStep accessoryUpdateStep,
                           ExecuteTransactionStep transactionStep,
                           DisconnectAccessoryStep accessoryReleaseStep,
                           AbortTransactionStep abortStep,
                           Transaction transaction,
                           StepContext stepContext,
                           EventDispatcher eventDispatcher,
                           TransactionProcessListener listener,
                           Profiler profiler) {
        super(TAG);
        this.notifier = new TransactionProcessStateController(TAG, this, eventDispatcher, listener);
        this.transactionContext = new TransactionProcessState();
        this.processTracker = processTracker;
        this.profiler = profiler;

        this.connectStep = connectStep;
        this.accessoryUpdateStep = accessoryUpdateStep;
        this.transactionCreationStep = null;
        this.transactionStep = transactionStep;
        this.accessoryReleaseStep = accessoryReleaseStep;
        this.abortStep = abortStep;

        this.transactionContext.setTransactionType(transaction.getType());
        this.transactionContext.setTransaction((DefaultTransaction)transaction);
        stepContext.setContext(this.notifier);

        this.notifier.updateDetails(TransactionProcessDetailsStateDetails.INITIALIZED, this.transactionContext.getTransactionType());
        // No registration callback will set the transaction on the controller in this case, so it
        // is set here at once.
        this.notifier.setTransaction(transaction);
    }

    /**
     * Creates a new CardTransactionProcess.
     *
     * @param processTracker tracker of ongoing card processes
     * @param connectStep accessory connect step
     * @param accessoryUpdateStep accessory update check step
     * @param transactionCreationStep transaction registration step
     * @param transactionStep transaction execution step
     * @param accessoryReleaseStep accessory disconnection step
     * @param abortStep transaction abort step
     * @param transactionType transaction type
     * @param stepContext a shared context between steps
     * @param eventDispatcher for firing events
     * @param listener for receiving transaction process events
     * @param profiler for adding measurements
     * @return a new instance of CardTransactionProcess.
     */
    public static CardTransactionProcess create(ProcessTracker processTracker,
                                                ConnectToAccessoryStep connectStep,
                                                UpdateAccessoryStep accessoryUpdateStep,
                                                RegisterTransactionStep transactionCreationStep,
                                                ExecuteTransactionStep transactionStep,
                                                DisconnectAccessoryStep accessoryReleaseStep,
                                                AbortTransactionStep abortStep,
                                                TransactionType transactionType,
                                                StepContext stepContext,
                                                EventDispatcher eventDispatcher,
                                                TransactionProcessListener listener,
                                                Profiler profiler) {
        return new CardTransactionProcess(processTracker,
                connectStep,
                accessoryUpdateStep,
                transactionCreationStep,
                transactionStep,
                accessoryReleaseStep,
                abortStep,
                transactionType,
                stepContext,
                eventDispatcher,
                listener,
                profiler);
    }

    /**
     * Creates a new CardTransactionProcess.
     *
     * @param processTracker tracker of ongoing card processes
     * @param connectStep accessory connect step
     * @param accessoryUpdateStep accessory update check step
     * @param transactionStep transaction execution step
     * @param accessoryReleaseStep accessory disconnection step
     * @param abortStep transaction abort step
     * @param transaction transaction to process
     * @param stepContext a shared context between steps
     * @param eventDispatcher for firing events
     * @param listener for receiving transaction process events
     * @param profiler for adding measurements
     * @return a new instance of CardTransactionProcess.
     */
    public static CardTransactionProcess create(ProcessTracker processTracker,
                                                ConnectToAccessoryStep connectStep,
                                                UpdateAccessoryStep accessoryUpdateStep,
                                                ExecuteTransactionStep transactionStep,
                                                DisconnectAccessoryStep accessoryReleaseStep,
                                                AbortTransactionStep abortStep,
                                                Transaction transaction,
                                                StepContext stepContext,
                                                EventDispatcher eventDispatcher,
                                                TransactionProcessListener listener,
                                                Profiler profiler) {
        return new CardTransactionProcess(processTracker,
                connectStep,
                accessoryUpdateStep,
                transactionStep,
                accessoryReleaseStep,
                abortStep,
                transaction,
                stepContext,
                eventDispatcher,
                listener,
                profiler
        );
    }

    /**
     * Resets the profiler for an online transaction run, opens the measurement that complete()
     * closes, and marks a card process as running before the first step starts. Synchronized, so
     * concurrent start calls run one after the other.
     */
    @Override
    public synchronized void start() {
        String message = "Starting process with transaction type " + this.transactionContext.getTransactionType();

        super.start();

        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER, TransactionMode.ONLINE);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, "starting transaction using process " + this.getClass().getSimpleName());

        this.processTracker.setCardProcessOngoing(true);

        this.connectToAccessory();
    }

    @Override
    public Transaction getTransaction() {
        return this.transactionContext.getTransaction();
    }

    @Override
    public Accessory getAccessory() {
        return this.transactionContext.getAccessory();
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return this.notifier.getDetails();
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        this.notifier.setListener(listener);
    }

    @Override
    public void removeTransactionProcessListener() {
        this.notifier.setListener((TransactionProcessListener)null);
    }

    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        // nothing to do
    }

    @Override
    public void continueCheckingSavingsSelectionWithSavings() {
        // nothing to do
    }

    @Override
    public void continueCheckingSavingsSelectionWithChecking() {
        // nothing to do
    }

    @Override
    public void continueLanguageSelectionWith(Locale language) {
        // nothing to do
    }

    @Override
    public void continueWithCustomerSignature(byte[] signature, boolean customerIdentityVerified) {
        // nothing to do
    }

    @Override
    public void continueWithCustomerIdentityVerified(boolean customerIdentityVerified) {
        // nothing to do
    }

    @Override
    public void continueWithSelectedApplication(ApplicationInformation chosenApplication) {
        // nothing to do
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        // nothing to do
    }

    @Override
    public void continueCreditDebitSelectionWithDebit() {
        // nothing to do
    }

    @Override
    public void continueDccSelectionWithOriginalAmount() {
        // nothing to do
    }

    @Override
    public void continueDccSelectionWithConvertedAmount() {
        // nothing to do
    }

    private void connectToAccessory() {
        this.log.log("connectToAccessory");

        this.attachStep(connectStep);
        // SUCCESS stores the accessory and moves on to the update check. FAILED posts the error
        // and completes straight away, because no accessory was stored that would need releasing.
        // ABORTED marks the process aborted.
        this.connectStep.execute(this.transactionContext.getTransactionType(), result -> {
            detachStep();
            switch (result.getStatus()) {
                case SUCCESS:
                    log.log("accessory connect success");
                    // Later steps and releaseAccessory read the accessory from the context, not
                    // from the step result.
                    transactionContext.setAccessory(result.getAccessory());
                    checkForAccessoryUpdates();
                    break;
                case FAILED:
                    log.log(String.format("accessory connect failed '%s'", result.getError()));
                    notifier.postError(result.getError(), false, transactionContext.getTransactionType());
                    complete();
                    break;
                case ABORTED:
                    log.log("accessory connect aborted");
                    abort();
                    break;
            }
        });
    }

    private void checkForAccessoryUpdates() {
        this.log.log("checkForAccessoryUpdates");

        this.attachStep(this.accessoryUpdateStep);
        // On FAILED the accessory is already connected, so it is released after the error is
        // posted rather than completing directly.
        this.accessoryUpdateStep.start(this.transactionContext.getTransactionType(), this.transactionContext.getAccessory(), result -> {
            detachStep();
            switch (result.getStatus()) {
                case SUCCESS:
                    log.log("accessory update succeeded.");
                    proceedToTransaction();

                    break;
                case FAILED:
                    log.log(String.format("accessory update failed '%s'", result.getError()));
                    notifier.postError(result.getError(), false, transactionContext.getTransactionType());
                    releaseAccessory();
                    break;
                case ABORTED:
                    log.log("accessory update aborted.");
                    abort();
                    break;
            }
        });
    }

    /**
     * A process built with a transaction skips registration; one built with only a type registers
     * first.
     */
    private void proceedToTransaction() {
        if(this.transactionContext.getTransaction() == null) {
            createTransaction();
        } else {
            processTransaction();
        }
    }

    private void createTransaction() {
        this.attachStep(this.transactionCreationStep);
        // On SUCCESS the registered transaction is stored in both the context and the controller,
        // the listener is told it was registered, and gift card payment details are applied before
        // execution. On ABORTED, if a transaction was already created, it is first aborted with
        // MERCHANT_ABORTED through the abort step.
        this.transactionCreationStep.start(result -> {
            this.detachStep();
            switch (result.getStatus()) {
                case SUCCESS:
                    this.transactionContext.setTransaction(result.getTransaction());
                    this.notifier.setTransaction(result.getTransaction());
                    this.notifier.notifyRegistered();
                    applyGiftCardWorkflow();
                    processTransaction();
                    break;
                case FAILED:
                    this.handleFailure(result.getTransaction(), result.getError());
                    break;
                case ABORTED:
                    if(result.getTransaction() != null) {
                        abortTransaction(result.getTransaction(), AbortReason.MERCHANT_ABORTED);
                    } else {
                        abort();
                    }
                    break;
            }
        });
    }

    private void processTransaction() {
        this.attachStep(this.transactionStep);
        // The execution step receives the transaction and accessory from the context. On ABORTED
        // the returned transaction replaces the stored one, so complete() and getTransaction() see
        // its final status.
        this.transactionStep.start(this.transactionContext.getTransaction(), this.transactionContext.getAccessory(), result -> {
            this.detachStep();
            switch (result.getStatus()) {
                case SUCCESS:
                    this.releaseAccessory();
                    break;
                case FAILED:
                    this.handleFailure(result.getTransaction(), result.getError());
                    break;
                case ABORTED:
                    this.transactionContext.setTransaction((DefaultTransaction)result.getTransaction());
                    this.notifier.setTransaction(result.getTransaction());
                    this.abort();
                    break;
            }
        });
    }

    /**
     * Converges all paths into complete(). When no accessory was stored it completes at once;
     * otherwise it completes after the disconnect step reports back, whatever its result.
     */
    private void releaseAccessory() {
        if(this.getAccessory() == null) {
            this.complete();
        } else {
            this.attachStep(this.accessoryReleaseStep);
            this.accessoryReleaseStep.start(this.getAccessory(), result -> {
                this.detachStep();
                complete();
            });
        }
    }

    /**
     * Gives a freshly registered transaction new payment details whose workflow type is GIFT_CARD;
     * it is called only from the registration success path.
     */
    private void applyGiftCardWorkflow() {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setWorkflowType(TransactionWorkflowType.GIFT_CARD);
        this.transactionContext.getTransaction().setPaymentDetails(paymentDetails);
    }

    /**
     * The second postError argument is true only when the failed transaction's status is
     * INCONCLUSIVE. The returned transaction replaces the stored one only when it is non-null, so
     * a null result keeps the previous transaction. The accessory is released in both cases.
     */
    private void handleFailure(Transaction transaction, MposError error) {
        this.log.formatTransactionErrorMessage("transactionFailed", transaction, error);
        if(transaction != null) {
            this.notifier.postError(error, transaction.getStatus() == TransactionStatus.INCONCLUSIVE, this.transactionContext.getTransactionType());
            this.transactionContext.setTransaction((DefaultTransaction) transaction);
        } else {
            this.notifier.postError(error, false, this.transactionContext.getTransactionType());
        }
        this.releaseAccessory();
    }

    /**
     * Runs the abort step and then marks the process aborted on either SUCCESS or FAILED. Any
     * other status throws MposRuntimeException with INTERNAL_INCONSISTENCY from inside the step
     * callback.
     */
    private void abortTransaction(Transaction transaction, AbortReason reason) {
        this.attachStep(this.abortStep);
        this.abortStep.execute(transaction, reason, result -> {
            detachStep();

            switch (result.getStatus()) {
                case SUCCESS:
                case FAILED:
                    abort();
                    break;
                default:
                    throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Invalid state return by abort process step");
            }
        });
    }

    /**
     * Sets the state to ABORTED before releasing the accessory, so complete() sees a state that is
     * neither APPROVED nor DECLINED and posts a prompt without a decline reason.
     */
    private void abort() {
        this.notifier.updateState(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);
        this.releaseAccessory();
    }

    /**
     * Posts a closing prompt only when no error was posted, then ends the measurement, clears the
     * card-process flag, reports completion and resets. When an error was posted, the result
     * arguments are skipped entirely.
     */
    private void complete() {
        Transaction transaction = this.transactionContext.getTransaction();

        if(!this.notifier.hasError()){
            if (this.notifier.getDetails().getState() == TransactionProcessDetailsState.APPROVED) {
                BigDecimal amount = transaction.getAmount();
                Currency currency = transaction.getCurrency();

                // The amount shown depends on the type. BALANCE_INQUIRY shows the gift card's
                // current balance, CASHOUT its previous balance, and CHARGE the current balance
                // unless the charge was partially approved. All three use the gift card currency;
                // other types keep the transaction amount and currency. For example, a
                // BALANCE_INQUIRY with a current balance of 25.00 posts one argument formatted
                // from 25.00 in the gift card currency.
                switch(transaction.getType()){
                    case BALANCE_INQUIRY:
                        amount = transaction.getGiftCardDetails().getCurrentBalance();
                        currency = transaction.getGiftCardDetails().getCurrency();
                        break;
                    case CHARGE:
                        if(transaction.getStatusDetails().getCode() == TransactionStatusDetailsCodes.APPROVED_PARTIALLY){
                            // A partially approved charge shows the transaction amount instead of
                            // the remaining balance.
                            amount = transaction.getAmount();
                        } else {
                            amount = transaction.getGiftCardDetails().getCurrentBalance();
                        }
                        currency = transaction.getGiftCardDetails().getCurrency();
                        break;
                    case CASHOUT:
                        amount = transaction.getGiftCardDetails().getPreviousBalance();
                        currency = transaction.getGiftCardDetails().getCurrency();
                        break;
                    default: break;
                }
                // The controller takes an array of arguments; here it holds the single formatted
                // amount and currency string.
                String[] formattedAmount = {new CurrencyWrapper(currency).formatAmountAndCurrency(amount)};
                notifier.postArguments(formattedAmount);
            } else {
                // The decline reason is filled only for DECLINED, from the serialized status
                // details code; every other non-approved state posts null.
                String declineReason = null;
                if (this.notifier.getDetails().getState() == TransactionProcessDetailsState.DECLINED) {
                    TransactionStatusDetailsCodesSerializer serializer = TransactionStatusDetailsCodesSerializer.getInstance();
                    declineReason = serializer.serialize(transaction.getStatusDetails().getCode());
                }
                notifier.postTransactionPrompt(transactionContext.getTransactionType(), declineReason);
            }
        }

        this.profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, profiler.createTransactionMessage("completed", transaction));
        this.profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

        // Cleared only here, matching the flag set in start().
        this.processTracker.setCardProcessOngoing(false);

        this.notifier.notifyCompleted();
        // Runs after completion is reported, so listeners reading the transaction during
        // notifyCompleted still find it in the context.
        this.reset();
    }

    @Override
    protected void reset() {
        this.transactionContext.clear();
        super.reset();
    }

}
