/*
 * Asks the shopper on the payment accessory to choose credit or debit, and reports the choice
 * through the inherited result notifier. start first checks for an abort. It then moves the
 * transaction to the awaiting-selection state, shows the waiting prompt and hands a listener to
 * the accessory's interaction module. Success, failure and shopper abort each end in a single
 * notify call, so the step finishes only when the accessory answers.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public class CreditDebitSelectionRequestWorkflow extends TransactionResultNotifier {

    /**
     * Display helper used only to show the waiting prompt before the selection request is sent.
     */
    private PaymentDisplayModule promptDisplayer;

    public CreditDebitSelectionRequestWorkflow(DefaultTransaction transaction,
                                               TransactionWorkflowListener callback,
                                               PaymentDisplayModule promptDisplayer) {

        super(transaction, callback);

        this.promptDisplayer = promptDisplayer;

    }

    @Override
    public void start() {

        requestShopperSelection();

    }

    private void requestShopperSelection() {

        // Once the step is aborted, no state change, prompt or request is sent, so nothing new
        // reaches the callback.
        if (processingState == StepStatus.ABORT) {
            return;
        }

        PaymentAccessory paymentAccessory = transaction.getAccessory();

        // The state change comes before the prompt and the request, so listeners see the
        // awaiting-selection state before the shopper is asked.
        transaction.propagateStateChange(TransactionState.AWAITING_CREDIT_DEBIT_SELECTION);

        promptDisplayer.showPromptForType(paymentAccessory, LocalizationPrompt.WAITING_FOR_CREDIT_DEBIT_SELECTION,null, transaction.getType());

        paymentAccessory.getInteractionModule().requestCreditDebitSelection(new InteractionCreditDebitSelectionListener() {

            @Override
            public void success(Accessory accessory, TransactionActionCreditDebitSelectionResponse.Type creditDebitType) {
                String msg = "shopper selected : " + creditDebitType;

                // Only DEBIT is reported as debit; every other type, CREDIT included, goes to
                // notifyCredit.
                if (creditDebitType == TransactionActionCreditDebitSelectionResponse.Type.DEBIT) {

                    notifyDebit();

                } else {

                    notifyCredit();

                }

            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                notifyError(error);
            }

            @Override
            public void aborted(Accessory accessory) {
                // A shopper abort carries no MposError, so it is reported as the shopper-aborted
                // status code instead of through notifyError.
                notifyErrorCode(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED);
            }

        });

    }

}
