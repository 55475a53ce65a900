/*
 * Forwards the two accessory operations of the lookup flow to a completion notifier. Each
 * operation wraps the caller's success and failure listeners into one combined listener for the
 * notifier. One path reports a finished transaction with the merchant-aborted status code, and the
 * other shows a processing prompt with an amount.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;

public class PaymentAccessoryOperationAdapter implements LookupTransactionProcess.PaymentAccessoryOperations {

    /**
     * Receives every forwarded call. It is set once in the constructor and never reassigned here.
     */
    private CompletionNotifier paymentModule;

    public PaymentAccessoryOperationAdapter(CompletionNotifier paymentModule) {
        this.paymentModule = paymentModule;
    }

    @Override
    public void runWithTransaction(PaymentAccessory paymentAccessory, BaseTransaction transaction, TransactionType transactionType, GenericOperationSuccessListener<Accessory, LocalizationPrompt> completionListener, GenericOperationFailureListener<Accessory> errorListener) {
        // Shows the completed-with-status prompt with the merchant-aborted code. With a null
        // transaction, the amount and currency passed on are null instead of being read from it.
        // The workflow comes from the DefaultTransaction helper in both cases.
        paymentModule.notifyWithStatus(paymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (returnPaymentAccessory, prompt) -> completionListener.onOperationSuccess(paymentAccessory, prompt),
                (accessory, mposError) -> errorListener.onOperationFailure(accessory, mposError)), LocalizationPrompt.COMPLETED_WITH_STATUS, TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED, transactionType, DefaultTransaction.getWorkflowOrNull(transaction),
                transaction == null ? null : transaction.getAmount(), transaction == null ? null : transaction.getCurrency());
    }

    @Override
    public void runWithAmount(PaymentAccessory paymentAccessory, BigDecimal amount, Currency currency, GenericOperationSuccessListener<Accessory, LocalizationPrompt> completionListener, GenericOperationFailureListener<Accessory> errorListener) {
        // Shows the processing-transaction prompt for the given amount and currency. The
        // notifier's success and failure results reach the caller's listeners with their own
        // arguments.
        paymentModule.notifyWithAmount(paymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (returnPaymentAccessory, prompt) -> completionListener.onOperationSuccess(returnPaymentAccessory, prompt),
                (accessory, mposError) -> errorListener.onOperationFailure(accessory, mposError)),
                LocalizationPrompt.PROCESSING_TRANSACTION, amount, currency);
    }
}
