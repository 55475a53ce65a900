/*
 * Drives the card-presentment part of a contactless payment on the terminal, with a swiped card as
 * an alternative. start enables the card interfaces and shows the payment options screen.
 * onResponse then reacts to terminal events: swipes, key presses, a timeout, cancel confirmations,
 * and result templates for decline, approval, online authorization and contactless magstripe.
 * Shared flags settle which event wins when events overlap: processing blocks swipes and keys once
 * a card result arrives, and cancelRequested and swipeResult block result handling once a swipe is
 * being taken. usedMagstripe marks that an online step was requested, so the later final event can
 * be turned into approved, error or declined.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.displayupdate.infoscreen.AdditionalInfo;
import io.mpos.accessories.vipa.AccessoryIo;
import io.mpos.accessories.vipa.VipaPaymentAccessory;
import io.mpos.accessories.vipa.util.CurrencyMapper;
import io.mpos.accessories.vipa.util.TerminalFeature;
import io.mpos.accessories.vipa.util.TlvUtils;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.featuretoggles.SdkFeatureToggle;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.config.DelayConfigKt;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.util.ConsumerChoiceHelper;
import io.mpos.specs.helper.PreferredLanguageExtractor;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateOnlineAuthorisationRequired;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionApproved;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionDeclined;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public final class PaymentFlowHandler implements VipaStepHandler {
    private CurrencyMapper currencyMapper;
    private CardSwipeDecoder cardSwipeDecoder;
    private CardDataProcessor transactionDataWriter;
    private ErrorMapper statusWordHandler;
    private Date startDate;
    private DefaultTransaction transaction;
    private EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces;
    private AccessoryIo accessory;
    private final EnumSet<ProcessingOptions.Behavior> processingOptions;
    private TransactionCallback callback;
    /**
     * Set whenever online authorization or online PIN is requested, not only for magstripe data.
     * It stops decline handling from reapplying the declined template, and it is the only thing
     * that lets UnsolicitedEmptyCommand report a final result.
     */
    private boolean usedMagstripe;
    /**
     * Kept only when a decoded swipe has card data. While it is non-null, every result template is
     * ignored, and a cancel confirmation reports the swipe.
     */
    private SwipeResult swipeResult;
    /**
     * Set by a solicited empty reply that arrives while no swipe cancel is pending; a stored swipe
     * is not acted on until this is true.
     */
    private boolean timedOut;
    /**
     * Set only by sendCancelOnce. cancelSent, by contrast, marks a cancel sent for a user CANCEL
     * key.
     */
    private boolean cancelRequested;
    /**
     * Set to USER_CANCELED only when the user cancels while a swipe cancel is already pending, so
     * the confirmation reports a cancel instead of the swipe.
     */
    private AbstractCardProcessingModule.CancelReason cancelReason;
    /**
     * Set once any card result is being handled; from then on, swipes and key presses are ignored.
     */
    private boolean processing;
    private KeyPressedResponseDef.PinKey pinKey;
    /**
     * lastResponse and lastEvent keep the reply for handlers that may run later, after shopper
     * language selection.
     */
    private VipaResponse lastResponse;
    private VipaCommand lastEvent;
    private AdditionalInfo additionalInfo;
    private boolean cancelSent;

    public PaymentFlowHandler(CurrencyMapper currencyMapper, CardSwipeDecoder cardSwipeDecoder, CardDataProcessor transactionDataWriter, ErrorMapper statusWordHandler, Date date, DefaultTransaction transaction, EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces, AccessoryIo accessory, EnumSet<ProcessingOptions.Behavior> processingOptions, TransactionCallback callback) {
        this.currencyMapper = currencyMapper;
        this.cardSwipeDecoder = cardSwipeDecoder;
        this.transactionDataWriter = transactionDataWriter;
        this.statusWordHandler = statusWordHandler;
        this.startDate = date;
        this.transaction = transaction;
        this.activeInterfaces = activeInterfaces;
        this.accessory = accessory;
        this.processingOptions = processingOptions;
        this.callback = callback;
        this.pinKey = null;
        // Built from the default delay configuration; it is passed with the online authorization
        // request and with the completion decline.
        AdditionalInfo additionalInfo = new AdditionalInfo(DelayConfigKt.delayConfigDefault());
        this.additionalInfo = additionalInfo;
    }

    @Override
    public final Collection<? extends VipaCommand> getExpectedResponses() {
        // Ten reply types are routed to onResponse, which dispatches on the class of the matched
        // command.
        return Arrays.asList(new SolicitedEmptyCommand(), new VipaCardStatusCommand(), new UnsolicitedVipaRequest(), new KeyPressedResponseDef(), new OnlineAuthorisationItemsParser(), new VipaTransactionApprovedExtractor(), new CompletionCommand(), new TemplateItemsParserB(), new TemplateItemsParserA(), new UnsolicitedEmptyCommand());
    }

    @Override
    public final void start() {
        ActiveInterfaceCommand activeInterfaceCommand = new ActiveInterfaceCommand(this.activeInterfaces);
        // The active interfaces go out before the payment options screen. The screen carries type,
        // amount, a timeout of 120, the start date and the zero-CVM-limit flag.
        this.accessory.send(activeInterfaceCommand);
        LocalizationPromptParameters localizationPromptParameters = new LocalizationPromptParameters.Builder(LocalizationPrompt.PAYMENT_OPTIONS).initFromPaymentAccessory(this.accessory.getPaymentAccessory()).build();
        LocalizationServer localizationServer = LocalizationServer.getInstance();
        // Only the first localized string is used, and only when consumer choice is enabled.
        String paymentOptionsPrompt = localizationServer.getLocalizationArray(localizationPromptParameters)[0];
        PaymentOptionsScreen.ScreenConfig.ScreenConfigBuilder configBuilder = new PaymentOptionsScreen.ScreenConfig.ScreenConfigBuilder().transactionType(this.transaction.getType()).amount(this.transaction.getAmount()).timeout(120).startDate(this.startDate).forceZeroCvmLimit(((DefaultPaymentDetails) this.transaction.getPaymentDetails()).getForceZeroCvmLimit());
        if (ConsumerChoiceHelper.isConsumerChoiceEnabled(this.processingOptions, this.transaction)) {
            configBuilder.consumerChoicePrompt(paymentOptionsPrompt);
        }
        PaymentOptionsScreen.ScreenConfig screenConfig = configBuilder.build();
        AbstractProvider provider = this.accessory.getPaymentAccessory().getProvider();
        // A null provider disables the new UI. A present one is cast to DefaultProvider to read
        // the toggle, and the terminal feature must also be on.
        boolean newUiEnabled = provider != null && ((DefaultProvider) provider).getFeatureToggleManager().isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_VIPA_NEW_UI);
        VipaPaymentAccessory paymentAccessory = this.accessory.getPaymentAccessory();
        boolean useNewUi = paymentAccessory.isTerminalFeatureEnabled(TerminalFeature.UI_CHANGES_Q3_2021) && newUiEnabled;
        CurrencyWrapper currencyWrapper = this.currencyMapper.getCurrencyWrapper(this.transaction.getCurrency());
        PaymentOptionsScreen paymentOptionsScreen = new PaymentOptionsScreen(currencyWrapper, screenConfig, useNewUi);
        this.accessory.send(paymentOptionsScreen);
    }

    @Override
    public final void onResponse(VipaResponse response, VipaCommand originalEvent) {
        if (originalEvent instanceof VipaCardStatusCommand) {
            // Swipes are ignored once a card result is being handled.
            if (!this.processing) {
                SwipeResult swipeResult = this.cardSwipeDecoder.decode(response.getTlv(), (VipaCardStatusCommand) originalEvent);
                // An incomplete swipe changes nothing. A complete one is stored only if it has
                // card data, but a cancel is attempted either way.
                if (swipeResult.isIncomplete()) {
                    Log.i("VipaNfcTransactionHandler", "received incomplete swipe, ignoring it");
                } else {
                    if (swipeResult.hasCardData()) {
                        this.swipeResult = swipeResult;
                    }
                    // A swipe before the timeout is only stored. For example: the swipe arrives
                    // while timedOut is false, so nothing is sent. The next solicited empty reply
                    // sets timedOut and sends the cancel, and the following confirmation reaches
                    // handleCancelResponse, which reports onCardSwiped.
                    sendCancelOnce();
                }
            }
        } else if (originalEvent instanceof SolicitedEmptyCommand) {
            // With a swipe cancel pending, this reply is its confirmation. Otherwise it marks the
            // timeout and sends the deferred cancel if a swipe is already stored.
            if (this.cancelRequested) {
                handleCancelResponse();
            } else {
                this.timedOut = true;
                sendCancelOnce();
            }
        } else if (originalEvent instanceof UnsolicitedVipaRequest) {
            handleCancelResponse();
        } else if (originalEvent instanceof KeyPressedResponseDef) {
            if (this.processing) {
                return;
            }
            this.pinKey = KeyPressedResponseDef.parseKey(response.getTlv());
            // CANCEL goes through cancelTransaction. BACKSPACE with consumer choice sends a cancel
            // without setting any flag, so the later confirmation falls through to
            // onConsumerChoiceBack when no swipe is stored.
            if (this.pinKey.equals(KeyPressedResponseDef.PinKey.CANCEL)) {
                cancelTransaction();
            } else if (this.pinKey.equals(KeyPressedResponseDef.PinKey.BACKSPACE) && ConsumerChoiceHelper.isConsumerChoiceEnabled(this.processingOptions, this.transaction)) {
                this.accessory.send(new CancelCommand());
            }
        } else if (originalEvent instanceof OnlineAuthorisationItemsParser) {
            this.lastResponse = response;
            this.lastEvent = originalEvent;
            // The reply is saved first because handleOnlineAuth may run only after the shopper
            // language is chosen; its guards are checked at that point.
            runWithShopperLanguage(response, this::handleOnlineAuth);
        } else if (originalEvent instanceof CompletionCommand) {
            // A pending swipe cancel or a stored swipe makes this template void, and the swipe
            // path reports the outcome instead.
            if (this.cancelRequested || this.swipeResult != null) {
                return;
            }
            this.processing = true;
            DefaultPaymentDetails defaultPaymentDetails2 = (DefaultPaymentDetails) this.transaction.getPaymentDetails();
            // The declined template is applied only when no online step was requested. After an
            // online step, only the completion TLV is processed.
            if (!this.usedMagstripe) {
                defaultPaymentDetails2.setSource(PaymentDetailsSource.NFC_ICC);
                byte[] templateData = TlvUtils.getTemplateBytes(response.getTlv(), TagMpiVipaTemplateTransactionDeclined.TAG_BYTES);
                this.transactionDataWriter.applyTemplateData(this.transaction, templateData);
            }
            this.transactionDataWriter.processCompletion(this.transaction, response.getTlv(), (CompletionCommand) originalEvent);
            // This decline passes additionalInfo; the other decline paths pass null.
            this.callback.onDeclined(this, this.transaction, this.additionalInfo);
        } else if (originalEvent instanceof VipaTransactionApprovedExtractor) {
            if (this.cancelRequested || this.swipeResult != null) {
                return;
            }
            this.processing = true;
            this.lastResponse = response;
            this.lastEvent = originalEvent;
            // Refunds and other types share this template, and handleRefundApproval decides
            // between them, possibly after language selection.
            runWithShopperLanguage(response, this::handleRefundApproval);
        } else if (originalEvent instanceof TemplateItemsParserB) {
            if (this.cancelRequested || this.swipeResult != null) {
                return;
            }
            this.processing = true;
            DefaultPaymentDetails defaultPaymentDetails3 = (DefaultPaymentDetails) this.transaction.getPaymentDetails();
            defaultPaymentDetails3.setSource(PaymentDetailsSource.NFC_MAGSTRIPE);
            byte[] templateData = TlvUtils.getTemplateBytes(response.getTlv(), VipaNfcMagstripeTemplate.TAG_BYTES);
            // Card data is written before the template is applied here. The variant below applies
            // the template first.
            this.transactionDataWriter.processCardData(this.transaction, response.getTlv(), (TemplateItemsParserB) originalEvent);
            this.transactionDataWriter.applyTemplateData(this.transaction, templateData);
            this.usedMagstripe = true;
            this.callback.requestOnlineAuthorization(this.transaction, (AdditionalInfo) null);
        } else if (originalEvent instanceof TemplateItemsParserA) {
            if (this.cancelRequested || this.swipeResult != null) {
                return;
            }
            this.processing = true;
            ((DefaultPaymentDetails) this.transaction.getPaymentDetails()).setSource(PaymentDetailsSource.NFC_MAGSTRIPE);
            byte[] templateData = TlvUtils.getTemplateBytes(response.getTlv(), VipaNfcMagstripeRefundTemplate.TAG_BYTES);
            this.transactionDataWriter.applyTemplateData(this.transaction, templateData);
            this.transactionDataWriter.processCardData(this.transaction, response.getTlv(), (TemplateItemsParserA) originalEvent);
            ((DefaultPaymentDetails) this.transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
            this.usedMagstripe = true;
            this.callback.requestOnlineAuthorization(this.transaction, (AdditionalInfo) null);
        } else if ((originalEvent instanceof UnsolicitedEmptyCommand) && this.usedMagstripe) {
            // The status set by the online step decides the outcome. PENDING, APPROVED or ACCEPTED
            // count as approved, ERROR reports the transaction's own error, and any other status
            // is a decline.
            if (this.transaction.getStatus() == TransactionStatus.PENDING || this.transaction.getStatus() == TransactionStatus.APPROVED || this.transaction.getStatus() == TransactionStatus.ACCEPTED) {
                this.callback.onApproved(this, this.transaction);
            } else if (this.transaction.getStatus() == TransactionStatus.ERROR) {
                this.callback.onError(this, this.transaction, this.transaction.getError());
            } else {
                this.callback.onDeclined(this, this.transaction, (AdditionalInfo) null);
            }
        }
    }

    // Cancels the NFC read once the terminal timed out and a swiped card is available.
    private void sendCancelOnce() {
        // cancelRequested makes this fire at most once, whichever of the swipe and the timeout
        // arrives second.
        if (!this.cancelRequested && this.timedOut && this.swipeResult != null) {
            this.cancelRequested = true;
            this.accessory.send(new CancelCommand());
        }
    }

    private void handleCancelResponse() {
        // Causes are checked in priority order: a recorded cancel reason, then a user CANCEL key,
        // a stored swipe, and finally a consumer-choice BACKSPACE. A user cancel therefore beats a
        // swipe taken at the same time.
        AbstractCardProcessingModule.CancelReason cancelReason = this.cancelReason;
        if (cancelReason != null) {
            this.callback.onCanceled(this, this.transaction, cancelReason);
        } else if (KeyPressedResponseDef.PinKey.CANCEL.equals(this.pinKey)) {
            // When the earlier key press sent the cancel itself, cancelSent is already true, so
            // this reports onCanceled instead of sending again.
            cancelTransaction();
        } else if (this.swipeResult != null) {
            this.callback.onCardSwiped(this, this.transaction, this.swipeResult.getCardData(), this.swipeResult.getSwipeSource());
        } else if (KeyPressedResponseDef.PinKey.BACKSPACE.equals(this.pinKey) && ConsumerChoiceHelper.isConsumerChoiceEnabled(this.processingOptions, this.transaction)) {
            this.callback.onConsumerChoiceBack(this, this.transaction);
        } else {
            // A confirmation with no matching cause is only logged, and no callback fires.
            Log.w("VipaNfcTransactionHandler", "Got a VipaCancelNfcTransactionResponseDef message without having received card data prior or a cancel reason.");
        }
    }

    private void cancelTransaction() {
        // While a swipe cancel is in flight, only the reason is recorded for the coming
        // confirmation. Once this handler has sent its own cancel, a repeat call reports
        // onCanceled; the first call only sends CancelCommand. Example: on the CANCEL key,
        // cancelSent becomes true and the cancel goes out. The confirmation then reaches
        // handleCancelResponse, which sees pinKey CANCEL and calls here again, now reporting
        // USER_CANCELED.
        if (this.cancelRequested) {
            this.cancelReason = AbstractCardProcessingModule.CancelReason.USER_CANCELED;
        } else if (this.cancelSent) {
            this.callback.onCanceled(this, this.transaction, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
        } else {
            this.cancelSent = true;
            this.accessory.send(new CancelCommand());
        }
    }

    private void handleRefundApproval() {
        // A contactless approval on a refund is still sent online. The source becomes NFC_ICC, and
        // card data is written before the approved template. Online PIN is requested if the
        // verification is PIN_ONLINE, otherwise online authorization, and usedMagstripe is set
        // either way so the final event gets handled. Other types are approved straight from the
        // template.
        if (this.transaction.getType() == TransactionType.REFUND) {
            Log.e("VipaNfcTransactionHandler", "handling refund approval");
            ((DefaultPaymentDetails) this.transaction.getPaymentDetails()).setSource(PaymentDetailsSource.NFC_ICC);
            byte[] templateData = TlvUtils.getTemplateBytes(this.lastResponse.getTlv(), TagMpiVipaTemplateTransactionApproved.TAG_BYTES);
            this.transactionDataWriter.processCardData(this.transaction, this.lastResponse.getTlv(), (VipaTransactionApprovedExtractor) this.lastEvent);
            this.transactionDataWriter.applyTemplateData(this.transaction, templateData);
            if (((DefaultPaymentDetails) this.transaction.getPaymentDetails()).getCustomerVerificationDetailed() != PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE) {
                this.usedMagstripe = true;
                this.callback.requestOnlineAuthorization(this.transaction, (AdditionalInfo) null);
                return;
            }
            this.usedMagstripe = true;
            this.callback.requestOnlinePin(this.transaction);
            return;
        }
        this.transactionDataWriter.processApproval(this.transaction, this.lastResponse.getTlv(), (VipaTransactionApprovedExtractor) this.lastEvent);
        this.callback.onApproved(this, this.transaction);
    }

    @Override
    public final void onError(MposError error) {
    }

    @Override
    public final void onErrorResponse(VipaResponse response) {
        // ErrorMapper maps the status words and reports through the callback, using this handler
        // and the current transaction.
        ErrorMapper.handleStatusWords(response.getSw1(), response.getSw2(), this, this.transaction, this.callback);
    }

    public final void setTransaction(DefaultTransaction transaction) {
        // Replaces the transaction used by later events and by the final status check.
        this.transaction = transaction;
    }

    /**
     * Reports on the transaction passed in, not the field. A failed result is a decline; otherwise
     * APPROVED and DECLINED map directly, and every other listed status is an error naming an
     * invalid gateway state.
     */
    public final void onTransactionResult(DefaultTransaction transaction, boolean success) {
        if (!success) {
            this.callback.onDeclined(this, transaction, (AdditionalInfo) null);
            return;
        }
        switch (transaction.getStatus()) {
            case APPROVED:
                this.callback.onApproved(this, transaction);
                return;
            case DECLINED:
                this.callback.onDeclined(this, transaction, (AdditionalInfo) null);
                return;
            case PENDING:
            case ABORTED:
            case ACCEPTED:
            case ERROR:
            case INCONCLUSIVE:
            case INITIALIZED:
            case UNKNOWN:
                this.callback.onError(this, transaction, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "The gateway return with an invalid transaction state"));
                break;
            default:
                break;
        }
    }

    private void runWithShopperLanguage(VipaResponse response, Runnable onDone) {
        List preferredLanguages = PreferredLanguageExtractor.extract(response.getTlv());
        List appLanguages = this.accessory.getPaymentAccessory().getCardAppConfiguration().getSupportedLanguages();
        // Selection is requested only when the option is set and both the card's preferred
        // languages and the app's supported languages are non-empty. The callback is given onDone
        // to run afterwards; otherwise onDone runs at once.
        if (this.processingOptions.contains(ProcessingOptions.Behavior.USE_SHOPPER_LANGUAGE_FOR_ACCESSORY_PROMPTS) && !preferredLanguages.isEmpty() && !appLanguages.isEmpty()) {
            this.callback.selectShopperLanguage(preferredLanguages, appLanguages, onDone);
        } else {
            onDone.run();
        }
    }

    private void handleOnlineAuth() {
        // The guards are checked here rather than before language selection. If selection
        // completes later, a cancel or swipe that lands in between still stops the online step.
        if (this.cancelRequested || this.swipeResult != null) {
            return;
        }
        this.processing = true;
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) this.transaction.getPaymentDetails();
        defaultPaymentDetails.setSource(PaymentDetailsSource.NFC_ICC);
        byte[] templateData = TlvUtils.getTemplateBytes(this.lastResponse.getTlv(), TagMpiVipaTemplateOnlineAuthorisationRequired.TAG_BYTES);
        this.transactionDataWriter.processCardData(this.transaction, this.lastResponse.getTlv(), (OnlineAuthorisationItemsParser) this.lastEvent);
        this.transactionDataWriter.applyTemplateData(this.transaction, templateData);
        // When online processing is unavailable, usedMagstripe stays false, so a later final
        // UnsolicitedEmptyCommand is ignored.
        if (!this.callback.canProcessOnline(this.transaction)) {
            this.callback.onOnlineProcessingUnavailable(this, this.transaction);
        } else if (defaultPaymentDetails.getCustomerVerificationDetailed() == PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE) {
            this.usedMagstripe = true;
            this.callback.requestOnlinePin(this.transaction);
        } else {
            this.usedMagstripe = true;
            this.callback.requestOnlineAuthorization(this.transaction, this.additionalInfo);
        }
    }
}
