package io.mpos.accessories;

/**
 * The battery state an accessory reports.
 */
public enum AccessoryBatteryState {
    UNKNOWN,
    FULL,
    CHARGING,
    CRITICAL
}
