package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.errors.MposError;

/**
 * success and failure report the outcome of attaching to card status updates; update delivers each
 * card event that follows.
 */
public interface AccessoryCardStatusUpdateListener {
    void success(Accessory accessory, AccessoryCardEvent event);

    void failure(Accessory accessory, MposError error);

    void update(Accessory accessory, AccessoryCardEvent event);
}
