package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.paymentdetails.PinInformation;

/**
 * Told when the PIN entry progress has been shown, with the information and text that were shown.
 */
public interface DisplayPinUpdateListener {
    void success(Accessory accessory, PinInformation pinInformation, String[] text);
}
