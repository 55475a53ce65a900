/*
 * Runs a gift card transaction on a payment accessory. After a configured delay it prompts for a
 * magstripe swipe, and the shopper may opt out to manual card number entry. It asks for an EAN
 * code on charge and cashout, then hands the transaction to an execute fragment and shows the
 * result. Only swiped cards whose scheme resolves to VALUE_LINK go on; any other swiped card shows
 * the card prompt again with a not-supported message. Steps are chained through listener callbacks
 * rather than return values, and all of them share the one transaction, whose payment details are
 * set after card capture and later extended with the EAN.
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
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Entry point for a gift card transaction. First, a card is read, then user input is requested depending on the transaction type, then
 * the transaction is executed.
 */
public class GiftCardTransactionWorkflow extends AbstractPaymentWorkflow {

    /**
     * Bounds passed to the EAN number prompt in askForEan, so an accepted code has 1 to 8 digits.
     */
    private final byte minEanDigits = 1;
    private final byte maxEanDigits = 8;

    /**
     * Label under which the on-device measurements for card detection, manual card entry and EAN
     * entry are begun.
     */
    private final String workflowName = "GiftCardTransactionWorkflow";

    /**
     * Keeps locale and delay config in this class's own fields as well as passing locale to the
     * superclass; the locale formats amounts in buildAmountArguments and showApprovedResult.
     */
    @Inject
    public GiftCardTransactionWorkflow(TransactionProcessor transactionProcessor,
                                       Configuration configuration,
                                       Locale locale,
                                       DefaultTransaction transaction,
                                       ProcessingWorkflowFactory fragmentFactory,
                                       Profiler profiler,
                                       PaymentAccessoryDisplayer paymentAccessoryDisplayer,
                                       PaymentDisplayModule paymentTextDisplayer,
                                       DelayConfig delayConfig) {
        super(transactionProcessor, configuration, locale, transaction, fragmentFactory, profiler, paymentAccessoryDisplayer, paymentTextDisplayer);
        this.locale = locale;
        logger = new TaggedLogger(logTag);
        this.delayConfig = delayConfig;
    }

    /**
     * Shows the processing prompt for the transaction type and cancels the accessory display's
     * timed switch to the idle screen, then schedules the first card prompt with firstTime true.
     */
    @Override
    protected void internalStart() {
        paymentTextDisplayerHelper.showPromptForType(transaction.getAccessory(), LocalizationPrompt.PROCESSING_TRANSACTION, null, transaction.getType());

        transaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        displayCardPrompt(true);
    }

    /**
     * Reports ENDED on the transaction before the superclass handling runs, so the final state is
     * propagated on the approved path.
     */
    @Override
    public void returnApproved() {
        transaction.propagateStateChange(TransactionState.ENDED);
        super.returnApproved();
    }

    /**
     * Same ordering for the failure path, which is reached from showFailureResult and from a
     * display error in showApprovedResult.
     */
    @Override
    public void returnFailure(MposError error) {
        transaction.propagateStateChange(TransactionState.ENDED);
        super.returnFailure(error);
    }

    /**
     * firstTime is true only from internalStart. handleMagstripeData passes false after a swiped
     * card whose scheme is not VALUE_LINK, which switches the prompt to
     * CARD_NOT_SUPPORTED_MAGSTRIPE and starts detection again; this loop has no retry counter.
     */
    private void displayCardPrompt(boolean firstTime) {

        final AbstractPaymentAccessory paymentAccessory = transaction.getAccessory();

        LocalizationPrompt localizationPrompt = firstTime ? LocalizationPrompt.SWIPE_CARD : LocalizationPrompt.CARD_NOT_SUPPORTED_MAGSTRIPE;
        String[] amountArguments = buildAmountArguments();

        // The wait, in milliseconds, before each card prompt; it applies to the first prompt and
        // to every retry.
        long delay = delayConfig.getGiftCardTransactionDelay();

        // The continuation runs once the delay task completes, so AWAITING_CARD is reported only
        // when the prompt is about to be shown. Card detection starts only after the display
        // reports success; a display error is stored on the transaction and ends it through
        // errorTransaction.
        Task.delay(delay).continueWith((continuation) -> {
            transaction.propagateStateChange(TransactionState.AWAITING_CARD);
            paymentTextDisplayerHelper.showWorkflowPrompt(paymentAccessory,
                    GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory, operationPrompt) ->
                                    detectMagstripeCard(),
                            (accessory, error) -> {
                                transaction.setError(error);
                                errorTransaction();
                            }),

                    // prompt
                    localizationPrompt,


                    // context
                    transaction.getType(),
                    transaction.getWorkflow(),

                    // amount
                    transaction.getAmount(),
                    transaction.getCurrency(),

                    // arguments
                    amountArguments);

            // continueWith needs a result value and this continuation has none to give.
            return null;
        });
    }

    /**
     * Returns a one-element array for the prompt arguments. The element stays null when either
     * currency or amount is missing; otherwise it holds the amount formatted with its currency in
     * the workflow locale.
     */
    private String[] buildAmountArguments() {
        String[] amountArguments = new String[]{null};
        if (transaction.getCurrency() != null && transaction.getAmount() != null) {
            String amount = new CurrencyWrapper(transaction.getCurrency(), locale).formatAmountAndCurrency(transaction.getAmount());
            amountArguments = new String[]{amount};
        }
        return amountArguments;
    }

    /**
     * Begins a measurement and listens on the magstripe interface only. OPT_OUT_AVAILABLE is what
     * makes a USER_OPTED_OUT cancel possible here. The measurement is ended in this listener on
     * failure and cancel, but on success it is ended by handleMagstripeData once the scheme is
     * known.
     */
    private void detectMagstripeCard() {
        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), workflowName);

        transaction.getAccessory().getCardProcessingModule().detectCardOnInterface(EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE), EnumSet.of(AbstractCardProcessingModule.CardProcessingTrait.OPT_OUT_AVAILABLE), new CardProcessingDetectCardListener() {

            @Override
            public void success(PaymentAccessory accessory, AbstractCardProcessingModule.CardType cardType, MagstripeInformation maskedMagstripeInformation) {
                handleMagstripeData(maskedMagstripeInformation);
            }

            @Override
            public void failure(PaymentAccessory accessory, MposError error) {
                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);
                transaction.setError(error);
                errorTransaction();
            }

            @Override
            public void cancel(PaymentAccessory accessory, AbstractCardProcessingModule.CancelReason cancelReason) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel");

                // Opting out switches to manual card number entry; every other cancel reason goes
                // to handleGiftCardCancelReason for an abort code.
                if (cancelReason == AbstractCardProcessingModule.CancelReason.USER_OPTED_OUT) {
                    askForCardData();
                } else {
                    handleGiftCardCancelReason(cancelReason);
                }
            }
        });
    }

    /**
     * Asks the accessory for the card number only, tagged as a gift card workflow of the
     * transaction's type. Success goes to handleCardData. A timeout aborts with
     * ABORTED_PRESENT_CARD_TIMED_OUT and a shopper abort with ABORTED_SHOPPER_ABORTED. A failure
     * ends the transaction as a terminal error.
     */
    private void askForCardData() {
        transaction.propagateStateChange(TransactionState.AWAITING_CARD_DATA_INPUT);

        AskForCardDataParameters parameters = new AskForCardDataParameters.Builder(new CardDataPrompt[]{CardDataPrompt.CARD_NUMBER}).showIdleScreen().withTransactionWorkflowType(TransactionWorkflowType.GIFT_CARD).withTransactionType(transaction.getType()).build();

        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), workflowName);

        // The cast assumes the accessory's INTERACTION component is an InteractionComponent.
        InteractionComponent interactionComponent = (InteractionComponent) transaction.getAccessory().getAccessoryComponent(AccessoryComponentType.INTERACTION);
        interactionComponent.askForCardDataWithParameters(parameters, new AskForCardDataListener() {

            @Override
            public void success(CardData cardData) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
                handleCardData(cardData);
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
        });
    }


    /**
     * Unlike the magstripe path, the scheme is set to VALUE_LINK without checking the account
     * number. The card data is copied from the sred, ksn and masked PAN. Only data the wrapper
     * judges valid is attached to the transaction; otherwise the transaction is voided with
     * DECLINED_CARD_INVALID_PAN.
     */
    private void handleCardData(CardData cardData) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setWorkflowType(TransactionWorkflowType.GIFT_CARD);
        paymentDetails.setScheme(PaymentDetailsScheme.VALUE_LINK);
        paymentDetails.setSource(PaymentDetailsSource.MANUAL);
        paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);

        PaymentDetailsManualInputWrapper manualInputWrapper = new PaymentDetailsManualInputWrapper(paymentDetails);
        DefaultCardData defaultCardData = new DefaultCardData(cardData.getSred(), cardData.getKsn(), cardData.getMaskedPan());
        manualInputWrapper.setCardData(defaultCardData);

        if(manualInputWrapper.isCardDataValid()) {
            transaction.setPaymentDetails(paymentDetails);
            proceedAfterCardData();
        } else {
            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_INVALID_PAN);
        }
    }

    /**
     * Builds magstripe payment details, resolves the scheme from the masked account number, and
     * derives the scheme name from that scheme. A VALUE_LINK card ends the detection measurement
     * as approved and continues. Any other scheme ends it as not supported and shows the card
     * prompt again.
     */
    private void handleMagstripeData(MagstripeInformation magstripeInformation) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setWorkflowType(TransactionWorkflowType.GIFT_CARD);
        paymentDetails.setSource(PaymentDetailsSource.MAGNETIC_STRIPE);
        paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);

        PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
        paymentDetailsMagstripeWrapper.setMagstripeInformation(magstripeInformation);

        PaymentDetailsScheme cardScheme = CardHelper.schemeForAccountNumber(magstripeInformation.getMaskedAccountNumber(), true);
        paymentDetails.setScheme(cardScheme);
        paymentDetailsMagstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(paymentDetails.getScheme()));

        if (paymentDetails.getScheme() == PaymentDetailsScheme.VALUE_LINK) {
            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");

            transaction.setPaymentDetails(paymentDetails);
            proceedAfterCardData();
        } else {
            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "card not supported");
            displayCardPrompt(false);
        }
    }

    /**
     * Reached from both capture paths once payment details are on the transaction.
     */
    private void proceedAfterCardData() {
        if (requiresEanEntry()) {
            askForEan();
        } else {
            executeTransaction();
        }
    }

    /**
     * Only CHARGE and CASHOUT need an EAN; every other type, such as BALANCE_INQUIRY or
     * ACTIVATION, goes straight to execution.
     */
    private boolean requiresEanEntry() {
        boolean result = false;
        switch (transaction.getType()) {
            case CHARGE:
            case CASHOUT:
                result = true; break;
        }
        return result;
    }

    /**
     * Prompts for a 1 to 8 digit EAN with an empty second prompt. An entered number is stored and
     * the transaction is executed. Timeout and shopper abort end it with the same codes as manual
     * card entry, and a failure ends it as a terminal error.
     */
    private void askForEan() {
        InteractionComponent interactionComponent = (InteractionComponent) transaction.getAccessory().getAccessoryComponent(AccessoryComponentType.INTERACTION);

        AskForNumberInteractionParameters parameters = new AskForNumberInteractionParameters
                .Builder(InteractionPrompt.ENTER_EAN, InteractionPrompt.EMPTY)
                .maximumNumberOfDigits(maxEanDigits)
                .minimumNumberOfDigits(minEanDigits)
                .build();

        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), workflowName);

        interactionComponent.askForNumber(parameters, new AskForNumberListener() {

            @Override
            public void success(String number) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
                handleEan(number);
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

            // Skip has no handling of its own here, so it is logged as an error and then treated
            // exactly like a shopper abort.
            @Override
            public void skip() {
                Log.e(logTag, "Skip not implemented");
                aborted(AbortReason.USER_ABORTED);
            }

        });
    }


    /**
     * The EAN is stored first so that it is part of the payment details when the execute fragment
     * starts.
     */
    private void handleEan(String ean) {
        storeSecurityCode(ean);
        executeTransaction();
    }

    /**
     * Stores the EAN as the security code of the payment details set earlier, turning an empty
     * string into null. Both wrappers wrap the same details object; sourceHasManualData picks
     * which one writes the code.
     */
    private void storeSecurityCode(String securityCode) {
        securityCode = (securityCode == null || securityCode.isEmpty()) ? null : securityCode;

        // The cast relies on handleCardData or handleMagstripeData having put a
        // DefaultPaymentDetails on the transaction.
        DefaultPaymentDetails d = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsManualInputWrapper manualInputWrapper = new PaymentDetailsManualInputWrapper(d);
        PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(d);

        if (d.sourceHasManualData()) {
            manualInputWrapper.setSecurityCode(securityCode);
        } else {
            magstripeWrapper.setSecurityCode(securityCode);
        }
    }

    /**
     * Begins a measurement that each listener callback except onReplaced ends through
     * endExecutionMeasurement. IN_PAYMENT is set before the transaction reports
     * AWAITING_EXECUTION.
     */
    private void executeTransaction() {
        getProfiler().beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_EXECUTE, "starting execute fragment for transaction");
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);

        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);

        // Outcome mapping: onApproved shows the approved result, onPending voids, onDeclined shows
        // the failure result, and onUnableToGoOnline and onFailure both end in an error.
        workflowFragment = getFragmentFactory().createExecuteFragment(transaction, this, transactionProcessor, new DefaultTransactionListener() {

            @Override
            public void onReplaced(DefaultTransaction previousTransaction, DefaultTransaction updatedTransaction) {
            }

            @Override
            public void onApproved() {
                endExecutionMeasurement("transaction approved", transaction);
                showApprovedResult();
            }

            @Override
            public void onPending() {
                endExecutionMeasurement("transaction is pending", transaction);
                voidTransaction();
            }

            @Override
            public void onDeclined() {
                endExecutionMeasurement("transaction declined", transaction);
                showFailureResult();
            }

            @Override
            public void onUnableToGoOnline(MposError error) {
                endExecutionMeasurement("transaction is unable to go online", transaction);
                errorTransaction(error);
            }

            @Override
            public void onFailure(MposError error) {
                endExecutionMeasurement("transaction failed", transaction);
                errorTransaction(error);
            }
        });

        workflowFragment.start();
    }


    /**
     * Reports AWAITING_COMPLETION, then shows COMPLETED_WITH_STATUS with the transaction's status
     * code. Once the prompt is shown, the workflow fails with the transaction's own error; if the
     * display fails, it fails with the display error instead.
     */
    private void showFailureResult() {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);

        LocalizationPrompt completedWithStatusPrompt = LocalizationPrompt.COMPLETED_WITH_STATUS;
        TransactionStatusDetailsCodes statusCode = transaction.getStatusDetails().getCode();

        paymentTextDisplayerHelper.showStatusPrompt(transaction.getAccessory(),
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory, prompt) -> {
                    returnFailure(transaction.getError());
                }, (abstractPaymentAccessory, error) -> {
                    returnFailure(error);
                }),

                // prompt
                completedWithStatusPrompt,

                // status code
                statusCode,

                // context
                transaction.getType(),
                transaction.getWorkflow(),

                // amount
                transaction.getAmount(),
                transaction.getCurrency());
    }

    /**
     * Reports AWAITING_COMPLETION, then formats the amount chosen for the transaction type into
     * the single prompt argument. The currency is the gift card's unless the type overrides it.
     */
    private void showApprovedResult() {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);

        BigDecimal amount = null;
        Currency currency = transaction.getGiftCardDetails().getCurrency();

        switch (transaction.getType()) {
            case BALANCE_INQUIRY:
                amount = transaction.getGiftCardDetails().getCurrentBalance();
                currency = transaction.getGiftCardDetails().getCurrency();
            // For an approved CHARGE that is not partially approved, the card's current balance is
            // shown. A CHARGE with any other status keeps amount null.
            case CHARGE:
                if (transaction.getStatus() == TransactionStatus.APPROVED) {
                    if (transaction.getStatusDetails().getCode() == TransactionStatusDetailsCodes.APPROVED_PARTIALLY) {
                        amount = transaction.getAmount(); // show amount from user input as transaction amount
                    } else {
                        amount = transaction.getGiftCardDetails().getCurrentBalance();
                    }
                }
                break;
            // Cashout shows the balance before the cashout, taken from the gift card details.
            case CASHOUT:
                amount = transaction.getGiftCardDetails().getPreviousBalance();
                break;
            // Activation shows the amount entered for the transaction, in the transaction's own
            // currency rather than the gift card's.
            case ACTIVATION:
                currency = transaction.getCurrency();
                amount = transaction.getAmount();
                break;
        }

        // Types the switch does not name reach this line with amount still null.
        String balance = new CurrencyWrapper(currency, locale).formatAmountAndCurrency(amount);
        String[] arguments = new String[] {balance};

        paymentTextDisplayerHelper.showStatusPromptWithArgs(transaction.getAccessory(),
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory, prompt) -> {
                    returnApproved();
                }, (abstractPaymentAccessory, error) -> {
                    // A display error ends with the display error, as in showFailureResult.
                    returnFailure(error);
                }),

                // prompt
                LocalizationPrompt.COMPLETED_WITH_STATUS,

                // status code
                transaction.getStatusDetails().getCode(),

                // context
                transaction.getType(),
                transaction.getWorkflow(),

                // amount
                transaction.getAmount(),
                transaction.getCurrency(),

                // arguments
                arguments);
    }

    /**
     * Maps the reader's cancel reasons to abort codes. Card removal and user cancel get their own
     * codes, while UNKNOWN is logged as a warning and aborted without a specific code.
     */
    private void handleGiftCardCancelReason(AbstractCardProcessingModule.CancelReason cancelReason) {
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
            default:
                break;
        }
    }

    /**
     * Ends the execution measurement with the message followed by the status. For example,
     * "transaction approved" with a status printing as APPROVED gives "transaction approved,
     * status: 'APPROVED'".
     */
    private void endExecutionMeasurement(String message, Transaction transaction) {
        getProfiler().endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_EXECUTE, message + ", status: '" + transaction.getStatus() + "'");
    }

    /**
     * Locale used for both amount formats in this workflow.
     */
    private final Locale locale;
    private final TaggedLogger logger;
    private final String logTag = GiftCardTransactionWorkflow.class.getSimpleName();
    /**
     * Source of the delay before each card prompt.
     */
    private final DelayConfig delayConfig;

}
