/*
 * Runs a US magstripe refund as a chain of asynchronous steps: processing prompt, scheme
 * resolution with an allowed-transaction check, magstripe card fragment, optional credit/debit
 * choice, CVM selection, the handleDcc step or PIN entry, then the execute fragment. The execute
 * result is shown in a status prompt before approval or failure. Each step replaces the inherited
 * workflowFragment with its own fragment before starting it. The noCvmRequired flag, set from the
 * credit/debit choice, picks both the CVM and whether handleDcc runs. Unlike the charge flow, a
 * pending result, a replaced transaction and a PIN bypass all end in an error.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * Drives a US magstripe refund. The scheme is resolved locally from the masked PAN, and CVM
 * defaults to none. The processing outcome is read from onApproved and onDeclined, and there is no
 * signature or identification step.
 */
public class PaymentUsMagstripeRefundWorkflow extends AbstractPaymentWorkflow {


    /**
     * Starts true, so a refund that skips the selector, or where credit is chosen, gets CVM NONE.
     * Only onDebitSelected clears it. It must be set before determineCvmMethod runs, because that
     * method and checkDccThenVerify both read it.
     */
    private boolean noCvmRequired = true;

    @Inject
    public PaymentUsMagstripeRefundWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, ProcessingWorkflowFactory fragmentFactory,  Profiler profiler) {
        // No image helper and no scheme resolver are taken. The scheme comes from CardHelper, and
        // no signature fragment is ever created.
        super(transactionProcessor, configuration, locale, transaction, fragmentFactory, profiler, new DefaultPaymentAccessoryDisplayer(), new PaymentTextDisplayerHelperCommon());
    }

    @Override
    protected void internalStart() {
        // Cancels the idle-screen timeout before the first prompt. Unlike the charge flow, the
        // detailed CVM is not reset here; it is set only in determineCvmMethod.
        transaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        displayProcessingPrompt();
    }

    private void displayProcessingPrompt() {
       AbstractPaymentAccessory accessory = transaction.getAccessory();
       // The scheme check runs only once the prompt is shown; a display failure errors with
       // ERROR_TERMINAL_ERROR.
       paymentTextDisplayerHelper.showChargePrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory1, prompt) -> this.checkCardScheme(), (accessory1, mposError) -> this.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError)), LocalizationPrompt.PROCESSING_TRANSACTION, transaction.getType(), transaction.getAmount(), transaction.getCurrency());
    }

    private void checkCardScheme() {
        String message = "card was resolved to: ";
        message += transaction.getPaymentDetails().getScheme();
        message += ", now evaluating if supported";
        Log.i("PaymentUsMagstripeRefundWorkflow", message);

        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        // Resolve the scheme from the PAN, first allowing co-branded schemes, then without them
        PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);

        String maskedPAN = paymentDetailsMagstripeWrapper.getMagstripeInformation().getMaskedAccountNumber();
        // The first pass allows co-branded schemes (second argument true). The result is written
        // to both the payment details and the wrapper's scheme name, and the checks below read it
        // back from the payment details.
        PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(maskedPAN, true);
        paymentDetails.setScheme(scheme);
        paymentDetailsMagstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(scheme));

        // The co-branded scheme is kept only if the transaction type is allowed for it and
        // co-branding is supported for that scheme and source. For example, a co-branded scheme
        // that allows refunds but lacks co-branding support falls through to the second pass.
        if (processingOptionsContainer.isTransactionAllowed(paymentDetails.getScheme(), paymentDetails.getSource(), transaction.getType())
                && processingOptionsContainer.isCoBrandingSupported(paymentDetails.getScheme(), paymentDetails.getSource())) {
            startCardWorkflow();
        } else {
            // The second pass overwrites the first scheme on both objects. A card rejected here is
            // therefore left carrying the non-co-branded scheme when the fallback is returned.
            scheme = CardHelper.schemeForAccountNumber(maskedPAN, false);
            paymentDetails.setScheme(scheme);
            paymentDetailsMagstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(scheme));

            if (processingOptionsContainer.isTransactionAllowed(paymentDetails.getScheme(), paymentDetails.getSource(), transaction.getType())) {
                startCardWorkflow();
            } else {
                Log.i("PaymentUsMagstripeRefundWorkflow", "card is not supported, reverting back");
                returnFallback(DetectionState.CARD_NOT_SUPPORTED);
            }
        }
    }

    private void startCardWorkflow() {
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        // A finished magstripe fragment leads to verification selection; a DetectionState result
        // is handed to returnFallback unchanged.
        workflowFragment = fragmentFactory.createMagstripeWorkflowDefault(transaction, processingOptionsContainer, new OperationListener() {
            @Override
            public void onFinished() {
                startVerificationSelection();
            }

            @Override
            public void onResult(@NotNull DetectionState result) {
                returnFallback(result);
            }
        });
        workflowFragment.start();
    }

    private void startVerificationSelection() {
        // The selector is shown only for a PIN-ready accessory on an auto-capture transaction.
        // Otherwise noCvmRequired is set true and the refund takes CVM NONE.
        if (PaymentHelper.isPinReady(transaction.getAccessory())
                && transaction.isAutoCapture()) {
            // True when the accessory behaviors include the merchant credit/debit selection
            // behavior; it is passed as the selector's second argument.
            boolean showSignatureOption = isCreditDebitSelectionRequired();
            workflowFragment = getFragmentFactory().createCreditDebitSelector(transaction, showSignatureOption, this, new TransactionWorkflowListener() {
                @Override
                public void onCreditSelected() {
                    // Credit keeps no CVM; debit clears the flag, so the amount is then checked
                    // against the no-CVM limit.
                    noCvmRequired = true;
                    determineCvmMethod();
                }

                @Override
                public void onDebitSelected() {
                    noCvmRequired = false;
                    determineCvmMethod();
                }

                @Override
                public void onVoid(TransactionStatusDetailsCodes statusDetailsCode) {
                    voidTransaction(statusDetailsCode);
                }

                @Override
                public void onError(MposError mposError) {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError);
                }
            });
            workflowFragment.start();
        } else {
            noCvmRequired = true;
            determineCvmMethod();
        }
    }

    private void determineCvmMethod() {

        DefaultPaymentDetails paymentDetails = ((DefaultPaymentDetails) transaction.getPaymentDetails());

        // When refund no CVM is required by default
        if (noCvmRequired) {
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
            checkDccThenVerify();
            return;
        }
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();

        String scheme = "checking processingOptions for scheme ";
        scheme += paymentDetails.getScheme() + ", using source " + paymentDetails.getSource();

        // The limit comes from the processing options for the resolved scheme and source, so it
        // follows whichever pass in checkCardScheme set the scheme.
        BigDecimal noCVMLimit = processingOptionsContainer.getProcessingOptions(paymentDetails.getScheme(), paymentDetails.getSource()).getNoCvmLimit();

        // compareTo ignores scale. With a limit of 25.00, a debit refund of 25 or 20.00 is at or
        // below it and takes NONE, while 25.01 takes PIN_ONLINE.
        if (transaction.getAmount().compareTo(noCVMLimit) <= 0) {
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
            checkDccThenVerify();
        } else {
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);
            checkDccThenVerify();
        }
    }

    /**
     * handleDcc runs only on the no-CVM path. After a debit choice, both NONE and PIN_ONLINE go
     * straight to verifyCardholderPin.
     */
    private void checkDccThenVerify() {
        if (!noCvmRequired) {
            verifyCardholderPin();
            return;
        }

        handleDcc(false, this::verifyCardholderPin);
    }

    /**
     * Payment starts at once unless getCVMDetailed reports a PIN method. PIN entry also needs a
     * PIN-ready accessory; without one the refund falls back with CARD_NOT_SUPPORTED.
     */
    private void verifyCardholderPin() {
        if (!getCVMDetailed().isPin()) {
            startPayment();
            return;
        }

        if (!PaymentHelper.isPinReady(transaction.getAccessory())) {
            returnFallback(DetectionState.CARD_NOT_SUPPORTED);
            return;
        }

        // On PIN entry, success starts payment, cancel aborts, and a fragment failure errors with
        // ERROR_TERMINAL_ERROR.
        workflowFragment = getFragmentFactory().createMagstripePinEntryFragment(transaction, this, false, new DefaultTransactionListener() {
            @Override
            public void onSuccess() {
                startPayment();
            }

            @Override
            public void onCancelled() {
                abortTransaction();
            }

            // Refunds have no PIN bypass. A bypass ends as an internal inconsistency, where the
            // charge flow would switch to signature.
            @Override
            public void onPinBypass() {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "PIN bypass was triggered but not enabled"));
            }

            @Override
            public void onFailure(MposError mposError) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError);
            }
        });
        workflowFragment.start();
    }

    private void startPayment() {
        // Marks the workflow IN_PAYMENT before the execute fragment runs the refund through the
        // transaction processor.
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        workflowFragment = getFragmentFactory().createExecuteFragment(transaction, this, transactionProcessor, new DefaultTransactionListener() {
            // onApproved shows the completion prompt and then approves. onDeclined shows the same
            // prompt and then fails with the transaction's stored error.
            @Override
            public void onApproved() {
                showCompletionStatus(true);
            }

            // onPending and onReplaced both count as an unexpected server status. onReplaced reports
            // the status code of the old transaction.
            @Override
            public void onPending() {
                // The message embeds, via String.format, the status code the transaction holds
                // when pending is reported.
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_TRANSACTION_STATUS, new DefaultMposError(ErrorType.SERVER_ERROR, String.format("The server returned with status %s during execute", transaction.getStatusDetails().getCode())));
            }

            @Override
            public void onDeclined() {
                showCompletionStatus(false);
            }

            @Override
            public void onUnableToGoOnline(MposError mposError) {
                // Offline and general failures pass the fragment's error to errorTransaction
                // without a status code.
                errorTransaction(mposError);
            }

            @Override
            public void onFailure(MposError mposError) {
                errorTransaction(mposError);
            }

            @Override
            public void onReplaced(DefaultTransaction oldTransaction, DefaultTransaction newTransaction) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_TRANSACTION_STATUS, new DefaultMposError(ErrorType.SERVER_ERROR, String.format("The server returned with status %s during execute", oldTransaction.getStatusDetails().getCode())));
            }
        });
        workflowFragment.start();
    }

    /**
     * Both outcomes show the COMPLETED_WITH_STATUS prompt first. canceled is true from onApproved
     * and false from onDeclined, and it is read only after the prompt has displayed. A display
     * failure errors with ERROR_TERMINAL_ERROR whatever its value.
     */
    private void showCompletionStatus(boolean canceled) {
        AbstractPaymentAccessory accessory = transaction.getAccessory();
        // Unlike the charge prompt, no formatted amount string is passed as a prompt argument.
        paymentTextDisplayerHelper.showStatusPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory1, prompt) -> {
            if (canceled) {
                returnApproved();
            } else {
                returnFailure(this.transaction.getError());
            }

        }, (accessory1, mposError) -> this.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError)), LocalizationPrompt.COMPLETED_WITH_STATUS, this.transaction.getStatusDetails().getCode(), this.transaction.getType(), this.transaction.getWorkflow(), this.transaction.getAmount(), this.transaction.getCurrency());
    }

    /**
     * Reads the accessory behaviors on each call; the result only shapes the selector and is not
     * stored.
     */
    private boolean isCreditDebitSelectionRequired() {
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        Set<ProcessingOptions.Behavior> accessoryBehaviors = processingOptionsContainer.getAccessoryBehaviors();
        return accessoryBehaviors.contains(ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT);
    }

}
