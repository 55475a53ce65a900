package io.mpos.accessories.events;

/**
 * Key events an accessory reports.
 */
public enum AccessoryKeyEvent {
}
