package io.mpos.shared.accessories;

public enum PaymentAccessoryRequirement {
    /**
     * NONE means the accessory needs none of the special handling listed below.
     */
    NONE,
    /**
     * Request operator confirmation of the amount before processing
     */
    AMOUNT_CONFIRMATION,
    /**
     * NFC has to be activated manually before the payment is started.
     */
    MANUAL_NFC_ACTIVATION,
    /**
     * Contactless-only processing needs a workaround on the accessory.
     */
    CONTACTLESS_ONLY_WORKAROUND,
    /**
     * The start display does not switch to waiting for an NFC card on its own.
     */
    NO_NFC_START_DISPLAY,

    /**
     * An abort during MOTO entry skips the handling of the entered data.
     */
    MOTO_ABORT_SKIPS_ENTRY,

    /**
     * The accessory has to be authenticated before an update is started.
     */
    AUTHENTICATE_BEFORE_UPDATE;
}
