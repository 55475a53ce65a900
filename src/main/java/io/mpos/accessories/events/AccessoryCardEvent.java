package io.mpos.accessories.events;

/**
 * Card events an accessory reports.
 */
public enum AccessoryCardEvent {
    REMOVED
}
