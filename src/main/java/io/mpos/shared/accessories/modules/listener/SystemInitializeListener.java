/*
 * Hands back the result of an accessory initialization: the accessory alone on success, with an
 * MposError on failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Outcome of initializing the accessory.
 */
public interface SystemInitializeListener {
    void success(Accessory accessory);

    void failure(Accessory accessory, MposError error);
}
