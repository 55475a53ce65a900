/*
 * Contract for running an operation on a payment accessory for a given transaction. The caller
 * supplies a Runnable and two failure listeners: one carries no value and the other carries
 * TransactionStatusDetailsCodes. It also inherits the members of PaymentTextDisplayer.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public interface PaymentAccessoryOperation extends PaymentTextDisplayer {

    void runAccessoryOperation(PaymentAccessory paymentAccessory, DefaultTransaction transaction, Runnable runnable, GenericOperationFailureListener<Void> errorListener, GenericOperationFailureListener<TransactionStatusDetailsCodes> transactionErrorListener);

}
