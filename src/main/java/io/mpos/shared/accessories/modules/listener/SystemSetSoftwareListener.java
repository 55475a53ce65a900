package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

/**
 * Outcome of installing software or firmware on the accessory: the installed requirements and
 * whether the accessory reboots, or the requirements that failed with the error.
 */
public interface SystemSetSoftwareListener {
    void success(PaymentAccessory accessory, List<WhitelistAccessoryRequirement> software, boolean reboot);

    void failure(PaymentAccessory accessory, List<WhitelistAccessoryRequirement> software, MposError error);
}
