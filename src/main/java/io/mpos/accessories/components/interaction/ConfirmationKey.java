package io.mpos.accessories.components.interaction;

/**
 * The key a user pressed to answer a prompt on the accessory.
 */
public enum ConfirmationKey {
    OK,
    CANCEL,
    BACK,
    NUMERIC
}
