/*
 * Contract for running an operation on a payment accessory for a transaction; it also inherits the
 * display methods of PaymentAccessoryDisplayer.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public interface AccessoryOperationHandler extends PaymentAccessoryDisplayer {

    /**
     * The operation arrives as a Runnable. Failures are reported through a Void-typed listener,
     * and cancellations through one that carries TransactionStatusDetailsCodes.
     */
    public void performOperation(PaymentAccessory accessory,
                                 final DefaultTransaction transaction,
                                 Runnable operationSupplier,
                                 GenericOperationFailureListener<Void> errorListener,
                                 GenericOperationFailureListener<TransactionStatusDetailsCodes> cancelListener);

}
