/*
 * Turns each AccessoryPaymentOperations call into a single prompt on the payment accessory through
 * a PaymentDisplayModule. Each method wraps the caller's separate success and failure listeners
 * into the one combined listener the display module takes. The caller therefore learns from its
 * own listeners whether the prompt was shown or failed.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;

public class AccessoryOperationAdapter implements WrappingLookupTransactionProcess.AccessoryPaymentOperations {


    /**
     * Shows every prompt; it is assigned only in the constructor and shared by both operations.
     */
    private PaymentDisplayModule paymentDisplayModule;

    public AccessoryOperationAdapter(PaymentDisplayModule paymentDisplayModule) {
        this.paymentDisplayModule = paymentDisplayModule;
    }

    /**
     * Shows the merchant-aborted completion status on the accessory. A null transaction is
     * allowed, in which case workflow, amount and currency are all passed as null. On success the
     * listener receives the accessory given to this call rather than the one from the display
     * callback.
     */
    @Override
    public void abortForTransaction(final PaymentAccessory accessory, final Transaction transaction, final TransactionType type, final GenericOperationSuccessListener<Accessory, LocalizationPrompt> successListener,
                                    final GenericOperationFailureListener<Accessory> failureListener) {

        paymentDisplayModule.showStatusPrompt(accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((paymentAccessory, localizationPrompt) -> successListener.onOperationSuccess((Accessory) accessory, localizationPrompt),
                        (paymentAccessory, error) -> failureListener.onOperationFailure((Accessory) paymentAccessory, error)),
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED, type, DefaultTransaction.getWorkflowOrNull(transaction),
                transaction == null ? null : transaction.getAmount(),
                transaction == null ? null : transaction.getCurrency());
    }


    /**
     * Shows the processing-transaction prompt with the given amount and currency and hands the
     * display module's outcome unchanged to the caller's listeners.
     */
    @Override
    public void processAmount(final PaymentAccessory paymentAccessory, final BigDecimal transactionAmount, final Currency currency, final GenericOperationSuccessListener<Accessory, LocalizationPrompt> successListener,
                              final GenericOperationFailureListener<Accessory> failureListener) {

        paymentDisplayModule.showAmountPrompt(paymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((paymentAccessory1, localizationPrompt) -> successListener.onOperationSuccess(paymentAccessory1, localizationPrompt),
                (paymentAccessory1, error) -> failureListener.onOperationFailure(paymentAccessory1, error)),
                LocalizationPrompt.PROCESSING_TRANSACTION,transactionAmount,currency);
    }


}
