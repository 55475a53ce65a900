package io.mpos.accessories.displayupdate;

import io.mpos.paymentdetails.PinInformation;

/**
 * Comes with a PIN display update: the progress of the PIN entry.
 */
public interface PINDisplayUpdateSupport extends DisplayUpdateSupport {

    PinInformation getPinInformation();
}
