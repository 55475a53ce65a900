/*
 * Runs a card transaction as a chain of asynchronous steps: connect to the accessory, check it for
 * updates, register a new transaction when none was supplied, execute the transaction, then
 * disconnect and complete. Each step is attached before it starts and detached first thing in its
 * callback. The callback's SUCCESS, FAILED or ABORTED status picks the next method, so control
 * moves forward only through callbacks. TransactionContext carries the type, transaction and
 * accessory from step to step, while the state tracker records state and errors and reports them
 * to the listener. Every path ends in completeProcess, which reports the outcome, clears the
 * card-process flag and resets state.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.TransactionConverterKt;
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

public class CardTransactionProcess extends AbstractStepTransactionProcess {

    private static String logTag = CardTransactionProcess.class.getSimpleName();

    private final RegisterTransactionStep transactionCreateStep;
    private final ConnectToAccessoryStep accessoryConnectStep;
    private final UpdateAccessoryStep accessoryUpdateStep;
    private final ExecuteTransactionStep transactionStep;
    private final DisconnectFromAccessoryStep accessoryDisconnectStep;
    private final AbortTransactionStep abortStep;

    /**
     * Holds the process state, the recorded errors and the listener. The process holder receives
     * this tracker, and completeProcess reads its state and error flag to build the final message.
     */
    private final TransactionProcessStateTracker detailsNotifier;
    /**
     * Data shared by all steps of one run: the transaction type, the transaction and the connected
     * accessory. It is cleared in resetState.
     */
    private final TransactionContext transactionState;
    private final ProcessTracker processTracker;
    private final Profiler profiler;

    /*
     * Creates a process for an already existing transaction.
     */
    CardTransactionProcess(ProcessTracker processTracker, ConnectToAccessoryStep accessoryConnectStep,
                           UpdateAccessoryStep accessoryUpdateStep, ExecuteTransactionStep transactionStep,
                           DisconnectFromAccessoryStep accessoryDisconnectStep, AbortTransactionStep abortStep,
                           BaseTransaction transaction, ProcessHolder processHolder, EventDispatcher eventDispatcher,
                           TransactionProcessListener listener, Profiler profiler) {
        super(logTag);
        this.detailsNotifier = new TransactionProcessStateTracker(logTag, this, eventDispatcher, listener);
        this.transactionState = new TransactionContext();
        this.processTracker = processTracker;
        this.profiler = profiler;
        this.accessoryConnectStep = accessoryConnectStep;
        this.accessoryUpdateStep = accessoryUpdateStep;
        // This path has no registration step. It relies on the passed transaction being non-null,
        // so that createOrProcessTransaction goes straight to processTransaction.
        this.transactionCreateStep = null;
        this.transactionStep = transactionStep;
        this.accessoryDisconnectStep = accessoryDisconnectStep;
        this.abortStep = abortStep;
        transactionState.setTransactionType(transaction.getType());
        transactionState.setTransaction((DefaultTransaction) transaction);
        // The process holder receives the state tracker, not this object.
        processHolder.setProcess(detailsNotifier);
        // INITIALIZED is reported with the type at construction, before start is called.
        detailsNotifier.updateStateWithType(TransactionProcessDetailsStateDetails.INITIALIZED, transactionState.getTransactionType());
        detailsNotifier.setTransaction(transaction);
    }

    /**
     * Builds a process that registers a new transaction of the given type before executing it. The
     * context starts without a transaction, so createOrProcessTransaction takes the
     * createTransaction branch.
     */
    CardTransactionProcess(ProcessTracker processTracker, ConnectToAccessoryStep accessoryConnectStep,
                           UpdateAccessoryStep accessoryUpdateStep, RegisterTransactionStep transactionCreateStep,
                           ExecuteTransactionStep transactionStep, DisconnectFromAccessoryStep accessoryDisconnectStep,
                           AbortTransactionStep abortStep, TransactionType type, ProcessHolder processHolder,
                           EventDispatcher eventDispatcher, TransactionProcessListener listener, Profiler profiler) {
        super(logTag);
        this.detailsNotifier = new TransactionProcessStateTracker(logTag, this, eventDispatcher, listener);
        this.transactionState = new TransactionContext();
        this.processTracker = processTracker;
        this.profiler = profiler;
        this.accessoryConnectStep = accessoryConnectStep;
        this.accessoryUpdateStep = accessoryUpdateStep;
        this.transactionCreateStep = transactionCreateStep;
        this.transactionStep = transactionStep;
        this.accessoryDisconnectStep = accessoryDisconnectStep;
        this.abortStep = abortStep;
        transactionState.setTransactionType(type);
        processHolder.setProcess(detailsNotifier);
        detailsNotifier.updateStateWithType(TransactionProcessDetailsStateDetails.INITIALIZED, transactionState.getTransactionType());
    }

    public static CardTransactionProcess createWithTransactionType(ProcessTracker processTracker, ConnectToAccessoryStep accessoryConnectStep, UpdateAccessoryStep accessoryUpdateStep, RegisterTransactionStep transactionCreateStep, ExecuteTransactionStep transactionStep, DisconnectFromAccessoryStep accessoryDisconnectStep, AbortTransactionStep abortStep, TransactionType transactionType, ProcessHolder processHolder, EventDispatcher eventDispatcher, TransactionProcessListener transactionProcessListener, Profiler profiler) {
        return new CardTransactionProcess(processTracker, accessoryConnectStep, accessoryUpdateStep, transactionCreateStep, transactionStep, accessoryDisconnectStep, abortStep, transactionType, processHolder, eventDispatcher, transactionProcessListener, profiler);
    }

    public static CardTransactionProcess createWithTransaction(ProcessTracker processTracker, ConnectToAccessoryStep accessoryConnectStep, UpdateAccessoryStep accessoryUpdateStep, ExecuteTransactionStep transactionStep, DisconnectFromAccessoryStep accessoryDisconnectStep, AbortTransactionStep abortStep, BaseTransaction transaction, ProcessHolder processHolder, EventDispatcher eventDispatcher, TransactionProcessListener transactionProcessListener, Profiler profiler) {
        return new CardTransactionProcess(processTracker, accessoryConnectStep, accessoryUpdateStep, transactionStep, accessoryDisconnectStep, abortStep, transaction, processHolder, eventDispatcher, transactionProcessListener, profiler);
    }

    /**
     * Resets and begins profiling for an online run and marks a card process as ongoing;
     * completeProcess clears that mark again. It then starts the step chain, synchronized on this
     * instance.
     */
    @Override
    public synchronized void start() {
        super.start();
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER, TransactionMode.ONLINE);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, "starting transaction using process " + getClass().getSimpleName());
        processTracker.setCardProcessOngoing(true);
        connectToAccessory();
    }

    /**
     * Converts the context's internal transaction to the public Transaction type on each call.
     */
    public Transaction getTransaction() {
        return TransactionConverterKt.toTransaction(transactionState.getTransaction());
    }

    @Override
    public Accessory getAccessory() {
        return transactionState.getAccessory();
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return detailsNotifier.getDetails();
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        detailsNotifier.setListener(listener);
    }

    @Override
    public void removeTransactionProcessListener() {
        detailsNotifier.setListener((TransactionProcessListener) null);
    }

    /**
     * The user-input continuations below do nothing in this process, and calling them has no
     * effect on the step chain.
     */
    @Override
    public void continueDccSelectionWithOriginalAmount() {}

    @Override
    public void continueDccSelectionWithConvertedAmount() {}

    @Override
    public void continueCreditDebitSelectionWithCredit() {}

    @Override
    public void continueCreditDebitSelectionWithDebit() {}

    @Override
    public void continueAcceptingSurcharge() {}

    @Override
    public void continueWithSelectedApplication(ApplicationInformation application) {}

    @Override
    public void continueWithCustomerIdentityVerified(boolean identityVerified) {}

    @Override
    public void continueWithCustomerSignature(byte[] rawSignature, boolean customerSignatureOnTerminal) {}

    @Override
    public void continueWithCustomerSignatureSkipped() {}

    @Override
    public void continueWithCustomerSignatureOnReceipt() {}

    @Override
    public void continueCheckingSavingsSelectionWithSavings() {}

    @Override
    public void continueCheckingSavingsSelectionWithChecking() {}

    @Override
    public void continueLanguageSelectionWith(Locale language) {}

    /**
     * A failed connect goes straight to completeProcess instead of disconnectAccessory, because no
     * accessory has been stored yet. An abort goes through abortProcess, which finds no accessory
     * and completes as well.
     */
    private void connectToAccessory() {
        logger.log("connectToAccessory");
        attachStep(accessoryConnectStep);
        accessoryConnectStep.start(transactionState.getTransactionType(), result -> {
            detachStep();
            switch (result.getStatus()) {
                case SUCCESS:
                    logger.log("accessory connect success");
                    // The connected accessory is stored here; the later steps and the disconnect
                    // read it from the context.
                    transactionState.setAccessory(result.getValue());
                    checkForAccessoryUpdates();
                    break;
                case FAILED:
                    logger.log(String.format("accessory connect failed '%s'", result.getError()));
                    // The false flag marks this error as not inconclusive.
                    detailsNotifier.updateWithError(result.getError(), false, transactionState.getTransactionType());
                    completeProcess();
                    break;
                case ABORTED:
                    logger.log("accessory connect aborted");
                    abortProcess();
                    break;
            }
        });
    }

    /**
     * An update failure, unlike a connect failure, already has an accessory, so it disconnects
     * before completing.
     */
    private void checkForAccessoryUpdates() {
        logger.log("checkForAccessoryUpdates");
        attachStep(accessoryUpdateStep);
        accessoryUpdateStep.start(transactionState.getTransactionType(), transactionState.getAccessory(), result -> {
            detachStep();
            switch (result.getStatus()) {
                case SUCCESS:
                    logger.log("accessory update succeeded.");
                    createOrProcessTransaction();
                    break;
                case FAILED:
                    logger.log(String.format("accessory update failed '%s'", result.getError()));
                    detailsNotifier.updateWithError(result.getError(), false, transactionState.getTransactionType());
                    disconnectAccessory();
                    break;
                case ABORTED:
                    logger.log("accessory update aborted.");
                    abortProcess();
                    break;
            }
        });
    }

    /**
     * With no transaction in the context, one must be registered before it can be executed.
     */
    private void createOrProcessTransaction() {
        if (transactionState.getTransaction() == null) {
            createTransaction();
        }
        else {
            processTransaction();
        }
    }

    private void createTransaction() {
        attachStep(transactionCreateStep);
        transactionCreateStep.start(result -> {
        	detachStep();
            switch (result.getStatus()) {
                case SUCCESS:
                    // The registered transaction goes into both the context and the tracker before
                    // processing, so the execute step and completion read the same object.
                    transactionState.setTransaction(result.getValue());
                    detailsNotifier.setTransaction(result.getValue());
                    detailsNotifier.notifyRegistered();
                    // Every newly registered transaction gets new payment details with the
                    // GIFT_CARD workflow before it is executed.
                    setGiftCardWorkflow();
                    processTransaction();
                    break;
                case FAILED:
                    handleFailure(result.getValue(), result.getError());
                    break;
                case ABORTED:
                	// A null value means nothing was registered, so only the local process is
                	// aborted. Otherwise the registered transaction is first aborted through
                	// abortStep with MERCHANT_ABORTED.
                	if (result.getValue() == null) {
                        abortProcess();
                    } else {
                        abortTransaction(result.getValue(), AbortReason.MERCHANT_ABORTED);
                    }

                    break;
            }
        });
    }

    /**
     * On success the accessory is disconnected and completeProcess reads the final state. A
     * failure goes through handleFailure. An abort stores the returned transaction in the context
     * and the tracker before aborting, so completion and getTransaction see its latest state.
     */
    private void processTransaction() {
        attachStep(transactionStep);
        transactionStep.start(transactionState.getTransaction(), transactionState.getAccessory(), result -> {
        	detachStep();
            switch (result.getStatus()) {
                case SUCCESS:
                    disconnectAccessory();
                    break;
                case FAILED:
                    handleFailure(result.getValue(), result.getError());
                    break;
                case ABORTED:
                	transactionState.setTransaction((DefaultTransaction) result.getValue());
                	detailsNotifier.setTransaction(result.getValue());

                    abortProcess();
                    break;
            }
        });
    }

    /**
     * Every end path passes through here. With no accessory it completes at once; otherwise it
     * disconnects and then completes, whatever the disconnect result is.
     */
    private void disconnectAccessory() {
    	if (getAccessory() == null) {
    	    completeProcess();
        }
        else {
            attachStep(accessoryDisconnectStep);
            accessoryDisconnectStep.start(getAccessory(), result -> {
        	    detachStep();
	            completeProcess();
            });
        }
    }

    private void setGiftCardWorkflow() {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setWorkflowType(TransactionWorkflowType.GIFT_CARD);

        transactionState.getTransaction().setPaymentDetails(paymentDetails);
    }

    /**
     * The error is marked inconclusive only when the step returned a transaction whose status is
     * INCONCLUSIVE. For example, a FAILED result with a null transaction is reported as a definite
     * error, and the context keeps its previous transaction.
     */
    private void handleFailure(BaseTransaction transaction, MposError error) {
    	logger.logDetails("transactionFailed", transaction, error);
	    if (transaction != null) {
        	detailsNotifier.updateWithError(error, transaction.getStatus() == TransactionStatus.INCONCLUSIVE, transactionState.getTransactionType());
            transactionState.setTransaction((DefaultTransaction) transaction);
    	} else {
            detailsNotifier.updateWithError(error, false, transactionState.getTransactionType());
    	}
        disconnectAccessory();
    }

    /**
     * SUCCESS and FAILED from the abort step both end the process as aborted, so a failed remote
     * abort is not reported as an error. Any other status, such as ABORTED, throws an
     * internal-inconsistency runtime exception inside the callback.
     */
    private void abortTransaction(BaseTransaction baseTransaction, AbortReason abortReason) {
        attachStep(abortStep);
        abortStep.start(baseTransaction, abortReason, result -> {
            detachStep();
            switch (result.getStatus()) {
                case SUCCESS:
                case FAILED:
                    abortProcess();
                    break;
                default:
                    throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Invalid state return by abort process step"));
            }
        });
    }

    /**
     * Marks the process ABORTED before disconnecting, so completeProcess sees that state. With no
     * recorded error, completeProcess then takes the non-approved branch with a null decline
     * reason.
     */
    private void abortProcess() {
        detailsNotifier.updateState(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);
        disconnectAccessory();
    }

    /**
     * Builds a final message only when the tracker holds no error. An APPROVED state yields one
     * formatted amount string; any other state gets a type-based update. Then profiling is ended
     * and persisted, the card-process flag is cleared, completion is reported, and the state is
     * reset last.
     */
    private void completeProcess() {
        BaseTransaction transaction = transactionState.getTransaction();
    	if (!detailsNotifier.hasError()) {
            if (detailsNotifier.getDetails().getState() == TransactionProcessDetailsState.APPROVED) {
                // Defaults to the transaction's own amount and currency, which are used for any
                // type not listed in the switch.
                BigDecimal amount = transaction.getAmount();
                Currency currency = transaction.getCurrency();

                // For example, a fully approved CHARGE shows the gift card's current balance and a
                // partially approved CHARGE shows the transaction amount. A CASHOUT shows the
                // previous balance and a BALANCE_INQUIRY the current one, all in the gift card
                // currency.
                switch (transaction.getType()) {
                    case BALANCE_INQUIRY:
                        amount = transaction.getGiftCardDetails().getCurrentBalance();
                        currency = transaction.getGiftCardDetails().getCurrency();
                        break;
                    case CHARGE:
                        if(transaction.getStatusDetails().getCode() == TransactionStatusDetailsCodes.APPROVED_PARTIALLY) {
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
                    default:
                        break;
                }

                // The information array holds exactly one formatted amount-and-currency string.
                String[] information = new String[] {
                        new CurrencyWrapper(currency).formatAmountAndCurrency(amount)
                };
                detailsNotifier.updateWithInformation(information);
            }
            else {
                String declineReason = null;
                if (detailsNotifier.getDetails().getState() == TransactionProcessDetailsState.DECLINED) {
                    // Only DECLINED gets a reason, which is the serialized status details code;
                    // other non-approved states such as ABORTED pass null.
                    declineReason = TransactionStatusDetailsCodesSerializer.getInstance().serialize(transaction.getStatusDetails().getCode());
                }
                detailsNotifier.updateWithTypeAndArgument(transactionState.getTransactionType(), declineReason);
            }
        }

        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, profiler.createTransactionMessage("completed", transaction));
        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        processTracker.setCardProcessOngoing(false);
        detailsNotifier.notifyCompleted();
        resetState();
    }

    @Override
    protected void resetState() {
        transactionState.clear();
        super.resetState();
    }
}
