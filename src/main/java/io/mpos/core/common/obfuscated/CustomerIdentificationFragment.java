/*
 * Runs the customer identification step of a payment. start moves the transaction to awaiting
 * identification and shows a prompt on the accessory with the amount and currency. When the prompt
 * succeeds, it asks the workflow for a customer identification action. The workflow's answer comes
 * back through onTransactionAction, and the verified flag is passed to the result listener; a
 * prompt failure goes to notifyFailure instead. Each stage returns early once processingState is
 * ABORT, so an aborted step neither requests the action nor reports a result.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCustomerIdentificationResponse;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class CustomerIdentificationFragment extends WorkflowFragment {
    /**
     * Receives the verified flag; when null, results are dropped silently.
     */
    private final BooleanCallback resultListener;
    private PaymentDisplayModule promptRunner;

    public CustomerIdentificationFragment(final DefaultTransaction transaction,
                                   final AbstractPaymentWorkflow paymentWorkflow,
                                   final BooleanCallback resultListener,
                                   final DefaultTransactionListener transactionListener,
                                   final PaymentDisplayModule promptRunner,
                                   final Profiler profiler){

        super(transaction, paymentWorkflow, transactionListener, profiler);

        this.resultListener = resultListener;
        this.promptRunner = promptRunner;
    }

    @Override
    public void start() {
        requestIdentification();
    }

    @Override
    public void onTransactionAction(TransactionAction action, TransactionActionResponse response) {
        handleActionResponse(action, response);
    }

    private void requestIdentification() {
        if (processingState == StepStatus.ABORT) return;

        // The state change comes before the prompt, so listeners see awaiting identification while
        // the prompt is shown.
        transaction.propagateStateChange(TransactionState.AWAITING_IDENTIFICATION);

        final AbstractPaymentAccessory accessory = transaction.getAccessory();

        // With quick chip on and the card still present, the prompt also asks the customer to
        // remove the card.
        LocalizationPrompt prompt = (isQuickChipEnabled() && transaction.getAccessory().isCardPresent()) ?
                LocalizationPrompt.REMOVE_CARD_WITH_IDENTIFICATION : LocalizationPrompt.PROVIDE_IDENTIFICATION;

        // Prompt success chains into the action request; prompt failure is routed to notifyFailure
        // and no action is requested.
        promptRunner.showAmountPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (accessory1, prompt1) -> requestIdentificationAction(),
                (accessory1, mposError) -> notifyFailure(mposError)),
                prompt, transaction.getAmount(), transaction.getCurrency());
    }

    private void requestIdentificationAction() {
        if (processingState == StepStatus.ABORT) return;

        // No extra data goes with the request; the answer arrives later through
        // onTransactionAction.
        getWorkflow().requestAction(TransactionAction.CUSTOMER_IDENTIFICATION, null);
    }

    private void handleActionResponse(TransactionAction action, TransactionActionResponse response) {
        if (processingState == StepStatus.ABORT) return;

        // Only customer identification answers are handled; other actions fall through with no
        // result.
        if (action != TransactionAction.CUSTOMER_IDENTIFICATION) return;

        // Any other response type is ignored, leaving the step without a result.
        if (response instanceof TransactionActionCustomerIdentificationResponse) {
            notifyResult(((TransactionActionCustomerIdentificationResponse) response).isVerified());
        } else {
            return;
        }
    }

    public void notifyResult(final boolean result) {
        // Checked again because the response can arrive after the step was aborted.
        if (processingState == StepStatus.ABORT) return;

        if (resultListener != null) {
            resultListener.success(result);
        }
    }
}
