/*
 * Receives the result of a PIN request on a payment accessory: success with the data, KSN, PIN
 * block and track 2 byte arrays, or cancel, bypass, timeout, card removal or failure with an
 * error. Every callback carries the accessory and the transaction the request belongs to.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;

public interface CardProcessingRequestPINListener {
  void success(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction, byte[] data, byte[] ksn, byte[] pinblock, byte[] track2data);
  void cancel(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);
  void bypass(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);
  void failure(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction, MposError error);

  void timeout(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);

  void cardRemoved(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);
}
