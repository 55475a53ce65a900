package io.mpos.accessories;

/**
 * What a connected accessory is doing.
 */
public enum AccessoryState {
    UNKNOWN,
    IDLE,
    AUTHENTICATING,
    UPDATING
}
