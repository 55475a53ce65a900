/*
 * Three callbacks, each passing the PaymentAccessory: success, cancel with a CancelReason, or
 * failure with an MposError, the same as detect-card.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

/**
 * Outcome of waiting for the card to be removed.
 */
public interface CardProcessingRemoveCardListener {
    void success(PaymentAccessory accessory);

    void cancel(PaymentAccessory accessory, AbstractCardProcessingModule.CancelReason cancelReason);

    void failure(PaymentAccessory accessory, MposError error);
}
