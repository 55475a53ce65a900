package io.mpos.shared.accessories.modules.listener;

/**
 * Passed to AbstractStatusModule to attach to the accessory's AccessoryKey updates.
 */
public interface AccessoryKeyUpdateListener {
}
