/*
 * Runs a gift card transaction on a payment accessory from card capture to result. After a
 * processing prompt and a configured delay it asks for a swipe. A swiped card whose account number
 * maps to the VALUE_LINK scheme goes on, another scheme brings the swipe prompt back as not
 * supported, and a shopper opt-out switches to manual card number entry. CHARGE and CASHOUT then
 * ask for an EAN, saved as the security code, before an online fragment executes the transaction.
 * Its callbacks lead to status prompts, a void or an error, and returnApproved and returnFailure
 * set ENDED before the superclass reports.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.CardDataPrompt;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsManualInputWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Locale;

import javax.inject.Inject;

public class GiftCardTransactionWorkflow extends AbstractPaymentWorkflow {

    /**
     * Label passed to the profiler each time a device interaction measurement begins, in
     * detection, manual card entry and EAN entry.
     */
    private final String workflowName = "GiftCardTransactionWorkflow";
    private final String logTag;
    private final ProcessLogger logger;
    private final Locale locale;
    /**
     * Passed as the minimum and maximum digit counts of the EAN prompt built in askForEan.
     */
    private final byte minimumDigits = 1;
    private final byte maximumDigits = 8;
    /**
     * Supplies the pause before every swipe prompt, both on the first attempt and on each retry
     * after an unsupported card.
     */
    private final DelayConfig delayConfig;

    @Inject
    public GiftCardTransactionWorkflow(TransactionProcessor transactionProcessor,
                                       Configuration configuration,
                                       Locale locale,
                                       DefaultTransaction transaction,
                                       PaymentWorkflowFactory paymentWorkflowFactory,
                                       Profiler profiler,
                                       PaymentTextDisplayer workflowContext,
                                       CompletionNotifier notifier,
                                       DelayConfig delayConfig) {
        super(transactionProcessor, configuration, locale, transaction, paymentWorkflowFactory, profiler, workflowContext, notifier);

        logTag = GiftCardTransactionWorkflow.class.getSimpleName();
        this.locale = locale;
        logger = new ProcessLogger(logTag);
        this.delayConfig = delayConfig;
    }

    /**
     * Shows the processing text, then cancels the accessory's scheduled return to its idle screen
     * before the first swipe prompt is queued.
     */
    @Override
    protected void internalStart() {
        paymentTextDisplayerHelper.showPrompt(transaction.getAccessory(), LocalizationPrompt.PROCESSING_TRANSACTION, null, transaction.getType());
        transaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        showCardPrompt(true);
    }

    /**
     * Marks the transaction ENDED before the superclass reports approval, so state change
     * listeners see ENDED first.
     */
    @Override
    public void returnApproved() {
        transaction.propagateStateChange(TransactionState.ENDED);

        super.returnApproved();
    }

    /**
     * Same order as returnApproved: ENDED is propagated before the superclass reports the error.
     */
    @Override
    public void returnFailure(MposError error) {
        transaction.propagateStateChange(TransactionState.ENDED);

        super.returnFailure(error);
    }

    /**
     * firstTime selects the prompt: true shows SWIPE_CARD, and false shows
     * CARD_NOT_SUPPORTED_MAGSTRIPE after a swiped card of another scheme. The amount text is
     * formatted now, but the state change and the prompt happen only when the delay task
     * continues.
     */
    private void showCardPrompt(final boolean firstTime) {
        final AbstractPaymentAccessory accessory = transaction.getAccessory();

        LocalizationPrompt prompt = firstTime ? LocalizationPrompt.SWIPE_CARD : LocalizationPrompt.CARD_NOT_SUPPORTED_MAGSTRIPE;
        final String[] formattedAmountAndCurrencySymbol = formatAmountArgs();

        // Bolts runs the continuation once the delay has passed, so AWAITING_CARD is propagated
        // then rather than at call time. The null return only completes the continuation task.
        Task.delay(delayConfig.getGiftCardTransactionDelay()).continueWith(task -> {
            transaction.propagateStateChange(TransactionState.AWAITING_CARD);

            // Detection starts only once the accessory reports the prompt as shown. If showing it
            // fails, the error is stored on the transaction and the transaction is errored without
            // any detection.
            paymentTextDisplayerHelper.showPromptWithListener(
                    accessory,
                    GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                            (accessory1, prompt1) -> detectMagstripeCard(),
                            (accessory1, error) -> {
                                transaction.setError(error);
                                errorTransaction();
                            }),
                    prompt,
                    transaction.getType(),
                    transaction.getWorkflow(),
                    transaction.getAmount(),
                    transaction.getCurrency(),
                    formattedAmountAndCurrencySymbol);

            return null;
        });
    }

    /**
     * Always returns a one-element array, so the prompt always gets one extra argument. The
     * element stays null when either the currency or the amount is missing, and otherwise holds
     * the amount formatted with its currency for the locale.
     */
    private String[] formatAmountArgs() {
        String[] formattedAmountAndCurrencySymbol = new String[] { null };
        if (transaction.getCurrency() != null && transaction.getAmount() != null) {
            CurrencyWrapper currencyWrapper = new CurrencyWrapper(transaction.getCurrency(), locale);
            String formatted = currencyWrapper.formatAmountAndCurrency(transaction.getAmount());
            formattedAmountAndCurrencySymbol = new String[]{formatted};
        }
        return formattedAmountAndCurrencySymbol;
    }

    /**
     * Listens only on the magstripe interface and requests the opt-out trait, whose USER_OPTED_OUT
     * cancel leads to manual entry. The failure and cancel callbacks end the profiler measurement
     * begun here; on success, handleMagstripeInformation ends it.
     */
    private void detectMagstripeCard() {
        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), workflowName);
        transaction.getAccessory()
                .getCardProcessingModule()
                .detectCardOnInterface(EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE),
                        EnumSet.of(AbstractCardProcessingModule.CardProcessingTrait.OPT_OUT_AVAILABLE),
                        new CardProcessingDetectCardListener() {
                            @Override
                            public void success(PaymentAccessory paymentAccessory, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation) {
                                handleMagstripeInformation(magstripeInformation);
                            }

                            @Override
                            public void failure(PaymentAccessory paymentAccessory, MposError mposError) {
                                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);
                                transaction.setError(mposError);
                                errorTransaction();
                            }

                            @Override
                            public void cancel(PaymentAccessory paymentAccessory, AbstractCardProcessingModule.CancelReason cancelReason) {
                                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel");
                                // opting out of the swipe falls back to manual card number entry
                                if (cancelReason == AbstractCardProcessingModule.CancelReason.USER_OPTED_OUT) {
                                    askForCardData();
                                } else {
                                    handleCancelReason(cancelReason);
                                }
                            }
                        });
    }

    /**
     * Manual fallback: asks the accessory's interaction component for a card number, tagged with
     * the gift card workflow and the transaction type. The accessory must provide an INTERACTION
     * component for the cast and the call.
     */
    private void askForCardData() {
        transaction.propagateStateChange(TransactionState.AWAITING_CARD_DATA_INPUT);
        AskForCardDataParameters parameters = new AskForCardDataParameters.Builder(CardDataPrompt.CARD_NUMBER)
                .showIdleScreen()
                .withTransactionWorkflowType(TransactionWorkflowType.GIFT_CARD)
                .withTransactionType(transaction.getType())
                .build();
        InteractionComponent accessoryComponent = (InteractionComponent) transaction.getAccessory().getAccessoryComponent(AccessoryComponentType.INTERACTION);

        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), workflowName);
        accessoryComponent.askForCardDataWithParameters(
                parameters,
                new AskForCardDataListener() {
                    @Override
                    public void success(CardData result) {
                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
                        handleCardData(result);
                    }

                    @Override
                    public void aborted(AbortReason reason) {
                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel");
                        // A timeout and a shopper abort each map to their own abort status code.
                        switch (reason) {
                            case TIMED_OUT:
                                abortTransaction(TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT);
                                break;
                            case USER_ABORTED:
                                abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
                                break;
                        }
                    }

                    @Override
                    public void failure(MposError error) {
                        ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);
                        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
                    }
                });
    }

    /**
     * A manually entered card is always treated as VALUE_LINK with no customer verification. The
     * wrapper takes the SRED value, KSN and masked PAN. Details are stored on the transaction only
     * when the wrapper judges the card data valid; otherwise the transaction is voided with
     * DECLINED_CARD_INVALID_PAN and no payment starts.
     */
    private void handleCardData(CardData cardData) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setWorkflowType(TransactionWorkflowType.GIFT_CARD);
        paymentDetails.setScheme(PaymentDetailsScheme.VALUE_LINK);
        paymentDetails.setSource(PaymentDetailsSource.MANUAL);
        paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);

        PaymentDetailsManualInputWrapper manualWrapper = new PaymentDetailsManualInputWrapper(paymentDetails);
        manualWrapper.setCardData(new DefaultCardData(cardData.getSred(), cardData.getKsn(),
                cardData.getMaskedPan()));

        boolean valid = manualWrapper.isCardDataValid();
        if (valid) {
            transaction.setPaymentDetails(paymentDetails);
            proceedToPayment();
        } else {
            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_INVALID_PAN);
        }
    }

    /**
     * Unlike manual entry, the scheme here comes from the masked account number through
     * CardHelper, and the wrapper's scheme name is derived from that scheme.
     */
    private void handleMagstripeInformation(MagstripeInformation magstripeInformation) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setWorkflowType(TransactionWorkflowType.GIFT_CARD);
        paymentDetails.setSource(PaymentDetailsSource.MAGNETIC_STRIPE);
        paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);

        PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);

        magstripeWrapper.setMagstripeInformation(magstripeInformation);
        paymentDetails.setScheme(CardHelper.schemeForAccountNumber(
                magstripeInformation.getMaskedAccountNumber(),
                true));
        magstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(paymentDetails.getScheme()));

        // Only VALUE_LINK cards are kept. Any other scheme discards these details and goes back to
        // the swipe prompt with firstTime false, so the shopper retries until a supported card, a
        // cancel or a failure ends the loop.
        if (paymentDetails.getScheme() == PaymentDetailsScheme.VALUE_LINK) {
            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
            transaction.setPaymentDetails(paymentDetails);
            proceedToPayment();
        } else {
            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "card not supported");
            showCardPrompt(false);
        }
    }

    /**
     * Shared by both capture paths. Payment details are already on the transaction here, which
     * storeSecurityCode relies on when an EAN is entered.
     */
    private void proceedToPayment() {
        if (requiresEanEntry()) {
            askForEan();
        } else {
            startExecution();
        }
    }

    /**
     * Example: a CHARGE or a CASHOUT needs an EAN, while a BALANCE_INQUIRY or an ACTIVATION goes
     * straight to execution, since every type not listed returns false.
     */
    private boolean requiresEanEntry() {
        switch (transaction.getType()) {
            case CHARGE:
            case CASHOUT:
                return true;
        }
        return false;
    }

    /**
     * Asks for the EAN as a number of minimumDigits to maximumDigits digits, with ENTER_EAN as the
     * prompt and EMPTY as the second prompt.
     */
    private void askForEan() {
        InteractionComponent accessoryComponent = (InteractionComponent) transaction.getAccessory().getAccessoryComponent(AccessoryComponentType.INTERACTION);
        AskForNumberInteractionParameters parameters =
                new AskForNumberInteractionParameters.Builder(InteractionPrompt.ENTER_EAN, InteractionPrompt.EMPTY)
                    .maximumNumberOfDigits(maximumDigits)
                    .minimumNumberOfDigits(minimumDigits)
                    .build();

        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), workflowName);
        accessoryComponent.askForNumber(parameters, new AskForNumberListener() {
            @Override
            public void success(String ean) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
                handleEanEntered(ean);
            }

            @Override
            public void aborted(AbortReason abortReason) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel");
                switch (abortReason) {
                    case TIMED_OUT:
                        abortTransaction(TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT);
                        break;
                    case USER_ABORTED:
                        abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
                        break;
                }
            }

            @Override
            public void failure(MposError error) {
                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
            }

            @Override
            public void skip() {
                Log.e(logTag, "Skip not implemented");
                aborted(AbortReason.USER_ABORTED);
            }
        });
    }

    /**
     * The EAN is written before execution starts, so the online fragment finds it in the payment
     * details.
     */
    private void handleEanEntered(String ean) {
        storeSecurityCode(ean);

        startExecution();
    }

    // the entered EAN is stored as the card's security code; an empty entry is stored as null
    private void storeSecurityCode(String securityCode) {
        String securityCodeToUse = (securityCode == null || securityCode.isEmpty()) ? null
                : securityCode;

        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsManualInputWrapper manualInputWrapper =
                new PaymentDetailsManualInputWrapper(paymentDetails);
        PaymentDetailsMagstripeWrapper magstripeWrapper =
                new PaymentDetailsMagstripeWrapper(paymentDetails);
        // The wrapper is picked by the details' source: a manually keyed card keeps the code in
        // its manual-input data, and a swiped card keeps it in its magstripe data.
        if (paymentDetails.sourceHasManualData()) {
            manualInputWrapper.setSecurityCode(securityCodeToUse);
        } else {
            magstripeWrapper.setSecurityCode(securityCodeToUse);
        }
    }

    /**
     * Begins the execute measurement, which each outcome callback closes through
     * endExecutionMeasurement. It then moves the workflow to IN_PAYMENT and the transaction to
     * AWAITING_EXECUTION, and builds the online fragment. The fragment is kept in
     * workflowFragment, and it is started only after that assignment.
     */
    private void startExecution() {
        getProfiler().beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_EXECUTE, "starting execute fragment for transaction");
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);

        workflowFragment = getFragmentFactory().createOnlineWorkflow(transaction, this, transactionProcessor, new FragmentListener() {
            @Override
            public void onApproved() {
                endExecutionMeasurement("transaction approved", transaction);
                showCompletionApproved();
            }

            @Override
            public void onPending() {
                endExecutionMeasurement("transaction is pending", transaction);
                // A pending result is not kept: the transaction is voided.
                voidTransaction();
            }

            @Override
            public void onDeclined() {
                endExecutionMeasurement("transaction declined", transaction);
                showCompletionDeclined();
            }

            @Override
            public void onUnableToGoOnline(MposError error) {
                endExecutionMeasurement("transaction is unable to go online", transaction);
                errorTransaction(error);
            }

            @Override
            public void onFailed(MposError error) {
                endExecutionMeasurement("transaction failed", transaction);
                errorTransaction(error);
            }

            // State changes reported by the fragment are not acted on.
            @Override
            public void onStateChanged(DefaultTransaction previousTransaction, DefaultTransaction currentTransaction) {

            }

        });

        workflowFragment.start();
    }

    /**
     * Once the status prompt for the declined status code is shown, the workflow fails with the
     * transaction's stored error. If showing the prompt fails, it fails with that display error
     * instead.
     */
    private void showCompletionDeclined() {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        LocalizationPrompt prompt = LocalizationPrompt.COMPLETED_WITH_STATUS;
        TransactionStatusDetailsCodes statusDetailsCode = transaction.getStatusDetails().getCode();
        paymentTextDisplayerHelper.showStatusPrompt(
                transaction.getAccessory(),
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory, prompt1) -> returnFailure(transaction.getError()),
                        (accessory, error) -> returnFailure(error)),
                prompt,
                statusDetailsCode,
                transaction.getType(),
                transaction.getWorkflow(),
                transaction.getAmount(),
                transaction.getCurrency()
        );
    }

    /**
     * Picks the amount and currency shown in the status prompt by transaction type. Currency
     * starts as the gift card's own. ACTIVATION uses the transaction's currency and amount,
     * CASHOUT shows the previous balance, and an approved CHARGE shows the transaction amount when
     * partially approved and the current balance otherwise. Types not listed leave the amount
     * null.
     */
    private void showCompletionApproved() {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        BigDecimal amount = null;
        Currency currency = transaction.getGiftCardDetails().getCurrency();
        switch (transaction.getType()) {
            case BALANCE_INQUIRY:
                amount = transaction.getGiftCardDetails().getCurrentBalance();
                currency = transaction.getGiftCardDetails().getCurrency();
            case CHARGE:
                if (transaction.getStatus() == TransactionStatus.APPROVED) {
                    if (transaction.getStatusDetails().getCode() == TransactionStatusDetailsCodes.APPROVED_PARTIALLY) {
                        amount = transaction.getAmount();
                    } else {
                        amount = transaction.getGiftCardDetails().getCurrentBalance();
                    }
                }
                break;
            case CASHOUT:
                amount = transaction.getGiftCardDetails().getPreviousBalance();
                break;
            case ACTIVATION:
                currency = transaction.getCurrency();
                amount = transaction.getAmount();
            default:
                break;
        }

        // The formatted value goes in as the extra localization argument, while the prompt still
        // receives the transaction's own amount and currency as well.
        CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency, locale);
        String formattedAmountAndCurrency = currencyWrapper.formatAmountAndCurrency(amount);
        String[] additionalLocalizationArguments = {formattedAmountAndCurrency};

        // Approval is reported only after the prompt is shown; if showing it fails, the workflow
        // fails with that error instead.
        paymentTextDisplayerHelper.showStatusPrompt(transaction.getAccessory(),
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory, prompt) -> returnApproved(),
                        (accessory, error) -> returnFailure(error)
                ),
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.getStatusDetails().getCode(),
                transaction.getType(),
                transaction.getWorkflow(),
                transaction.getAmount(),
                transaction.getCurrency(),
                additionalLocalizationArguments
        );
    }

    /**
     * Maps detection cancel reasons other than the opt-out to abort status codes. UNKNOWN logs a
     * warning and aborts without a status code.
     */
    private void handleCancelReason(AbstractCardProcessingModule.CancelReason cancelReason) {
        switch (cancelReason) {
            case CARD_REMOVED:
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD);
                break;
            case USER_CANCELED:
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
                break;
            case UNKNOWN:
                Log.w(logTag, "cancelReason == UNKNOWN");
                abortTransaction();
                break;
        }
    }

    /**
     * Closes the execute measurement with the outcome and the status, for example "transaction
     * approved, status: 'APPROVED'".
     */
    private void endExecutionMeasurement(String message, BaseTransaction transaction) {
        getProfiler().endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_EXECUTE, message + ", status: '" + transaction.getStatus() + "'");
    }

}
