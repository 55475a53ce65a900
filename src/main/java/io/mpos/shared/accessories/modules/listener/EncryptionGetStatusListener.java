/*
 * Has only a success callback, which takes the accessory and its EncryptionDetails.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.shared.accessories.EncryptionDetails;

/**
 * Receives the accessory's encryption state.
 */
public interface EncryptionGetStatusListener {
    void success(Accessory accessory, EncryptionDetails details);
}
