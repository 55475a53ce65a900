/*
 * Enumerates the accessory families and answers two capability questions for each one through
 * fixed switch tables: whether the family can run transactions, and whether it offers a given
 * component type. Only PRINTER and TIPPING have a table; every other component type is reported as
 * unsupported.
 */
package io.mpos.accessories;

import io.mpos.accessories.components.AccessoryComponentType;

public enum AccessoryFamily {
    UNKNOWN,
    MIURA_MPI,
    VERIFONE_VIPA,
    PAX,
    TAP_TO_PHONE,
    MOCK;

    /**
     * UNKNOWN and PAX report false and the other four families report true.
     */
    public boolean supportsTransactions() {
        switch (this) {
            case UNKNOWN:
            case PAX:
                return false;
            case MIURA_MPI:
            case VERIFONE_VIPA:
            case MOCK:
            case TAP_TO_PHONE:
                return true;
            default:
                return false;
        }
    }

    public boolean supportsComponent(AccessoryComponentType type) {
        // Only MOCK reports a printer.
        if (type == AccessoryComponentType.PRINTER) {
            switch (this) {
                case MIURA_MPI:
                case VERIFONE_VIPA:
                case TAP_TO_PHONE:
                case PAX:
                    return false;
                case MOCK:
                    return true;
                default:
                    return false;
            }
        }

        // Only MIURA_MPI and MOCK offer tipping.
        if (type == AccessoryComponentType.TIPPING) {
            switch (this) {
                case MIURA_MPI:
                case MOCK:
                    return true;

                case VERIFONE_VIPA:
                case PAX:
                case TAP_TO_PHONE:
                    return false;

                default:
                    return false;
            }
        }

        // Any component type other than PRINTER or TIPPING ends up here, and so does null, because
        // neither equality check above matches it.
        return false;
    }
}
