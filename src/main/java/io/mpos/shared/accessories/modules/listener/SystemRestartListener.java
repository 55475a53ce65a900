package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;

/**
 * Told when the accessory has restarted.
 */
public interface SystemRestartListener {
    void success(Accessory accessory);
}
