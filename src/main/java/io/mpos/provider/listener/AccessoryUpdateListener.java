/*
 * Two success and failure pairs, one for checking whether an update is needed and one for
 * installing it.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.errors.MposError;

/**
 * Receives the results of checking for and installing accessory updates.
 */
public interface AccessoryUpdateListener extends MposListener {

    void onAccessoryUpdateSuccess(Accessory accessory);

    void onAccessoryUpdateFailure(Accessory accessory, MposError error);

    /**
     * A successful check reports a requirement; it does not mean an update was installed.
     */
    void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement updateRequirement);

    void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error);
}
