/*
 * Runs a chip-card refund on a payment accessory by starting the card session as a charge and
 * switching the transaction type to refund once the card reports an outcome. internalStart shows a
 * processing prompt, then runIccCardProcessing hands the card module a listener whose callbacks
 * copy ICC data to the receipt, restore the refund type and route to PIN handling, online
 * execution, fallback or errors. checkPinAndProceed adjusts the cardholder verification method,
 * may run a PIN entry fragment, and then startPaymentFragment runs the execute fragment. The
 * approved, failure and abort-success endings each wait for card removal and show a completion
 * screen before calling the parent's version.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the current step in the inherited workflowFragment field, which the PIN entry and execute
 * steps overwrite in turn, and shares accessory and transaction with every callback it creates.
 */
public class PaymentQuickChipIccRefundWorkflow extends AbstractPaymentWorkflow {

    /**
     * Used both as the log tag and as the label of the on-device processing measurement started in
     * runIccCardProcessing.
     */
    private static final String TAG = "PaymentQuickChipIccRefundWorkflow";

    /**
     * The injected displayer used for this workflow's own prompts; the parent gets a separate
     * default displayer from the constructor.
     */
    private final PaymentAccessoryDisplayer accessoryHelper;
    /**
     * Taken from the transaction at construction and used for display, card processing, PIN
     * readiness and card-presence checks.
     */
    private AbstractPaymentAccessory accessory;

    /**
     * Verification methods kept as they are for debit or UnionPay schemes in
     * remapCustomerVerification; any other value for those schemes is replaced with PIN_ONLINE.
     */
    private static final EnumSet<PaymentDetailsCustomerVerificationDetailed> SUPPORTED_CVMS = EnumSet.of(
            PaymentDetailsCustomerVerificationDetailed.NONE,
            PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT,
            PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED,
            PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE
    );

    /**
     * Built once when the class loads and only read afterwards.
     */
    private static final Map<PaymentDetailsCustomerVerificationDetailed, PaymentDetailsCustomerVerificationDetailed> cvmRemapping = buildCvmRemapping();

    /**
     * Maps each combined PIN-and-signature method to its PIN-only form; methods that are not keys
     * pass through remapCustomerVerification unchanged by this step.
     */
    private static Map<PaymentDetailsCustomerVerificationDetailed, PaymentDetailsCustomerVerificationDetailed> buildCvmRemapping() {
        Map<PaymentDetailsCustomerVerificationDetailed, PaymentDetailsCustomerVerificationDetailed> result = new HashMap<>();
        result.put(PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE, PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT);
        result.put(PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE, PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED);
        return result;
    }

    /**
     * Passes a new default displayer and text helper to the parent and keeps the injected
     * displayer for the prompts shown here.
     */
    @Inject
    public PaymentQuickChipIccRefundWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, ProcessingWorkflowFactory fragmentFactory, PaymentAccessoryDisplayer accessoryHelper, Profiler profiler) {
        super(transactionProcessor, configuration, locale, transaction, fragmentFactory, profiler, new DefaultPaymentAccessoryDisplayer(), new PaymentTextDisplayerHelperCommon());
        this.accessoryHelper = accessoryHelper;
        // The card-removal and completion code later read the accessory from the transaction again
        // rather than from this field.
        this.accessory = transaction.getAccessory();
    }

    /**
     * Cancels the display module's pending idle-screen timeout before starting card processing.
     */
    @Override
    protected void internalStart() {
        String message = "starting workflow: " + this;
        this.accessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        startCardProcessing();
    }

    /**
     * The transaction is moved to AWAITING_EXECUTION first; card processing begins only from the
     * success callback of the processing prompt, and a prompt failure goes to errorTransaction
     * instead.
     */
    private void startCardProcessing() {
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        accessoryHelper.showProcessingTransaction(
                accessory,
                transaction.getType(),
                this::runIccCardProcessing,
                transaction.getAmount(),
                transaction.getCurrency(),
                this::errorTransaction
        );
    }

    /**
     * The type is forced to CHARGE before the card session starts; the approved, declined, cancel,
     * emvError, identified and failure callbacks set it back to REFUND before acting.
     */
    private void runIccCardProcessing() {
        transaction.setType(TransactionType.CHARGE);
        // Opens the on-device measurement that each reportEnd or reportEndWithError call in the
        // callbacks below closes.
        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), TAG);
        // Enables both the chip and the magstripe interface; the lambda ignores its argument and
        // returns a fresh listener each time it is called.
        accessory.getCardProcessingModule().startTransaction(
                transaction,
                false,
                getAidEvaluator(),
                getBehaviors(),
                EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC, AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE),
                unusedSteps -> new CardProcessingStartTransactionListener() {
                    @Override
                    public void approved(PaymentAccessory accessory, DefaultTransaction transaction) {
                        // Receipt details come from the TC data on approval, while the declined,
                        // cancel and failure paths use the AAC data instead.
                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved", transaction);
                        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.getDataTc(), transaction);
                        // reuse the TC as ARQC when no ARQC was delivered
                        if (wrapper.getDataTc() != null && wrapper.getDataArqc() == null) {
                            wrapper.setDataArqc(wrapper.getDataTc());
                        }
                        // Restoring REFUND before checkPinAndProceed means the PIN and execute
                        // fragments it creates receive a transaction typed as a refund.
                        setTypeToRefund();
                        checkPinAndProceed();
                    }

                    @Override
                    public void declined(PaymentAccessory accessory, DefaultTransaction transaction) {
                        // A card or terminal decline of the charge does not stop the refund; after
                        // taking receipt data from the AAC it continues through the same PIN and
                        // online path as an approval.
                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "declined by terminal or card, current status: " + transaction.getStatusDetails());
                        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.getDataAac(), transaction);
                        setTypeToRefund();
                        checkPinAndProceed();
                    }

                    @Override
                    public void onlineAuthorization(PaymentAccessory accessory, DefaultTransaction defaultTransaction) {
                        // Delegated with the callback's transaction object, which may differ from
                        // the workflow's own transaction field.
                        handleOnlineAuthorization(defaultTransaction);
                    }

                    @Override
                    public void appSelection(PaymentAccessory accessory, DefaultTransaction transaction, List<ApplicationInformation> applicationList) {
                        PaymentQuickChipIccRefundWorkflow.this.selectApplication(applicationList);
                    }

                    @Override
                    public void accountSelection() {
                        // Account selection is not offered in this workflow, so the transaction is
                        // ended as an error.
                        errorTransaction();
                    }

                    @Override
                    public void cancel(PaymentAccessory accessory, @NotNull DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason cancelReason) {
                        // Receipt details come from the AAC before the parent's handleCancelReason
                        // decides how the cancellation ends.
                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel", transaction);
                        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.getDataAac(), transaction);
                        setTypeToRefund();
                        handleCancelReason(cancelReason);
                    }

                    @Override
                    public void emvError(PaymentAccessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
                        // The measurement is closed with details built from the EMV error and
                        // fallback status before the parent's handleEmvError handles them.
                        ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus));
                        setTypeToRefund();
                        handleEmvError(emvErrorType, fallbackStatus);
                    }

                    @Override
                    public void pinUpdate(PaymentAccessory accessory, DefaultTransaction transaction, PinInformation pinInformation, String[] command) {
                        // Only forwards PIN progress to the displayer; the command argument is not
                        // used.
                        accessoryHelper.showPinInformation(accessory, pinInformation);
                    }

                    @Override
                    public boolean continueAfterIdentification(PaymentAccessory accessory, DefaultTransaction transaction) {
                        // Returning false stops the card session when the processing options
                        // forbid this scheme, source and type; the type at this point is the
                        // CHARGE set before startTransaction.
                        ProcessingOptionsContainer options = getConfiguration().getProcessingOptionsContainer();
                        PaymentDetailsScheme scheme = transaction.getPaymentDetails().getScheme();
                        if (!options.isTransactionAllowed(scheme, transaction.getPaymentDetails().getSource(), transaction.getType())) {
                            return false;
                        }

                        // Only non-debit schemes are flagged to be overwritten to a refund; for
                        // example a debit card passes with the flag left untouched, while any
                        // other scheme sets it.
                        if (!scheme.isDebit()) {
                            transaction.setOverwriteTypeToRefund(true);
                        }

                        return true;
                    }

                    @Override
                    public void identified(PaymentAccessory accessory, DefaultTransaction transaction) {
                        // Reaching identified is treated as an unsupported card and ends in the
                        // parent's CARD_NOT_SUPPORTED fallback.
                        setTypeToRefund();
                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "card not supported", transaction);
                        returnFallback(DetectionState.CARD_NOT_SUPPORTED);
                    }

                    @Override
                    public void failure(PaymentAccessory accessory, DefaultTransaction transaction, MposError error) {
                        ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);

                        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.getDataAac(), transaction);

                        // Every failure is reported as a terminal error unless the error type is
                        // ACCESSORY_BATTERY_LOW, which gets its own status code.
                        TransactionStatusDetailsCodes codes = TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR;

                        if (error.getErrorType() == ErrorType.ACCESSORY_BATTERY_LOW) {
                            codes = TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW;
                        }
                        setTypeToRefund();
                        errorTransaction(codes, error);
                    }

                    @Override
                    public boolean dccSelection(PaymentAccessory accessory, DefaultTransaction transaction) {
                        // Always returns true after handing the currency-conversion step to the
                        // parent.
                        handleIccWorkflowDccRequestAndContinue(accessory);
                        return true;
                    }

                    @Override
                    public void alternativeCard(PaymentAccessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation, boolean isFallback) {
                        // Only closes the measurement; the transaction is not moved on from here.
                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "alternative card", transaction);
                    }

                    @Override
                    public void manualApplicationSelection(PaymentAccessory accessory, DefaultTransaction transaction) {

                    }

                    @Override
                    public void switchToShopperLanguage(List<Locale> cardPreferredLanguages, List<Locale> terminalLanguages, Runnable continueListener) {
                        // Passes the workflow's accessory field, not the accessory argument of
                        // another callback, along with the listener that resumes card processing.
                        performShopperLanguageSwitch(cardPreferredLanguages, terminalLanguages, PaymentQuickChipIccRefundWorkflow.this.accessory, continueListener);
                    }
                }
        );
    }

    /**
     * Receipt data and the verification method are taken from the workflow's transaction, while
     * the bypassed verification methods are copied onto it from the transaction the callback
     * supplied. The parent's step3_2_executeOnAccessory then continues, without the type switch or
     * remapping done in checkPinAndProceed.
     */
    private void handleOnlineAuthorization(DefaultTransaction transaction) {
        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "online auth", this.transaction);
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) this.transaction.getPaymentDetails());
        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.getDataArqc(), this.transaction);

        PaymentDetailsCustomerVerificationDetailed customerVerification = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(this.transaction);
        ((DefaultPaymentDetails) this.transaction.getPaymentDetails()).setCustomerVerificationDetailed(customerVerification);

        ((DefaultPaymentDetails) this.transaction.getPaymentDetails()).addBypassedVerificationMethods(((DefaultPaymentDetails) transaction.getPaymentDetails()).getBypassedVerificationMethods());

        step3_2_executeOnAccessory(false);
    }


    /**
     * The three steps run in order and each sees the previous result. For a debit card with
     * PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE the first step gives PIN_OFFLINE_ENCIPHERED, which is
     * kept because it is supported; if the supported-set check ran first, the same card would end
     * as PIN_ONLINE. For a non-debit, non-UnionPay card any method ends as NONE.
     */
    private void remapCustomerVerification() {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        if (cvmRemapping.containsKey(paymentDetails.getCustomerVerificationDetailed())) {
            PaymentDetailsCustomerVerificationDetailed remapped = cvmRemapping.get(paymentDetails.getCustomerVerificationDetailed());
            Log.w(TAG, "Received CVM that combines PIN and signature. Remapping from " + paymentDetails.getCustomerVerificationDetailed() + ", falling back to " + remapped);
            paymentDetails.setCustomerVerificationDetailed(remapped);
        }

        // Non-debit, non-UnionPay schemes lose their verification method entirely, so the third
        // step never applies to them.
        if (!isSchemeDebitOrUnionPay()) {
            Log.w(TAG, "Overwriting CVM from " + paymentDetails.getCustomerVerificationDetailed() + ", to UNKNOWN");
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        }

        if (isSchemeDebitOrUnionPay() && !SUPPORTED_CVMS.contains(paymentDetails.getCustomerVerificationDetailed())) {
            Log.w(TAG, "Received unsupported debit CVM of "
                    + paymentDetails.getCustomerVerificationDetailed() + ", falling back to ONLINE_PIN");
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);
        }
    }

    private void setTypeToRefund() {
        transaction.setType(TransactionType.REFUND);
    }

    /**
     * Remapping runs before the online-PIN check, which is given the transaction already carrying
     * the adjusted verification method.
     */
    protected void checkPinAndProceed() {
        remapCustomerVerification();

        if (!PaymentHelper.isOnlinePinRequired(transaction)) {
            startPaymentFragment();
            return;
        }

        // When online PIN is required but PIN entry is not ready on the accessory, the refund
        // falls back as an unsupported card instead of continuing.
        if (!PaymentHelper.isPinReady(accessory)) {
            returnFallback(DetectionState.CARD_NOT_SUPPORTED);
            return;
        }

        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        // PIN data already captured during the card session makes the PIN entry fragment
        // unnecessary.
        if (wrapper.getIccInformation().getPinData() != null) {
            startPaymentFragment();
            return;
        }

        // The PIN entry fragment becomes the current workflowFragment. The online step starts only
        // from its onSuccess callback.
        workflowFragment = fragmentFactory.createPinEntryFragment(transaction, this, false, new DefaultTransactionListener() {
            @Override
            public void onSuccess() {
                startPaymentFragment();
            }

            @Override
            public void onCancelled() {
                abortTransaction();
            }

            // The fragment is created with bypass disabled, so a bypass report ends the
            // transaction as an internal inconsistency error.
            @Override
            public void onPinBypass() {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "PIN bypass was triggered but not enabled"));
            }

            @Override
            public void onFailure(MposError mposError) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError);
            }
        });

        // Started only after being stored in workflowFragment, so the workflow refers to the
        // running fragment while it executes.
        workflowFragment.start();
    }

    /**
     * Marks the workflow IN_PAYMENT and replaces workflowFragment with the execute fragment; only
     * onApproved leads to an approved end, and PENDING or replaced server answers are both treated
     * as invalid server responses.
     */
    private void startPaymentFragment() {
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        workflowFragment = fragmentFactory.createExecuteFragment(transaction, this, transactionProcessor, new DefaultTransactionListener() {
            @Override
            public void onApproved() {
                completeApproved();
            }

            @Override
            public void onPending() {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "The server returned with status PENDING"));
            }

            @Override
            public void onDeclined() {
                // A server decline does not end directly as an error; voidOrFailRefund chooses
                // between voiding and failing.
                voidOrFailRefund();
            }

            @Override
            public void onUnableToGoOnline(MposError mposError) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE, mposError);
            }

            @Override
            public void onReplaced(DefaultTransaction originalTransaction, DefaultTransaction updatedTransaction) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "The server returned with a replaced transaction"));
            }

            @Override
            public void onFailure(MposError mposError) {
                errorTransaction(mposError);
            }
        });
        workflowFragment.start();
    }

    /**
     * Receipt details come from the AAC. With the FULL_EMV_REFUND_WORKFLOW behavior configured the
     * parent voids the transaction; otherwise it fails as TRANSACTION_DECLINED through this
     * class's returnFailure, which first waits for card removal.
     */
    private void voidOrFailRefund() {

        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.getDataAac(), transaction);

        if (getConfiguration().getProcessingOptionsContainer().getAccessoryBehaviors().contains(ProcessingOptions.Behavior.FULL_EMV_REFUND_WORKFLOW)) {
            voidTransaction();
        } else {
            returnFailure(new DefaultMposError(ErrorType.TRANSACTION_DECLINED));
        }
    }

    /**
     * Moves the workflow to POST_PAYMENT and the transaction to AWAITING_COMPLETION, then calls
     * this class's returnApproved, which waits for card removal.
     */
    private void completeApproved() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        returnApproved();
    }

    private void selectApplication(List<ApplicationInformation> applicationList) {
        // Prompts are built from the transaction for APPLICATION_SELECTION and centered by the
        // shared localization server before the accessory is asked to present them.
        LocalizationPromptParameters parameters = LocalizationPromptParameters.createFromTransaction(transaction, LocalizationPrompt.APPLICATION_SELECTION).build();
        String[] localizedPrompts = LocalizationServer.getInstance().getCenteredLocalizationArray(parameters);

        transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION);

        accessory.getInteractionModule().requestApplicationSelection(applicationList, localizedPrompts, new InteractionApplicationSelectionListener() {
            @Override
            public void success(Accessory accessory, List<ApplicationInformation> list, ApplicationInformation information) {
                // Card processing resumes only after the shopper's choice is returned; a selection
                // failure ends the transaction as an error.
                continueWithSelectedApplication(information);
            }

            @Override
            public void failure(Accessory accessory, List<ApplicationInformation> list, MposError mposError) {
                errorTransaction();
            }
        });
    }

    private void continueWithSelectedApplication(ApplicationInformation selectedApplication) {
        // The processing prompt is shown first, and the card module is told about the selection
        // only from that prompt's success callback.
        accessoryHelper.showProcessing(accessory, () -> continueTransactionWithApplication(selectedApplication), (accessory1, mposError) -> errorTransaction());
    }

    private void continueTransactionWithApplication(ApplicationInformation selectedApplication) {
        // Only a failure here is acted on, ending the transaction as an error; the success
        // callback is empty.
        accessory.getCardProcessingModule().continueTransactionWithAppSelection(transaction, selectedApplication, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory1, transaction) -> {
        }, (accessory1, mposError) -> errorTransaction()));
    }

    /**
     * With no accessory or no card inserted the completion listener runs at once with a null
     * result. Otherwise the removal prompt is shown, typed CHARGE when
     * overrideDefaultPromptsToCharge is true and with the current type otherwise, and removal
     * detection starts from its success callback. A prompt failure calls the parent's
     * returnFailure directly, since this class's returnFailure would enter awaitCardRemoval again.
     */
    private void awaitCardRemoval(GenericOperationSuccessListener<Accessory, Void> completionListener) {
        if (accessory != null && accessory.isCardPresent()) {
            transaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL);
            accessoryHelper.showRemoveCardWithStatusAndType(
                    accessory,
                    transaction,
                    overrideDefaultPromptsToCharge() ? TransactionType.CHARGE : transaction.getType(),
                    () -> detectCardRemoval(completionListener),
                    (codes, mposError) -> super.returnFailure(mposError));
        } else {
            completionListener.onOperationSuccess(accessory, null);
        }
    }

    /**
     * Only a successful removal reaches the completion listener. A removal failure is reported
     * through the parent's returnFailure.
     */
    private void detectCardRemoval(GenericOperationSuccessListener<Accessory, Void> completionListener) {
        // Reads the accessory from the transaction rather than the field; the removal callbacks
        // below are the only way this wait ends.
        transaction.getAccessory().getCardProcessingModule().detectCardRemoval(new CardProcessingRemoveCardListener() {
            @Override
            public void success(PaymentAccessory paymentAccessory) {
                completionListener.onOperationSuccess(paymentAccessory, null);
            }

            @Override
            public void cancel(PaymentAccessory paymentAccessory, AbstractCardProcessingModule.CancelReason cancelReason) {

            }

            @Override
            public void failure(PaymentAccessory paymentAccessory, MposError mposError) {
                // The parent's version is called so a removal failure does not start another wait
                // for card removal through this class's override.
                PaymentQuickChipIccRefundWorkflow.super.returnFailure(mposError);
            }
        }, true);
    }

    /**
     * The parent's approval runs only after card removal and the completion screen; the completion
     * screen also uses the CHARGE type when overrideDefaultPromptsToCharge is true.
     */
    @Override
    public void returnApproved() {
        awaitCardRemoval((accessory, result) -> {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
            accessoryHelper.showCompletedTransactionWithType(
                    transaction.getAccessory(),
                    transaction,
                    overrideDefaultPromptsToCharge() ? TransactionType.CHARGE : transaction.getType(),
                    super::returnApproved);
        });

    }

    /**
     * Unlike the approved path, the completion screen here is shown without a type override, and
     * the parent receives the same error only after it.
     */
    @Override
    public void returnFailure(final MposError mposError) {
        awaitCardRemoval((accessory, result) -> {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
            accessoryHelper.showCompletedTransaction(
                    transaction.getAccessory(),
                    transaction,
                    () -> super.returnFailure(mposError));
        });
    }

    @Override
    public void returnAbortSuccess() {
        // Ends an abort the same way as a failure: card removal first, then the completion screen,
        // then the parent's version.
        awaitCardRemoval((accessory, result) -> {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
            accessoryHelper.showCompletedTransaction(
                    transaction.getAccessory(),
                    transaction,
                    super::returnAbortSuccess);
        });
    }
}
