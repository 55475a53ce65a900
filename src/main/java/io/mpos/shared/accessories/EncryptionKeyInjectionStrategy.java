package io.mpos.shared.accessories;

/**
 * How an accessory gets its encryption keys: it generates them itself, they are loaded onto it,
 * or it supports neither.
 */
public enum EncryptionKeyInjectionStrategy {
    NOT_SUPPORTED,
    KEY_GENERATION,
    KEY_LOADING
}
