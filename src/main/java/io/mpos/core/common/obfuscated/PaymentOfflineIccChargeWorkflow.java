/*
 * Runs a card-present chip payment. It shows a processing screen, then starts card processing with
 * both chip and magstripe enabled. Through the card-processing listener, the flow moves through
 * application selection, online authorization, execution, signature and identification, and
 * finally to finalization. The outcome of the execute fragment is decided from the transaction's
 * status, not from which callback fired. Approval, failure and abort-success all wait for card
 * removal first, then show the completed screen, and only then hand over to the base class.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.AbstractImageHelper;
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
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.TransactionFlags;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Workflow for iCC charge while offline
 */
public class PaymentOfflineIccChargeWorkflow extends AbstractPaymentWorkflow {
    /**
     * Taken from the transaction in the constructor and cast, so the transaction's accessory must
     * be an AbstractPaymentAccessory. ensureCardRemoved still tolerates it being null.
     */
    AbstractPaymentAccessory accessory;
    /**
     * Injected displayer for the processing, card-removal and completed screens. It is a separate
     * object from the DefaultPaymentAccessoryDisplayer given to the base class.
     */
    final PaymentAccessoryDisplayer cardRemovalHelper;

    @Inject
    public PaymentOfflineIccChargeWorkflow(TransactionProcessor processor, Configuration configuration, Locale locale, DefaultTransaction transaction,
                                    ProcessingWorkflowFactory fragmentFactory, AbstractImageHelper imageHelper, PaymentAccessoryDisplayer cardRemovalHelper,
                                    Profiler profiler) {
        super(processor, configuration, locale, transaction, fragmentFactory, imageHelper, profiler, new DefaultPaymentAccessoryDisplayer(), new PaymentTextDisplayerHelperCommon());
        accessory = (AbstractPaymentAccessory) transaction.getAccessory();
        this.cardRemovalHelper = cardRemovalHelper;
    }

    @Override
    protected void internalStart() {
        final String logMessage = "starting workflow: " + this;

        // Keeps the accessory from falling back to its idle screen during the payment. The
        // detailed verification result is then reset to NONE until online authorization computes
        // it.
        accessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();

        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);

        beginExecution();
    }

    private void beginExecution() {
        // The state changes before the processing screen appears. Card processing starts only once
        // that screen is shown; a display failure errors the transaction.
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        cardRemovalHelper.showProcessingTransaction(accessory, transaction.getType(), this::startIccTransaction, transaction.getAmount(), transaction.getCurrency(),
                this::errorTransaction);
    }

    private void startIccTransaction() {
        // Starts the on-device timing that onOnlineAuthorized closes with reportEnd.
        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), "PaymentOfflineIccChargeWorkflow");
        // Both chip and magstripe reads are accepted; the listener factory is called with
        // whichever interface is in use.
        accessory.getCardProcessingModule().startTransaction(transaction, pinBypassAllowed(), getAidEvaluator(),
                getBehaviors(),
                EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC, AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE),
                activeInterface -> createCardProcessingListener(activeInterface));
    }

    /**
     * The parameter shadows the field. ARQC receipt data and bypassed methods are read from the
     * passed transaction. The approval type, the detailed verification and the merged bypass list
     * are written to this workflow's own transaction.
     */
    void onOnlineAuthorized(DefaultTransaction transaction) {
        this.transaction.setApprovalType(TransactionFlags.ApprovalType.ONLINE);

        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "online auth", this.transaction);

        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.getDataArqc(), transaction);
        PaymentDetailsCustomerVerificationDetailed detailed = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(this.transaction);
        ((DefaultPaymentDetails) this.transaction.getPaymentDetails()).setCustomerVerificationDetailed(detailed);
        ((DefaultPaymentDetails) this.transaction.getPaymentDetails()).addBypassedVerificationMethods(
                ((DefaultPaymentDetails) transaction.getPaymentDetails()).getBypassedVerificationMethods());

        // Execution continues in the base class once the authorization data is in place.
        step3_2_executeOnAccessory(false);
    }

    final void startPaymentFragment() {
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);

        // Approval and pending both go to handleFragmentOutcome, which rereads the status. A
        // replaced transaction is ignored here, and failing to go online is recorded as
        // ERROR_SERVER_UNAVAILABLE.
        workflowFragment = fragmentFactory.createExecuteFragment(transaction, this, transactionProcessor, new DefaultTransactionListener() {
            @Override
            public void onUnableToGoOnline(MposError error) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE, error);
            }

            @Override
            public void onReplaced(DefaultTransaction transaction, DefaultTransaction newTransaction) {
            }

            @Override
            public void onFailure(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onApproved() {
                handleFragmentOutcome();
            }

            @Override
            public void onPending() {
                handleFragmentOutcome();
            }

            @Override
            public void onDeclined() {
                declineTransaction();
            }
        });

        workflowFragment.start();
    }

    private void handleFragmentOutcome() {
        // For example, an onApproved callback while the status is still PENDING leads to the
        // signature step. ACCEPTED is treated like APPROVED, and any other status voids the
        // transaction.
        if (transaction.getStatus() == TransactionStatus.PENDING) {
            startSignatureStep();
        } else if (transaction.getStatus() == TransactionStatus.APPROVED || transaction.getStatus() == TransactionStatus.ACCEPTED) {
            approveTransaction();
        } else {
            declineTransaction();
        }
    }

    private void declineTransaction() {
        // Receipt details are taken from the AAC data before the transaction is voided.
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.getDataAac(), transaction);
        voidTransaction();
    }

    private void approveTransaction() {
        // AWAITING_COMPLETION is set here and again in returnApproved after the card has been
        // removed.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        returnApproved();
    }

    private void startSignatureStep() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        // Runs before requiresSignature is checked, so the check sees whatever this applies to the
        // payment details.
        applyServerBasedCvmRequirement();
        if (((DefaultPaymentDetails) transaction.getPaymentDetails()).requiresSignature()) {
            // A false result aborts with ABORTED_MERCHANT_ABORTED. A fragment failure stores its
            // error on the transaction before errorTransaction runs.
            workflowFragment = fragmentFactory.createSignatureFragment(transaction, this, abstractImageHelper, success -> {
                if (success) {
                    startIdentificationStep();
                } else {
                    transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant"));
                    abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                }
            }, new DefaultTransactionListener() {
                @Override
                public void onFailure(MposError error) {
                    transaction.setError(error);
                    errorTransaction();
                }
            });
            workflowFragment.start();
        } else {
            startIdentificationStep();
        }
    }

    private void startIdentificationStep() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        // Identification is optional: without it, or after it succeeds, the workflow goes to
        // step6_finalize. A refusal or a failure is handled as in the signature step.
        if (PaymentHelper.requiresCustomerIdentification(transaction)) {
            workflowFragment = fragmentFactory.createIdentificationFragment(transaction, this, success -> {
                if(success) {
                    step6_finalize();
                }
                else {
                    transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant during identification stage"));
                    abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                }
            }, new DefaultTransactionListener() {
                @Override
                public void onFailure(MposError error) {
                    transaction.setError(error);
                    errorTransaction();
                }
            });
            workflowFragment.start();
        } else {
            step6_finalize();
        }
    }

    void selectApplication(List<ApplicationInformation> applications) {
        LocalizationPromptParameters parameters = LocalizationPromptParameters.
                createFromTransaction(transaction, LocalizationPrompt.APPLICATION_SELECTION)
                .build();
        // The prompt text is built from the transaction and centered by the localization server
        // before it is sent to the accessory.
        String[] localArray = LocalizationServer.getInstance().getCenteredLocalizationArray(parameters);

        // The state changes before the request, so listeners see the selection pending while the
        // accessory waits for a choice.
        transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION);
        accessory.getInteractionModule().requestApplicationSelection(applications, localArray, new InteractionApplicationSelectionListener() {
            @Override
            public void success(Accessory accessory, List<ApplicationInformation> applicationInformations, ApplicationInformation applicationInformation) {
                continueWithApplication(applicationInformation);
            }

            @Override
            public void failure(Accessory accessory, List<ApplicationInformation> applicationInformations, MposError error) {
                errorTransaction();
            }
        });
    }

    private void continueWithApplication(ApplicationInformation applicationInformation) {
        // A processing screen is shown before the chosen application is passed to the card module;
        // a display failure errors the transaction.
        cardRemovalHelper.showProcessing(accessory, () -> continueCardProcessing(applicationInformation),
                (connectedAccessory, error) -> errorTransaction());
    }

    private void continueCardProcessing(ApplicationInformation applicationInformation) {
        // Success needs no handling here; only a failure to continue is acted on, by erroring the
        // transaction.
        accessory.getCardProcessingModule().continueTransactionWithAppSelection(transaction, applicationInformation,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((connectedAccessory, data) -> {
                }, (connectedAccessory, error) -> errorTransaction()));
    }

    private void ensureCardRemoved(GenericOperationSuccessListener<Accessory, Void> callback) {
        // With no accessory or no card inserted, the callback runs at once and nothing waits for
        // removal.
        if (accessory == null || !accessory.isCardPresent()) {
            callback.onOperationSuccess(accessory, null);
        } else {
            // The prompt decides which screen is shown before waiting for removal. For a prompt
            // value outside these three cases, nothing is shown and the callback does not run.
            LocalizationPrompt prompt = getCardRemovalPrompt(true);
            transaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL);
            switch (prompt) {
                case COMPLETED_WITH_STATUS:
                    // Display failures call the base returnFailure directly, because the
                    // overridden one would start the card-removal sequence again.
                    cardRemovalHelper.showCompletedTransactionOrFail(accessory, transaction, () -> waitForCardRemoval(callback), (statusDetailsCode, error) -> super.returnFailure(error));
                    break;
                case REMOVE_CARD_WITH_STATUS:
                    cardRemovalHelper.showRemoveCardWithStatusAndType(accessory, transaction, transaction.getType(), () -> waitForCardRemoval(callback), (statusDetailsCode, error) -> super.returnFailure(error));
                    break;
                case REMOVE_CARD:
                    paymentTextDisplayerHelper.showChargePrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((connectedAccessory, shownPrompt) -> waitForCardRemoval(callback), (connectedAccessory, error) -> super.returnFailure(error)),
                            LocalizationPrompt.REMOVE_CARD, transaction.getType(), transaction.getAmount(), transaction.getCurrency());
                    break;
            }
        }
    }

    /**
     * Removal success resumes the callback. A cancel is ignored, and a failure goes straight to
     * the base failure handling.
     */
    private void waitForCardRemoval(GenericOperationSuccessListener<Accessory, Void> callback) {
        accessory.getCardProcessingModule().detectCardRemoval(new CardProcessingRemoveCardListener() {
            @Override
            public void success(PaymentAccessory paymentAccessory) {
                callback.onOperationSuccess(paymentAccessory, null);
            }

            @Override
            public void cancel(PaymentAccessory paymentAccessory, AbstractCardProcessingModule.CancelReason cancelReason) {
            }

            @Override
            public void failure(PaymentAccessory paymentAccessory, MposError error) {
                // The qualified super is needed inside the anonymous listener. It reaches the base
                // failure handling without repeating the removal wait.
                PaymentOfflineIccChargeWorkflow.super.returnFailure(error);
            }
        }, true);
    }

    @Override
    public void returnApproved() {
        // Approval reaches the base class only after card removal and then the completed screen,
        // in that order.
        ensureCardRemoved((connectedAccessory, data) -> {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
            cardRemovalHelper.showCompletedTransaction(accessory, transaction, super::returnApproved);
        });
    }

    @Override
    public void returnFailure(MposError error) {
        // Failure and abort-success use the same removal and completed-screen sequence before the
        // base method runs.
        ensureCardRemovedThen(() -> super.returnFailure(error));
    }

    @Override
    public void returnAbortSuccess() {
        ensureCardRemovedThen(super::returnAbortSuccess);
    }

    @SuppressWarnings("Convert2Lambda")
    private void ensureCardRemovedThen(Runnable runnable) {
        // Written as an anonymous class, as the suppressed warning notes. It behaves like the
        // lambda in returnApproved, with the given runnable as the final step.
        ensureCardRemoved(new GenericOperationSuccessListener<Accessory, Void>() {
            @Override
            public void onOperationSuccess(Accessory result, Void data) {
                transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
                cardRemovalHelper.showCompletedTransaction(accessory, transaction, runnable);
            }
        });
    }

    private CardProcessingStartTransactionListener createCardProcessingListener(final AbstractCardProcessingModule.ActiveInterface activeInterface) {
        // The active interface is not used: chip and magstripe get the same listener type,
        // constructed with this workflow.
        return new CardProcessingStartListener(this);
    }
}
