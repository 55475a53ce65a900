package io.mpos.shared.accessories;

/**
 * State of one kind of encryption (SRED, PIN, generic, key updates) on an accessory.
 */
public enum EncryptionDetailsState {
    UNKNOWN,
    NOT_AVAILABLE,
    NOT_INITIALIZED,
    READY
}
