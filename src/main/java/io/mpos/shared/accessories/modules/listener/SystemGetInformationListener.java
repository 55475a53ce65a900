/*
 * Receives the result of querying an accessory for system information: its details and reported
 * AccessoryType on success, or the error on failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.errors.MposError;

public interface SystemGetInformationListener {

    void success(Accessory accessory, AccessoryDetails accessoryDetails, AccessoryType type);
    void failure(Accessory accessory, MposError error);

}
