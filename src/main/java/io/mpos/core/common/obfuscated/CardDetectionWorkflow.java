/*
 * Drives the card-detection step of a payment. From the inherited currentState it picks which
 * reader interfaces the processing options allow and which prompt to show, displays the prompt on
 * the accessory, may wait for the card to be removed, and then arms detection. Detection results
 * loop back into this class: a chip error switches the state to magstripe fallback and re-enters
 * processCardState, while an EMV chip or a swipe builds fresh payment details and passes them on
 * through notifySuccess. Configured void behaviors can end the transaction instead of offering a
 * fallback or another card. The profiler measurement opened in startWorkflow is closed by the
 * success, cancel and failure overrides.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardProcessingTrait;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.DisplayHtmlDataType;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.shared.workflows.util.ConsumerChoiceHelper;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.util.EnumSet;
import java.util.Locale;

public class CardDetectionWorkflow extends BaseTransactionWorkflow {

    /**
     * True only after the contactless-upgrade waiting state passed its interface check. It adds
     * the opt-out trait when detection is armed, lets a user opt-out trigger the contactless
     * upgrade, and selects the NFC wording when a prompt is chosen again after detection. It is
     * reset on each start so a value from an earlier pass does not carry over.
     */
    private boolean contactlessUpgradeAllowed;

    public CardDetectionWorkflow(TransactionProcessor transactionProcessor,
                                 Configuration configuration,
                                 Locale locale,
                                 DefaultTransaction transaction,
                                 ProcessingWorkflowFactory processingWorkflowFactory,
                                 Profiler profiler) {

        super(transactionProcessor, configuration, locale, transaction, processingWorkflowFactory, profiler, new DefaultPaymentAccessoryDisplayer());

    }

    @Override
    protected void internalStart() {

    }

    @Override
    protected void startWorkflow() {
        // Opened here and closed in notifySuccess, notifyCancel or returnFailure.
        getProfiler().beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_DETECTING_CARD, "detecting card");
        contactlessUpgradeAllowed = false;

        processCardState();

    }

    /**
     * Dispatches on currentState. The ICC-only, contactless-upgrade, general waiting and
     * not-supported cases first intersect their candidate interfaces with those the processing
     * options allow. If that set is empty, they fail the transaction with a transaction error
     * instead of prompting for a card that no allowed interface could read.
     */
    private void processCardState() {

        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();

        switch (currentState) {

            case MAGSTRIPE_FALLBACK_ALLOWED:
                // With VOID_ON_MAGSTRIPE_FALLBACK configured, the transaction ends with an error
                // instead of being offered a swipe.
                if (isVoidOnMagstripeFallback()) {
                    voidInsteadOfFallback();
                    return;
                }
                // If the payment details still say ICC, the prompt first waits for the chip card
                // to be pulled out before the magstripe reader is armed.
                displayCardPrompt(isIccSource(), LocalizationPrompt.SWIPE_CARD, ActiveInterfaceFilter.filterAllowedInterfaces(processingOptionsContainer, EnumSet.of(ActiveInterface.MAGSTRIPE)));
                break;
            case INSERT_REQUIRED:
                // Uses the charge-style insert prompt and arms only ICC if it is allowed; this
                // case skips the empty-set check.
                displayInsertCardPrompt(false, ActiveInterfaceFilter.filterAllowedInterfaces(processingOptionsContainer, EnumSet.of(ActiveInterface.ICC)));
                break;
            case WAITING_FOR_CARD_ICC_ONLY:
                EnumSet<ActiveInterface> iccOnlyInterfaces = ActiveInterfaceFilter.filterAllowedInterfaces(
                        processingOptionsContainer,
                        EnumSet.of(ActiveInterface.ICC)
                );
                if (iccOnlyInterfaces.isEmpty()) {
                    returnFailure(
                            new DefaultMposError(
                                    ErrorType.TRANSACTION_ERROR,
                                    "No allowed interface found for the transaction execution."
                            )
                    );
                    return;
                }
                displayCardPrompt(false, LocalizationPrompt.INSERT_CARD, iccOnlyInterfaces);
                break;
            case WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE:
                EnumSet<ActiveInterface> allowedInterfaces = ActiveInterfaceFilter.filterAllowedInterfaces(
                        processingOptionsContainer,
                        EnumSet.of(ActiveInterface.MAGSTRIPE, ActiveInterface.ICC)
                );
                if (allowedInterfaces.isEmpty()) {
                    returnFailure(
                            new DefaultMposError(
                                    ErrorType.TRANSACTION_ERROR,
                                    "No allowed interface found for the transaction execution."
                            )
                    );
                    return;
                }
                // Set only after the check passes, so a failed check leaves the upgrade disabled.
                contactlessUpgradeAllowed = true;
                displayCardPrompt(false, LocalizationPrompt.INSERT_OR_SWIPE_CARD_ACTIVATE_NFC, allowedInterfaces);
                break;
            case WAITING_FOR_CARD:
                EnumSet<ActiveInterface> probableNexoValidInterfaces = ActiveInterfaceFilter.filterAllowedInterfaces(
                        processingOptionsContainer,
                        EnumSet.of(ActiveInterface.MAGSTRIPE, ActiveInterface.ICC, ActiveInterface.NFC)
                );
                if (probableNexoValidInterfaces.isEmpty()) {
                    returnFailure(
                            new DefaultMposError(
                                    ErrorType.TRANSACTION_ERROR,
                                    "No allowed interface found for the transaction execution."
                            )
                    );
                    return;
                }
                // The wording follows what survived filtering. For example, an allowed set of
                // {MAGSTRIPE, NFC} gives SWIPE_CARD, and {MAGSTRIPE, ICC} without upgrade gives
                // INSERT_OR_SWIPE_CARD.
                displayCardPrompt(false, getPromptForInterfaces(probableNexoValidInterfaces, contactlessUpgradeAllowed), probableNexoValidInterfaces);
                break;
            case WAITING_FOR_CARD_ZERO_CVM_REQUIRED:
                // No prompt is shown: the zero CVM limit case goes straight to the contactless
                // upgrade path.
                notifyUpgrade(ContactlessFallback.CONTACTLESS_CVM_LIMIT_ZERO);
                break;
            case CARD_NOT_SUPPORTED:
                EnumSet<ActiveInterface> probablyNexoValidInterfaces = ActiveInterfaceFilter.filterAllowedInterfaces(
                        processingOptionsContainer,
                        EnumSet.of(ActiveInterface.MAGSTRIPE, ActiveInterface.ICC, ActiveInterface.NFC)
                );
                // For a verification this check is always true, so an account verification is
                // never asked for another card.
                if (isVoidOnTryAnotherCard()) {
                    voidInsteadOfFallback();
                    return;
                }
                if (probablyNexoValidInterfaces.isEmpty()) {
                    returnFailure(
                            new DefaultMposError(
                                    ErrorType.TRANSACTION_ERROR,
                                    "No allowed interface found for the transaction execution."
                            )
                    );
                    return;
                }

                // Follows the same removal-first rule as the fallback case when the rejected card
                // was read by chip.
                displayCardPrompt(isIccSource(), LocalizationPrompt.CARD_NOT_SUPPORTED_ICC_MAGSTRIPE, probablyNexoValidInterfaces);
                break;

        }

    }

    /**
     * Ends the transaction with an error instead of prompting again. Verifications get their own
     * error type and status code. For other types, the message depends on whether the fallback
     * reason is no matching application, but the status code is ERROR_CARD_INVALID_CARD either
     * way. Payment details must be present, since their fallback reason is read before any branch.
     */
    private void voidInsteadOfFallback() {

        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsFallbackReason fallbackReason = paymentDetails.getFallbackReason();

        if (transaction.getType() == TransactionType.VERIFICATION) {
            transaction.setError(
                    new DefaultMposError(
                            ErrorType.ACCOUNT_VERIFICATION_NOT_SUPPORTED_BY_CARD,
                            "Account Verification is not supported by the card scheme."
                    )
            );
            failWithCode(TransactionStatusDetailsCodes.ERROR_ACCOUNT_VERIFICATION_NOT_SUPPORTED_BY_CARD);
            return;
        }

        if (PaymentDetailsFallbackReason.CARD_NO_MATCHING_APPLICATION.equals(fallbackReason)) {
            transaction.setError(
                    new DefaultMposError(
                            ErrorType.TRANSACTION_ERROR,
                            "Configured behaviour is to void transactions in case of no matching application."
                    )
            );
        } else {
            transaction.setError(
                    new DefaultMposError(
                            ErrorType.TRANSACTION_ERROR,
                            "Configured behaviour is to void transactions in case of invalid card."
                    )
            );
        }

        failWithCode(TransactionStatusDetailsCodes.ERROR_CARD_INVALID_CARD);

    }

    private boolean isVoidOnMagstripeFallback() {
        return getConfiguration().getProcessingOptionsContainer().getAccessoryBehaviors().contains(ProcessingOptions.Behavior.VOID_ON_MAGSTRIPE_FALLBACK);
    }

    /**
     * Outside verifications, voiding needs both the VOID_ON_TRY_ANOTHER_CARD behavior and a
     * contact source; for any other source the card is prompted for again.
     */
    private boolean isVoidOnTryAnotherCard() {
        if (transaction.getType().equals(TransactionType.VERIFICATION)) {
            return true;
        }
        return getConfiguration().getProcessingOptionsContainer().getAccessoryBehaviors().contains(ProcessingOptions.Behavior.VOID_ON_TRY_ANOTHER_CARD) && transaction.getPaymentDetails().getSource().isContact();
    }

    /**
     * Null payment details count as not ICC, and only the plain ICC source returns true; NFC_ICC
     * does not.
     */
    private boolean isIccSource() {
        if (transaction.getPaymentDetails() == null) {
            return false;
        }
        switch (transaction.getPaymentDetails().getSource()) {
            case ICC:
                return true;
            case NFC_ICC:
            case MAGNETIC_STRIPE_FALLBACK:
            case MAGNETIC_STRIPE:
            case NFC_MAGSTRIPE:
                return false;
            default:
                return false;
        }
    }

    /**
     * Sets the transaction to AWAITING_CARD and shows the localized prompt on the accessory. Only
     * after the display succeeds does it either wait for card removal or arm detection on the
     * filtered interfaces. A display failure records the error and ends the transaction without
     * arming the reader. Payment details are cast and read here, so they must already be set.
     */
    private void displayCardPrompt(final boolean waitForCardRemovalAfterwards, final LocalizationPrompt localizationPrompt, final EnumSet<ActiveInterface> filteredInterfaces) {
        String debugMessage = "displayCardPromptAndWaitForCardRemovalAfterwards(" + waitForCardRemovalAfterwards + ")";
        final AbstractPaymentAccessory accessory = transaction.getAccessory();
        transaction.propagateStateChange(TransactionState.AWAITING_CARD);

        // translations holds the generic localized texts passed alongside the HTML data; prompt
        // holds the accessory-specific texts that form its body.
        String[] translations = paymentTextDisplayerHelper.getLocalizedPrompts(transaction.getType(), null, localizationPrompt, createAmountString());
        String[] prompt = paymentTextDisplayerHelper.getLocalizedPromptsForAccessory(accessory, transaction.getType(), null, localizationPrompt, createAmountString());
        DisplayHtmlData.Builder builder = new DisplayHtmlData.Builder(prompt, DisplayHtmlDataType.GenericType.INSTANCE);

        // Card-presenting prompts switch to the PresentCard layout, which carries currency and
        // amount. Others, such as the NFC upgrade wording or NONE, keep the generic layout.
        switch (localizationPrompt) {
            case CARD_NOT_SUPPORTED_MAGSTRIPE:
            case CARD_NOT_SUPPORTED_NFC:
            case CARD_NOT_SUPPORTED_ICC_MAGSTRIPE:
            case INSERT_CARD:
            case SWIPE_CARD:
            case INSERT_OR_SWIPE_CARD:
                builder = new DisplayHtmlData.Builder(prompt, new DisplayHtmlDataType.StandardType.PresentCard(transaction.getCurrency(), transaction.getAmount()));
                break;
        }

        // Once the consumer has chosen an application by hand (see the CONSUMER_CHOICE_SELECTED
        // cancel), the consumer-choice footer is no longer shown.
        boolean manualApplicationSelection = ((DefaultPaymentDetails) transaction.getPaymentDetails()).getManualApplicationSelection();
        if (ConsumerChoiceHelper.isConsumerChoiceEnabled(getConfiguration().getProcessingOptionsContainer().getAccessoryBehaviors(), transaction) && !manualApplicationSelection) {
            builder.setFooterText(ConsumerChoiceHelper.getConsumerChoiceFooterText(transaction));
        }

        DisplayHtmlData displayHtmlData = builder.build();
        paymentTextDisplayerHelper.showHtmlPrompt(
                accessory,
                localizationPrompt,
                displayHtmlData,
                translations,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory1, localizationPrompt1) -> {
                            if (waitForCardRemovalAfterwards) {
                                waitForCardRemoval(filteredInterfaces);
                            } else {
                                detectCardOnInterface(filteredInterfaces);
                            }
                        },
                        (accessory1, mposError) -> {
                            transaction.setError(mposError);
                            errorTransaction();
                        }
                )
        );
    }

    /**
     * Unlike displayCardPrompt, a failure to show the charge prompt does not end the transaction:
     * detection is armed anyway on the same interfaces.
     */
    private void displayInsertCardPrompt(final boolean waitForCardRemovalAfterwards, final EnumSet<ActiveInterface> filteredInterfaces) {

        final AbstractPaymentAccessory accessory = transaction.getAccessory();
        transaction.propagateStateChange(TransactionState.AWAITING_CARD);
        paymentTextDisplayerHelper.showChargePrompt(
                accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory1, localizationPrompt) -> {
                            if (waitForCardRemovalAfterwards) {
                                waitForCardRemoval(filteredInterfaces);
                            } else {
                                detectCardOnInterface(filteredInterfaces);
                            }
                        },
                        (accessory1, mposError) -> detectCardOnInterface(filteredInterfaces)
                ),
                LocalizationPrompt.INSERT_CARD, transaction.getType(), transaction.getAmount(), transaction.getCurrency(), createAmountString());

    }

    private void waitForCardRemoval(final EnumSet<ActiveInterface> filteredInterfaces) {

        final PaymentAccessory paymentAccessory = transaction.getAccessory();

        // Detection is armed only after the card is out, and not at all if the transaction was
        // aborted while waiting for removal.
        paymentAccessory.getCardProcessingModule().detectCardRemoval(new CardProcessingRemoveCardListener() {
            @Override
            public void success(PaymentAccessory accessory) {
                if (transaction.getStatus() != TransactionStatus.ABORTED) {
                    detectCardOnInterface(filteredInterfaces);
                }
            }

            @Override
            public void failure(PaymentAccessory accessory, MposError error) {
                transaction.setError(error);
                errorTransaction();
            }

            @Override
            public void cancel(PaymentAccessory accessory, AbstractCardProcessingModule.CancelReason reason) {
                handleCancel(reason);
            }
        }, false);
    }

    private void detectCardOnInterface(final EnumSet<ActiveInterface> filteredInterfaces) {

        // An abort accepted while the card prompt was shown has ended detection: the reader is not
        // armed again.
        if (getState() == PaymentWorkflowState.ABORT) {
            return;
        }

        final PaymentAccessory paymentAccessory = transaction.getAccessory();
        final ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        // Traits are computed each time detection is armed, so they follow the current
        // contactlessUpgradeAllowed value.
        final EnumSet<CardProcessingTrait> cardProcessingTraits = getCardProcessingTraits(processingOptionsContainer);

        paymentAccessory.getCardProcessingModule().detectCardOnInterface(filteredInterfaces, cardProcessingTraits, new CardProcessingDetectCardListener() {
            @Override
            public void success(PaymentAccessory accessory, CardType cardType, final MagstripeInformation magstripeInformation) {
                String debugMessage = "got detect card feedback=" + cardType;
                // An EMV chip is passed on with a new ICC payment details object; the state is
                // moved to card identification first.
                if (cardType == AbstractCardProcessingModule.CardType.EMV) {
                    transaction.propagateStateChange(TransactionState.AWAITING_CARD_IDENTIFICATION);
                    onIccCardDetected();
                } else if (cardType == AbstractCardProcessingModule.CardType.ICC) {
                    // An ICC result is treated as a chip error. The existing details are marked as
                    // an ICC fallback with CARD_ERROR, and processCardState runs again under
                    // MAGSTRIPE_FALLBACK_ALLOWED. Because the source is now ICC, that case either
                    // voids if configured or waits for removal before arming the swipe reader.
                    currentState = DetectionState.MAGSTRIPE_FALLBACK_ALLOWED;
                    ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallback(true);
                    ((DefaultPaymentDetails) transaction.getPaymentDetails()).setSource(PaymentDetailsSource.ICC);
                    ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallbackReason(PaymentDetailsFallbackReason.CARD_ERROR);
                    processCardState();
                } else if (cardType == CardType.MAGSTRIPE) {
                    transaction.propagateStateChange(TransactionState.AWAITING_CARD_IDENTIFICATION);
                    // The swipe data is tied to the transaction before payment details are built
                    // from it.
                    magstripeInformation.setTransaction(transaction);
                    onMagstripeDetected(magstripeInformation);
                } else {
                    // Any other card type: prompt again for all allowed interfaces.
                    final EnumSet<ActiveInterface> newActiveInterface = ActiveInterfaceFilter.filterAllowedInterfaces(
                            processingOptionsContainer,
                            EnumSet.of(ActiveInterface.MAGSTRIPE, ActiveInterface.ICC, ActiveInterface.NFC)
                    );

                    displayCardPrompt(false, getPromptForInterfaces(newActiveInterface, contactlessUpgradeAllowed), newActiveInterface);
                }
            }

            @Override
            public void failure(PaymentAccessory accessory, MposError error) {
                transaction.setError(error);
                errorTransaction();
            }

            @Override
            public void cancel(final PaymentAccessory accessory, final CancelReason cancelReason) {
                // An opt-out starts the contactless upgrade only when the upgrade was offered.
                // Because it is not consumer choice, the reason also goes on to handleCancel
                // below.
                if (cancelReason == CancelReason.USER_OPTED_OUT && contactlessUpgradeAllowed) {
                    notifyUpgrade(ContactlessFallback.CONTACTLESS);
                }
                // Consumer choice does not end detection. It records manual application selection,
                // which hides the footer on later prompts, and asks for the chip card to be
                // inserted, arming only ICC.
                if (cancelReason == CancelReason.CONSUMER_CHOICE_SELECTED) {
                    ((DefaultPaymentDetails) transaction.getPaymentDetails()).setManualApplicationSelection(true);
                    displayInsertCardPrompt(false, ActiveInterfaceFilter.filterAllowedInterfaces(processingOptionsContainer, EnumSet.of(ActiveInterface.ICC)));
                } else {
                    handleCancel(cancelReason);
                }
            }
        });

    }

    /**
     * Starts empty and adds one trait per enabled feature. For example, upgrade allowed and
     * consumer choice off gives {OPT_OUT_AVAILABLE}.
     */
    private EnumSet<CardProcessingTrait> getCardProcessingTraits(ProcessingOptionsContainer processingOptionsContainer) {
        final EnumSet<CardProcessingTrait> cardProcessingTraits = EnumSet.noneOf(CardProcessingTrait.class);
        if (contactlessUpgradeAllowed) {
            cardProcessingTraits.add(CardProcessingTrait.OPT_OUT_AVAILABLE);
        }
        if (ConsumerChoiceHelper.isConsumerChoiceEnabled(processingOptionsContainer.getAccessoryBehaviors(), transaction)) {
            cardProcessingTraits.add(CardProcessingTrait.CONSUMER_CHOICE_AVAILABLE);
        }
        return cardProcessingTraits;
    }

    /**
     * Builds new payment details. The source is MAGNETIC_STRIPE_FALLBACK only when the swipe
     * followed a chip error. The scheme is derived from the masked account number, and its name is
     * stored through the wrapper.
     */
    private void onMagstripeDetected(final MagstripeInformation information) {

        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        if (currentState == DetectionState.MAGSTRIPE_FALLBACK_ALLOWED) {
            paymentDetails.setSource(PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK);
        } else {
            paymentDetails.setSource(PaymentDetailsSource.MAGNETIC_STRIPE);
        }

        PaymentDetailsMagstripeWrapper wrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
        wrapper.setMagstripeInformation(information);
        paymentDetails.setScheme(CardHelper.schemeForAccountNumber(information.getMaskedAccountNumber(), true));
        wrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(paymentDetails.getScheme()));

        transaction.getAccessory().getDisplayModule().displayIdleScreenAfterTimeout();
        notifySuccess(paymentDetails);
    }

    /**
     * Only the source is known at this point; any further card data is left to the step that
     * receives these details.
     */
    private void onIccCardDetected() {
        final DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.ICC);
        transaction.getAccessory().getDisplayModule().displayIdleScreenAfterTimeout();
        notifySuccess(paymentDetails);
    }

    /**
     * This override and the next two close the detection measurement before delegating to the base
     * class.
     */
    @Override
    protected void notifySuccess(final DefaultPaymentDetails paymentDetails) {
        getProfiler().endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_DETECTING_CARD, "got card information, now starting appropriate workflow");
        super.notifySuccess(paymentDetails);
    }

    @Override
    protected void notifyCancel(CancelReason cancelReason) {
        getProfiler().endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_DETECTING_CARD, "cancel detecting card for reason " + cancelReason.name());
        super.notifyCancel(cancelReason);
    }

    @Override
    public void returnFailure(MposError error) {
        getProfiler().endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_DETECTING_CARD, error.toString());
        super.returnFailure(error);
    }

    /**
     * Picks the wording from the interfaces that survived filtering; NFC alone never changes it.
     * For example, {MAGSTRIPE, ICC} with showNfcPrompt gives INSERT_OR_SWIPE_CARD_ACTIVATE_NFC,
     * {ICC, NFC} gives INSERT_CARD, and {NFC} gives NONE.
     */
    private LocalizationPrompt getPromptForInterfaces(final EnumSet<ActiveInterface> filteredInterfaces, final boolean showNfcPrompt) {

        if (filteredInterfaces.contains(ActiveInterface.MAGSTRIPE)
                && filteredInterfaces.contains(ActiveInterface.ICC)) {
            if (showNfcPrompt) {
                return LocalizationPrompt.INSERT_OR_SWIPE_CARD_ACTIVATE_NFC;
            } else {
                return LocalizationPrompt.INSERT_OR_SWIPE_CARD;
            }
        } else if (filteredInterfaces.contains(ActiveInterface.MAGSTRIPE)) {
            return LocalizationPrompt.SWIPE_CARD;
        } else if (filteredInterfaces.contains(ActiveInterface.ICC)) {
            return LocalizationPrompt.INSERT_CARD;
        }
        return LocalizationPrompt.NONE;
    }
}
