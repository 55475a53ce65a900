package io.mpos.shared.accessories

/**
 * Declaration order fixes ordinal and compareTo, so inserting a value shifts the ordinals of those
 * after it.
 */
enum class AccessoryState {
    /**
     * The accessory is unavailable.
     */
    UNAVAILABLE,

    /**
     * A connected accessory is connected, idle but does not have an active operation.
     */
    IDLE,

    /**
     * The accessory is applying a signature procedure to a cryptogram.
     */
    AUTHENTICATING,

    /**
     * The accessory is performing a firmware update.
     */
    UPDATING,

    /**
     * An operation is running (like preparing a transaction, running a transaction, etc.).
     */
    BUSY,

    RECONNECTING;
}
