package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;

/**
 * Reports the result of continuing a transaction, handing back the transaction it concerns.
 */
public interface CardProcessingContinueTransactionListener {
  void success(PaymentAccessory paymentAccessory, BaseTransaction baseTransaction);

  void failure(PaymentAccessory paymentAccessory, BaseTransaction baseTransaction, MposError error);
}
