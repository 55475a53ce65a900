package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

/**
 * Outcome of waiting for a card: the detected card type (with the masked magstripe data of a
 * swiped card), a cancel with its reason, or an error.
 */
public interface CardProcessingDetectCardListener {
    void success(PaymentAccessory accessory, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation);

    void cancel(PaymentAccessory accessory, AbstractCardProcessingModule.CancelReason cancelReason);

    void failure(PaymentAccessory accessory, MposError error);
}
