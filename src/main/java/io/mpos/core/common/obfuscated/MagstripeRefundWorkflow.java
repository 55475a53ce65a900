/*
 * Drives a magnetic stripe transaction as a chain of callbacks: processing prompt, scheme check,
 * magstripe fragment, DCC handling, execution, then completion prompt and approval. Each step
 * starts the next from its success callback. An unsupported card, a failure or a decline leaves
 * the chain through returnFallback, errorTransaction or voidTransaction. workflowFragment,
 * fragmentFactory and transactionProcessor come from AbstractPaymentWorkflow and are reused across
 * steps.
 */
package io.mpos.core.common.obfuscated;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class MagstripeRefundWorkflow extends AbstractPaymentWorkflow {

    /**
     * Used for this class's processing and completion prompts. The separate
     * paymentAccessoryDisplayer argument of the same type goes only to the superclass.
     */
    private final PaymentAccessoryDisplayer paymentInitiator;
    private final CardSchemeResolver schemeResolver;

    /**
     * Supplied per instance through assisted injection and handed to the magstripe fragment.
     */
    private final MagstripeWrapperProvider wrapperProvider;

    /**
     * Read from the transaction at construction. internalStart calls into it, so a transaction
     * without an accessory at that time fails there with NullPointerException.
     */
    private PaymentAccessory accessory;

    @AssistedInject
    public MagstripeRefundWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, ProcessingWorkflowFactory processingWorkflowFactory, PaymentAccessoryDisplayer paymentInitiator, CardSchemeResolver schemeResolver, @Assisted MagstripeWrapperProvider wrapperProvider, Profiler profiler, PaymentAccessoryDisplayer paymentAccessoryDisplayer, PaymentDisplayModule displayModule) {
        super(transactionProcessor, configuration, locale, transaction, processingWorkflowFactory, profiler, paymentAccessoryDisplayer, displayModule);
        this.paymentInitiator = paymentInitiator;
        this.schemeResolver = schemeResolver;
        this.wrapperProvider = wrapperProvider;
        this.accessory = transaction.getAccessory();
    }

    @Override
    protected void internalStart() {
        accessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        DefaultPaymentDetails paymentDetails = ((DefaultPaymentDetails)transaction.getPaymentDetails());
        // Set before the chain begins, so every later step sees NONE.
        paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        beginExecution();
    }

    private void beginExecution() {
        // The state change is sent before the prompt is requested. checkCardSupported is passed as
        // the success continuation, and errorTransaction receives failures.
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        paymentInitiator.showProcessingTransaction(this.accessory, transaction.getType(), this::checkCardSupported, transaction.getAmount(), transaction.getCurrency(), this::errorTransaction);
    }

    private void checkCardSupported() {
        ProcessingOptionsContainer processingOptionsContainer = this.getConfiguration().getProcessingOptionsContainer();

        // resolveScheme also writes the scheme and its name into the payment details, so they are
        // stored even when the card is rejected below.
        PaymentDetailsScheme scheme = schemeResolver.resolveScheme(processingOptionsContainer, transaction);

        if (scheme == PaymentDetailsScheme.UNKNOWN) {
            Log.i("PaymentMagstripeRefundWorkflow", "card is not supported, reverting back.");
            // UNKNOWN means neither lookup was allowed for this source and transaction type, so
            // the workflow hands back CARD_NOT_SUPPORTED instead of going on.
            this.returnFallback(DetectionState.CARD_NOT_SUPPORTED);
        } else {
            showWorkflowFragment();
        }
    }

    private void showWorkflowFragment() {
        ProcessingOptionsContainer processingOptionsContainer = this.getConfiguration().getProcessingOptionsContainer();
        // onResult passes any DetectionState straight to returnFallback, while onFinished
        // continues to DCC.
        this.workflowFragment = fragmentFactory.createMagstripeWorkflow(transaction, processingOptionsContainer, wrapperProvider, new OperationListener() {
            @Override
            public void onFinished() {
                performDcc();
            }

            @Override
            public void onResult(@NotNull DetectionState result) {
                returnFallback(result);
            }
        });
        workflowFragment.start();
    }

    private void performDcc() {
        // handleDcc receives false, and runPayment is given as its continuation.
        this.handleDcc(false, this::runPayment);
    }

    private void runPayment() {
        this.updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        // Replaces the magstripe fragment in workflowFragment; from here on the field holds the
        // execute fragment.
        workflowFragment = fragmentFactory.createExecuteFragment(transaction, this, transactionProcessor, new DefaultTransactionListener() {

            @Override
            public void onApproved() {
                finishPayment();
            }

            @Override
            public void onPending() {
                // A pending result is treated as an invalid server response and ends the
                // transaction with an error.
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Server response indicated an invalid state"));
            }

            @Override
            public void onDeclined() {
                // A decline voids the transaction with DECLINED_CARD_OR_TERMINAL_DECLINED.
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            }

            @Override
            public void onUnableToGoOnline(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onFailure(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onReplaced(DefaultTransaction oldTransaction, DefaultTransaction newTransaction) {
            }
        });
        workflowFragment.start();
    }

    private void finishPayment() {
        this.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        // The completion prompt shows CHARGE instead of the transaction's own type when
        // overrideDefaultPromptsToCharge is true. returnApproved is passed as the continuation.
        this.paymentInitiator.showCompletedTransactionWithType(this.accessory, transaction, this.overrideDefaultPromptsToCharge() ? TransactionType.CHARGE : transaction.getType(), this::returnApproved);
    }

    /**
     * Lets the caller decide how the magstripe wrapper for given payment details is obtained; the
     * instance goes into the magstripe fragment.
     */
    public interface MagstripeWrapperProvider {
        PaymentDetailsMagstripeWrapper provide(PaymentDetails paymentDetails);
    }
}
