package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

/**
 * Outcome of installing configuration on the accessory: the installed requirements and whether the
 * accessory reboots, or the error.
 */
public interface SystemSetConfigurationListener {
    void success(Accessory accessory, List<WhitelistAccessoryRequirement> configuration, boolean reboot);

    void failure(Accessory accessory, MposError error);
}
