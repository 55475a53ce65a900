/*
 * Receives the result of asking a payment accessory to choose credit or debit: a callback for each
 * choice, one for abort and one for failure with its error.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;

public interface CardProcessingRequestCreditDebitSelectionListener {
    void creditRequested(PaymentAccessory paymentAccessory);
    void debitRequested(PaymentAccessory paymentAccessory);
    void aborted(PaymentAccessory paymentAccessory);
    void failure(PaymentAccessory paymentAccessory, MposError error);
}
