/*
 * Lists the concrete device models and groups the Miura, Verifone and PAX models into fixed
 * EnumSet constants for membership tests.
 */
package io.mpos.accessories;

import java.util.EnumSet;
import java.util.Set;

/**
 * All device types
 */
public enum AccessoryType {

    UNKNOWN,
    MIURA_SHUTTLE,
    MIURA_M007,
    MIURA_M010,

    VERIFONE_E355,
    VERIFONE_E315_VIPA,
    VERIFONE_E335_VIPA,
    VERIFONE_E355_VIPA,
    VERIFONE_E265_VIPA,
    VERIFONE_VX820_VIPA,
    VERIFONE_VX690_VIPA,
    VERIFONE_VX680_VIPA,
    VERIFONE_VX675_VIPA,
    VERIFONE_P400_VIPA,
    VERIFONE_M400_VIPA,

    PAX_A920,
    PAX_A920_PRO,
    PAX_A920_MAX,
    PAX_A50,
    PAX_A77,
    PAX_A35,
    PAX_IM30,
    PAX_A3700,
    PAX_D135,

    MOCK,
    ;

    /**
     * Each group set is built once when the enum loads, and EnumSet.contains is a bit test, so
     * checks such as ALL_MIURA_TYPES.contains(type) are cheap.
     */
    public static final Set<AccessoryType> ALL_MIURA_TYPES = EnumSet.of(MIURA_SHUTTLE, MIURA_M007, MIURA_M010);

    public static final Set<AccessoryType> ALL_VERIFONE_TYPES = EnumSet.of(VERIFONE_E355,
        VERIFONE_E315_VIPA, VERIFONE_E335_VIPA, VERIFONE_E355_VIPA, VERIFONE_E265_VIPA, VERIFONE_VX820_VIPA,
        VERIFONE_VX690_VIPA, VERIFONE_VX680_VIPA, VERIFONE_VX675_VIPA, VERIFONE_P400_VIPA, VERIFONE_M400_VIPA);

    /**
     * Group membership is exactly the listed constants; UNKNOWN and MOCK belong to no group.
     */
    public static final Set<AccessoryType> ALL_PAX_TYPES = EnumSet.of(PAX_A920,
        PAX_A920_PRO, PAX_A920_MAX, PAX_A50, PAX_A77, PAX_A35, PAX_IM30, PAX_A3700);
}
