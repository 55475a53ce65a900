package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Outcome of deleting the accessory's log.
 */
public interface LogDeleteListener {
    void success(Accessory accessory);

    void failure(Accessory accessory, MposError error);
}
