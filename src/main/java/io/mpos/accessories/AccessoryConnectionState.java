package io.mpos.accessories;

/**
 * The state of the connection to an accessory.
 */
public enum AccessoryConnectionState {
    UNKNOWN,
    CONNECTED,
    CONNECTED_BUT_UNAVAILABLE,
    CONFIGURING_COMMUNICATION_LINK,
    DISCONNECTED
}
