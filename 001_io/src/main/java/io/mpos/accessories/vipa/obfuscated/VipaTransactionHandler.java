/*
 * Runs one card transaction on the accessory from start to final result and reports each outcome
 * to a TransactionCallback. start sends a TransactionStartRequest. Each reply is routed by the
 * type of command it answers to a private handler. Those handlers feed reply data into
 * CardDataProcessor, then either send the next command, such as an AuthorizationCommand or
 * AbortState, or tell the callback to complete, continue, finish or fail. The terminal-risk stage
 * decides the path: a single application goes on, possibly after a language prompt, while zero or
 * several applications are filtered and sent back for selection. Data from that stage is kept in
 * fields for the later steps, and the handler stays registered on the event bus from construction
 * until dispose.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.displayupdate.infoscreen.AdditionalInfo;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.vipa.AccessoryIo;
import io.mpos.accessories.vipa.util.CurrencyResolver;
import io.mpos.accessories.vipa.util.TlvUtil;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.DisplayHtmlDataType;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.config.DelayConfigKt;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.BypassedVerificationMethod;
import io.mpos.shared.paymentdetails.DefaultApplicationInformation;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.evaluator.AidEvaluator;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationList;
import io.mpos.specs.emv.TagApplicationPrimaryAccountNumber;
import io.mpos.specs.emv.TagTrack2EquivalentData;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.PreferredLanguageExtractor;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionApproved;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public final class VipaTransactionHandler implements VipaStepHandler {
    // Injected
    private CurrencyResolver currencyResolver;
    /**
     * Turns reply data into transaction and payment-details values, and answers the PIN-bypass and
     * test-card checks the handler branches on.
     */
    private CardDataProcessor cardProcessor;
    private ErrorMapper errorMapper;
    private Date date;
    private DefaultTransaction transaction;
    private AccessoryIo accessory;
    private final EnumSet<ProcessingOptions.Behavior> processingOptions;
    private TransactionCallback transactionCallback;
    private AidEvaluator aidEvaluator;

    // Internal
    private AdditionalInfo additionalInfo;
    /**
     * Kept so continueWithApplication can later pass it to applyTerminalRisk. Like lastResponse
     * and applicationInfo, it is set only when exactly one application came back.
     */
    private TerminalRiskCommand trmStage;
    private DefaultApplicationInformation applicationInfo;
    /**
     * Cleared on each terminal-risk reply and set only just before aborting on an empty
     * application list, so handleError can recognise the reply to that abort.
     */
    private boolean offlinePinPending;
    /**
     * Set once a terminal-risk reply holds anything other than one application, and never cleared.
     * It later decides whether a P400 shows a processing screen.
     */
    private boolean multipleApplications;
    /**
     * Stored because continueWithApplication may run later, from the language prompt's callback,
     * and still needs the terminal-risk reply.
     */
    private VipaResponse lastResponse;

    public VipaTransactionHandler(
            CurrencyResolver currencyResolver,
            CardDataProcessor cardProcessor,
            ErrorMapper errorMapper,
            Date date,
            DefaultTransaction transaction,
            AccessoryIo accessory,
            AidEvaluator aidEvaluator,
            EnumSet<ProcessingOptions.Behavior> processingOptions,
            TransactionCallback transactionCallback
    ) {
        this.currencyResolver = currencyResolver;
        this.cardProcessor = cardProcessor;
        this.errorMapper = errorMapper;
        this.date = date;
        this.transaction = transaction;
        this.accessory = accessory;
        this.aidEvaluator = aidEvaluator;
        this.processingOptions = processingOptions;
        this.transactionCallback = transactionCallback;

        // Collects extra notes such as test-card info; this same object is passed to
        // completeTransaction and finishTransaction.
        this.additionalInfo = new AdditionalInfo(DelayConfigKt.delayConfigDefault());

        // Register for events
        BusProvider.getInstance().register(this);
    }

    @Override
    public final Collection<? extends VipaCommand> getCommands() {
        return Arrays.asList(new TerminalRiskCommand(), new OnlineAuthorisationItemsParser(), new VipaTransactionApprovedExtractor(), new CompletionCommand(), new ApplicationSelectionCommand());
    }

    @Override
    public final void start() {
        CurrencyWrapper currency = this.currencyResolver.resolve(this.transaction.getCurrency());

        // External display is required only if the accessory supports YELLOW_KEY_ON_NFC and its
        // card app configuration puts application selection on an external display. In that case
        // the start request asks for the application list with RETRIEVE; otherwise it uses
        // UNKNOWN.
        final boolean externalDisplayRequired = this.accessory.getAccessory().getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.YELLOW_KEY_ON_NFC) && this.accessory.getAccessory().getCardAppConfiguration().isAppSelectDisplayExternal();
        final TagApplicationList.ApplicationListAction action = externalDisplayRequired ? TagApplicationList.ApplicationListAction.RETRIEVE : TagApplicationList.ApplicationListAction.UNKNOWN;
        final TransactionStartRequest startRequest = new TransactionStartRequest(this.transaction.getType(), this.transaction.getAmount(), currency, this.date, action);
        this.accessory.sendCommand(startRequest);
    }

    @Override
    public final void handleResponse(VipaResponse response, VipaCommand originatingCommand) {
        // Dispatch goes by the class of the answered command. A reply to a command not checked
        // here falls through every test and is ignored.
        if (originatingCommand instanceof TerminalRiskCommand) {
            this.handleTrm((TerminalRiskCommand)originatingCommand, response);
            return;
        }
        if (originatingCommand instanceof OnlineAuthorisationItemsParser) {
            this.handleOnlineParser((OnlineAuthorisationItemsParser)originatingCommand, response);
            return;
        }
        if (originatingCommand instanceof CompletionCommand) {
            this.handleCompletion((CompletionCommand)originatingCommand, response);
            return;
        }
        if (originatingCommand instanceof VipaTransactionApprovedExtractor) {
            this.handleTransactionApproved((VipaTransactionApprovedExtractor)originatingCommand, response);
            return;
        }
        if (originatingCommand instanceof ApplicationSelectionCommand) {
            this.handleApplicationSelection((ApplicationSelectionCommand)originatingCommand, response);
            return;
        }
    }

    @Override
    public final void handleError(VipaResponse response) {
        // The cast lets the byte from getSw1 match 0x9f, which is out of byte range as an int
        // literal, while 0x41 fits as it is. After an abort for an empty application list, a 9F41
        // reply finishes the transaction with no additional info instead of being mapped as an
        // error.
        if (this.offlinePinPending && response.getSw1() == (byte) 0x9f && response.getSw2() == 0x41) {
            this.transactionCallback.finishTransaction(this, this.transaction, null);
            return;
        }

        // All other status words go to ErrorMapper, which is given the transaction and the
        // callback to report the outcome.
        ErrorMapper.handleStatusWords(response.getSw1(), response.getSw2(), this, this.transaction, this.transactionCallback);
    }

    @Override
    public final void handleFailure(MposError error) {
        // Failures need no handling in this step.
    }

    private void handleTrm(TerminalRiskCommand command, VipaResponse response) {
        Log.i("VipaTransactionHandler", "handling trm stage now");

        // Cleared first so an abort from an earlier pass cannot make a later 9F41 reply finish the
        // transaction.
        this.offlinePinPending = false;

        // Extract
        List<DefaultApplicationInformation> extractedApplications = command.extractApplications(response.getTlv());

        // Check if only one application is returned
        if (extractedApplications.size() == 1) {
            DefaultApplicationInformation application = extractedApplications.get(0);
            this.lastResponse = response;
            this.trmStage = command;
            this.applicationInfo = application;
            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) this.transaction.getPaymentDetails();
            // Marks the payment details as chip-sourced before any card data is applied.
            paymentDetails.setSource(PaymentDetailsSource.ICC);
            List<String> supportedLanguages = PreferredLanguageExtractor.extract(response.getTlv());
            List<String> languages = this.accessory.getAccessory().getCardAppConfiguration().getSupportedLanguages();

            // The language prompt runs only if the shopper-language option is on and both the
            // card's preferred languages and the accessory's supported languages are non-empty.
            // For example, a card listing two languages with an accessory listing none goes
            // straight on.
            if (!this.processingOptions.contains(ProcessingOptions.Behavior.USE_SHOPPER_LANGUAGE_FOR_ACCESSORY_PROMPTS) || supportedLanguages.size() == 0 || languages.size() == 0) {
                this.continueWithApplication();
                return;
            }

            // continueWithApplication runs from the prompt's callback, which is why the reply,
            // command and application were stored in fields above.
            this.transactionCallback.promptLanguage(
                    supportedLanguages,
                    languages,
                    () -> this.continueWithApplication());
        }
        else {
            // Reached with zero applications as well as with several, since only a count of
            // exactly one takes the first branch.
            this.multipleApplications = true;
            List<DefaultApplicationInformation> filteredApplications = this.aidEvaluator.evaluate(extractedApplications);
            if (filteredApplications.isEmpty()) {
                Log.e("VipaTransactionHandler", "Applications list is empty. Something is seriously wrong! Declining transaction.");
                // Set before the abort so that the abort's 9F41 reply is finished in handleError
                // rather than mapped as an error.
                this.offlinePinPending = true;
                this.abortTransaction();
                return;
            }
            this.selectApplication(filteredApplications);
        }
    }

    private void handleOnlineParser(OnlineAuthorisationItemsParser command, VipaResponse response) {
        this.cardProcessor.applyOnlineResult(this.transaction, response.getTlv(), command);

        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) this.transaction.getPaymentDetails();
        // Both flags are read before applyPaymentDetails, so the branch uses the verification
        // method as it stood right after the online result was applied.
        boolean onlinePinRequested = paymentDetails.getCustomerVerificationDetailed() == PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE;
        boolean bypassPin = this.cardProcessor.requiresPinBypass(paymentDetails);
        this.applyPaymentDetails(paymentDetails);
        // Bypass takes priority over an online-PIN request: PIN is recorded as bypassed, any PIN
        // verification method drops to NONE, and the transaction completes without asking for a
        // PIN.
        if (bypassPin) {
            paymentDetails.addBypassedVerificationMethods(Collections.singletonList(BypassedVerificationMethod.PIN));
            if (paymentDetails.getCustomerVerificationDetailed().isPin()) {
                paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
            }
            this.transactionCallback.completeTransaction(this.transaction, this.additionalInfo);
        }
        else if (onlinePinRequested) {
            this.transactionCallback.requestOnlinePin(this.transaction);
        }
        else {
            this.transactionCallback.completeTransaction(this.transaction, this.additionalInfo);
        }
    }

    private void handleCompletion(CompletionCommand command, VipaResponse response) {
        this.cardProcessor.applyCompletion(this.transaction, response.getTlv(), command);
        this.applyPaymentDetails((DefaultPaymentDetails) this.transaction.getPaymentDetails());

        // The status left by applyCompletion decides between failing with the transaction's own
        // error and finishing with the collected additional info.
        if (this.transaction.getStatus() == TransactionStatus.ERROR) {
            this.transactionCallback.failTransaction(this, this.transaction, this.transaction.getError());
        } else {
            this.transactionCallback.finishTransaction(this, this.transaction, this.additionalInfo);
        }
    }

    private void handleTransactionApproved(VipaTransactionApprovedExtractor command, VipaResponse response) {
        // Refunds are settled from this reply: card data comes from the bytes of the
        // transaction-approved template, then refund data is applied. Other transaction types
        // apply the approval and continue.
        if (this.transaction.getType() == TransactionType.REFUND) {
            DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails)this.transaction.getPaymentDetails();
            defaultPaymentDetails.setSource(PaymentDetailsSource.ICC);
            final TlvObject tlvs = response.getTlv();
            byte[] mpiVipaTemplateTransactionApproved = TlvUtil.extractBytes(tlvs, TagMpiVipaTemplateTransactionApproved.TAG_BYTES);

            cardProcessor.applyCardData(this.transaction, mpiVipaTemplateTransactionApproved);

            this.cardProcessor.applyRefund(this.transaction, response.getTlv(), command);
            if (((DefaultPaymentDetails) this.transaction.getPaymentDetails()).getCustomerVerificationDetailed() == PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE) {
                this.transactionCallback.requestOnlinePin(this.transaction);
            }
            else {
                // Completes with no additional info; applyPaymentDetails is not called on this
                // path, so no test-card note is added here.
                this.transactionCallback.completeTransaction(this.transaction, null);
            }
        }
        else {
            this.cardProcessor.applyApproval(this.transaction, response.getTlv(), command);
            this.transactionCallback.continueWithTransaction(this, this.transaction);
        }
    }

    private void handleApplicationSelection(ApplicationSelectionCommand command, VipaResponse response) {
        // Only WAITING_FOR_APPLICATION_SELECTION has an effect, and it flags manual application
        // selection; any other status leaves the payment details unchanged.
        ApplicationSelectionCommand.ApplicationSelectionStatus applicationSelectionStatus = ApplicationSelectionCommand.parseStatus(response.getTlv());
        if (applicationSelectionStatus == ApplicationSelectionCommand.ApplicationSelectionStatus.WAITING_FOR_APPLICATION_SELECTION) {
            DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails)this.transaction.getPaymentDetails();
            defaultPaymentDetails.setManualApplicationSelection(true);
        }
    }

    private void applyPaymentDetails(DefaultPaymentDetails paymentDetails) {
        // Bypass is evaluated before applyVerificationResult, so it reflects the details as they
        // were passed in.
        boolean bypassPin = this.cardProcessor.requiresPinBypass(paymentDetails);
        this.cardProcessor.applyVerificationResult(paymentDetails);

        paymentDetails.getCustomerVerificationDetailed().isOfflinePin();
        boolean testCard = this.cardProcessor.isTestCard(paymentDetails);

        if (!bypassPin && this.processingOptions.contains(ProcessingOptions.Behavior.DISPLAY_OFFLINE_PIN_RESULT)) {
        }

        // Test-card info is added only when the DISPLAY_TEST_CARD option is set and the card
        // processor flags the card as a test card.
        if (this.processingOptions.contains(ProcessingOptions.Behavior.DISPLAY_TEST_CARD) && testCard) {
            this.additionalInfo.addTestCardInfo();
        }
    }

    private void continueWithApplication() {
        VipaResponse response = this.lastResponse;
        TlvObject tlv = response.getTlv();
        // Selection is needed when the stored reply carries neither Track 2 Equivalent Data nor
        // the PAN; either tag alone is enough to go on with the stored application.
        boolean requiresApplicationSelection = TagExtractor.extractFirstPrimitive(TagTrack2EquivalentData.TAG_BYTES, tlv) == null && TagExtractor.extractFirstPrimitive(TagApplicationPrimaryAccountNumber.TAG_BYTES, tlv) == null;
        if (requiresApplicationSelection) {
            final DefaultApplicationInformation application = this.applicationInfo;
            List<DefaultApplicationInformation> applications = new ArrayList<>();
            applications.add(application);
            // Wraps the one stored application in a list, the same form the multi-application path
            // sends.
            this.selectApplication(applications);
        }
        else {
            this.cardProcessor.applyTerminalRisk(this.transaction, this.lastResponse.getTlv(), this.trmStage);
            // The application identifier is held as a hex string and converted to bytes before it
            // is applied as card data.
            byte[] aid = ByteHelper.fromHexString(this.applicationInfo.getApplicationIdentifier());
            this.cardProcessor.applyCardData(this.transaction, aid);

            // When the callback reports no online flow, the accessory is told to abort and the
            // transaction finishes without a display update.
            if (this.transactionCallback.isOnlineFlow(this.transaction)) {
                if (this.multipleApplications && this.accessory.getAccessory().getType() == AccessoryType.VERIFONE_P400_VIPA) {
                    // Show the processing screen on the P400 when the card offered multiple applications
                    PaymentAccessory accessoryTextFacility = this.accessory.getAccessory();

                    // Builds centred, localized processing-prompt lines for this accessory, with a
                    // sub-prompt chosen from the transaction type.
                    String[] core = LocalizationServer.getInstance().getCenteredLocalizationArray(
                            new LocalizationPromptParameters.Builder(LocalizationPrompt.PROCESSING_TRANSACTION)
                                    .initFromPaymentAccessory(accessoryTextFacility)
                                    .arguments()
                                    .subPromptFromTransactionTypeAndWorkflowType(this.transaction.getType(), null)
                                    .build()
                    );
                    DisplayHtmlData displayHtmlData = new DisplayHtmlData.Builder(core, new DisplayHtmlDataType.StandardType.Processing(this.transaction.getCurrency(), this.transaction.getAmount())).build();
                    // Both outcomes call completeTransaction, so a failed display never stops the
                    // authorization from being sent.
                    accessoryTextFacility.displayText(displayHtmlData, new GenericOperationSuccessFailureListener() {
                        @Override
                        public final void onOperationSuccess(Object source, Object normalData) {
                            completeTransaction();
                        }

                        @Override
                        public final void onOperationFailure(Object source, MposError error) {
                            completeTransaction();
                        }
                    });
                }
                else {
                    this.completeTransaction();
                }
            }
            else {
                this.abortTransaction();
                this.transactionCallback.finishWithoutDisplay(this, this.transaction);
            }
        }
    }

    // Utils
    void completeTransaction() {
        // Returns early once the callback reports the transaction as completed, so a second
        // authorization is not sent.
        if (this.transactionCallback.isAlreadyCompleted(this.transaction)) {
            return;
        }
        boolean core = this.transaction.getMode() == TransactionMode.OFFLINE;
        // The flag is true for offline mode and is passed to either factory. For example, an
        // offline transaction marked to overwrite its type to refund gets createRefund(true, the
        // accessory's refund type).
        AuthorizationCommand authorizationCommand = this.transaction.isOverwriteTypeToRefund() ? AuthorizationCommand.createRefund(core, this.accessory.getAccessory().getRefundType()) : AuthorizationCommand.createForOffline(core);

        this.accessory.sendCommand(authorizationCommand);
    }

    private void abortTransaction() {
        this.accessory.sendCommand(new AbortState());
    }

    private void selectApplication(List<DefaultApplicationInformation> applicationInformations) {
        // Used both for the filtered multi-application list and for the single stored application
        // that still needs selection.
        AuthorizationCommand authorizationCommand = AuthorizationCommand.createWithApplications(applicationInformations);
        this.accessory.sendCommand(authorizationCommand);
    }

    /**
     * Maps the gateway result onto the callback. A failed result finishes with no additional info.
     * With an ok result, APPROVED continues, DECLINED finishes, and each other listed status fails
     * with SERVER_INVALID_RESPONSE.
     */
    public final void handleResult(DefaultTransaction transaction, boolean resultOk) {
        if (!resultOk) {
            this.transactionCallback.finishTransaction(this, transaction, null);
        }
        else {
            TransactionStatus status = transaction.getStatus();
            switch (status) {
                case APPROVED: {
                    this.transactionCallback.continueWithTransaction(this, transaction);
                    return;
                }
                case DECLINED: {
                    this.transactionCallback.finishTransaction(this, transaction, null);
                    return;
                }
                case ACCEPTED:
                case UNKNOWN:
                case ABORTED:
                case ERROR:
                case INCONCLUSIVE:
                case INITIALIZED:
                case PENDING:
                {
                    this.transactionCallback.failTransaction(this, transaction, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "The gateway return with an invalid transaction state"));
                }
            }
        }
    }

    /**
     * Undoes the event-bus registration made in the constructor.
     */
    @Override
    public final void dispose() {
        // Unregister from events
        BusProvider.getInstance().unregister(this);
    }
}
