/*
 * Receives the result of continuing a transaction on a payment accessory: success, or failure with
 * an MposError. Both callbacks pass the accessory and the transaction.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface CardProcessingContinueTransactionListener {
  void success(PaymentAccessory paymentAccessory, Transaction transaction);

  void failure(PaymentAccessory paymentAccessory, Transaction transaction, MposError error);
}
