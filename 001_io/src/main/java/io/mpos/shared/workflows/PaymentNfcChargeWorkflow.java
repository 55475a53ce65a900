/*
 * Runs a contactless charge on a payment accessory. It shows the present-card prompt, starts an
 * NFC transaction on the card processing module, and routes each listener callback to an end
 * result: approve, void, abort, error, start over or fallback. When the reader asks for online
 * authorization, three workflow fragments run in order, each built, stored in workflowFragment and
 * started with a(): the fragment from the fragment factory, then g, then io.mpos.a.m.c.e. A
 * signature step through q may follow. The flag contactlessCardPresented is cleared on start and
 * set once the terminal reaches a decision; after that, alternative-card callbacks are ignored.
 */
package io.mpos.shared.workflows;

import bolts.Task;

import io.mpos.a.f.c;
import io.mpos.a.m.c.g;
import io.mpos.a.m.c.i;
import io.mpos.a.m.c.j;
import io.mpos.a.m.c.q;
import io.mpos.a.m.e.a;
import io.mpos.a.m.e.e;
import io.mpos.a.m.e.f;
import io.mpos.a.m.g.a_2;
import io.mpos.a.m.g.p;
import io.mpos.a.m.j.b;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.TransactionFlags;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Implements the base workflow's hooks internalStart, step3_1_execute, step4_signature and
 * handleEmvError. Every other step is private and is reached only through these hooks or through
 * the listener and fragment callbacks created inside them.
 */
public class PaymentNfcChargeWorkflow extends a_2 {

    private static final String TAG = "PaymentNfcChargeWorkflow";

    private static final long CARD_NOT_SUPPORTED_TIMEOUT = 5000L;
    /**
     * Delay in milliseconds that emvError waits on a background thread before it calls
     * handleEmvError. A fallback decision is therefore made 2000 ms after the reader reports the
     * error.
     */
    private static final long FALLBACK_TIMEOUT = 2000L;
    /**
     * Set by inTerminalApproval, inTerminalDecline and inTerminalOnlineAuthorization. Once the
     * card has produced a terminal outcome, step4_alternativeCardPresented returns early, so a
     * later alternativeCard callback cannot switch the flow to another interface.
     */
    private boolean contactlessCardPresented;

    public PaymentNfcChargeWorkflow(c fragmentFactory, Configuration configuration, Locale locale, DefaultTransaction transaction, i workflowListener) {
        super(fragmentFactory, configuration, locale, transaction, workflowListener);
    }

    @Override
    protected void internalStart() {
        Log.i(TAG, "starting...");
        // Cleared on every start so that a value left by an earlier run of this instance cannot
        // make step4_alternativeCardPresented ignore a card.
        contactlessCardPresented = false;
        // Runs before the present-card prompt is shown, so any idle-screen timeout that is still
        // pending on the display is cancelled before the prompt appears.
        this.transaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        step2_1_displayPresentCard();
    }

    private void step2_1_displayPresentCard() {
        // The state becomes AWAITING_CARD before anything is shown, so listeners see it even when
        // the display call fails.
        this.transaction.propagateStateChange(TransactionState.AWAITING_CARD);

        AbstractPaymentAccessory accessory = this.transaction.getAccessory();

        // With NO_NFC_START_DISPLAY, the prompt is sent without a listener and the NFC transaction
        // starts at once. Otherwise the start waits for the prompt's success callback, and a
        // display failure ends the transaction with ERROR_TERMINAL_ERROR before the reader is ever
        // started.
        if (accessory.getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.NO_NFC_START_DISPLAY)) {
            p.a(accessory, LocalizationPrompt.PRESENT_CARD, null, this.transaction.getType(), createAmountString());
            step2_2_startTransaction();
        } else {
            p.a(accessory, new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
                @Override
                public void onOperationSuccess(Accessory accessory, LocalizationPrompt returnValue) {
                    step2_2_startTransaction();
                }

                @Override
                public void onOperationFailure(Accessory accessory, MposError error) {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
                }
            }, LocalizationPrompt.PRESENT_CARD, createAmountString());
        }
    }

    private void step2_2_startTransaction() {

        // The allowed interfaces come from b.a, applied to the processing options and to the set
        // {MAGSTRIPE, ICC}. The result is handed to startNFCTransaction as the interfaces this NFC
        // transaction may use.
        EnumSet<AbstractCardProcessingModule.ActiveInterface> supportedNfcInterfaces = b.a(getConfiguration().getProcessingOptionsContainer(),
                EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE, AbstractCardProcessingModule.ActiveInterface.ICC));

        // Opens a profiler measurement. Each terminal callback below closes it (alternativeCard,
        // approved, declined, onlineAuthorization, cancel, emvError, identified and failure). The
        // callbacks appSelection, pinUpdate, continueAfterIdentification and dccSelection leave it
        // open.
        ProcessingOnDeviceMeasurement.reportBegin(getProfiler());

        this.transaction.getAccessory().getCardProcessingModule().startNFCTransaction(this.transaction, supportedNfcInterfaces,

                new CardProcessingStartTransactionListener() {
                    @Override
                    public void alternativeCard(PaymentAccessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation) {
                        Log.t(TAG, "Workflow!alternativeCard");
                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "alternative card");
                        // This call still runs after contactlessCardPresented is set, but the
                        // method returns early in that case, so only the profiler end takes
                        // effect.
                        step4_alternativeCardPresented(cardType, magstripeInformation);
                    }

                    @Override
                    public void approved(PaymentAccessory accessory, DefaultTransaction transaction) {
                        Log.t(TAG, "Workflow!approved");
                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
                        // The terminal approved without an online round trip. inTerminalApproval
                        // decides from the approval type whether this is a completion after online
                        // authorization or an offline approval.
                        inTerminalApproval();
                    }

                    @Override
                    public void declined(PaymentAccessory accessory, DefaultTransaction transaction) {
                        Log.t(TAG, "Workflow!declined");
                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "declined");
                        inTerminalDecline();
                    }

                    @Override
                    public void onlineAuthorization(PaymentAccessory accessory, DefaultTransaction transaction) {
                        Log.t(TAG, "Workflow!onlineAuthorization");
                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "online auth");
                        // The reader asked for online authorization. This is the only path that
                        // reaches step3_1_execute and the backend fragments.
                        inTerminalOnlineAuthorization();
                    }

                    @Override
                    public void appSelection(PaymentAccessory accessory, DefaultTransaction transaction, List<ApplicationInformation> applicationInformation) {
                        Log.t(TAG, "Workflow!appSelection");
                        /* this workflow does not care about this, nothing to handle here */
                    }

                    @Override
                    public void cancel(PaymentAccessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason reason) {
                        Log.t(TAG, "Workflow!cancel");
                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel");
                        handleStartTransactionCancel(transaction, reason);
                    }

                    @Override
                    public void emvError(PaymentAccessory accessory, DefaultTransaction transaction, final AbstractCardProcessingModule.EmvErrorType emvErrorType, final AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
                        Log.t(TAG, "Workflow!emvError");
                        // The error details are built from the transaction, the EMV error type and
                        // the fallback status before the profiler entry is closed.
                        ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus));
                        // Runs the decision on a background task after FALLBACK_TIMEOUT. If the
                        // sleep is interrupted, InterruptedException ends the task as faulted and
                        // handleEmvError is not called.
                        Task.callInBackground(new Callable<Void>() {
                            @Override
                            public Void call() throws InterruptedException {
                                Thread.sleep(FALLBACK_TIMEOUT);
                                PaymentNfcChargeWorkflow.this.handleEmvError(emvErrorType, fallbackStatus);
                                return null;
                            }
                        });
                    }

                    @Override
                    public void pinUpdate(PaymentAccessory accessory, DefaultTransaction transaction, PinInformation pinInformation, String[] bypass) {
                        Log.t(TAG, "Workflow!pinUpdate");
                        // Only the transaction and PIN information are passed on. The bypass array
                        // plays no part in this workflow.
                        handleStartTransactionPinUpdate(accessory, transaction, pinInformation);
                    }

                    @Override
                    public boolean continueAfterIdentification(PaymentAccessory accessory, DefaultTransaction transaction) {
                        Log.t(TAG, "Workflow!continueAfterIdentification");
                        // The processing options container decides from the identified card's
                        // scheme and source whether identification leads to continued processing.
                        // Its boolean is returned to the reader unchanged.
                        return getConfiguration().getProcessingOptionsContainer().a(transaction.getPaymentDetails().getScheme(), transaction.getPaymentDetails().getSource());
                    }

                    @Override
                    public void identified(PaymentAccessory accessory, DefaultTransaction transaction) {
                        Log.t(TAG, "Workflow!identified");
                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "card not supported");
                        // After identification, this callback ends the workflow with the
                        // CARD_NOT_SUPPORTED fallback value rather than through returnStartOver.
                        returnFallback(io.mpos.a.m.h.c.CARD_NOT_SUPPORTED);
                    }

                    @Override
                    public boolean dccSelection(PaymentAccessory accessory, DefaultTransaction transaction) {
                        Log.t(TAG, "Workflow!dccSelection");
                        return false; // DCC is not offered for NFC
                    }

                    @Override
                    public void failure(PaymentAccessory accessory, DefaultTransaction transaction, MposError error) {

                        Log.t(TAG, "Workflow!failure");
                        ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);
                        inTerminalFailure(transaction, error);

                    }
                });
    }

    /**
     * Records AAC data first, then picks the detail code. If the transaction is already ERROR, the
     * error is passed on without a code. For ErrorType.ACCESSORY_BATTERY_LOW the code is
     * ERROR_TERMINAL_BATTERY_LOW. Anything else gets ERROR_TERMINAL_ERROR. For example, a PENDING
     * transaction with a battery-low error ends with the battery-low code.
     */
    private void inTerminalFailure(DefaultTransaction transaction, MposError error) {

        /* in terminal/card processing errors always assume AAC has been returned instead of ARQC to backend */
        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        p.a(paymentDetailsIccWrapper.getDataAac(), transaction);

        if (transaction.getStatus() == TransactionStatus.ERROR) {
            errorTransaction(error);
        } else if (error.getErrorType() == ErrorType.ACCESSORY_BATTERY_LOW) {
            errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW, error);
        } else {
            errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
        }

    }

    private void handleStartTransactionPinUpdate(PaymentAccessory accessory, DefaultTransaction transaction, PinInformation pinInformation) {

        // setState is called only on the first PIN update, so repeated updates do not set the
        // state again. The PIN information itself is passed on every time.
        if (!TransactionState.AWAITING_PIN.equals(transaction.getState())) {
            transaction.setState(TransactionState.AWAITING_PIN);
        }

        p.a(accessory, pinInformation);
    }

    private void handleStartTransactionCancel(DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason reason) {

        /* in terminal/card processing errors always assume AAC has been returned instead of ARQC to backend */
        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        p.a(paymentDetailsIccWrapper.getDataAac(), transaction);

        // USER_CANCELED maps to ABORTED_SHOPPER_ABORTED and NFC_TIMED_OUT maps to
        // ABORTED_PRESENT_CARD_TIMED_OUT. Any other reason, including null (equals is called on
        // the constant), maps to ABORTED_SHOPPER_REMOVED_CARD.
        if (AbstractCardProcessingModule.CancelReason.USER_CANCELED.equals(reason)) {
            abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
        } else if (AbstractCardProcessingModule.CancelReason.NFC_TIMED_OUT.equals(reason)) {
            abortTransaction(TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT);
        } else {
            abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD);
        }
    }

    private void inTerminalApproval() {
        contactlessCardPresented = true;

        // The approval type is ONLINE only if inTerminalOnlineAuthorization ran earlier in this
        // transaction. An approval without that step goes down the offline branch.
        if (transaction.getFlags().getApprovalType() == TransactionFlags.ApprovalType.ONLINE) {
            inTerminalApproval_Online();
        } else {
            inTerminalApproval_Offline();
        }

    }

    private void inTerminalApproval_Online() {
        Log.d(TAG, "Executing post payment workflow");

        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());

        // The status set by the online step chooses the outcome. PENDING records TC data and goes
        // to the signature step. ACCEPTED or APPROVED records TC data and shows approval. Any
        // other status records AAC data and voids with DECLINED_CARD_OR_TERMINAL_DECLINED.
        switch (transaction.getStatus()) {
            case PENDING:
                p.a(paymentDetailsIccWrapper.getDataTc(), transaction);
                step4_signature();
                break;
            case ACCEPTED:
            case APPROVED:
                p.a(paymentDetailsIccWrapper.getDataTc(), transaction);
                step4_approved();
                break;
            default:
                p.a(paymentDetailsIccWrapper.getDataAac(), transaction);
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
                break;
        }
    }

    /**
     * An offline approval is never accepted. TC data is still recorded, then the transaction ends
     * as an error with ERROR_APPROVED_OFFLINE and an ACCESSORY_ERROR.
     */
    private void inTerminalApproval_Offline() {
        Log.d(TAG, "Transaction falsely approved offline. Voiding transaction");

        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        p.a(paymentDetailsIccWrapper.getDataTc(), transaction);

        errorTransaction(TransactionStatusDetailsCodes.ERROR_APPROVED_OFFLINE,
                new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The reader incorrectly approved the transaction offline"));
    }

    private void inTerminalDecline() {
        Log.d(TAG, "Transaction declined");
        contactlessCardPresented = true;

        // An online decline of a transaction marked REPLACEMENT (set in the replaced callback of
        // step3_1_execute) clears unableToGoOnline and asks for the card again. Other online
        // declines void. A non-online decline goes to the offline branch.
        if (transaction.getFlags().getApprovalType() == TransactionFlags.ApprovalType.ONLINE) {
            if (transaction.getFlags().getTransactionGeneration() == TransactionFlags.TransactionGeneration.REPLACEMENT) {
                transaction.setUnableToGoOnline(false);
                inTerminalDecline_OnlineRestart();
            } else {
                inTerminalDecline_Online();
            }
        } else {
            inTerminalDecline_Offline();
        }
    }

    private void inTerminalDecline_Online() {
        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        p.a(paymentDetailsIccWrapper.getDataAac(), transaction);
        voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
    }

    private void inTerminalDecline_OnlineRestart() {

        // restart required
        returnFallback(io.mpos.a.m.h.c.WAITING_FOR_CARD);

    }

    private void inTerminalDecline_Offline() {
        // A null scheme is not treated as Mastercard, so it falls to the void branch with AAC
        // data.
        if (transaction.getPaymentDetails().getScheme() != null &&
                transaction.getPaymentDetails().getScheme().isMastercardFamily()) {
            /* Mastercard declined offline: clear the offline flag and wait for the card again */
            transaction.setUnableToGoOnline(false);
            returnFallback(io.mpos.a.m.h.c.WAITING_FOR_CARD);
        } else {
            PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
            p.a(paymentDetailsIccWrapper.getDataAac(), transaction);
            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
        }
    }

    private void inTerminalOnlineAuthorization() {
        Log.d(TAG, "going online");
        contactlessCardPresented = true;

        // ONLINE is set before the fragments run, so a later approved or declined callback for
        // this transaction takes the online branch of inTerminalApproval or inTerminalDecline.
        this.transaction.getFlags().setApprovalType(TransactionFlags.ApprovalType.ONLINE);
        p.a(this.transaction.getPaymentDetails());

        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) this.transaction.getPaymentDetails());
        // ARQC data is recorded here, whereas the decline, cancel and failure paths record AAC and
        // the approval paths record TC.
        p.a(paymentDetailsIccWrapper.getDataArqc(), this.transaction);

        // The factory fragment's success continues to step3_1_execute. If it is aborted, the
        // transaction ends as ABORTED_SHOPPER_ABORTED and never reaches the accessory step.
        this.workflowFragment = this.getFragmentFactory().a(this.transaction, this.transactionProcessor, new a() {
            @Override
            public void success() {
                step3_1_execute();
            }

            @Override
            public void aborted() {
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
            }
        });

        this.workflowFragment.a();
    }

    @Override
    protected void step3_1_execute() {
        // The workflow state moves to IN_PAYMENT before g is built. step4_approved and
        // step4_signature later move it to POST_PAYMENT.
        this.updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);

        // Approved and pending both run the accessory step with processOnline true on this
        // transaction. A decline passes a null replacement, which means the current transaction.
        // unableToGoOnline ends with an error directly. A failure hands its error to the accessory
        // step.
        this.workflowFragment = new g(this.transaction, PaymentNfcChargeWorkflow.this,
                new j(this.transactionProcessor), new e() {
            @Override
            public void approved() {
                step3_2_executeOnAccessory(true);
            }

            @Override
            public void pending() {
                step3_2_executeOnAccessory(true);
            }

            @Override
            public void decline() {
                step3_2_executeOnAccessory(null, true);
            }

            @Override
            public void unableToGoOnline(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void replaced(DefaultTransaction originalTransaction, DefaultTransaction replacementTransaction) {
                Log.d(TAG, "got transaction replacement from backend, acting accordingly");
                Log.d(TAG, "declined transaction:" + replacementTransaction);
                // REPLACEMENT is set, and the card module is given the replacement, before the
                // accessory step runs. If the reader then reports declined, inTerminalDecline
                // takes the restart path instead of voiding.
                PaymentNfcChargeWorkflow.this.transaction.getFlags().setTransactionGeneration(TransactionFlags.TransactionGeneration.REPLACEMENT);
                PaymentNfcChargeWorkflow.this.transaction.getAccessory().getCardProcessingModule().setNewTransaction(replacementTransaction);
                step3_2_executeOnAccessory(replacementTransaction, true);
            }

            @Override
            public void failure(MposError error) {
                step3_2_executeOnAccessory(error);
            }
        });

        this.workflowFragment.a();
    }

    private void step3_2_executeOnAccessory(DefaultTransaction replacementTransaction, final boolean processOnline) {

        // A null replacement means the workflow's own transaction is processed.
        DefaultTransaction transactionToProcess = replacementTransaction != null ? replacementTransaction : this.transaction;

        this.workflowFragment = new io.mpos.a.m.c.e(transactionToProcess, this,
                processOnline, new e() {
            @Override
            public void success() {
            }

            @Override
            public void failure(MposError error) {
                // Only failure is handled here, and it ends the transaction with
                // ERROR_TERMINAL_ERROR.
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
            }
        });

        this.workflowFragment.a();
    }

    private void step4_approved() {
        this.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        // AWAITING_COMPLETION is propagated before the approval screen, so step5_displayApproved
        // shows its prompt with the transaction already in that state.
        this.transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        step5_displayApproved();
    }

    @Override
    protected void step4_signature() {
        this.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        // The CVM requirement is applied before p.c is evaluated, so the check sees the
        // requirement as updated.
        this.applyServerBasedCvmRequirement();

        // When p.c returns false, no signature fragment is created and the transaction finalizes
        // at once without showing the approval prompt.
        if (!p.c(transaction)) {
            step6_finalize();
            return;
        }

        this.workflowFragment = new q(this.transaction, this,
                new f() {
                    @Override
                    public void success(boolean verified) {
                        // A verified signature shows the approval prompt, and a PENDING status
                        // there leads on to step6_finalize. A rejected signature first stores a
                        // TRANSACTION_ABORTED error on the transaction and then aborts with
                        // ABORTED_MERCHANT_ABORTED.
                        if (verified) {
                            Log.d(TAG, "signature verified, we continue now");
                            step5_displayApproved();
                        } else {
                            Log.d(TAG, "signature was NOT verified, aborting now");
                            PaymentNfcChargeWorkflow.this.transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant"));
                            abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                        }
                    }
                }, new e() {
            @Override
            public void failure(MposError error) {
                // A failure in the signature fragment voids the transaction without a detail code.
                voidTransaction();
            }
        });

        this.workflowFragment.a();
    }

    private void step4_alternativeCardPresented(AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation) {
        if (contactlessCardPresented) {
            return;
        }

        // MAGSTRIPE and EMV each build new payment details for the alternative card. ICC marks the
        // current details as a fallback. UNKNOWN is only logged.
        switch (cardType) {
            case MAGSTRIPE:
                step4_alternativeCard_returnWithMagstripe(magstripeInformation);
                break;
            case ICC:
                step4_alternativeCard_returnWithICC();
                break;
            case EMV:
                step4_alternativeCard_returnWithEMV();
                break;
            case UNKNOWN:
                Log.e(TAG, "UNKNOWN cardType presented");
                break;
        }
    }

    /**
     * The new details carry only the ICC source. The transaction's own payment details are left
     * unchanged.
     */
    private void step4_alternativeCard_returnWithEMV() {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.ICC);

        returnAlternativeCardPresented(paymentDetails);
    }

    /**
     * These three setters change the transaction's existing details in place, marking them ICC
     * with a CARD_ERROR fallback, before the fallback value is returned.
     */
    private void step4_alternativeCard_returnWithICC() {
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setSource(PaymentDetailsSource.ICC);
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallback(true);
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallbackReason(PaymentDetailsFallbackReason.CARD_ERROR);

        returnFallback(io.mpos.a.m.h.c.MAGSTRIPE_FALLBACK_ALLOWED_REQUIRES_INDICATOR);
    }

    private void step4_alternativeCard_returnWithMagstripe(MagstripeInformation magstripeInformation) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.MAGNETIC_STRIPE);

        PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
        paymentDetailsMagstripeWrapper.setMagstripeInformation(magstripeInformation);

        // The scheme is derived from the masked account number on the stripe, and its display name
        // comes from the schemes container. Both are stored on the new details, the name through
        // the magstripe wrapper.
        PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(magstripeInformation.getMaskedAccountNumber(), true);
        String schemeName = PaymentDetailsSchemesContainer.schemeNameForScheme(scheme);

        paymentDetailsMagstripeWrapper.setSchemeName(schemeName);
        paymentDetails.setScheme(scheme);

        returnAlternativeCardPresented(paymentDetails);
    }

    private void step5_displayApproved() {

        AbstractPaymentAccessory accessory = this.transaction.getAccessory();

        // Formats the transaction amount together with its currency for the COMPLETED_WITH_STATUS
        // prompt.
        String amountString = new CurrencyWrapper(this.transaction.getCurrency()).formatAmountAndCurrency(this.transaction.getAmount());
        p.a(accessory, new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
            @Override
            public void onOperationSuccess(Accessory accessory, LocalizationPrompt localizationPrompt) {
                // A PENDING transaction, for example one that reached this point through a
                // verified signature, still needs step6_finalize. Any other status, such as
                // APPROVED from step4_approved, ends with returnSuccess.
                if (PaymentNfcChargeWorkflow.this.transaction.getStatus() == TransactionStatus.PENDING) {
                    step6_finalize();
                } else {
                    returnSuccess();
                }
            }

            @Override
            public void onOperationFailure(Accessory accessory, MposError error) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
            }
        }, LocalizationPrompt.COMPLETED_WITH_STATUS, this.transaction.getStatusDetails().getCode(), this.transaction.getType(), this.transaction.getWorkflow(), amountString);
    }

    @Override
    protected void handleEmvError(AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {

        ((DefaultPaymentDetails) this.transaction.getPaymentDetails()).setFallback(false);

        // INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED and INTERFACE_DISABLED both wait for any card.
        // INTERFACE_SWITCH_TO_ICC_REQUIRED waits for an ICC card only. CARD_NOT_SUPPORTED starts
        // over. Every other type returns the CARD_NOT_SUPPORTED fallback value.
        if (emvErrorType == AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED) {
            // restart required
            returnFallback(io.mpos.a.m.h.c.WAITING_FOR_CARD);

        } else if (emvErrorType == AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_REQUIRED) {
            // restart required
            returnFallback(io.mpos.a.m.h.c.WAITING_FOR_CARD_ICC_ONLY);
        } else if (emvErrorType == AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED) {
            returnStartOver();
        } else if (emvErrorType == AbstractCardProcessingModule.EmvErrorType.INTERFACE_DISABLED) {
            returnFallback(io.mpos.a.m.h.c.WAITING_FOR_CARD);
        } else {
            // no fallback interface supported
            returnFallback(io.mpos.a.m.h.c.CARD_NOT_SUPPORTED);
        }
    }

}
