/*
 * Shows the completed-with-status prompt on the payment accessory, then continues according to the
 * transaction's status once the prompt is displayed. Only APPROVED runs the supplied runnable; any
 * other status passes the transaction's error to failureListener with a null result. If the prompt
 * cannot be displayed, statusDetailsFailureListener receives ERROR_TERMINAL_ERROR along with the
 * display error. The status is read when the display succeeds, not when this method is called.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * Helper for handling the transaction completion
 */
public class TransactionCompletionHandler extends PaymentTextDisplayer2 implements PaymentAccessoryOperation {
    @Override
    public void runAccessoryOperation(final PaymentAccessory accessory, final DefaultTransaction transaction, final Runnable runnable, final GenericOperationFailureListener<Void> failureListener, final GenericOperationFailureListener<TransactionStatusDetailsCodes> statusDetailsFailureListener) {
        textDisplayer.displayPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((connectedAccessory, data) -> {
                if (transaction.getStatus() == TransactionStatus.APPROVED) {
                    runnable.run();
                }
                else {
                    failureListener.onOperationFailure(null, transaction.getError());
                }
            }, (connectedAccessory, error) -> statusDetailsFailureListener.onOperationFailure(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
        ), LocalizationPrompt.COMPLETED_WITH_STATUS, transaction.getStatusDetails().getCode(), transaction.getType(), transaction.getWorkflow(), transaction.getAmount(), transaction.getCurrency());
    }
}
