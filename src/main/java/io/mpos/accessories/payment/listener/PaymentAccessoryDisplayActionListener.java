package io.mpos.accessories.payment.listener;

import io.mpos.errors.MposError;

/**
 * Receives the result of showing something on the display of a payment accessory.
 */
public interface PaymentAccessoryDisplayActionListener {

    void success();

    void failure(MposError error);
}
