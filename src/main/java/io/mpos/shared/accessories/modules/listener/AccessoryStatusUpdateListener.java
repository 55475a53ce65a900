package io.mpos.shared.accessories.modules.listener;

/**
 * Passed to AbstractStatusModule to attach to the accessory's AccessoryStatus updates.
 */
public interface AccessoryStatusUpdateListener {
}
