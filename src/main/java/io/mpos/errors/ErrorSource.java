package io.mpos.errors;

/**
 * The area an error comes from. Each {@link ErrorType} names exactly one source.
 */
public enum ErrorSource {
    UNKNOWN,
    PARAMETER,
    ACCESSORY,
    TRANSACTION,
    SERVER,
    SDK,
    INTERNAL
}
