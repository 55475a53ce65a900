/*
 * Names the capabilities a payment accessory can report, from hardware such as its display, keypad
 * and card interfaces to the processing options it supports.
 */
package io.mpos.accessories.payment;

/**
 * The features a payment accessory offers.
 */
public enum PaymentAccessoryFeatures {
    NONE,
    DISPLAY,
    KEYPAD,
    ICC,
    MAGNETIC_STRIPE,
    NFC,
    PIN_ENCRYPTION,
    SRED_ENCRYPTION,
    OFFLINE_PIN,
    ONLINE_TRANSACTIONS,
    REFUND,
    EMV_KERNEL,
    STYLED_SCREENS,
    NO_BATTERY,
    NO_LIGHTS_DISPLAY,
    YELLOW_KEY_ON_NFC,
    ANDROID_EMBEDDED,
    SCA_ONLINE_PIN_SUPPORT,
    SCA_SECOND_TAP_WITH_FORCE_CVM_LIMIT_TO_ZERO
}
