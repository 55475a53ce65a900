package io.mpos.transactions;

/**
 * The special program a rental or lodging belongs to.
 */
public enum SpecialProgramCode {
    NONE,
    FREQUENT_RENTER,
    NO_SHOW
}
