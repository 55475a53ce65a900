package io.mpos.accessories;

/**
 * How an accessory is connected.
 */
public enum AccessoryConnectionType {
    UNKNOWN,
    EXTERNAL_ACCESSORY,
    INTEGRATED,
    SERIAL_PORT,
    TCP,
    AUDIO_JACK,
    BONJOUR
}
