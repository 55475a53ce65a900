package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Outcome of aborting a transaction on the accessory, handing back the aborted transaction.
 */
public interface CardProcessingAbortTransactionListener {
    void success(PaymentAccessory accessory, Transaction transaction);

    void failure(PaymentAccessory accessory, Transaction transaction, MposError error);
}
