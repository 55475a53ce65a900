/*
 * Drives one card payment on a payment accessory from start to a final report to an offline
 * transaction listener, and reports integrator-requested aborts to a separate workflow callback.
 * start resets the terminal language and then calls the subclass's internalStart, which chains the
 * numbered steps: online execute, execute on the accessory, signature, identification and
 * finalize. Each step runs as a fragment built by the fragment factory and is kept in
 * workflowFragment, so abort and continueWithAction reach whichever step is current. The shared
 * transaction carries status, details code and error between steps, and the state field controls
 * whether an abort is still accepted. Each return method resets the terminal language before it
 * notifies a listener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener;
import io.mpos.shared.accessories.modules.listener.LanguageSelectionListener;
import io.mpos.shared.accessories.modules.listener.LanguageSwitchListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.TransactionStateChangedBusEvent;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.shared.workflows.evaluator.AidEvaluator;
import io.mpos.shared.workflows.evaluator.LanguageEvaluationResult;
import io.mpos.shared.workflows.evaluator.LanguageEvaluator;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractPaymentWorkflow extends WorkflowBase implements StartableWorkflow {


    /**
     * Log tag, used here only for the warning about skipping the language reset.
     */
    private static final String TAG = "PaymentWorkflow";


    /**
     * Workflow phase. It is set to PREPAYMENT in the constructor and changed only through
     * updateInternalWorkflowState, so the abortability bus event stays in step with it. Only
     * PREPAYMENT lets abort go ahead.
     */
    private PaymentWorkflowState state;

    /**
     * Shared by every step and mutated as the payment moves on. init rejects null, so the methods
     * below dereference it without checking.
     */
    @NotNull
    protected DefaultTransaction transaction;
    /**
     * Passed to the online fragments. handleDcc runs a DCC step only when this is an
     * OnlineTransactionProcessor.
     */
    protected TransactionProcessor transactionProcessor;

    /**
     * Set by start and null before that, which is why each return method checks it before
     * notifying.
     */
    protected OfflineTransactionListener transactionListener;
    /**
     * Set only by abort. It stays null unless the integrator asked for an abort, in which case
     * returnAbortSuccess and returnAbortFailure notify no one.
     */
    protected WorkflowCallback abortListener;
    /**
     * Fragment of the step now running. Each step overwrites it, so abort() and continueWithAction
     * act on the latest one only.
     */
    protected BaseWorkflowFragment workflowFragment;
    /**
     * Handed to signature fragments. It is null when the constructor without an image helper is
     * used.
     */
    protected AbstractImageHelper abstractImageHelper;
    private Configuration configuration;

    @NotNull
    private Locale locale;

    /**
     * Built once in init from the configuration's processing options container. getAidEvaluator
     * asks it for a new evaluator on each call.
     */
    private AidEvaluatorFactory aidEvaluatorFactory;

    protected PaymentAccessoryDisplayer paymentTextDisplayer;

    /**
     * Used by displayCompletedWithStatus to show the completed-with-status prompt on the
     * accessory.
     */
    protected PaymentDisplayModule paymentTextDisplayerHelper;

    /**
     * The superclass gets the fragment factory and profiler, the two display collaborators are
     * stored, the state is set, and init then validates and stores the transaction and its
     * companions.
     */
    public AbstractPaymentWorkflow(final TransactionProcessor transactionProcessor,
                                   final Configuration configuration,
                                   final Locale locale,
                                   final DefaultTransaction transaction,
                                   final ProcessingWorkflowFactory fragmentFactory,
                                   final AbstractImageHelper abstractImageHelper,
                                   final Profiler profiler,
                                   final PaymentAccessoryDisplayer paymentTextDisplayer,
                                   final PaymentDisplayModule paymentTextDisplayerHelper) {
        super(fragmentFactory, profiler);

        this.paymentTextDisplayer = paymentTextDisplayer;
        this.paymentTextDisplayerHelper= paymentTextDisplayerHelper;


        // Setting the state before any other call means canBeAborted reports true from
        // construction until the first step moves the workflow on.
        this.state = PaymentWorkflowState.PREPAYMENT;
        // Throws IllegalArgumentException when the transaction is null. A null configuration fails
        // inside init with a NullPointerException when its processing options container is read.
        this.init(transactionProcessor, configuration, locale, transaction);

        this.abstractImageHelper = abstractImageHelper;
    }

    /**
     * @see #AbstractPaymentWorkflow(TransactionProcessor, Configuration, Locale, DefaultTransaction, ProcessingWorkflowFactory, AbstractImageHelper, Profiler, PaymentAccessoryDisplayer, PaymentDisplayModule)
     */
    public AbstractPaymentWorkflow(final TransactionProcessor transactionProcessor,
                                   final Configuration configuration,
                                   final Locale locale,
                                   final DefaultTransaction transaction,
                                   final ProcessingWorkflowFactory fragmentFactory,
                                   final Profiler profiler,
                                   final PaymentAccessoryDisplayer paymentTextDisplayer,
                                   final PaymentDisplayModule paymentTextDisplayerHelper) {
        // Delegates with a null image helper, so signature fragments created later receive null
        // for it.
        this(transactionProcessor, configuration, locale, transaction, fragmentFactory, null, profiler, paymentTextDisplayer, paymentTextDisplayerHelper);
    }

    /**
     * The null check runs before any field is assigned, so a rejected call leaves no partly set
     * transaction behind.
     */
    private void init(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("The transaction must not be null");
        }

        this.transaction = transaction;
        this.transactionProcessor = transactionProcessor;
        this.configuration = configuration;
        this.locale = locale;


        // The container is read once here for the AID evaluator factory. The CVM, behavior and
        // feature lookups further down read it again from the configuration on each call.
        ProcessingOptionsContainer container = configuration.getProcessingOptionsContainer();
        this.aidEvaluatorFactory = new AidEvaluatorFactory(container);
    }

    public TransactionProcessor getTransactionProcessor() {
        return transactionProcessor;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public boolean canBeAborted() {
        return this.getState() == PaymentWorkflowState.PREPAYMENT;
    }


    @Override
    public void start(final OfflineTransactionListener listener) {
        // The listener is stored before the language reset because continueWithTransaction and
        // every return method read it.
        this.transactionListener = listener;

        // internalStart runs only after the accessory reports either outcome of the language
        // reset, or at once when no connected accessory exists.
        verifyAndResetTerminalLanguage(this::continueWithTransaction);
    }

    private void continueWithTransaction() {
        // Only exceptions thrown synchronously out of internalStart are caught here. They are sent
        // to the profiler as TRANSACTION_PROCESSING_ERROR and reported to the listener as a
        // failure wrapping the exception. Errors raised later inside fragment callbacks do not
        // pass through this block.
        try {
            this.internalStart();
        } catch (Exception e) {
            getProfiler().event(Profiler.Category.TRANSACTION_PROCESSING_ERROR, "Unknown Error in Abstract Payment Workflow " + e.getMessage());
            returnFailure(new DefaultMposError(e));
        }
    }

    /**
     * The reset needs an accessory that is present and CONNECTED. It then asks the display module
     * to switch to the workflow locale if that language is supported, or to English otherwise.
     * runAfter runs on success and on failure alike, so a failed switch never stops the payment.
     * With no connected accessory it logs a warning and runs runAfter straight away on the calling
     * thread.
     */
    protected void verifyAndResetTerminalLanguage(Runnable runAfter) {

        AbstractPaymentAccessory accessory = transaction.getAccessory();
        if (accessory != null && accessory.getConnectionState() == AccessoryConnectionState.CONNECTED) {
            LanguageSwitchListener listener = new LanguageSwitchListener() {
                public void continueOnFailure() {
                    runAfter.run();
                }

                public void continueOnSuccess() {
                    runAfter.run();
                }

                @Override
                public void onOperationSuccess(Object operator, Object result) {
                    continueOnSuccess();
                }

                @Override
                public void onOperationFailure(Object operator, MposError error) {
                    continueOnFailure();
                }
            };

            // Example: a workflow locale the accessory supports switches both the terminal and the
            // prompts to it. An unsupported one only sets the terminal language to English.
            if (accessory.isLanguageSwitchSupported(getLocale())) {
                accessory.getDisplayModule().switchTerminalAndPromptsLanguage(getLocale(), listener);
            } else {
                accessory.getDisplayModule().setTerminalLanguage(Locale.ENGLISH, listener);
            }
        } else {
            Log.w(TAG, "Skipping reset of terminal language due to disconnected accessory");
            runAfter.run();
        }
    }


    protected abstract void internalStart();

    @Override
    public void requestAction(TransactionAction action, TransactionActionSupport support) {
        this.transactionListener.onTransactionActionRequired(transaction, action, support);
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
        internalDistributeToModules(action, response);

        if (workflowFragment != null) {
            workflowFragment.onTransactionAction(action, response);
        }
    }

    /**
     * Expects the transaction to have an accessory. The interaction module is told before the
     * display module.
     */
    protected void internalDistributeToModules(TransactionAction action, TransactionActionResponse response) {

        PaymentAccessory accessory = transaction.getAccessory();


        accessory.getInteractionModule().continueWithAction(action, response);
        accessory.getDisplayModule().continueWithAction(action, response);
    }

    @Override
    public void abort(final WorkflowCallback abortListener) {
        this.abortListener = abortListener;

        // Any state other than PREPAYMENT means the payment has gone too far. The integrator gets
        // TRANSACTION_NO_LONGER_ABORTABLE and nothing else changes.
        if (this.getState()!=PaymentWorkflowState.PREPAYMENT) {
            returnAbortFailure(new DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE));
            return;
        }

        if (this.getState() == PaymentWorkflowState.ABORT) {
            returnAbortFailure(new DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE));
            return;
        }

        // The state moves to ABORT before the fragment is stopped and the modules are reset.
        // Further abort calls are then rejected, and abortTransaction returns early for the rest
        // of this abort.
        this.updateInternalWorkflowState(PaymentWorkflowState.ABORT);

        if (this.workflowFragment != null) {
            this.workflowFragment.abort();
        }
        this.transaction.getAccessory().resetModules();

        // Continues with the device abort and then the gateway abort, which together send the
        // results to both the transaction listener and the abort callback.
        this.internalAbortTransactionTriggeredByIntegrator();
    }

    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        if (transaction.getStatus() == TransactionStatus.APPROVED || transaction.getStatus() == TransactionStatus.ACCEPTED) {
            this.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
            returnApproved();
        } else {

            this.updateInternalWorkflowState(PaymentWorkflowState.ABORT);

            if (this.workflowFragment != null) {
                this.workflowFragment.abort();
            }
            this.internalAbortTransactionAsResultOfAccessoryDisconnect();
        }

    }

    /**
     * The status is forced to DECLINED with the caller's code first, so the no-argument overload
     * finds DECLINED and keeps that code.
     */
    public void voidTransaction(final TransactionStatusDetailsCodes detailsCode) {
        transaction.setStatus(TransactionStatus.DECLINED);
        transaction.getStatusDetails().setCode(detailsCode);

        voidTransaction();
    }

    public void voidTransaction() {
        // An existing DECLINED status keeps its details code. Any other status becomes DECLINED
        // with DECLINED_CARD_OR_TERMINAL_DECLINED before the void fragment starts.
        if (transaction.getStatus() != TransactionStatus.DECLINED) {
            transaction.setStatus(TransactionStatus.DECLINED);
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
        }

        workflowFragment = this.getFragmentFactory().createVoidFragment(transaction, this, this.getTransactionProcessor(),
                new DefaultTransactionListener() {
                    // In the void, error and abort fragments, onSuccess reports a failure carrying
                    // the transaction's stored error and onApproved reports approval.
                    @Override
                    public void onSuccess() {
                        returnFailure(transaction.getError());
                    }

                    @Override
                    public void onApproved() {
                        returnApproved();
                    }

                    @Override
                    public void onFailure(MposError error) {
                        // A retryable error changes the status to INCONCLUSIVE instead of leaving
                        // it DECLINED. The error is stored on the transaction and reported in both
                        // cases.
                        if(ErrorTypeClassifier.isRetryableError(error)) {
                            transaction.setStatus(TransactionStatus.INCONCLUSIVE);
                        }

                        transaction.setError(error);
                        returnFailure(error);
                    }
                });

        workflowFragment.start();
    }

    public void errorTransaction(final MposError error) {
        // The details code comes from ErrorTypeClassifier, which receives the error's type
        // together with the code the transaction already has.
        errorTransaction(ErrorTypeClassifier.toStatusDetailsCode(error.getErrorType(), transaction.getStatusDetails().getCode()), error);
    }

    /**
     * Status, code and error are all set before the no-argument overload runs, so that overload
     * sees ERROR and keeps the code given here.
     */
    public void errorTransaction(final TransactionStatusDetailsCodes detailsCode, final MposError error) {
        transaction.setStatus(TransactionStatus.ERROR);
        transaction.getStatusDetails().setCode(detailsCode);
        transaction.setError(error);

        errorTransaction();
    }

    public void errorTransaction() {
        // Only a status other than ERROR is replaced, and it gets the generic ERROR_TERMINAL_ERROR
        // code.
        if(transaction.getStatus() != TransactionStatus.ERROR) {
            transaction.setStatus(TransactionStatus.ERROR);
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
        }

        // With no provider on the transaction, the method returns after setting the status. No
        // fragment runs and no listener is told about the error.
        if(transaction.getProvider() == null) {
            return;
        }

        workflowFragment = fragmentFactory.createErrorFragment(transaction, this, this.transactionProcessor,
                new DefaultTransactionListener() {

                    @Override
                    public void onSuccess() {
                        returnFailure(transaction.getError());
                    }

                    @Override
                    public void onApproved() {
                        returnApproved();
                    }

                    @Override
                    public void onFailure(MposError error) {
                        // A retryable error makes the outcome INCONCLUSIVE. Any other error leaves
                        // the status at ERROR. The error is stored and reported either way.
                        if(ErrorTypeClassifier.isRetryableError(error)) {
                            transaction.setStatus(TransactionStatus.INCONCLUSIVE);
                        }

                        transaction.setError(error);
                        returnFailure(error);
                    }
                });

        workflowFragment.start();
    }

    public void abortTransaction(final TransactionStatusDetailsCodes detailsCode) {

        // Once the workflow is in ABORT, later calls return before touching the status. This keeps
        // the first abort's code, for example ABORTED_SHOPPER_REMOVED_CARD, from being replaced.
        if (this.getState() == PaymentWorkflowState.ABORT) {
            return;
        }

        transaction.setStatus(TransactionStatus.ABORTED);
        transaction.getStatusDetails().setCode(detailsCode);

        this.abortTransaction();
    }

    public void abortTransaction() {

        if (this.getState() == PaymentWorkflowState.ABORT) {
            return;
        }

        // The state moves to ABORT before the fragment starts, so a second call made during the
        // abort, such as from handleCancelReason, returns early.
        this.updateInternalWorkflowState(PaymentWorkflowState.ABORT);

        // Only a status other than ABORTED is replaced, and it gets ABORTED_SHOPPER_ABORTED. A
        // status already set by the overload with a code keeps that code.
        if(transaction.getStatus() != TransactionStatus.ABORTED) {
            transaction.setStatus(TransactionStatus.ABORTED);
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
        }

        // With no provider, the abort ends here. The workflow and status say aborted, but neither
        // listener is called.
        if(transaction.getProvider() == null) {
            return;
        }

        workflowFragment = this.fragmentFactory.createAbortFragment(transaction, this, this.transactionProcessor,
                new DefaultTransactionListener() {

                    @Override
                    public void onSuccess() {
                        returnFailure(transaction.getError());
                    }

                    @Override
                    public void onApproved() {
                        returnApproved();
                    }

                    @Override
                    public void onFailure(MposError error) {
                        // A retryable error changes the status from ABORTED to INCONCLUSIVE. The
                        // error is then stored and reported as the failure.
                        if(ErrorTypeClassifier.isRetryableError(error)) {
                            transaction.setStatus(TransactionStatus.INCONCLUSIVE);
                        }

                        transaction.setError(error);
                        returnFailure(error);
                    }
                });

        workflowFragment.start();
    }

    /**
     * When the integrator has triggered an abort, the transaction is aborted on the device first
     * and then at the gateway.
     */

    public void internalAbortTransactionTriggeredByIntegrator() {
        // The gateway step is reached only through the device step's callbacks, never directly
        // from here.
        internalAbortTransactionTriggeredByIntegrator_onDevice();
    }

    /**
     * The device abort always continues to the gateway abort, whether it ends in onSuccess or
     * onFailure. Device failures are never reported to the listener.
     */
    protected void internalAbortTransactionTriggeredByIntegrator_onDevice() {

        // The accessory abort fragment receives no transaction processor. It only stops the
        // payment on the device before the gateway is told.
        workflowFragment = fragmentFactory.createAccessoryAbortFragment(transaction, this,
                new DefaultTransactionListener() {

                    @Override
                    public void onSuccess() {
                        internalAbortTransactionTriggeredByIntegrator_atGateway();
                    }

                    @Override
                    public void onFailure(MposError error) {
                        // failures are not propagated further
                        internalAbortTransactionTriggeredByIntegrator_atGateway();
                    }
                });
        workflowFragment.start();
    }

    public void internalAbortTransactionTriggeredByIntegrator_atGateway() {

        /**
         * Lets inform the Gateway that this transaction was aborted by the integrator.
         */
        transaction.setStatus(TransactionStatus.ABORTED);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);


        workflowFragment = this.fragmentFactory.createAbortFragment(transaction, this, this.transactionProcessor,
                new DefaultTransactionListener() {

                    @Override
                    public void onSuccess() {
                        // The gateway accepted the abort, so the payment is reported as failed
                        // with TRANSACTION_ABORTED and the abort as successful.
                        returnFailure(new DefaultMposError(ErrorType.TRANSACTION_ABORTED));
                        returnAbortSuccess();
                    }

                    @Override
                    public void onApproved() {
                        // Example: the gateway reports the payment as approved even though an
                        // abort was asked for. The transaction is reported approved and the abort
                        // fails with TRANSACTION_SESSION_EXPIRED.
                        returnApproved();
                        returnAbortFailure(new DefaultMposError(ErrorType.TRANSACTION_SESSION_EXPIRED));
                    }

                    @Override
                    public void onFailure(MposError error) {
                        // A retryable error makes the status INCONCLUSIVE. The same error is
                        // stored and then sent to both listeners.
                        if(ErrorTypeClassifier.isRetryableError(error)) {
                            transaction.setStatus(TransactionStatus.INCONCLUSIVE);
                        }

                        transaction.setError(error);
                        returnFailure(error);
                        returnAbortFailure(error);
                    }
                });

        workflowFragment.start();
    }

    public void internalAbortTransactionAsResultOfAccessoryDisconnect() {

        /**
         * Lets inform the Gateway that this transaction has errored
         */
        transaction.setStatus(TransactionStatus.ERROR);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);


        workflowFragment = fragmentFactory.createAccessoryDisconnectFragment(transaction, this, this.transactionProcessor,
                new DefaultTransactionListener() {

                    @Override
                    public void onSuccess() {
                        // The listener gets the fixed accessory error "accessory disconnected" of
                        // type ACCESSORY_ERROR, and the transaction's stored error is not used.
                        returnFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected"));
                    }

                    @Override
                    public void onApproved() {
                        returnApproved();
                    }

                    @Override
                    public void onFailure(MposError error) {
                        // A retryable error becomes INCONCLUSIVE and a scheduled reversal is
                        // passed through unchanged. Every other failure is replaced by the generic
                        // "accessory disconnected" error.
                        if(ErrorTypeClassifier.isRetryableError(error)) {
                            transaction.setStatus(TransactionStatus.INCONCLUSIVE);
                            returnFailure(error);
                        } else if(error.getErrorType() == ErrorType.TRANSACTION_REVERSAL_SCHEDULED) {
                            returnFailure(error);
                        } else {
                            returnFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected"));
                        }
                    }
                });

        workflowFragment.start();
    }

    /**
     * Accessory modules are reset only after the language reset has finished, and only when an
     * accessory exists. The listener hears of the approval last, so its code runs with the modules
     * already reset.
     */
    public void returnApproved() {
        verifyAndResetTerminalLanguage(() -> {
            if (transaction.getAccessory() != null) {
                transaction.getAccessory().resetModules();
            }

            if (transactionListener != null) {
                this.transactionListener.onTransactionApproved(transaction);
            }
        });
    }

    /**
     * Works like returnApproved, except that the given error is passed to the listener's failure
     * callback, and it may be null when the transaction had no stored error.
     */
    public void returnFailure(final MposError error) {
        verifyAndResetTerminalLanguage(() -> {
            if (transaction.getAccessory() != null) {
                transaction.getAccessory().resetModules();
            }

            if (transactionListener != null) {
                transactionListener.onTransactionFailure(transaction, error);
            }
        });
    }

    /**
     * Unlike returnApproved and returnFailure, this does not reset the accessory modules before
     * the listener is told about the fallback.
     */
    public void returnFallback(final DetectionState detectionState) {
        verifyAndResetTerminalLanguage(() -> {
            if (transactionListener != null) {
                transactionListener.onTransactionFallback(transaction, detectionState);
            }
        });
    }

    /**
     * Sends the alternative card's payment details to the listener after the language reset,
     * without resetting modules.
     */
    public void returnAlternativeCardPresented(final PaymentDetails details) {
        verifyAndResetTerminalLanguage(() -> {
            if (transactionListener != null) {
                transactionListener.onTransactionAlternativeCardPresented(details);
            }
        });
    }

    /**
     * Reaches only the abort callback, so it has an effect only after abort has stored one.
     */
    public void returnAbortSuccess() {
        verifyAndResetTerminalLanguage(() -> {
            if (abortListener != null) {
                abortListener.success();
            }
        });
    }

    /**
     * Also called when abort rejects a request, in which case it is the only notification the
     * integrator gets.
     */
    protected void returnAbortFailure(final MposError error) {
        verifyAndResetTerminalLanguage(() -> {
            if (abortListener != null) {
                abortListener.failure(error);
            }
        });
    }

    /**
     * Tells the listener to start the transaction over once the language reset has finished, and
     * leaves the modules as they are.
     */
    public void returnStartOver() {
        verifyAndResetTerminalLanguage(() -> {
            if (transactionListener != null) {
                transactionListener.onTransactionStartOver(transaction);
            }
        });
    }

    /**
     * @return The current state of this workflow.
     */
    public PaymentWorkflowState getState() {
        return state;
    }

    public void updateInternalWorkflowState(final PaymentWorkflowState internalWorkflowState, final TransactionState transactionState) {
        // The transaction state is propagated first, so a bus event posted by the next call
        // already carries the new transaction state.
        transaction.propagateStateChange(transactionState);
        updateInternalWorkflowState(internalWorkflowState);
    }

    public void updateInternalWorkflowState(final PaymentWorkflowState internalWorkflowState) {
        // canBeAborted is read before and after the change. TransactionStateChangedBusEvent is
        // posted only when abortability flips, meaning the workflow enters or leaves PREPAYMENT.
        // Example: PREPAYMENT to IN_PAYMENT posts an event with canBeAborted false, while
        // IN_PAYMENT to POST_PAYMENT or to ABORT posts nothing.
        boolean previousCanBeAborted = canBeAborted();
        this.state = internalWorkflowState;
        if (previousCanBeAborted != canBeAborted()) {
            BusProvider.getInstance().post(
                    new TransactionStateChangedBusEvent(transaction, transaction.getState(), canBeAborted()));
        }
    }



    public void step3_1_execute(@NotNull final DefaultTransactionListener executeListener) {

        // Moving to IN_PAYMENT ends abortability. The integrator is told through the bus event
        // before the online request starts.
        this.updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);

        workflowFragment = fragmentFactory.createExecuteFragment(transaction, this, transactionProcessor, executeListener);
        workflowFragment.start();
    }

    public void step3_1_execute() {
        // Approved, pending and declined all count as a successful online step. An error from
        // onUnableToGoOnline is stored on the transaction and the accessory step runs offline.
        step3_1_execute(new DefaultTransactionListener() {
            @Override
            public void onApproved() {
                AbstractPaymentWorkflow.this.step3_2_executeOnAccessory(true);
            }

            @Override
            public void onPending() {
                AbstractPaymentWorkflow.this.step3_2_executeOnAccessory(true);
            }

            @Override
            public void onDeclined() {
                AbstractPaymentWorkflow.this.step3_2_executeOnAccessory(true);
            }

            @Override
            public void onUnableToGoOnline(MposError error) {
                // The online error is kept on the transaction so later steps and the final report
                // can still read it.
                if (AbstractPaymentWorkflow.this.transaction != null) {
                    AbstractPaymentWorkflow.this.transaction.setError(error);
                }

                AbstractPaymentWorkflow.this.step3_2_executeOnAccessory(false);
            }


            // A replaced transaction object is ignored here. The workflow keeps using the
            // transaction it already holds.
            @Override
            public void onReplaced(DefaultTransaction oldObj, DefaultTransaction updatedObj) {

            }

            @Override
            public void onFailure(MposError error) {
                // A failure marks the transaction ERROR before the accessory step runs offline.
                AbstractPaymentWorkflow.this.step3_2_executeOnAccessory(error);
            }
        });
    }

    /**
     * The status is forced to ERROR and the error stored before the accessory runs the offline
     * path. Unlike onUnableToGoOnline, this path changes the status.
     */
    protected void step3_2_executeOnAccessory(MposError error) {
        transaction.setStatus(TransactionStatus.ERROR);
        transaction.setError(error);

        step3_2_executeOnAccessory(false);
    }

    public void step3_2_executeOnAccessory(boolean wasSuccessOnline) {
        // The flag is the inverse of the online result. Example: onUnableToGoOnline passes false,
        // so unableToGoOnline becomes true and the accessory fragment is built for the offline
        // case.
        transaction.setUnableToGoOnline(!wasSuccessOnline);

        workflowFragment = fragmentFactory.createExecuteOnAccessoryFragment(transaction, this, wasSuccessOnline,
                new DefaultTransactionListener() {
                    @Override
                    public void onSuccess() {
                        // nothing to do, keep going
                    }

                    @Override
                    public void onFailure(MposError error) {
                        // An accessory failure becomes an error transaction with
                        // ERROR_TERMINAL_ERROR and the accessory's error, which starts the error
                        // fragment when a provider is set.
                        AbstractPaymentWorkflow.this.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
                    }
                });
        workflowFragment.start();
    }

    public void step4_signature(@NotNull final BooleanCallback requestSignatureCallback,
                                @NotNull final DefaultTransactionListener saveSignatureListener) {

        // Entering POST_PAYMENT here keeps the state correct even when the signature is skipped.
        this.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        // The server-forced CVM is written to the payment details before requiresSignature is
        // read, so a forced CVM is already in place when the check runs.
        applyServerBasedCvmRequirement();

        // With no signature required, control goes straight to identification and no signature
        // fragment is created.
        if (!((DefaultPaymentDetails)transaction.getPaymentDetails()).requiresSignature()) {
            step5_identification();
            return;
        }

        workflowFragment = fragmentFactory.createSignatureFragment(transaction, this,
                abstractImageHelper, requestSignatureCallback,saveSignatureListener);
        workflowFragment.start();
    }

    public void step4_signature() {
        step4_signature(new BooleanCallback() {
                            @Override
                            public void success(boolean success) {
                                // An approved signature moves on to identification. A refusal
                                // stores a TRANSACTION_ABORTED error and aborts with
                                // ABORTED_MERCHANT_ABORTED.
                                if (success) {
                                    step5_identification();
                                } else {
                                    transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant"));
                                    abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                                }
                            }
                        },
                        new DefaultTransactionListener() {
                            @Override
                            public void onFailure(MposError error) {
                                // A failure while saving the signature voids the payment and keeps
                                // any DECLINED code already set.
                                voidTransaction();
                            }
                        }
        );
    }

    /**
     * Builds and starts the same signature fragment as step4_signature but changes no state,
     * applies no CVM and does not check whether a signature is required.
     */
    public void createRequestSignatureFragment(BooleanCallback requestSignatureCallback,
                                               DefaultTransactionListener saveSignatureListener) {
        workflowFragment = fragmentFactory.createSignatureFragment(transaction, this, abstractImageHelper,
                requestSignatureCallback,
                saveSignatureListener);
        workflowFragment.start();
    }

    private void step5_identification() {
        // Entering POST_PAYMENT again is harmless when coming from the signature step, since an
        // unchanged abortability posts no bus event.
        this.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        // With no customer identification required, the workflow goes straight on to finalize.
        if (!PaymentHelper.requiresCustomerIdentification(transaction)) {
            step6_finalize();
            return;
        }

        workflowFragment = fragmentFactory.createIdentificationFragment(transaction, this,
                new BooleanCallback() {
                    @Override
                    public void success(boolean success) {
                        if (success) {
                            step6_finalize();
                        } else {
                            // A failed identification voids the payment with
                            // DECLINED_CARD_OR_TERMINAL_DECLINED, while a fragment failure voids
                            // it with the status already on the transaction.
                            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
                        }
                    }
                },
                new DefaultTransactionListener() {
                    @Override
                    public void onFailure(MposError error) {
                        voidTransaction();
                    }
                });
        workflowFragment.start();
    }

    public void step6_finalize() {
        // Finalize may be reached straight from identification or from elsewhere, so the
        // POST_PAYMENT state is set here too.
        this.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        workflowFragment = fragmentFactory.createFinalizeFragment(transaction, this, transactionProcessor,
                new DefaultTransactionListener() {

                    // onApproved means approved and onDeclined means failure with the transaction's
                    // stored error. A failure goes through errorTransaction, which derives the
                    // status code from the error type.
                    @Override
                    public void onApproved() {
                        returnApproved();
                    }

                    @Override
                    public void onDeclined() {
                        returnFailure(transaction.getError());
                    }

                    @Override
                    public void onFailure(MposError error) {
                        // A finalize failure goes through errorTransaction(MposError), which looks
                        // up the details code and then runs the error fragment.
                        AbstractPaymentWorkflow.this.errorTransaction(error);
                    }
                });
        workflowFragment.start();

    }

    public void applyServerBasedCvmRequirement() {
        // When the container asks for the default CVM for the card's scheme and source, the
        // payment details stay as they are. Otherwise the forced CVM is mapped: NONE to NONE, PIN
        // to PIN_ONLINE and SIGNATURE to SIGNATURE. DEFAULT leaves the current detailed CVM in
        // place.
        ProcessingOptionsContainer container = this.configuration.getProcessingOptionsContainer();
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        String logMessage;

        if (container.shouldUseDefaultCvm(paymentDetails.getScheme(), paymentDetails.getSource())) {
            logMessage = "Server requires DEFAULT CVM for scheme " + paymentDetails.getScheme() + " using source " + paymentDetails.getSource();
        } else {

            ProcessingOptions processingOptions = container.getProcessingOptions(paymentDetails.getScheme(), paymentDetails.getSource());
            ProcessingOptions.CVM forcedCVM = processingOptions.getCvm();

            logMessage = "Server forces " + forcedCVM + " as CVM for scheme " + paymentDetails.getScheme() + " using source " + paymentDetails.getSource();

            switch (forcedCVM) {
                case NONE:
                    paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
                    break;
                case PIN:
                    paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);
                    break;
                case SIGNATURE:
                    paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
                    break;
                case DEFAULT:
                    logMessage = "cannot force CVM to " + forcedCVM + ", using DEFAULT one for now";
                    break;
            }
        }
    }

    public void handleEmvError(AbstractCardProcessingModule.EmvErrorType errorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
        // With fallback allowed, the payment details get fallback set and a reason from
        // fallbackReasonForEmvError, and the listener hears MAGSTRIPE_FALLBACK_ALLOWED. Otherwise
        // fallback is cleared, the reason becomes UNKNOWN and the listener hears
        // CARD_NOT_SUPPORTED.
        if (fallbackStatus == AbstractCardProcessingModule.FallbackStatus.ALLOWED) {
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallback(true);

            PaymentDetailsFallbackReason reason = fallbackReasonForEmvError(errorType);
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallbackReason(reason);

            returnFallback(DetectionState.MAGSTRIPE_FALLBACK_ALLOWED);

        } else {
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallback(false);
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallbackReason(PaymentDetailsFallbackReason.UNKNOWN);

            returnFallback(DetectionState.CARD_NOT_SUPPORTED);
        }
    }

    public void handleCancelReason(AbstractCardProcessingModule.CancelReason cancelReason) {
        // Each known cancel reason sets its own abort code. Any other reason uses
        // abortTransaction(), which sets ABORTED_SHOPPER_ABORTED unless the status is already
        // ABORTED. A workflow already in ABORT ignores all of them.
        switch (cancelReason) {
            case CARD_REMOVED:
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD);
                break;
            case USER_CANCELED:
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
                break;
            case NFC_TIMED_OUT:
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT);
                break;
            case PIN_TIMED_OUT:
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_PIN_ENTRY_TIMED_OUT);
                break;
            default:
                abortTransaction();
        }
    }
    protected PaymentDetailsFallbackReason fallbackReasonForEmvError(AbstractCardProcessingModule.EmvErrorType errorType) {
        // Only CARD_NOT_SUPPORTED maps to CARD_NO_MATCHING_APPLICATION. Every other error type,
        // listed or not, gives CARD_ERROR.
        switch (errorType) {
            case CARD_NOT_SUPPORTED:
                return PaymentDetailsFallbackReason.CARD_NO_MATCHING_APPLICATION;
            case UNKNOWN:
            case INTERFACE_SWITCH_TO_ICC_REQUIRED:
            case INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED:
            case CARD_NOT_RESPONDING:
            case CARD_ICC_ERROR:
                return PaymentDetailsFallbackReason.CARD_ERROR;
        }

        return PaymentDetailsFallbackReason.CARD_ERROR;
    }

    @Deprecated
    protected String createAmountString() {
        // Do not send the amount to the accessory if the accessory requires user confirmation of the amount
        if (transaction.getAccessory().amountConfirmationRequired()) {
            return "";
        } else {
            return new CurrencyWrapper(transaction.getCurrency(),locale).formatAmountAndCurrency(transaction.getAmount());
        }
    }

    @Deprecated
    protected void displayCompletedWithStatus(final GenericOperationSuccessListener<Accessory,Void> listener) {
        // AWAITING_COMPLETION is propagated before the prompt is shown. The prompt includes the
        // details code, type, workflow, amount and currency.
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);

        // Both the success and the failure callback of the prompt call the listener's
        // onOperationSuccess with a null result, so the caller goes on whether or not the prompt
        // was shown.
        paymentTextDisplayerHelper.showStatusPrompt(transaction.getAccessory(),
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (operation, success) -> listener.onOperationSuccess(operation, null),
                        (operation, error) -> listener.onOperationSuccess(operation, null)), LocalizationPrompt.COMPLETED_WITH_STATUS, transaction.getStatusDetails().getCode(), transaction.getType(), transaction.getWorkflow(), transaction.getAmount(), transaction.getCurrency());
    }

    public void handleIccWorkflowDccRequestAndContinue(PaymentAccessory paymentAccessory) {
        // Runs the non-contactless DCC step. If the shopper goes on, the card processing module
        // continues with the DCC selection, and the result it returns is ignored here.
        this.handleDcc(false, () -> {
            paymentAccessory.getCardProcessingModule().continueTransactionWithDccSelection(transaction, new CardProcessingContinueTransactionListener() {
                @Override
                public void success(final PaymentAccessory paymentAccessory, final Transaction transaction) {
                    // do nothing
                }

                @Override
                public void failure(final PaymentAccessory paymentAccessory, final Transaction transaction, final MposError error) {
                    // do nothing
                }
            });
        });
    }

    protected AidEvaluator getAidEvaluator() {
        // A new evaluator is made on each call, built from the transaction as it is at that
        // moment.
        return aidEvaluatorFactory.createEvaluator(transaction);
    }

    protected boolean pinBypassAllowed() {
        // Read from the configuration on each call, so the answer follows the current processing
        // options.
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        return processingOptionsContainer.isFeatureEnabled(ProcessingOptions.Feature.PIN_ENTRY_BYPASS);
    }

    public boolean isSchemeDebitOrUnionPay() {
        // Needs payment details with a scheme, and reads them from the transaction on each call.
        PaymentDetailsScheme scheme = transaction.getPaymentDetails().getScheme();
        return scheme.isDebit() || scheme.isUnionPayFamily();
    }

    public PaymentDetailsCustomerVerificationDetailed getCVMDetailed() {
        // Casts to DefaultPaymentDetails, so the transaction's payment details must be of that
        // type.
        return ((DefaultPaymentDetails) transaction.getPaymentDetails()).getCustomerVerificationDetailed();
    }

    public LocalizationPrompt getCardRemovalPrompt(boolean overrideDefaultPromptsToCharge) {
        // A decline that asks for the card to be captured always gives COMPLETED_WITH_STATUS.
        // Otherwise the flag picks REMOVE_CARD_WITH_STATUS when true and REMOVE_CARD when false.
        if (transaction.getStatusDetails().getCode().equals(TransactionStatusDetailsCodes.DECLINED_FORBIDDEN_CARD_CAPTURE_CARD)) {
            return LocalizationPrompt.COMPLETED_WITH_STATUS;
        }
        return overrideDefaultPromptsToCharge ? LocalizationPrompt.REMOVE_CARD_WITH_STATUS : LocalizationPrompt.REMOVE_CARD;
    }

    protected EnumSet<ProcessingOptions.Behavior> getBehaviors() {
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        return processingOptionsContainer.getAccessoryBehaviors();
    }

    public LocalizationPrompt getFinalPrompt() {
        // A signature on the receipt gives PROVIDE_SIGNATURE_WITH_STATUS. Every other case gives
        // COMPLETED_WITH_STATUS.
        if (SignatureReceiptHelper.isSignatureOnReceipt(transaction)) {
            return LocalizationPrompt.PROVIDE_SIGNATURE_WITH_STATUS;
        } else {
            return LocalizationPrompt.COMPLETED_WITH_STATUS;
        }
    }

    /**
     * Used in flows, where the card preferred language has highest priority.
     * Before continuing the transaction, we try to switch the accessory prompts to the shopper's language.
     * If the language cannot be applied, we proceed with the current language setting on the accessory.
     */
    public void performShopperLanguageSwitch(List<Locale> cardPreferredLanguages,
                                              List<Locale> accessoryPreferredLanguages,
                                              PaymentAccessory paymentAccessory,
                                              Runnable continueAction) {
        // Without the shopper-language behavior, the workflow continues with no switch. With it,
        // the choice goes in order: a language already stored on the transaction, then the
        // evaluator's pick from card, accessory and workflow locales, and finally an explicit
        // choice by the shopper.
        if (!getBehaviors().contains(ProcessingOptions.Behavior.USE_SHOPPER_LANGUAGE_FOR_ACCESSORY_PROMPTS)) {
            continueAction.run();
        } else {
            if (transaction.getSelectedLanguage() != null) {
                // language selection previously done
                switchLanguage(transaction.getSelectedLanguage(), paymentAccessory, continueAction);
            } else {
                LanguageEvaluationResult result = LanguageEvaluator.evaluate(
                        cardPreferredLanguages, accessoryPreferredLanguages, locale, getBehaviors()
                );
                if (result.isLanguageSelected()) {
                    switchLanguage(result.getSelectedLanguage(), paymentAccessory, continueAction);
                } else {
                    // no language could be evaluated, let the shopper select one
                    paymentAccessory.getInteractionModule().requestLanguageSelection(
                            obtainLocalesForLanguageSelection(accessoryPreferredLanguages),
                            new LanguageSelectionListener() {
                                public void continueAfterFailure() {
                                    continueAction.run();
                                }

                                @Override
                                public void aborted(AbortReason abortReason) {
                                    // A timed-out language choice continues in the current
                                    // accessory language. Any other abort reason aborts the
                                    // transaction with ABORTED_SHOPPER_ABORTED.
                                    if (abortReason == AbortReason.TIMED_OUT) {
                                        continueAction.run();
                                    } else {
                                        abortTransaction();
                                    }
                                }

                                public void onLanguageSelected(Locale locale) {
                                    // The choice is stored on the transaction, so a later call
                                    // takes the first branch and does not ask the shopper again.
                                    transaction.setSelectedLanguage(locale);
                                    switchLanguage(locale, paymentAccessory, continueAction);
                                }

                                @Override
                                public void onOperationSuccess(Object operator, Object result) {
                                    // The operation result is cast to Locale, so the interaction
                                    // module must return the chosen locale as its result.
                                    onLanguageSelected((Locale) result);
                                }

                                @Override
                                public void onOperationFailure(Object operator, MposError error) {
                                    // A failed selection goes on with the current accessory
                                    // language and does not abort.
                                    continueAfterFailure();
                                }
                            }
                    );
                }
            }
        }
    }

    private List<Locale> obtainLocalesForLanguageSelection(List<Locale> accessoryPreferredLanguages) {
        // With the limiting behavior set, the shopper chooses from the fixed list in
        // LocalizationServer and not from the accessory's preferred languages.
        if (shouldLimitLanguageList()) {
            return LocalizationServer.localesForInteracLanguageSelectionScreen;
        } else {
            return accessoryPreferredLanguages;
        }
    }

    private boolean shouldLimitLanguageList() {
        // The behavior set is read again from the configuration on each call.
        return getBehaviors().contains(ProcessingOptions.Behavior.LIMIT_LANGUAGES_LIST_FOR_INTERAC_LANGUAGE_SELECTION);
    }

    private void switchLanguage(Locale locale, PaymentAccessory paymentAccessory, Runnable continueAction) {
        // continueAction runs on both outcomes of the switch, so a language the accessory rejects
        // never holds up the payment.
        paymentAccessory.getDisplayModule().switchTerminalAndPromptsLanguage(locale, new LanguageSwitchListener() {
                    public void continueOnFailure() {
                        continueAction.run();
                    }

                    public void continueOnSuccess() {
                        continueAction.run();
                    }

                    @Override
                    public void onOperationSuccess(Object operator, Object result) {
                        continueOnSuccess();
                    }

                    @Override
                    public void onOperationFailure(Object operator, MposError error) {
                        continueOnFailure();
                    }
                }
        );
    }

    public void handleDcc(boolean isContactlessDccFlow, Runnable continueAction) {
        // Only an online processor runs a DCC fragment. Approval continues, and a decline aborts
        // with ABORTED_SHOPPER_ABORTED and never calls continueAction. With any other processor
        // the workflow continues at once.
        if (transactionProcessor instanceof OnlineTransactionProcessor) {
            // The DCC fragment replaces workflowFragment, so an abort or action response during
            // DCC reaches it.
            workflowFragment = getFragmentFactory().createDccFragment(transaction, (OnlineTransactionProcessor) transactionProcessor, isContactlessDccFlow, new Callback2() {
                @Override
                public void onApproved() {
                    continueAction.run();
                }

                @Override
                public void onDeclined() {
                    abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
                }
            });
            workflowFragment.start();
        } else {
            continueAction.run();
        }
    }

    protected boolean overrideDefaultPromptsToCharge() {
        // True only when the behavior is configured and the transaction is APPROVED. Declined or
        // errored payments keep the default prompts.
        return getBehaviors().contains(ProcessingOptions.Behavior.OVERRIDE_DEFAULT_TERMINAL_PROMPTS)
                && transaction.getStatus() == TransactionStatus.APPROVED;
    }
}
