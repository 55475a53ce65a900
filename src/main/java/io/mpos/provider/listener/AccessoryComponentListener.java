/*
 * Three callbacks, one each for battery, card and key events, and each passes the accessory that
 * reported the event.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;

/**
 * Receives the events the components of a connected accessory report.
 */
public interface AccessoryComponentListener extends MposListener {

    /**
     * The battery level comes as a separate int next to the state.
     */
    void onAccessoryBatteryEvent(Accessory accessory, AccessoryBatteryState batteryState, int batteryLevel);

    void onAccessoryCardEvent(Accessory accessory, AccessoryCardEvent accessoryCardEvent);

    void onAccessoryKeyEvent(Accessory accessory, AccessoryKeyEvent accessoryKeyEvent);
}
