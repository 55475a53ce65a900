package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;

/**
 * Outcome of activating encryption: the new encryption state and whether the accessory reboots,
 * or the error.
 */
public interface EncryptionActivateListener {
    void success(Accessory accessory, EncryptionDetails details, boolean willReboot);

    void failure(Accessory accessory, MposError error);
}
