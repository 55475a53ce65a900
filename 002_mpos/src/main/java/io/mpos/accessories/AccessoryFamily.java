/*
 * Enumerates accessory families and answers two capability questions by switching on the constant:
 * whether a family can run transactions, and whether it offers a given component type.
 */
package io.mpos.accessories;

import io.mpos.accessories.components.AccessoryComponentType;

public enum AccessoryFamily {

    UNKNOWN,
    MIURA_MPI,
    VERIFONE_VIPA,
    PAX,
    PAX_EASYLINK,
    TAP_TO_PHONE,
    MOCK,
    ;

    /**
     * True for MOCK, MIURA_MPI, VERIFONE_VIPA and TAP_TO_PHONE; UNKNOWN, PAX and PAX_EASYLINK fall
     * to the default and get false.
     */
    public boolean supportsTransactions() {
        switch (this) {
            case MOCK:
            case MIURA_MPI:
            case VERIFONE_VIPA:
            case TAP_TO_PHONE:
                return true;
            default:
                return false;
        }
    }

    /**
     * PRINTER is offered only by MOCK and TIPPING by MOCK and MIURA_MPI; any other type, null
     * included, gets false because both checks use reference equality.
     */
    public boolean supportsComponent(AccessoryComponentType accessoryComponentType) {
        if (accessoryComponentType == AccessoryComponentType.PRINTER) {
            switch (this) {
                case MOCK:
                    return true;
                default:
                    return false;
            }
        } else if (accessoryComponentType == AccessoryComponentType.TIPPING) {
            switch (this) {
                case MOCK:
                case MIURA_MPI:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }
}
