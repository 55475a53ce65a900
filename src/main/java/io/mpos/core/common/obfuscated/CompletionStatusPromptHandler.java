/*
 * Shows the completed-with-status prompt on the accessory and, once the display reports back,
 * sends the outcome to one of three callbacks. displayModule comes from the
 * DefaultPaymentAccessoryDisplayer superclass.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public class CompletionStatusPromptHandler extends DefaultPaymentAccessoryDisplayer implements AccessoryOperationHandler {
    @Override
    public void performOperation(PaymentAccessory accessory, DefaultTransaction transaction, Runnable runnable, GenericOperationFailureListener<Void> failureListener, GenericOperationFailureListener<TransactionStatusDetailsCodes> statusListener) {

        // A failure of the display itself goes to statusListener as ERROR_TERMINAL_ERROR, not to
        // failureListener.
        displayModule.showStatusPrompt(
                accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((source, prompt) -> {
                            // The status is read when the prompt callback fires, not when the
                            // prompt is requested. So a status change in between decides which
                            // branch runs.
                            if(transaction.getStatus() == TransactionStatus.APPROVED){
                                runnable.run();
                            } else {
                                // Any status other than APPROVED goes to failureListener, with a
                                // null first argument and the transaction's stored error.
                                failureListener.onOperationFailure(null, transaction.getError());
                            }
                        },
                        (source, error) -> statusListener.onOperationFailure(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)),
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.getStatusDetails().getCode(),
                transaction.getType(),
                transaction.getWorkflow(),
                transaction.getAmount(),
                transaction.getCurrency()
        );

    }
}
