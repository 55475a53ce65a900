/*
 * Drives a card-present transaction from start to outcome by choosing between manual entry, an
 * immediate contactless start and card detection, then handing the merged payment details to a
 * payment workflow. start stores the transaction and listener, and internalStart picks the entry
 * path. step1 runs a new CardDetectionWorkflow whose success or upgrade leads to step2. step2
 * merges the detected details into the transaction's own DefaultPaymentDetails and starts a
 * workflow taken from the injected provider. Payment workflow callbacks map onto the base class's
 * return methods or loop back: a fallback re-enters detection, an alternative card re-enters
 * step2, and start-over re-evaluates the entry path.
 */
package io.mpos.shared.workflows;

import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.core.common.obfuscated.AbortableWorkflow;
import io.mpos.core.common.obfuscated.BaseTransactionWorkflow2;
import io.mpos.core.common.obfuscated.CardDetectionWorkflow;
import io.mpos.core.common.obfuscated.ContactlessFallback;
import io.mpos.core.common.obfuscated.DetectionState;
import io.mpos.core.common.obfuscated.EmptyOfflineTransactionListener;
import io.mpos.core.common.obfuscated.ProcessingWorkflowFactory;
import io.mpos.core.common.obfuscated.StartableWorkflow;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelUpgradeFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Provider;

public class DefaultTransactionWorkflow extends BaseTransactionWorkflow2 {

    private final String TAG = "DefaultTransactionWorkflow";

    /**
     * Asked again on every hand-over in step2, so each card attempt gets whatever workflow the
     * provider returns at that moment.
     */
    private final Provider<StartableWorkflow> workflowProvider;

    @Inject
    public DefaultTransactionWorkflow(final TransactionProcessor transactionProcessor,
                                      final Configuration configuration,
                                      final Locale locale,
                                      final ProcessingWorkflowFactory fragmentFactory,
                                      final AbstractImageHelper imageHelper,
                                      final Provider<StartableWorkflow> workflowProvider,
                                      final Profiler profiler) {
        super(transactionProcessor, configuration, locale, fragmentFactory, imageHelper, profiler);
        this.workflowProvider = workflowProvider;
    }

    @Override
    public void start(DefaultTransaction transaction, TransactionListener listener) {
        // Transaction and listener are set first because internalStart reads the transaction field
        // at once.
        setTransaction(transaction);
        setTransactionListener(listener);
        internalStart();
    }

    private void internalStart() {
        // This check runs before any card interaction, so a REFUND on an accessory without the
        // REFUND feature fails with ACCESSORY_ERROR; other transaction types go on regardless of
        // that feature.
        boolean refundSupport = transaction.getAccessory().getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.REFUND);
        if (transaction.getType() == TransactionType.REFUND && !refundSupport) {
            returnTransactionFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "This accessory does not support card present refunds."));
            return;
        }

        ProcessingOptionsContainer container = configuration.getProcessingOptionsContainer();
        // Contactless counts as allowed when either NFC source is allowed. The branch below also
        // needs NFC on the accessory and ONLINE mode, so an offline transaction still falls
        // through to plain card detection.
        boolean isContactlessSupported = container.isSourceAllowed(PaymentDetailsSource.NFC_ICC) || container.isSourceAllowed(PaymentDetailsSource.NFC_MAGSTRIPE);
        boolean isOnline = transaction.getMode() == TransactionMode.ONLINE;

        boolean accessorySupportsContactless = transaction.getAccessory().getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.NFC);

        // Manual entry skips detection: a fresh details object carrying only MANUAL is merged in
        // step2, so the transaction keeps the MANUAL source.
        if (transaction.getPaymentDetails().getSource() == PaymentDetailsSource.MANUAL) {
            DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
            paymentDetails.setSource(PaymentDetailsSource.MANUAL);
            step2_startTransactionBasedOnCard(paymentDetails);
        } else if (isContactlessSupported && accessorySupportsContactless && isOnline) {
            // Example: the local flag is on and the accessory needs manual activation, but the
            // backend does not force it. The check then gives false and NFC starts at once without
            // the upgrade screen.
            if (DefaultProvider.getProviderLocalConfiguration().isShowNFCUpgradeScreen() && isManualNfcActivationRequired()) {
                step1_detectCardWithState(DetectionState.WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE);
            } else {
                step2_startNFCTransaction();
            }
        } else {
            step1_detectCardWithState(DetectionState.WAITING_FOR_CARD);
        }
    }

    private void step1_detectCardWithState(DetectionState state) {

        Log.i(TAG, "starting resolve card workflow with state: " + state);

        // These four start states clear the source to UNKNOWN before detection. Other states, such
        // as those passed back through onTransactionFallback, keep the source the previous attempt
        // left.
        if (state == DetectionState.WAITING_FOR_CARD
                || state == DetectionState.WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE
                || state == DetectionState.WAITING_FOR_CARD_ICC_ONLY
                || state == DetectionState.INSERT_REQUIRED) { //default behavior
            resetPaymentDetailsSource();
        }

        // A new detection workflow is built on each call, so a fallback re-entry starts clean in
        // the requested state.
        final CardDetectionWorkflow workflow = new CardDetectionWorkflow(transactionProcessor, configuration, locale, transaction, fragmentFactory, getProfiler());
        workflow.setState(state);

        // Only the detection workflow is registered here, with null as the second argument; step2
        // later registers the payment workflow in both places.
        updateAbortInteractionWorkflows(workflow, null);

        workflow.beginWorkflow(new GenericOperationSuccessCancelUpgradeFailureListener<DefaultTransaction, DefaultPaymentDetails>() {
            @Override
            public void onOperationSuccess(DefaultTransaction operator, DefaultPaymentDetails operationResult) {
                step2_startTransactionBasedOnCard(operationResult);
            }

            @Override
            public void onOperationCancel(DefaultTransaction operation) {
                returnTransactionAbort();
            }

            @Override
            public void onOperationFailure(DefaultTransaction operator, MposError error) {
                returnTransactionFailure(error);
            }

            @Override
            public void onOperationUpgrade(DefaultTransaction operation, ContactlessFallback upgradeTarget) {
                // The two contactless targets start NFC directly. Any other target is only logged,
                // and no listener callback follows from this branch.
                if (upgradeTarget == ContactlessFallback.CONTACTLESS) {
                    step2_startNFCTransaction();
                } else if (upgradeTarget == ContactlessFallback.CONTACTLESS_CVM_LIMIT_ZERO) {
                    step2_startNFCTransactionCvmLimitZero();
                } else {
                    final String failureLog = "got upgrade from detect card without target";
                    Log.e(TAG, failureLog);
                }
            }
        });
    }

    private void step2_startNFCTransaction() {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        // Contactless always starts as NFC_ICC. The details are merged into the transaction in
        // step2 rather than replacing its payment details.
        paymentDetails.setSource(PaymentDetailsSource.NFC_ICC);
        step2_startTransactionBasedOnCard(paymentDetails);
    }

    private void step2_startNFCTransactionCvmLimitZero() {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.NFC_ICC);
        // Same as the plain NFC start except that the merged details force a zero CVM limit.
        paymentDetails.setForceZeroCvmLimit(true);
        step2_startTransactionBasedOnCard(paymentDetails);
    }

    private void step2_startTransactionBasedOnCard(DefaultPaymentDetails paymentDetails) {
        Log.i(TAG, "starting payment workflow after card detection");

        // The passed details are applied onto the transaction's own object, so the payment
        // workflow and a later start-over read the merged source. The cast requires the
        // transaction to hold DefaultPaymentDetails.
        DefaultPaymentDetails originalPaymentDetails = (DefaultPaymentDetails)getTransaction().getPaymentDetails();
        originalPaymentDetails.applyOtherPaymentDetails(paymentDetails);

        StartableWorkflow workflow = workflowProvider.get();
        // When the provider yields null, the transaction is marked ERROR with ERROR_TERMINAL_ERROR
        // before the INTERNAL_INCONSISTENCY failure is reported.
        if (workflow == null) {
            transaction.setStatus(TransactionStatus.ERROR);
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
            returnTransactionFailure(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "no appropriate payment workflow found."));
            return;
        }

        // Kept in a local before the call below, so the abort check reads the workflow held up to
        // this point rather than what that call leaves in the field.
        final AbortableWorkflow detection = workflowAbort;
        updateAbortInteractionWorkflows(workflow, workflow);

        // An abort that reached detection after it had read the card, before the hand-over, ends
        // the transaction there: the payment workflow is not started.
        if (detection instanceof CardDetectionWorkflow && ((CardDetectionWorkflow) detection).getState() == PaymentWorkflowState.ABORT) {
            return;
        }

        workflow.start(new EmptyOfflineTransactionListener() {

            @Override
            public void onTransactionApproved(Transaction transaction) {
                returnTransactionApproval();
            }

            @Override
            public void onTransactionDeclined(Transaction transaction) {
                // Here transaction is the callback's parameter, not the field. A decline whose
                // status is ERROR is reported as a SERVER_UNAVAILABLE failure; any other decline
                // is a plain decline.
                if (transaction.getStatus() == TransactionStatus.ERROR) {
                    DefaultMposError error = new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Processing gateway was not able to go online for online authorization");
                    returnTransactionFailure(error);
                } else {
                    returnTransactionDecline();
                }
            }

            @Override
            public void onTransactionAborted(Transaction transaction) {
                returnTransactionAbort();
            }

            @Override
            public void onTransactionFailure(Transaction transaction, MposError error) {
                String internalFailureLog = "internal payment workflow returned failure " + error;
                returnTransactionFailure(error);
            }

            @Override
            public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport supportData) {
                returnTransactionActionRequired(action, supportData);
            }

            @Override
            public void onTransactionFallback(Transaction transaction, DetectionState nextWorkflow) {
                // Loops back to detection in the state the payment workflow chose, which may keep
                // the current source.
                step1_detectCardWithState(nextWorkflow);
            }

            @Override
            public void onTransactionAlternativeCardPresented(PaymentDetails presentedPaymentDetails) {
                // Skips detection: the presented details are merged and a payment workflow is
                // taken from the provider again. The cast requires DefaultPaymentDetails.
                step2_startTransactionBasedOnCard((DefaultPaymentDetails)presentedPaymentDetails);
            }

            @Override
            public void onTransactionStartOver(Transaction transaction) {
                startOverWithEvaluation();
            }


        });
    }

    private boolean isManualNfcActivationRequired() {
        AbstractPaymentAccessory accessory = getTransaction().getAccessory();
        ProcessingOptionsContainer container = configuration.getProcessingOptionsContainer();

        boolean accessorySupports = accessory.getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.MANUAL_NFC_ACTIVATION);
        String accessorySupportsLog = "Accessory supports manual activation: " + accessorySupports;
        boolean backendForces = container.getAccessoryBehaviors().contains(ProcessingOptions.Behavior.NFC_ENABLE_REQUIRES_INTERACTION);
        String backendForcesLog = "Backend forces manual activation: " + backendForces;

        // Both conditions must hold. The accessory requirement alone, or the backend behaviour
        // alone, gives false.
        boolean manualNfcRequired = accessorySupports && backendForces;
        String manualNfcRequiredLog = "Therefore manual activation required: " + manualNfcRequired;
        return manualNfcRequired;
    }

    private void startOverWithEvaluation() {
        AbstractPaymentAccessory accessory = getTransaction().getAccessory();
        ProcessingOptionsContainer container = configuration.getProcessingOptionsContainer();

        // The source is read before any reset; it tells whether the attempt that asked to start
        // over was contactless.
        PaymentDetailsSource source = getTransaction().getPaymentDetails().getSource();
        boolean isComingFromNfc = source == PaymentDetailsSource.NFC_ICC || source == PaymentDetailsSource.NFC_MAGSTRIPE;
        String isComingFromNfcLog = "Coming from NFC workflow: " +  isComingFromNfc;

        if (!isComingFromNfc) {
            internalStart();
        } else {
            // Cleared before any restart, so the next path starts without the old NFC source.
            resetPaymentDetailsSource();

            boolean isContactlessOnly = accessory.getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.CONTACTLESS_ONLY_WORKAROUND);
            String certifiedContactlessOnlyLog = "Accessory contactless only certified: " + isContactlessOnly;

            // Example: source NFC_ICC, the accessory has CONTACTLESS_ONLY_WORKAROUND, and the
            // backend lacks the interface-switch behaviour. Detection then waits for a card
            // instead of re-running internalStart, which could start NFC directly again.
            if (!isContactlessOnly) {
                internalStart();
            } else {
                boolean cardInterfaceSwitchRequired = container.getAccessoryBehaviors().contains(ProcessingOptions.Behavior.NFC_DISABLE_USE_OF_INTERFACE_SWITCH_INSTEAD_OF_TRY_OTHER_CARD);
                String cardInterfaceSwitchRequiredLog = "Backend forces try other card instead of insert/swipe: " + cardInterfaceSwitchRequired;

                if (cardInterfaceSwitchRequired) {
                    internalStart();
                } else {
                    step1_detectCardWithState(DetectionState.WAITING_FOR_CARD);
                }
            }
        }
    }

    private void resetPaymentDetailsSource() {
        // Changes the transaction's own details object in place; the cast assumes
        // DefaultPaymentDetails.
        DefaultPaymentDetails originalPaymentDetails = (DefaultPaymentDetails) getTransaction().getPaymentDetails();
        originalPaymentDetails.setSource(PaymentDetailsSource.UNKNOWN);
    }

    /**
     * Builds a StartableWorkflow from the constructor's dependencies plus the transaction; the
     * class itself takes a Provider<StartableWorkflow>.
     */
    public interface TransactionPaymentWorkflowProvider {
        StartableWorkflow provide(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, ProcessingWorkflowFactory fragmentFactory, AbstractImageHelper imageHelper);
    }
}
