package io.mpos.shared.accessories.modules.listener;

/**
 * Passed to AbstractStatusModule to attach to the accessory's AccessoryBatteryStatus updates.
 */
public interface AccessoryBatteryStatusUpdateListener {
}
