package io.mpos.shared.accessories.events;

/**
 * An event of an ongoing interaction on the accessory that the merchant side has to act on.
 */
public enum AccessoryInteractionUpdateEvent {
    APP_SELECTION_SCREEN
}
