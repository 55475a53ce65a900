package io.mpos.transactions;

/**
 * The kind of travel document a purchase is for.
 */
public enum DocumentType {
    AIRLINE,
    CAR_RENTAL,
    BOTH_CAR_RENTAL_AND_AIRLINE,
    UNKNOWN
}
