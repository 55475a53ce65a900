package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;

/**
 * Shows the screens of a payment on the accessory: PIN entry progress, processing, card removal
 * and the completed transaction. Each screen then continues with the given runnable.
 */
public interface PaymentAccessoryDisplayer {

    void showPinInformation(PaymentAccessory accessory, PinInformation pinInformation);

    /**
     * The runnable runs once the processing screen is shown; a display failure goes to the
     * failure listener with ERROR_TERMINAL_ERROR.
     */
    void showProcessingTransaction(PaymentAccessory accessory, TransactionType transactionType, Runnable onShown, BigDecimal amount, Currency currency, GenericOperationFailureListener<TransactionStatusDetailsCodes> failureListener);

    void showProcessing(PaymentAccessory accessory, Runnable onShown, GenericOperationFailureListener<Accessory> failureListener);

    void showRemoveCardWithStatusAndType(PaymentAccessory accessory, Transaction transaction, TransactionType transactionType, Runnable onShown, GenericOperationFailureListener<TransactionStatusDetailsCodes> failureListener);

    /**
     * The runnable runs whether or not the screen could be shown.
     */
    void showCompletedTransaction(PaymentAccessory accessory, Transaction transaction, Runnable then);

    void showCompletedTransactionWithType(PaymentAccessory accessory, Transaction transaction, TransactionType transactionType, Runnable then);

    void showCompletedTransactionOrFail(PaymentAccessory accessory, Transaction transaction, Runnable onShown, GenericOperationFailureListener<TransactionStatusDetailsCodes> failureListener);
}
