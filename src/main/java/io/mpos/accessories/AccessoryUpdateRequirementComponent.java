package io.mpos.accessories;

/**
 * The parts of an accessory an update can concern.
 */
public enum AccessoryUpdateRequirementComponent {
    SOFTWARE,
    FIRMWARE,
    CONFIGURATION,
    SECURITY
}
