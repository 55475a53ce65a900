/*
 * Drives one card payment through its phases by chaining fragment objects built by the fragment
 * factory, each reporting back through a listener that picks the next step. The start method
 * stores the transaction listener, resets the terminal language and then calls the subclass's
 * internalStart. The later steps run in order: going online (step3_1), running on the accessory
 * (step3_2), signature, customer identification and finalization, with void, error, abort and
 * lookup branches reporting to the same listeners. Only the starting PREPAYMENT state allows an
 * abort, and each state change that flips abortability posts a bus event. Each outcome is reported
 * only after the terminal language has been reset.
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

/**
 * Base class for the payment workflows.
 * Subclasses
 * need to implement internalStart().
 */
public abstract class AbstractPaymentWorkflow extends AbstractFragmentWorkflow implements StartableWorkflowInteraction {

    /**
     * Log tag, used only for the warning when the language reset is skipped.
     */
    private static final String TAG = "PaymentWorkflow";

    /**
     * Starts at PREPAYMENT, the only state in which canBeAborted returns true; it changes only
     * through updateInternalWorkflowState, so abortability events stay in step with it.
     */
    private PaymentWorkflowState state = PaymentWorkflowState.PREPAYMENT;
    /**
     * Built once in init from the configuration's processing options container; getAidEvaluator
     * asks it for a new evaluator on each call.
     */
    private AidEvaluatorFactory aidEvaluatorFactory;

    private Configuration configuration;
    /**
     * Target language for the terminal: used when resetting the accessory language and as the
     * default passed to the language evaluator and the currency formatter.
     */
    @NotNull
    private Locale locale;

    /**
     * Never null after construction, because init rejects a null transaction before anything else
     * is stored.
     */
    @NotNull
    protected DefaultTransaction transaction;

    /**
     * Set only by start; until then it is null, and every return method checks for null and drops
     * the outcome instead of throwing.
     */
    protected FallbackTransactionListener transactionListener;
    /**
     * Replaced on each abort call, so only the listener of the latest abort request receives the
     * abort result.
     */
    protected ResultListener abortListener;
    protected TransactionProcessor transactionProcessor;
    /**
     * Every fragment this class creates is stored here before process is called, so
     * continueWithAction and abort always reach the most recently started fragment.
     */
    protected TransactionFlowStep workflowFragment;
    /**
     * Null when the shorter constructor is used; it is passed as is to the image fragments created
     * for signatures.
     */
    protected AbstractImageHelper abstractImageHelper;

    protected PaymentTextDisplayer paymentTextDisplayer;
    /**
     * Used only by displayCompletedWithStatus to show the completion prompt on the accessory.
     */
    protected CompletionNotifier paymentTextDisplayerHelper;

    public AbstractPaymentWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, PaymentWorkflowFactory fragmentFactory, Profiler profiler, PaymentTextDisplayer paymentTextDisplayer, CompletionNotifier paymentTextDisplayerHelper) {
        // Passes a null image helper, so signature fragments created by this workflow receive no
        // image helper.
        this(transactionProcessor, configuration, locale, transaction, fragmentFactory, null, profiler, paymentTextDisplayer, paymentTextDisplayerHelper);
    }


    public AbstractPaymentWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, PaymentWorkflowFactory fragmentFactory, AbstractImageHelper imageHelper, Profiler profiler, PaymentTextDisplayer paymentTextDisplayer, CompletionNotifier paymentTextdisplayerHelper) {
        // The superclass is set up first, so getFragmentFactory and getProfiler work before init
        // runs.
        super(fragmentFactory, profiler);
        this.paymentTextDisplayer = paymentTextDisplayer;
        this.paymentTextDisplayerHelper = paymentTextdisplayerHelper;
        // init calls configuration.getProcessingOptionsContainer(), so a null configuration ends
        // construction with a NullPointerException.
        init(transactionProcessor, configuration, locale, transaction);
        this.abstractImageHelper = imageHelper;
    }


    private void init(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction) {
        // The guard runs before any field is assigned, so a rejected workflow keeps none of the
        // other arguments.
        if (transaction == null) {
            throw new IllegalArgumentException("The transaction must not be null");
        }
        this.transaction = transaction;
        this.transactionProcessor = transactionProcessor;
        this.configuration = configuration;
        this.locale = locale;
        // The container is read once here; the evaluator factory keeps whatever container the
        // configuration held at construction.
        this.aidEvaluatorFactory = new AidEvaluatorFactory(configuration.getProcessingOptionsContainer());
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
        // For example, in IN_PAYMENT or POST_PAYMENT this returns false, and in ABORT it also
        // returns false, so a second abort request is refused.
        return getState() == PaymentWorkflowState.PREPAYMENT;
    }

    @Override
    public void start(final FallbackTransactionListener transactionListener) {
        // The listener must be stored before the language reset, because internalStart and every
        // return method report through it.
        this.transactionListener = transactionListener;

        // internalStart runs only after the accessory answers the language switch, or straight
        // away when no accessory is connected.
        verifyAndResetTerminalLanguage(this::continueWithTransaction);
    }

    private void continueWithTransaction() {
        // Any exception thrown by the subclass start is logged to the profiler and turned into a
        // transaction failure, so it never escapes start.
        try {
            internalStart();
        } catch (Exception e) {
            getProfiler().event(Profiler.Category.TRANSACTION_PROCESSING_ERROR, "Unknown Error in Abstract Payment Workflow " + e.getMessage());
            returnFailure(new DefaultMposError(e));
        }
    }


    /**
     * Switches a connected accessory back to the workflow language (or English if that is not supported)
     * and runs the given action afterwards.
     */
    protected void verifyAndResetTerminalLanguage(Runnable runAfter) {
        // The accessory can be null, which is handled below the same way as a disconnected one.
        AbstractPaymentAccessory accessory = transaction.getAccessory();

        if (accessory != null && accessory.getConnectionState() == AccessoryConnectionState.CONNECTED) {
            // Success and failure both run the follow-up action, so a failed language switch never
            // stops the payment or its outcome report.
            LanguageSwitchListener languageSwitchListener = new LanguageSwitchListener() {
                @Override
                public void onOperationSuccess(Accessory operator, Locale data) {
                    onLanguageSwitched();
                }

                @Override
                public void onOperationFailure(Accessory operator, MposError error) {
                    onLanguageSwitchFailed();
                }

                public void onLanguageSwitchFailed() {
                    runAfter.run();
                }

                public void onLanguageSwitched() {
                    runAfter.run();
                }
            };

            // A supported locale switches both terminal and prompts; any other locale falls back
            // to English on the terminal only.
            if (accessory.isLanguageSwitchSupported(getLocale())) {
                accessory.getDisplayModule().switchTerminalAndPromptsLanguage(getLocale(), languageSwitchListener);
            } else {
                // reset to default language - English
                accessory.getDisplayModule().setTerminalLanguage(Locale.ENGLISH, languageSwitchListener);
            }

        } else {
            Log.w(TAG, "Skipping reset of terminal language due to disconnected accessory");
            // In this branch the follow-up runs on the calling thread before this method returns.
            runAfter.run();
        }
    }

    protected abstract void internalStart();

    @Override
    public void requestAction(TransactionAction action, TransactionActionSupport support) {
        // Needs start to have been called first; with no stored listener this throws a
        // NullPointerException.
        this.transactionListener.onTransactionActionRequired(transaction, action, support);
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse actionResponse) {
        // The accessory modules see the response before the running fragment does, so a fragment
        // can rely on the modules having already taken it in.
        internalDistributeToModules(action, actionResponse);

        if (workflowFragment != null) {
            workflowFragment.handleResponse(action, actionResponse);
        }

    }

    protected void internalDistributeToModules(TransactionAction action, TransactionActionResponse actionResponse) {
        // Unlike resetModulesAndExecute, this does not check for a missing accessory.
        PaymentAccessory paymentAccessory = transaction.getAccessory();
        paymentAccessory.getInteractionModule().continueWithAction(action, actionResponse);
        paymentAccessory.getDisplayModule().continueWithAction(action, actionResponse);
    }

    /**
     * Aborts the payment workflow.
     */
    @Override
    public void abort(final ResultListener resultListener) {
        // The listener is stored before the state checks, so even a refused abort is reported to
        // this caller through returnAbortFailure.
        this.abortListener = resultListener;

        // just return if it's no longer abortable
        if (getState() != PaymentWorkflowState.PREPAYMENT) {
            // Only the abort listener is told; the payment itself keeps running and its
            // transaction listener hears nothing.
            returnAbortFailure(new DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE));
            return;
        }

        // just return if we are already aborting
        if (getState() == PaymentWorkflowState.ABORT) {
            returnAbortFailure(new DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE));
            return;
        }

        // move to the ABORT state and tell the running fragment to stop
        updateInternalWorkflowState(PaymentWorkflowState.ABORT);
        if (workflowFragment != null) {
            workflowFragment.abort();
        }

        // reset the modules
        transaction.getAccessory().resetModules();

        // The result reaches both listeners only once the device step and then the gateway step
        // have run.
        internalAbortTransactionTriggeredByIntegrator();
    }

    /**
     * Abort used after an accessory disconnect; approved or accepted transactions are returned as approved.
     */
    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        // A transaction already approved or accepted is kept: the workflow moves to POST_PAYMENT,
        // the transaction to AWAITING_COMPLETION, and it is reported approved without creating any
        // fragment.
        if (transaction.getStatus() == TransactionStatus.APPROVED || transaction.getStatus() == TransactionStatus.ACCEPTED) {
            updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
            returnApproved();
            return;
        }

        // Any other status ends in ABORT, the running fragment is stopped, and a lookup fragment
        // decides what is reported.
        updateInternalWorkflowState(PaymentWorkflowState.ABORT);

        if (workflowFragment != null) {
            workflowFragment.abort();
        }

        internalAbortTransactionAsResultOfAccessoryDisconnect();
    }

    public void voidTransaction(TransactionStatusDetailsCodes statusDetailsCode) {
        // Setting DECLINED here makes the no-argument overload keep this code instead of its
        // default.
        transaction.setStatus(TransactionStatus.DECLINED);
        transaction.getStatusDetails().setCode(statusDetailsCode);
        voidTransaction();
    }


    public void voidTransaction() {
        // The default declined code is written only when the status is not already DECLINED, so a
        // code set by the caller is preserved.
        if (transaction.getStatus() != TransactionStatus.DECLINED) {
            transaction.setStatus(TransactionStatus.DECLINED);
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
        }

        // The outcome of the void fragment goes through the shared listener from
        // getWorkFlowListener.
        workflowFragment = getFragmentFactory().createVoidWorkflow(transaction, this, getTransactionProcessor(), getWorkFlowListener());
        workflowFragment.process();
    }


    private FragmentListener getWorkFlowListener() {
        // Shared outcome listener: onStarted reports a failure with the error already stored on
        // the transaction, onApproved reports approval, and onFailed stores the new error and
        // reports it.
        return new FragmentListener() {

            @Override
            public void onStarted() {
                returnFailure(transaction.getError());
            }

            @Override
            public void onApproved() {
                returnApproved();
            }

            @Override
            public void onFailed(MposError error) {
                // Server errors, as judged by ErrorMapping, turn the status into INCONCLUSIVE
                // before the failure is reported; other errors leave the status untouched.
                if (ErrorMapping.isServerError(error)) {
                    transaction.setStatus(TransactionStatus.INCONCLUSIVE);
                }
                transaction.setError(error);
                returnFailure(error);
            }
        };
    }

    /**
     * Marks the transaction as errored, with a status details code derived from the given error.
     */
    public void errorTransaction(MposError lastError) {
        // The new code comes from the error type, with the transaction's current status code also
        // passed to ErrorMapping.
        errorTransaction(ErrorMapping.toStatusDetailsCode(lastError.getErrorType(), transaction.getStatusDetails().getCode()), lastError);
    }

    public void errorTransaction(TransactionStatusDetailsCodes statusDetailsCode, MposError lastError) {
        // Status, code and error are set before delegating, so the no-argument overload finds
        // ERROR and keeps this code.
        transaction.setStatus(TransactionStatus.ERROR);
        transaction.getStatusDetails().setCode(statusDetailsCode);

        transaction.setError(lastError);
        errorTransaction();
    }

    public void errorTransaction() {
        // ERROR_TERMINAL_ERROR is written only when the status is not already ERROR.
        if (transaction.getStatus() != TransactionStatus.ERROR) {
            transaction.setStatus(TransactionStatus.ERROR);
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
        }

        // Without a provider the method returns after marking the transaction, without creating a
        // fragment and without notifying any listener.
        if (transaction.getProvider() == null) {
            return;
        }

        // The error fragment reports through the shared listener.
        workflowFragment = fragmentFactory.createErrorWorkflow(transaction, this, transactionProcessor, getWorkFlowListener());

        workflowFragment.process();
    }

    /**
     * Aborts the transaction with the given status details code.
     */
    public void abortTransaction(TransactionStatusDetailsCodes statusDetailsCode) {
        // just return if we are already aborting
        if (getState() == PaymentWorkflowState.ABORT) {
            // An abort already in progress keeps its status and code; this call changes nothing.
            return;
        }
        // Setting ABORTED here makes the no-argument overload keep the given code.
        transaction.setStatus(TransactionStatus.ABORTED);
        transaction.getStatusDetails().setCode(statusDetailsCode);
        abortTransaction();
    }


    public void abortTransaction() {
        // just return if we are already aborting
        if (getState() == PaymentWorkflowState.ABORT) {
            return;
        }

        // ABORT is entered before the provider check, so later abort calls return early even when
        // no fragment was created.
        updateInternalWorkflowState(PaymentWorkflowState.ABORT);

        // ABORTED_SHOPPER_ABORTED is the default, written only when the status is not already
        // ABORTED.
        if (transaction.getStatus() != TransactionStatus.ABORTED) {
            transaction.setStatus(TransactionStatus.ABORTED);
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
        }

        // In that case neither listener is notified of the abort.
        if (transaction.getProvider() == null) {
            // no provider, so there is nothing more to do
            return;
        }

        // The capture fragment's result goes through the shared listener.
        workflowFragment = fragmentFactory.createCaptureWorkflow(transaction, this, transactionProcessor, getWorkFlowListener());
        workflowFragment.process();
    }

    /*
     * Abort requested by the integrator:
     * 1. abort on the device
     * 2. abort the transaction at the gateway
     */
    public void internalAbortTransactionTriggeredByIntegrator() {
        internalAbortTransactionTriggeredByIntegrator_onDevice();
    }

    protected void internalAbortTransactionTriggeredByIntegrator_onDevice() {
        // The gateway step follows both onStarted and onFailed, so a failure on the device never
        // stops the gateway abort.
        workflowFragment = fragmentFactory.createDetailsWorkflow(transaction, this, new FragmentListener() {
            @Override
            public void onStarted() {
                internalAbortTransactionTriggeredByIntegrator_atGateway();
            }

            @Override
            public void onFailed(MposError error) {
                internalAbortTransactionTriggeredByIntegrator_atGateway();
            }
        });
        workflowFragment.process();
    }

    public void internalAbortTransactionTriggeredByIntegrator_atGateway() {
        // Overwrites any earlier status and code with ABORTED and ABORTED_MERCHANT_ABORTED before
        // the capture fragment runs.
        transaction.setStatus(TransactionStatus.ABORTED);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
        workflowFragment = fragmentFactory.createCaptureWorkflow(transaction, this, transactionProcessor, new FragmentListener() {

            @Override
            public void onStarted() {
                // The transaction listener gets a TRANSACTION_ABORTED failure and the abort
                // listener a success; each report waits for its own language reset.
                returnFailure(new DefaultMposError(ErrorType.TRANSACTION_ABORTED));
                returnAbortSuccess();
            }

            @Override
            public void onApproved() {
                // If the gateway reports approval, the payment is reported approved and the abort
                // request fails with TRANSACTION_SESSION_EXPIRED.
                returnApproved();
                returnAbortFailure(new DefaultMposError(ErrorType.TRANSACTION_SESSION_EXPIRED));
            }

            @Override
            public void onFailed(MposError error) {
                // On failure both listeners get the same error, after a server error has set the
                // status to INCONCLUSIVE.
                if (ErrorMapping.isServerError(error)) {
                    transaction.setStatus(TransactionStatus.INCONCLUSIVE);
                }
                transaction.setError(error);

                returnFailure(error);
                returnAbortFailure(error);
            }
        });
        workflowFragment.process();
    }


    /*
     * Marks the transaction as errored after an accessory disconnect and reports the outcome.
     */
    public void internalAbortTransactionAsResultOfAccessoryDisconnect() {
        // The transaction is marked ERROR with ERROR_TERMINAL_ERROR before the lookup, so these
        // stay in place unless the lookup changes them.
        transaction.setStatus(TransactionStatus.ERROR);
        transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);

        // The lookup fragment decides how the disconnect is reported to the transaction listener;
        // the abort listener is not used here.
        workflowFragment = fragmentFactory.createLookupWorkflow(transaction, this, transactionProcessor, new FragmentListener() {

            @Override
            public void onStarted() {
                returnFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected"));
            }

            @Override
            public void onApproved() {
                returnApproved();
            }


            @Override
            public void onFailed(MposError error) {
                // There are three outcomes: a server error sets INCONCLUSIVE and passes the error
                // on, a scheduled reversal passes its error on unchanged, and any other error
                // becomes a generic accessory-disconnected error.
                if (ErrorMapping.isServerError(error)) {
                    transaction.setStatus(TransactionStatus.INCONCLUSIVE);
                    returnFailure(error);
                } else if (error.getErrorType() == ErrorType.TRANSACTION_REVERSAL_SCHEDULED) {
                    returnFailure(error);
                } else {
                    returnFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected"));
                }
            }

        });
        workflowFragment.process();
    }

    /**
     * Checks for a missing accessory, so outcomes can be reported after the accessory has gone.
     */
    private void resetModulesAndExecute(Runnable action) {
        if (transaction.getAccessory() != null) {
            transaction.getAccessory().resetModules();
        }
        action.run();
    }

    private void executeAfterLanguageReset(Runnable action) {
        verifyAndResetTerminalLanguage(action);
    }

    /**
     * The order is language reset, then module reset, then the listener call, so the listener only
     * sees the transaction after the accessory has been reset.
     */
    public void returnApproved() {
        executeAfterLanguageReset(() -> resetModulesAndExecute(() -> {
            if (transactionListener != null) transactionListener.onTransactionApproved(transaction);
        }));
    }

    public void returnFailure(final MposError error) {
        executeAfterLanguageReset(() -> resetModulesAndExecute(() -> {
            if (transactionListener != null) transactionListener.onTransactionFailure(transaction, error);
        }));
    }

    /**
     * Fallback, alternative card, abort results and start-over reset the language but not the
     * modules, unlike approval and failure.
     */
    public void returnFallback(final FallbackReason fallbackReason) {
        executeAfterLanguageReset(() -> {
            if (transactionListener != null) transactionListener.onTransactionFallback(transaction, fallbackReason);
        });
    }

    public void returnAlternativeCardPresented(final PaymentDetails paymentDetails) {
        executeAfterLanguageReset(() -> {
            if (transactionListener != null) transactionListener.onTransactionAlternativeCardPresented(paymentDetails);
        });
    }

    public void returnAbortSuccess() {
        executeAfterLanguageReset(() -> {
            if (abortListener != null) abortListener.success();
        });
    }

    protected void returnAbortFailure(MposError error) {
        executeAfterLanguageReset(() -> {
            if (abortListener != null) abortListener.failure(error);
        });
    }

    public void returnStartOver() {
        executeAfterLanguageReset(() -> {
            if (transactionListener != null) transactionListener.onTransactionStartOver(transaction);
        });
    }

    /**
     * Provides the current state of the workflow.
     */
    public PaymentWorkflowState getState() {
        return state;
    }

    /**
     * The transaction state changes first, so a bus event posted by the overload carries the new
     * transaction state.
     */
    public void updateInternalWorkflowState(PaymentWorkflowState state, TransactionState transactionState) {
        transaction.propagateStateChange(transactionState);
        updateInternalWorkflowState(state);
    }

    public void updateInternalWorkflowState(PaymentWorkflowState state) {
        // Abortability is compared before and after the change. For example, PREPAYMENT to
        // IN_PAYMENT goes from true to false and posts an event, while IN_PAYMENT to POST_PAYMENT
        // stays false and posts nothing.
        boolean wasAbortable = canBeAborted();

        this.state = state;

        if (wasAbortable != canBeAborted()) {
            BusProvider.getInstance().post(new TransactionStateChangedBusEvent(transaction, transaction.getState(), canBeAborted()));
        }
    }

    public void step3_1_execute(@NotNull FragmentListener executeListener) {
        // After this, abort requests are refused as no longer abortable.
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);

        workflowFragment = fragmentFactory.createOnlineWorkflow(transaction, this, transactionProcessor, executeListener);
        workflowFragment.process();
    }

    public void step3_1_execute() {
        // Default routing: approved, declined and pending continue on the accessory while waiting
        // for the authorization response; being unable to go online stores the error and continues
        // without waiting; a failure marks the transaction ERROR first.
        step3_1_execute(new FragmentListener() {
            @Override
            public void onStateChanged(DefaultTransaction previousTransaction, DefaultTransaction newTransaction) {
            }

            @Override
            public void onUnableToGoOnline(MposError error) {
                // The null check only guards the error assignment; the accessory step runs either
                // way.
                if (AbstractPaymentWorkflow.this.transaction != null) {
                    AbstractPaymentWorkflow.this.transaction.setError(error);
                }
                step3_2_executeOnAccessory(false);
            }

            @Override
            public void onApproved() {
                step3_2_executeOnAccessory(true);
            }

            @Override
            public void onDeclined() {
                step3_2_executeOnAccessory(true);
            }

            @Override
            public void onPending() {
                step3_2_executeOnAccessory(true);
            }

            @Override
            public void onFailed(MposError error) {
                step3_2_executeOnAccessory(error);
            }
        });
    }

    protected void step3_2_executeOnAccessory(MposError error) {
        // The error is stored with status ERROR before the accessory step, which then runs as if
        // no authorization response will come.
        transaction.setStatus(TransactionStatus.ERROR);
        transaction.setError(error);
        step3_2_executeOnAccessory(false);
    }

    public void step3_2_executeOnAccessory(boolean shouldAwaitAuthorizationResponse) {
        // The flag is inverted: waiting for a response (true) records that the transaction was
        // able to go online (false), and the reverse.
        transaction.setUnableToGoOnline(!shouldAwaitAuthorizationResponse);

        // Only onFailed acts, turning the failure into errorTransaction with ERROR_TERMINAL_ERROR;
        // onStarted does nothing.
        workflowFragment = fragmentFactory.createDeferredWorkflow(transaction, this, shouldAwaitAuthorizationResponse, new FragmentListener() {

            @Override
            public void onStarted() {

            }

            @Override
            public void onFailed(MposError error) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
            }
        });
        workflowFragment.process();
    }

    public void step4_signature(@NotNull BooleanResultListener informAsyncResultListener, @NotNull FragmentListener errorListener) {
        // The workflow enters POST_PAYMENT before the server CVM override runs and before the
        // signature requirement is checked.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        applyServerBasedCvmRequirement();

        // The cast assumes the payment details are DefaultPaymentDetails; any other type throws
        // ClassCastException. Without a signature requirement the flow moves straight on to
        // identification.
        if (!((DefaultPaymentDetails) transaction.getPaymentDetails()).requiresSignature()) {
            step5_identification();
            return;
        }

        workflowFragment = fragmentFactory.createImageWorkflow(transaction, this, abstractImageHelper, informAsyncResultListener, errorListener);
        workflowFragment.process();

    }

    public void step4_signature() {
        // A verified signature moves on to identification; a rejected one stores a merchant-abort
        // error and aborts with ABORTED_MERCHANT_ABORTED. If the image fragment fails, the
        // transaction is voided.
        step4_signature(signatureVerified -> {
            if (signatureVerified) {
                step5_identification();
            } else {
                transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant"));
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
            }
        }, new FragmentListener() {
            @Override
            public void onFailed(MposError error) {
                voidTransaction();
            }
        });
    }


    /**
     * Starts the same image fragment as step4_signature, but without the state change, the CVM
     * override or the signature check.
     */
    public void createRequestSignatureFragment(BooleanResultListener booleanResultListener, FragmentListener errorListener) {
        workflowFragment = fragmentFactory.createImageWorkflow(transaction, this, abstractImageHelper, booleanResultListener, errorListener);
        workflowFragment.process();
    }

    private void step5_identification() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        // Transactions that need no customer identification go straight to finalization.
        if (!CustomerIdentificationChecker.requiresCustomerIdentification(transaction)) {
            step6_finalize();
            return;
        }

        // A successful identification finalizes the transaction; an unsuccessful one voids it as
        // DECLINED_CARD_OR_TERMINAL_DECLINED; a fragment failure voids it with whatever code
        // applies.
        workflowFragment = fragmentFactory.createCardWorkflow(transaction, this, customerIdentificationSuccess -> {
            if (customerIdentificationSuccess) {
                step6_finalize();
            } else {
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            }

        }, new FragmentListener() {
            @Override
            public void onFailed(MposError error) {
                AbstractPaymentWorkflow.this.voidTransaction();
            }
        });
        workflowFragment.process();
    }


    /**
     * Final step - finalizes the transaction and reports approval or failure.
     */
    public void step6_finalize() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        // Approval is reported directly, a decline reports the error stored on the transaction,
        // and a failure goes through errorTransaction, which maps the error to a status code and
        // creates an error fragment.
        workflowFragment = fragmentFactory.createOfflineWorkflow(transaction, this, transactionProcessor, new FragmentListener() {

            @Override
            public void onApproved() {
                returnApproved();
            }

            @Override
            public void onDeclined() {
                returnFailure(transaction.getError());
            }

            @Override
            public void onFailed(MposError error) {
                errorTransaction(error);
            }

        });
        workflowFragment.process();
    }

    public void applyServerBasedCvmRequirement() {
        ProcessingOptionsContainer processingOptionsContainer = configuration.getProcessingOptionsContainer();

        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        // A missing container, or a scheme and source the server leaves on the default CVM,
        // returns without touching the customer verification.
        if (processingOptionsContainer == null || processingOptionsContainer.shouldUseDefaultCvm(paymentDetails.getScheme(), paymentDetails.getSource())) {
            String message = "Server requires DEFAULT CVM for scheme " + paymentDetails.getScheme() + " using source " + paymentDetails.getSource();
            return;
        }


        // The server-forced CVM maps as follows: SIGNATURE to SIGNATURE, PIN to PIN_ONLINE and
        // NONE to NONE; any other value leaves the current verification unchanged.
        ProcessingOptions processingOptions = processingOptionsContainer.getProcessingOptions(paymentDetails.getScheme(), paymentDetails.getSource());
        ProcessingOptions.CVM cvm = processingOptions.getCvm();
        String message = "Server forces " + cvm + " as CVM for scheme " + paymentDetails.getScheme() + " using source " + paymentDetails.getSource();

        switch (cvm) {
            case SIGNATURE:
                paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
                break;
            case PIN:
                paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);
                break;
            case NONE:
                paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
                break;
            default:
                String message1 = "cannot force CVM to " + cvm + ", using DEFAULT one for now";
        }
    }

    public void handleEmvError(AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
        // When fallback is allowed, the payment details are flagged with a reason derived from the
        // EMV error and magstripe fallback is offered; otherwise the flag is cleared, the reason
        // is UNKNOWN and the card is reported as not supported.
        if (fallbackStatus == AbstractCardProcessingModule.FallbackStatus.ALLOWED) {
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallback(true);
            PaymentDetailsFallbackReason paymentDetailsFallbackReason = fallbackReasonForEmvError(emvErrorType);
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallbackReason(paymentDetailsFallbackReason);
            returnFallback(FallbackReason.MAGSTRIPE_FALLBACK_ALLOWED);
        } else {
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallback(false);
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallbackReason(PaymentDetailsFallbackReason.UNKNOWN);
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
        }
    }

    public void handleCancelReason(AbstractCardProcessingModule.CancelReason cancelReason) {
        // Each cancel reason picks a status code for abortTransaction; the status always becomes
        // ABORTED, even for TRACK_INVALID, whose code is a declined one. Any reason not listed
        // falls back to the no-argument abort and its ABORTED_SHOPPER_ABORTED default.
        switch (cancelReason) {
            case CARD_REMOVED:
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD);
                break;
            case USER_CANCELED:
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
                break;
            case TRACK_INVALID:
                abortTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_EMPTY_TRACK_DATA_MAGSTRIPE);
                break;
            case NFC_TIMED_OUT:
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT);
                break;
            case PIN_TIMED_OUT:
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_PIN_ENTRY_TIMED_OUT);
                break;
            default:
                abortTransaction();
                break;
        }
    }

    protected PaymentDetailsFallbackReason fallbackReasonForEmvError(AbstractCardProcessingModule.EmvErrorType emvErrorType) {
        // Only CARD_NOT_SUPPORTED maps to CARD_NO_MATCHING_APPLICATION; every other listed type,
        // and any unlisted one, gives CARD_ERROR.
        switch (emvErrorType) {
            case CARD_NOT_SUPPORTED:
                return PaymentDetailsFallbackReason.CARD_NO_MATCHING_APPLICATION;
            case CARD_NOT_RESPONDING:
                return PaymentDetailsFallbackReason.CARD_ERROR;
            case CARD_ICC_ERROR:
                return PaymentDetailsFallbackReason.CARD_ERROR;
            case INTERFACE_SWITCH_TO_ICC_REQUIRED:
                return PaymentDetailsFallbackReason.CARD_ERROR;
            case INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED:
                return PaymentDetailsFallbackReason.CARD_ERROR;
            case UNKNOWN:
                return PaymentDetailsFallbackReason.CARD_ERROR;
        }
        return PaymentDetailsFallbackReason.CARD_ERROR;
    }

    @Deprecated
    protected String createAmountString() {
        AbstractPaymentAccessory accessory = transaction.getAccessory();
        // An accessory that requires amount confirmation gets an empty string; otherwise the
        // amount and currency are formatted with the workflow locale.
        if (accessory != null && accessory.amountConfirmationRequired()) {
            return "";
        }

        CurrencyWrapper currencyWrapper = new CurrencyWrapper(transaction.getCurrency(), getLocale());
        return currencyWrapper.formatAmountAndCurrency(transaction.getAmount());
    }

    @Deprecated
    protected void displayCompletedWithStatus(final GenericOperationSuccessListener<Accessory, Void> successFailureListener) {
        // Success and failure of the completion display both call the listener's success with
        // null, so the caller goes on either way.
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        paymentTextDisplayerHelper.showCompletion(transaction.getAccessory(), GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((operator, result) -> successFailureListener.onOperationSuccess(operator, null),
                (operator, error) -> successFailureListener.onOperationSuccess(operator, null)), LocalizationPrompt.COMPLETED_WITH_STATUS, transaction.getStatusDetails().getCode(), transaction.getType(), transaction.getWorkflow(), transaction.getAmount(), transaction.getCurrency());
    }

    public void handleIccWorkflowDccRequestAndContinue(final PaymentAccessory paymentAccessory) {
        // DCC is not forced for NFC in the chip card path.
        final boolean forceNfcDcc = false;
        // After the DCC step the card processing module continues with the DCC selection; both of
        // its result callbacks are empty.
        handleDcc(forceNfcDcc, () -> paymentAccessory.getCardProcessingModule().continueTransactionWithDccSelection(transaction, new CardProcessingContinueTransactionListener() {
            @Override
            public void success(PaymentAccessory operator, BaseTransaction data) {

            }

            @Override
            public void failure(PaymentAccessory operator, BaseTransaction data, MposError error) {

            }
        }));
    }

    public void handleWorkflowSurchargeRequestAndContinue(final PaymentAccessory paymentAccessory) {
        // After the surcharge step the card processing module continues with the surcharge
        // selection; both of its result callbacks are empty.
        handleSurcharge(() -> paymentAccessory.getCardProcessingModule().continueTransactionWithSurchargeSelection(transaction, new CardProcessingContinueTransactionListener() {
            @Override
            public void success(PaymentAccessory operator, BaseTransaction data) {

            }

            @Override
            public void failure(PaymentAccessory operator, BaseTransaction data, MposError error) {

            }
        }));
    }


    protected AidEvaluator getAidEvaluator() {
        // Each call builds a new evaluator for the current transaction.
        return aidEvaluatorFactory.createAidEvaluator(transaction);
    }

    protected boolean pinBypassAllowed() {
        boolean pinBypassFeatureFlag = getConfiguration().getProcessingOptionsContainer().isFeatureEnabled(ProcessingOptions.Feature.PIN_ENTRY_BYPASS);
        return pinBypassFeatureFlag;
    }

    public boolean isSchemeDebitOrUnionPay() {
        PaymentDetailsScheme scheme = transaction.getPaymentDetails().getScheme();
        return scheme.isDebit() || scheme.isUnionPayFamily();
    }

    public PaymentDetailsCustomerVerificationDetailed getCVMDetailed() {
        return ((DefaultPaymentDetails) transaction.getPaymentDetails()).getCustomerVerificationDetailed();
    }

    public LocalizationPrompt getCardRemovalPrompt(boolean needToRequestCVM) {
        // A capture-card decline always gives COMPLETED_WITH_STATUS, whatever needToRequestCVM
        // says; the status code must not be null, because equals is called on it.
        if (transaction.getStatusDetails().getCode().equals(TransactionStatusDetailsCodes.DECLINED_FORBIDDEN_CARD_CAPTURE_CARD)) {
            return LocalizationPrompt.COMPLETED_WITH_STATUS;
        }
        if (needToRequestCVM) {
            return LocalizationPrompt.REMOVE_CARD_WITH_STATUS;
        }

        return LocalizationPrompt.REMOVE_CARD;
    }

    protected EnumSet<ProcessingOptions.Behavior> getBehaviors() {
        return getConfiguration().getProcessingOptionsContainer().getAccessoryBehaviors();
    }

    public LocalizationPrompt getFinalPrompt() {
        // A signature required on the receipt switches the final prompt to ask for one.
        if (ReceiptSignatureChecker.requiresSignatureOnReceipt(transaction)) {
            return LocalizationPrompt.PROVIDE_SIGNATURE_WITH_STATUS;
        }
        return LocalizationPrompt.COMPLETED_WITH_STATUS;
    }

    /* If the Language Evaluator is not able to select a language,
         * the shopper is asked to select the language.
         */
    public void performShopperLanguageSwitch(List<Locale> cardPreferredLanguages, List<Locale> terminalInfoDisplayLanguages, PaymentAccessory paymentAccessory, Runnable continueAction) {
        // Without this behavior the language is not changed at all and the flow continues at once.
        if (!getBehaviors().contains(ProcessingOptions.Behavior.USE_SHOPPER_LANGUAGE_FOR_ACCESSORY_PROMPTS)) {
            continueAction.run();
            return;
        }

        // A language chosen earlier in this transaction is reused, so the evaluator and the
        // shopper prompt are skipped.
        if (transaction.getSelectedLanguage() != null) {
            switchLanguage(transaction.getSelectedLanguage(), paymentAccessory, continueAction);
            return;
        }

        // The evaluator works from the card's preferred languages, the terminal's display
        // languages, the workflow locale and the configured behaviors.
        LanguageEvaluationResult languageEvaluationResult = LanguageEvaluator.evaluate(cardPreferredLanguages, terminalInfoDisplayLanguages, getLocale(), getBehaviors());

        if (languageEvaluationResult.isLanguageSelected()) {
            switchLanguage(languageEvaluationResult.getSelectedLanguage(), paymentAccessory, continueAction);
        } else {

            // When no language can be selected automatically, the shopper is asked, and the
            // offered list may be limited by obtainLocalesForLanguageSelection.
            paymentAccessory.getInteractionModule().requestLanguageSelection(obtainLocalesForLanguageSelection(terminalInfoDisplayLanguages), new LanguageSelectionListener() {
                @Override
                public void onOperationSuccess(Accessory operator, Locale data) {
                    onLanguageSelected(data);
                }

                @Override
                public void onOperationFailure(Accessory operator, MposError error) {
                    onLanguageSelectionFailed();
                }

                @Override
                public void aborted(final AbortReason abortReason) {
                    // A timeout continues in the current language; any other abort reason aborts
                    // the transaction.
                    if (abortReason == AbortReason.TIMED_OUT) {
                        continueAction.run();
                    } else {
                        abortTransaction();
                    }
                }

                public void onLanguageSelected(Locale data) {
                    // Storing the choice means a later call in this transaction takes the
                    // earlier-selection path.
                    transaction.setSelectedLanguage(data);

                    switchLanguage(data, paymentAccessory, continueAction);
                }

                public void onLanguageSelectionFailed() {
                    continueAction.run();
                }


            });

        }
    }

    private List<Locale> obtainLocalesForLanguageSelection(List<Locale> preferredLanguages) {
        // With the limiting behavior a fixed locale list from LocalizationServer replaces the
        // terminal's languages.
        if (shouldLimitLanguageList()) {
            return LocalizationServer.localesForInteracLanguageSelectionScreen;
        }
        return preferredLanguages;
    }

    private boolean shouldLimitLanguageList() {
        return getBehaviors().contains(ProcessingOptions.Behavior.LIMIT_LANGUAGES_LIST_FOR_INTERAC_LANGUAGE_SELECTION);
    }

    private void switchLanguage(Locale selectedLanguage, PaymentAccessory paymentAccessory, Runnable continueAction) {
        // Success and failure both continue the flow, so a failed switch does not stop the
        // payment.
        paymentAccessory.getDisplayModule().switchTerminalAndPromptsLanguage(selectedLanguage, new LanguageSwitchListener() {
            @Override
            public void onOperationSuccess(Accessory operator, Locale data) {
                onLanguageSwitched();
            }

            @Override
            public void onOperationFailure(Accessory operator, MposError error) {
                onLanguageSwitchFailed();
            }

            public void onLanguageSwitchFailed() {
                continueAction.run();
            }

            public void onLanguageSwitched() {
                continueAction.run();
            }
        });
    }

    public void handleDcc(boolean forceNfcDcc, Runnable continueAction) {
        // Only online processors run the DCC fragment; for any other processor the flow continues
        // at once.
        if (transactionProcessor instanceof OnlineTransactionProcessor) {
            // Success continues the flow; failure aborts the transaction with
            // ABORTED_SHOPPER_ABORTED.
            workflowFragment = getFragmentFactory().createOnlineProcessingWorkflow(transaction, (OnlineTransactionProcessor) transactionProcessor, forceNfcDcc, new WorkflowCallbacks() {
                @Override
                public void onSuccess() {
                    continueAction.run();
                }

                @Override
                public void onFailure() {
                    abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
                }
            });

            workflowFragment.process();
        } else {
            continueAction.run();
        }
    }

    public void handleSurcharge(Runnable continueAction) {
        if (transactionProcessor instanceof OnlineTransactionProcessor) {
            // Only online processors run the surcharge fragment: its start callback continues the
            // flow and its stop callback aborts with ABORTED_SHOPPER_ABORTED.
            workflowFragment = getFragmentFactory().createOnlineTransactionWorkflow(transaction, (OnlineTransactionProcessor) transactionProcessor, new Lifecycle() {
                @Override
                public void start() {
                    continueAction.run();
                }

                @Override
                public void stop() {
                    abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
                }
            });

            workflowFragment.process();
        } else {
            continueAction.run();
        }
    }

    protected boolean overrideDefaultPromptsToCharge() {
        // Both conditions must hold: the override behavior is configured and the transaction is
        // APPROVED.
        return getBehaviors().contains(ProcessingOptions.Behavior.OVERRIDE_DEFAULT_TERMINAL_PROMPTS) && transaction.getStatus() == TransactionStatus.APPROVED;
    }
}
