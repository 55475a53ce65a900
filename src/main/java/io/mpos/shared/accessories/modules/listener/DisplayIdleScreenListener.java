package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Outcome of showing the idle screen.
 */
public interface DisplayIdleScreenListener {
    void success(Accessory accessory);

    void failure(Accessory accessory, MposError error);
}
