/*
 * Runs a US magstripe charge as a chain of asynchronous steps, each started from the callback of
 * the step before. The steps are a processing prompt, a scheme check, the magstripe card fragment,
 * an optional credit/debit choice, CVM selection, the inherited handleDcc step, optional PIN entry
 * and online execution. Execution ends in either a completion prompt or a post-payment step
 * (signature or identification) followed by finalization. Each step stores its fragment in the
 * inherited workflowFragment field before starting it, so only the latest fragment is held. The
 * signatureRequired flag, set by the credit/debit choice, decides both the CVM and whether
 * handleDcc runs.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * Besides the inherited transaction, configuration, fragment factory and display helper, its only
 * state is the scheme resolver and the signatureRequired flag.
 */
public class PaymentUsMagstripeChargeWorkflow extends AbstractPaymentWorkflow {

    /**
     * Decides the scheme in checkCardScheme from the processing options and the transaction; an
     * UNKNOWN or VALUE_LINK result ends the charge in fallback.
     */
    private final CardSchemeResolver schemeResolver;

    /**
     * Starts true, so any path that skips the credit/debit selector is treated as credit. Only
     * onDebitSelected sets it false. It must be set before determineCvmMethod runs, because that
     * method and checkDccThenVerify both read it.
     */
    private boolean signatureRequired = true;

    @Inject
    public PaymentUsMagstripeChargeWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, ProcessingWorkflowFactory fragmentFactory, AbstractImageHelper abstractImageHelper, CardSchemeResolver schemeResolver, Profiler profiler) {
        // A new displayer and a new text displayer helper are created for each workflow instance
        // and handed to super along with the injected values.
        super(transactionProcessor, configuration, locale, transaction, fragmentFactory, abstractImageHelper, profiler, new DefaultPaymentAccessoryDisplayer(), new PaymentTextDisplayerHelperCommon());
        this.schemeResolver = schemeResolver;
    }

    @Override
    protected void internalStart() {
        // Cancels the display's idle-screen timeout and resets the detailed CVM to NONE before the
        // first prompt. The CVM stays NONE until determineCvmMethod overwrites it.
        transaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        displayProcessingPrompt();
    }

    private void displayProcessingPrompt() {
        AbstractPaymentAccessory accessory = transaction.getAccessory();
        // The scheme check runs only after the processing prompt is shown. If showing the prompt
        // fails, the transaction errors with ERROR_TERMINAL_ERROR and no card step starts.
        paymentTextDisplayerHelper.showChargePrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory1, prompt) -> this.checkCardScheme(), (accessory1, mposError) -> this.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError)), LocalizationPrompt.PROCESSING_TRANSACTION, transaction.getType(), transaction.getAmount(), transaction.getCurrency());
    }

    private void checkCardScheme() {
        Log.i("PaymentUsMagstripeChargeWorkflow", "card was resolved to: " + transaction.getPaymentDetails().getScheme() + ", now evaluating if supported");

        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();

        // The resolver's answer, not the scheme logged above, decides which branch is taken.
        PaymentDetailsScheme scheme = schemeResolver.resolveScheme(processingOptionsContainer, transaction);

        // Any scheme other than UNKNOWN and VALUE_LINK goes on. Those two roll back through
        // returnFallback with CARD_NOT_SUPPORTED.
        if (scheme != PaymentDetailsScheme.UNKNOWN
                && scheme != PaymentDetailsScheme.VALUE_LINK) {
            startCardWorkflow();
        } else {
            Log.i("PaymentUsMagstripeChargeWorkflow", "card is not supported, rolling back.");
            returnFallback(DetectionState.CARD_NOT_SUPPORTED);
        }
    }

    private void startCardWorkflow() {
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        // The magstripe fragment either finishes, which leads to verification selection, or
        // reports a DetectionState, which is passed unchanged to returnFallback.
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
        // The credit/debit selector appears only when the accessory is PIN-ready and the
        // transaction is auto-capture; otherwise the charge takes the credit path. For example, a
        // PIN-ready accessory on a transaction with auto-capture off skips the selector and ends
        // up with SIGNATURE.
        if (PaymentHelper.isPinReady(transaction.getAccessory())
                && transaction.isAutoCapture()) {
            // True when the merchant credit/debit behavior is configured; it is passed to the
            // selector as its second argument.
            boolean signatureAvailable = isCreditDebitSelectionRequired();
            workflowFragment = getFragmentFactory().createCreditDebitSelector(transaction, signatureAvailable, this, new TransactionWorkflowListener() {
                @Override
                public void onCreditSelected() {
                    // Credit maps to SIGNATURE and debit to the amount-based CVM choice. Void and
                    // error from the selector end the transaction there.
                    signatureRequired = true;
                    determineCvmMethod();
                }

                @Override
                public void onDebitSelected() {
                    signatureRequired = false;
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
            signatureRequired = true;
            determineCvmMethod();
        }
    }

    /**
     * Sets the detailed CVM on the payment details. It is SIGNATURE when signatureRequired is
     * true. Otherwise it is NONE when the amount is at or below the no-CVM limit for the scheme
     * and source, and PIN_ONLINE above it. Every branch then calls checkDccThenVerify.
     */
    private void determineCvmMethod() {

        DefaultPaymentDetails paymentDetails = ((DefaultPaymentDetails) transaction.getPaymentDetails());

        if (signatureRequired) {
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
            checkDccThenVerify();
            return;
        }
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();

        String scheme = "checking processingOptions for scheme ";
        scheme += paymentDetails.getScheme() + ", using source " + paymentDetails.getSource();

        // The limit is looked up per scheme and source in the processing options, so the same
        // amount can need PIN on one card and nothing on another.
        BigDecimal noCVMLimit = processingOptionsContainer.getProcessingOptions(paymentDetails.getScheme(), paymentDetails.getSource()).getNoCvmLimit();

        // BigDecimal.compareTo ignores scale. With a limit of 50.00, an amount of 50 or 50.00
        // compares as 0 and 49.99 as -1, and both take NONE. An amount of 50.01 compares as 1 and
        // takes PIN_ONLINE.
        if (transaction.getAmount().compareTo(noCVMLimit) <= 0) {
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
            checkDccThenVerify();
        } else {
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);
            checkDccThenVerify();
        }
    }

    /**
     * Only the signature path goes through handleDcc before verifyCardholderPin. The debit path,
     * with either NONE or PIN_ONLINE, calls verifyCardholderPin directly.
     */
    private void checkDccThenVerify() {
        if (!signatureRequired) {
            verifyCardholderPin();
            return;
        }

        handleDcc(false, this::verifyCardholderPin);
    }

    /**
     * Payment starts at once unless getCVMDetailed reports a PIN method. A PIN method also needs a
     * PIN-ready accessory; without one the charge falls back with CARD_NOT_SUPPORTED instead of
     * opening PIN entry.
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

            // On PIN bypass the CVM is switched to SIGNATURE before processing, so the payment goes on
            // without PIN.
            @Override
            public void onPinBypass() {
                ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
                startPayment();
            }

            @Override
            public void onFailure(MposError mposError) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError);
            }
        });
        workflowFragment.start();
    }

    private void startPayment() {
        // Marks the workflow IN_PAYMENT before the execute fragment sends the transaction through
        // the transaction processor.
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        workflowFragment = getFragmentFactory().createExecuteFragment(transaction, this, transactionProcessor, new DefaultTransactionListener() {
            // onApproved shows the completion prompt and then approves. onPending leads into the
            // post-payment step, and onDeclined voids.
            @Override
            public void onApproved() {
                showCompletionStatus();
            }

            @Override
            public void onPending() {
                runPostPaymentStep();
            }

            @Override
            public void onDeclined() {
                voidTransaction();
            }

            @Override
            public void onUnableToGoOnline(MposError mposError) {
                // Both offline and general failures pass the fragment's error straight to
                // errorTransaction, without a status code.
                errorTransaction(mposError);
            }

            @Override
            public void onFailure(MposError mposError) {
                errorTransaction(mposError);
            }

            // Replacements during processing are ignored here, whereas the refund flow treats them as
            // an error.
            @Override
            public void onReplaced(DefaultTransaction oldTransaction, DefaultTransaction newTransaction) {
            }
        });
        workflowFragment.start();
    }

    private void runPostPaymentStep() {
        // Signature takes priority over identification: when both apply, only the signature step
        // runs. Finalization follows either step, or comes at once when neither applies.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        if (((DefaultPaymentDetails) transaction.getPaymentDetails()).requiresSignature()) {
            requestSignature();
        } else if (PaymentHelper.requiresCustomerIdentification(transaction)) {
            verifyOnlineDecision();
        } else {
            completeTransaction();
        }

    }

    private void requestSignature() {
        // The boolean callback reports whether the signature was verified. The listener's
        // onFailure covers fragment errors separately.
        workflowFragment = getFragmentFactory().createSignatureFragment(transaction, this, abstractImageHelper, successOrFailure -> {
            String message = "signature verified=";
            message += String.valueOf(successOrFailure);

            if (successOrFailure) {
                completeTransaction();
            } else {
                // The error is stored on the transaction before the abort, so it is already there
                // when abortTransaction reports ABORTED_MERCHANT_ABORTED.
                DefaultMposError mposError = new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant");

                transaction.setError(mposError);

                abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
            }

        }, new DefaultTransactionListener() {
            // A failure during signature capture voids the transaction.
            @Override
            public void onFailure(MposError mposError) {
                voidTransaction();
            }
        });
        workflowFragment.start();
    }

    private void verifyOnlineDecision() {
        // A false identification result voids with DECLINED_CARD_OR_TERMINAL_DECLINED, while a
        // fragment failure voids without a code.
        workflowFragment = getFragmentFactory().createIdentificationFragment(transaction, this, successOrFailure -> {
            if (successOrFailure) {
                completeTransaction();
            } else {
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            }
        }, new DefaultTransactionListener() {
            @Override
            public void onFailure(MposError mposError) {
                voidTransaction();
            }
        });
        workflowFragment.start();
    }

    private void completeTransaction() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        // Finalization is the last server step, reached only from the post-payment step.
        workflowFragment = getFragmentFactory().createFinalizeFragment(transaction, this, transactionProcessor, new DefaultTransactionListener() {

            // onApproved approves, while onDeclined returns a failure carrying whatever error the
            // transaction already holds.
            @Override
            public void onApproved() {
                returnApproved();
            }

            @Override
            public void onDeclined() {
                returnFailure(transaction.getError());
            }

            @Override
            public void onFailure(MposError mposError) {
                // Calls the no-argument errorTransaction, so the given mposError is not passed on.
                errorTransaction();
            }
        });
        workflowFragment.start();
    }

    private void showCompletionStatus() {
        PaymentAccessory accessory = transaction.getAccessory();
        // Formats the amount with the accessory's locale, not the workflow's. The formatted text
        // goes last in the prompt arguments, after the raw amount and currency.
        String formattedAmount = new CurrencyWrapper(transaction.getCurrency(), accessory.getLocale()).formatAmountAndCurrency(transaction.getAmount());
        // The charge is approved only after the status prompt is shown. A display failure turns
        // the outcome into ERROR_TERMINAL_ERROR.
        paymentTextDisplayerHelper.showStatusPromptWithArgs(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory1, prompt) -> returnApproved(), (accessory1, mposError) -> errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError)), LocalizationPrompt.COMPLETED_WITH_STATUS, transaction.getStatusDetails().getCode(), transaction.getType(), transaction.getWorkflow(), transaction.getAmount(), transaction.getCurrency(), formattedAmount);
    }

    /**
     * Reads the accessory behaviors from the processing options on each call. The result only
     * controls what the selector offers and is not stored.
     */
    private boolean isCreditDebitSelectionRequired() {
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        Set<ProcessingOptions.Behavior> accessoryBehaviors = processingOptionsContainer.getAccessoryBehaviors();
        return accessoryBehaviors.contains(ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT);
    }

}
