package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;

/**
 * Told when the connection state of an accessory of the accessory module changes.
 */
public interface AccessoryModuleConnectionStateChangeListener {

    void onAccessoryConnectionStateChanged(Accessory accessory);
}
