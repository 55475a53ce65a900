package io.mpos.accessories.displayupdate;

/**
 * The kind of update shown on the accessory display.
 */
public enum DisplayUpdateType {
    TEXT,
    PIN,
    LIGHTS
}
