/*
 * Carries an accessory's battery state and battery level over the bus and hands them unchanged to
 * a component listener.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.provider.listener.AccessoryComponentListener;

public final class AccessoryBatteryStateChangedBusEvent extends AccessoryComponentEvent {

    Accessory mAccessory;
    AccessoryBatteryState mBatteryState;
    int mBatteryLevel;

    public AccessoryBatteryStateChangedBusEvent(final Accessory accessory,
                                                final AccessoryBatteryState batteryState,
                                                final int batteryLevel) {
        mAccessory = accessory;
        mBatteryState = batteryState;
        mBatteryLevel = batteryLevel;
    }

    @Override
    public void dispatch(final AccessoryComponentListener listener) {
        // A null listener makes dispatch a no-op, so events can be dispatched even when nobody is
        // listening.
        if (listener != null) {
            listener.onAccessoryBatteryEvent(mAccessory, mBatteryState, mBatteryLevel);
        }
    }
}
