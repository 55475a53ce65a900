/*
 * Runs a magstripe payment from scheme check through CVM choice, optional PIN entry, online
 * processing, signature, customer identification and finalization. Each stage asks the fragment
 * factory for a fragment, stores it in workflowFragment and starts it. The next stage runs from
 * that fragment's listener, so the chain advances by callbacks and not by return values. Cards
 * whose resolved scheme is unknown or VALUE_LINK, or that need a PIN the accessory cannot take,
 * leave through returnFallback with CARD_NOT_SUPPORTED. The detailed CVM set on the payment
 * details decides whether the PIN stage runs.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.Locale;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * The workflow is responsible for figuring out the correct CVM of a magstripe payment
 * and running the payment with it.
 */
public class PaymentMagstripeChargeWorkflow extends AbstractPaymentWorkflow {

    /**
     * Resolves the card scheme from the processing options; it is used once, just before the
     * magstripe fragment is created.
     */
    private final CardSchemeResolver schemeResolver;

    @Inject
    public PaymentMagstripeChargeWorkflow(TransactionProcessor processor,
                                          Configuration configuration,
                                          Locale locale,
                                          DefaultTransaction transaction,
                                          ProcessingWorkflowFactory workflowFactory,
                                          AbstractImageHelper imageHelper,
                                          CardSchemeResolver cardResolver,
                                          Profiler profiler,
                                          PaymentAccessoryDisplayer prompt) {

        // super gets a new PaymentTextDisplayerHelperCommon, which later shows the charge and
        // status prompts; the prompt displayer is passed to super and also stored in the field
        // below.
        super(processor, configuration, locale, transaction, workflowFactory, imageHelper, profiler, prompt, new PaymentTextDisplayerHelperCommon());

        this.schemeResolver = cardResolver;
        this.paymentTextDisplayer = prompt;
        
    }

    @Override
    protected void internalStart() {
        // Cancels any pending idle-screen timeout before the processing prompt is shown.
        transaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();

        DefaultPaymentDetails ourPaymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        // The CVM starts as NONE and is set to a real method only in checkCvm or
        // resolveMagstripeCvm, so a fallback before that point leaves it at NONE.
        ourPaymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);

        showProcessingPrompt();
    }

    private void showProcessingPrompt() {
        AbstractPaymentAccessory paymentAccessory = transaction.getAccessory();

        // The scheme check runs only after the accessory confirms the prompt was shown; a display
        // failure ends the transaction with a terminal error.
        this.paymentTextDisplayerHelper.showChargePrompt(paymentAccessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory, result) -> {
                    checkSchemeSupported();
                }, (accessory, e) -> {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, e);
                }),
                LocalizationPrompt.PROCESSING_TRANSACTION,
                transaction.getType(),
                transaction.getAmount(),
                transaction.getCurrency());
    }

    private void checkSchemeSupported() {
        Log.i("PaymentMagstripeChargeWorkflow", "card was resolved to: " + transaction.getPaymentDetails().getScheme() + ", now evaluating if supported");

        ProcessingOptionsContainer optionsContainer = getConfiguration().getProcessingOptionsContainer();
        // The log line above shows the scheme stored before resolution; the support decision uses
        // the value returned here.
        PaymentDetailsScheme scheme = schemeResolver.resolveScheme(optionsContainer, transaction);

        // Example: the resolver returns VALUE_LINK, so the card is rolled back with
        // CARD_NOT_SUPPORTED and no magstripe fragment is created.
        if (scheme == PaymentDetailsScheme.UNKNOWN || scheme == PaymentDetailsScheme.VALUE_LINK) {
            Log.i("PaymentMagstripeChargeWorkflow", "card is not supported, rolling back.");

            returnFallback(DetectionState.CARD_NOT_SUPPORTED);

        } else {

            startWorkflowFragment();

        }
    }

    /**
     * onFinished goes on to the CVM check, while onResult passes the fragment's detection state
     * straight to returnFallback without checking it.
     */
    public void startWorkflowFragment() {
        ProcessingOptionsContainer optionsContainer = getConfiguration().getProcessingOptionsContainer();
        this.workflowFragment = fragmentFactory.createMagstripeWorkflowDefault(transaction,
                optionsContainer,
                new OperationListener() {
                    @Override
                    public void onFinished() {
                        checkCvm();
                    }

                    @Override
                    public void onResult(@NotNull DetectionState result) {
                        returnFallback(result);
                    }
                });

        this.workflowFragment.start();
    }

    private void checkCvm() {
        DefaultPaymentDetails ourPaymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        String msg = "checking processingOptions for scheme " + ourPaymentDetails.getScheme() +
                ", using source " + ourPaymentDetails.getSource();

        ProcessingOptionsContainer poContainer = getConfiguration().getProcessingOptionsContainer();
        // Options are looked up by the scheme and source stored on the payment details once the
        // magstripe fragment has finished.
        ProcessingOptions poOptions = poContainer.getProcessingOptions(ourPaymentDetails.getScheme(), ourPaymentDetails.getSource());
        ProcessingOptions.CVM cvm = poOptions.getCvm();
        String cvMText = "cvm is " + cvm;

        // A configured CVM overrides the card. SIGNATURE, PIN and NONE set the detailed CVM
        // directly, and only DEFAULT derives it from the scheme rules and the service code.
        switch (cvm) {
            case DEFAULT:
                resolveMagstripeCvm();
                break;
            case SIGNATURE:
                ourPaymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
                handleDccThenCvm();
                break;
            case PIN:
                ourPaymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);
                handleDccThenCvm();
                break;
            case NONE:
                ourPaymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
                handleDccThenCvm();
                break;
        }
    }

    private void resolveMagstripeCvm() {

        // The service code that drives the PIN decision is read from the magstripe information on
        // the current payment details.
        PaymentDetailsMagstripeWrapper mswrapper = new PaymentDetailsMagstripeWrapper(transaction.getPaymentDetails());
        MagstripeInformation magstripeInformation = mswrapper.getMagstripeInformation();

        DefaultPaymentDetails ourPaymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsSchemesContainer chargeCardSchemesContainer = new PaymentDetailsSchemesContainer(ourPaymentDetails.getScheme());

        // Order matters: the scheme's force-PIN rule wins over the service code, and 'PIN
        // required' is checked before 'PIN when feasible'. Example: PIN-when-feasible on an
        // accessory without PIN support gives needPIN false, so the CVM becomes signature.
        boolean needPIN = false;
        if (chargeCardSchemesContainer.isMagstripeForcePin()) {
            Log.i("PaymentMagstripeChargeWorkflow", "forcing online PIN per scheme rules");
            needPIN = true;
        } else if (magstripeInformation.getServiceCode().serviceCodeIndicatesPINRequired()) {
            Log.i("PaymentMagstripeChargeWorkflow", "card requires PIN");
            // A required PIN cannot be downgraded, so a card that demands one on an accessory
            // without PIN support is rolled back before DCC runs.
            if (!PaymentHelper.isPinReady(transaction.getAccessory())) {
                returnFallback(DetectionState.CARD_NOT_SUPPORTED);
                return;
            } else {
                needPIN = true;
            }
        } else if (magstripeInformation.getServiceCode().serviceCodeIndicatesPINWhenFeasible()) {
            Log.i("PaymentMagstripeChargeWorkflow", "card requires PIN when feasible");
            if (PaymentHelper.isPinReady(transaction.getAccessory())) {
                needPIN = true;
            } else {
                needPIN = false;
            }
        }
        String msg = "Pin is required by service code: " + needPIN;

        // Every case that does not need a PIN ends as SIGNATURE, including a service code with
        // neither PIN indicator; it never ends as NONE.
        if (needPIN) {
            ourPaymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);
        } else {
            ourPaymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
        }
        String cvmText = "cvm is now fixed to " + transaction.getPaymentDetails().getCustomerVerification();

        handleDccThenCvm();

    }

    private void handleDccThenCvm() {

        // DCC is handled first, and runPinOrApprove is passed as the continuation to run after it.
        handleDcc(false, this::runPinOrApprove);

    }

    /**
     * Without PIN, continues with the payment processing. Otherwise asks for the PIN first.
     */
    private void runPinOrApprove() {

        // Reads the detailed CVM set by checkCvm or resolveMagstripeCvm; SIGNATURE and NONE skip
        // PIN entry and go straight to processing.
        if (!getCVMDetailed().isPin()) {

            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
            runPaymentProcessing();

        } else if (!PaymentHelper.isPinReady(transaction.getAccessory())) {

            // PIN readiness is checked again here because a configured PIN CVM from checkCvm never
            // went through resolveMagstripeCvm's readiness test.
            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "card not supported");
            returnFallback(DetectionState.CARD_NOT_SUPPORTED);

        } else {

            PaymentDetailsSchemesContainer chargeCardSchemesContainer = new PaymentDetailsSchemesContainer(transaction.getPaymentDetails().getScheme());
            // Bypass is offered only when the scheme's magstripe rules allow it; the flag is
            // passed to the PIN entry fragment.
            boolean allowPinBypass = chargeCardSchemesContainer.isMagstripeAllowPinBypass();
            workflowFragment = getFragmentFactory().createMagstripePinEntryFragment(transaction, this, allowPinBypass,
                    new DefaultTransactionListener() {
                        @Override
                        public void onDeclined() {
                            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
                            runPaymentProcessing();
                        }

                        @Override
                        public void onCancelled() {
                            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel");
                            // Cancelling PIN entry aborts the whole transaction and does not fall
                            // back.
                            abortTransaction();
                        }

                        @Override
                        public void onPinBypass() {
                            // On PIN bypass the CVM is downgraded to signature and processing continues
                            // without a PIN.
                            DefaultPaymentDetails ourPaymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
                            ourPaymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
                            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
                            runPaymentProcessing();
                        }

                        @Override
                        public void onFailure(MposError e) {
                            ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);
                            errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, e);
                        }
                    });
            this.workflowFragment.start();

        }

    }

    private void runPaymentProcessing() {

        // The state moves to IN_PAYMENT before the execute fragment is created.
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);

        // Outcome mapping: approved shows the completion prompt, pending goes on to signature and
        // verification, declined voids, and failure or offline reports an error; a replacement
        // needs no action.
        this.workflowFragment = getFragmentFactory().createExecuteFragment(transaction, this, transactionProcessor,
                new DefaultTransactionListener() {
                    @Override
                    public void onApproved() {
                        showCompletion();
                    }

                    @Override
                    public void onPending() {
                        runSignature();
                    }

                    @Override
                    public void onDeclined() {
                        voidTransaction();
                    }

                    @Override
                    public void onUnableToGoOnline(MposError error) {
                        errorTransaction(error);
                    }

                    @Override
                    public void onFailure(MposError warning) {
                        errorTransaction(warning);
                    }

                    @Override
                    public void onReplaced(DefaultTransaction originalTransaction, DefaultTransaction newTransaction) {
                        // nothing to do
                    }
                });

        this.workflowFragment.start();
    }

    private void showCompletion() {

        PaymentAccessory paymentAccessory = transaction.getAccessory();

        // The amount is formatted with the accessory's locale, not the locale given to the
        // workflow.
        CurrencyWrapper currencyWrapper = new CurrencyWrapper(transaction.getCurrency(), paymentAccessory.getLocale());
        String formattedAmountAndCurrency = currencyWrapper.formatAmountAndCurrency(transaction.getAmount());

        // returnApproved is sent only after the accessory confirms the status prompt; if the
        // prompt cannot be shown, a terminal error is reported instead.
        paymentTextDisplayerHelper.showStatusPromptWithArgs(paymentAccessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory, result) -> {
                    returnApproved();
                }, (accessory, e) -> {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, e);
                }),
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.getStatusDetails().getCode(),
                transaction.getType(),
                transaction.getWorkflow(),
                transaction.getAmount(),
                transaction.getCurrency(),
                formattedAmountAndCurrency);
    }

    private void runSignature() {

        // The payment details decide whether a signature is needed; without one the flow goes
        // straight to customer identification.
        if (!((DefaultPaymentDetails) transaction.getPaymentDetails()).requiresSignature()) {
            runAdditionalVerification();
        } else {

            updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
            // true continues to identification; false stores a transaction-aborted error and
            // aborts with the merchant-aborted code. A fragment failure voids the transaction.
            this.workflowFragment = getFragmentFactory().createSignatureFragment(transaction, this, abstractImageHelper, success -> {
                String msg = "signature verified=" + success;

                if (success) {
                    runAdditionalVerification();
                } else {
                    // The error is set on the transaction before the abort is reported.
                    DefaultMposError error = new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant");
                    transaction.setError(error);
                    abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                }
            }, new DefaultTransactionListener() {
                @Override
                public void onFailure(MposError e) {
                    voidTransaction();
                }
            });

            this.workflowFragment.start();

        }

    }

    private void runAdditionalVerification() {

        // Set here as well because the no-signature branch of runSignature reaches this method
        // without setting POST_PAYMENT.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        if (!PaymentHelper.requiresCustomerIdentification(transaction)) {
            completeTransaction();
        } else {
            this.workflowFragment = getFragmentFactory().createIdentificationFragment(transaction, this, success -> {

                if (success) {
                    completeTransaction();
                } else {
                    // A failed identification voids the transaction with the
                    // card-or-terminal-declined code.
                    voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
                }

            }, new DefaultTransactionListener() {
                @Override
                public void onFailure(MposError e) {
                    voidTransaction();
                }
            });
            this.workflowFragment.start();
        }

    }

    private void completeTransaction() {

        // Set again because this method is reached both with and without the identification
        // fragment.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        // Approval returns approved, while a decline returns the error stored on the
        // transaction.
        this.workflowFragment = getFragmentFactory().createFinalizeFragment(transaction, this, transactionProcessor, new DefaultTransactionListener() {
            @Override
            public void onApproved() {
                returnApproved();
            }

            @Override
            public void onDeclined() {
                returnFailure(transaction.getError());
            }

            @Override
            public void onFailure(MposError error) {
                // The fragment's error is not passed on; errorTransaction is called without
                // arguments.
                errorTransaction();
            }
        });
        this.workflowFragment.start();
    }

}
