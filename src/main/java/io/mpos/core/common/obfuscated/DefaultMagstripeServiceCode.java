/*
 * Parses a three-digit magstripe service code one character at a time into interchange,
 * authorization and service requirement enums. The constructor runs the three private parsers in
 * digit order, and each one falls back to UNKNOWN with a logged warning. Chip detection reads the
 * interchange enum, while the PIN and goods queries read the service enum. Equality and hashing
 * use only the raw string.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.logger.Log;
import io.mpos.shared.paymentdetails.MagstripeServiceCode;

public class DefaultMagstripeServiceCode implements MagstripeServiceCode {
    
    /**
     * Codes for the first digit; 2 and 6 are the chip variants.
     */
    public enum DefaultInterchangeRequirement {
        INTERNATIONAL_EXCHANGE_OK(0x01),
        INTERNATIONAL_EXCHANGE_OK_USE_ICC(0x02),
        NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT(0x05),
        NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT_USE_ICC(0x06),
        NO_INTERCHANGE_EXCEPT_UNDER_BILATERAL_AGREEMENT(0x07),
        TEST(0x09),
        UNKNOWN(-1);

        final int value;

        DefaultInterchangeRequirement(int value) {
            this.value = value;
        }
    }

    /**
     * Codes for the second digit; any digit other than 0, 2 or 4 becomes UNKNOWN.
     */
    public enum DefaultAuthorizationRequirement {
        NORMAL(0x0),
        ONLINE(0x2),
        ONLINE_EXCEPT_UNDER_BILATERAL_AGREEMENT(0x4),
        UNKNOWN(-1);

        final int value;

        DefaultAuthorizationRequirement(int value) {
            this.value = value;
        }
    }

    /**
     * Codes for the third digit; 0 through 7 are all covered, so only 8 and 9 become UNKNOWN.
     */
    public enum DefaultServiceRequirement {
        NO_RESTRICTIONS_PIN_REQUIRED(0x0),
        NO_RESTRICTIONS(0x1),
        GOODS_AND_SERVICES_ONLY(0x2),
        ATM_ONLY_PIN_REQUIRED(0x3),
        CASH_ONLY(0x4),
        GOODS_AND_SERVICES_ONLY_PIN_REQUIRED(0x5),
        NO_RESTRICTIONS_PIN_WHERE_FEASIBLE(0x6),
        GOODS_AND_SERVICES_ONLY_PIN_WHERE_FEASIBLE(0x7),
        UNKNOWN(-1);

        final int value;

        DefaultServiceRequirement(int value) {
            this.value = value;
        }
    }
    
    private final String serviceCode;
    /**
     * Filled by the parse methods during construction; package-private, so same-package code can
     * read them directly.
     */
    DefaultInterchangeRequirement interchangeRequirement;
    DefaultAuthorizationRequirement authorizationRequirement;
    DefaultServiceRequirement serviceRequirement;

    public DefaultMagstripeServiceCode(String serviceCode) {
        // A null argument fails with NullPointerException here; a wrong length fails with
        // IllegalArgumentException.
        if (serviceCode.length() != 3) {
            throw new IllegalArgumentException("The parameter serviceCode must have length 3");
        }
        this.serviceCode = serviceCode;
        String msg = "Parsing service code: " + this.serviceCode;
        // Each character becomes a one-character string and is parsed. "201" gives 2
        // (INTERNATIONAL_EXCHANGE_OK_USE_ICC), 0 (NORMAL) and 1 (NO_RESTRICTIONS), and a non-digit
        // character throws NumberFormatException from the constructor.
        parseInterchangeRequirement(Integer.parseInt("" + this.serviceCode.charAt(0)));
        parseAuthorizationRequirement(Integer.parseInt("" + this.serviceCode.charAt(1)));
        parseServiceRequirement(Integer.parseInt("" + this.serviceCode.charAt(2)));
    }

    @Override
    public boolean serviceCodeIndicatesChipPresent() {
        // True only for the two use-ICC values, digits 2 and 6.
        switch (interchangeRequirement) {
            case INTERNATIONAL_EXCHANGE_OK_USE_ICC:
            case NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT_USE_ICC:
                return true;
            case INTERNATIONAL_EXCHANGE_OK:
            case NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT:
            case NO_INTERCHANGE_EXCEPT_UNDER_BILATERAL_AGREEMENT:
            case TEST:
            case UNKNOWN:
            default:
                return false;
        }
    }

    @Override
    public boolean serviceCodeIndicatesPINRequired() {
        // True for digits 0, 3 and 5; the where-feasible digits 6 and 7 are reported by
        // serviceCodeIndicatesPINWhenFeasible instead.
        switch (serviceRequirement) {
            case NO_RESTRICTIONS_PIN_REQUIRED:
            case ATM_ONLY_PIN_REQUIRED:
            case GOODS_AND_SERVICES_ONLY_PIN_REQUIRED:
                return true;
            case NO_RESTRICTIONS:
            case GOODS_AND_SERVICES_ONLY:
            case CASH_ONLY:
            case NO_RESTRICTIONS_PIN_WHERE_FEASIBLE:
            case GOODS_AND_SERVICES_ONLY_PIN_WHERE_FEASIBLE:
            case UNKNOWN:
            default:
                return false;
        }
    }

    @Override
    public boolean serviceCodeIndicatesPINWhenFeasible() {
        switch (serviceRequirement) {
            case NO_RESTRICTIONS_PIN_REQUIRED:
            case ATM_ONLY_PIN_REQUIRED:
            case GOODS_AND_SERVICES_ONLY_PIN_REQUIRED:
            case NO_RESTRICTIONS:
            case GOODS_AND_SERVICES_ONLY:
            case CASH_ONLY:
            case UNKNOWN:
                return false;
            case NO_RESTRICTIONS_PIN_WHERE_FEASIBLE:
            case GOODS_AND_SERVICES_ONLY_PIN_WHERE_FEASIBLE:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean serviceCodeIndicatesGoodsAndServicesAllowed() {
        // False for ATM-only (3), cash-only (4) and UNKNOWN, and true for every other service
        // digit.
        switch (serviceRequirement) {
            case NO_RESTRICTIONS_PIN_REQUIRED:
            case GOODS_AND_SERVICES_ONLY_PIN_REQUIRED:
            case NO_RESTRICTIONS:
            case GOODS_AND_SERVICES_ONLY:
            case NO_RESTRICTIONS_PIN_WHERE_FEASIBLE:
            case GOODS_AND_SERVICES_ONLY_PIN_WHERE_FEASIBLE:
                return true;
            case ATM_ONLY_PIN_REQUIRED:
            case CASH_ONLY:
            case UNKNOWN:
                return false;
            default:
                return false;
        }
    }

    @Override
    public String getServiceCode() {
        return serviceCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than getClass, so a subclass instance holding the same string
        // also compares equal; only the raw string is compared.
        if (!(o instanceof DefaultMagstripeServiceCode)) return false;

        DefaultMagstripeServiceCode that = (DefaultMagstripeServiceCode) o;

        return !(serviceCode != null ? !serviceCode.equals(that.serviceCode) : that.serviceCode != null);
    }

    @Override
    public int hashCode() {
        return serviceCode != null ? serviceCode.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DefaultMagstripeServiceCode{" +
                "mServiceCode='" + serviceCode + '\'' +
                ", mInterchangeRequirement=" + interchangeRequirement +
                ", mAuthorizationRequirement=" + authorizationRequirement +
                ", mServiceRequirement=" + serviceRequirement +
                '}';
    }

    /**
     * Linear search over the enum values that stores the first match and returns. Otherwise it
     * logs a warning and stores UNKNOWN, so the field is never left null.
     */
    private void parseInterchangeRequirement(int raw) {
        DefaultInterchangeRequirement[] values = DefaultInterchangeRequirement.values();
        for (DefaultInterchangeRequirement value : values) {
            if (value.value == raw) {
                interchangeRequirement = value;
                return;
            }
        }
        Log.w("DefaultMagstripeServiceCode", "Unknown InterchangeRequirement: " + raw);
        interchangeRequirement = DefaultInterchangeRequirement.UNKNOWN;
    }

    private void parseAuthorizationRequirement(int raw) {
        DefaultAuthorizationRequirement[] values = DefaultAuthorizationRequirement.values();
        for (DefaultAuthorizationRequirement value : values) {
            if (value.value == raw) {
                authorizationRequirement = value;
                return;
            }
        }
        Log.w("DefaultMagstripeServiceCode", "Unknown AuthorizationRequirement: " + raw);
        authorizationRequirement = DefaultAuthorizationRequirement.UNKNOWN;
    }

    /**
     * Same search-then-fallback pattern as the other parsers. A third digit of 9 logs a warning
     * and stores UNKNOWN, which makes the PIN-required, PIN-when-feasible and goods answers all
     * false.
     */
    private void parseServiceRequirement(int raw) {
        DefaultServiceRequirement[] values = DefaultServiceRequirement.values();
        for (DefaultServiceRequirement value : values) {
            if (value.value == raw) {
                serviceRequirement = value;
                return;
            }
        }
        Log.w("DefaultMagstripeServiceCode", "Unknown ServiceRequirement: " + raw);
        serviceRequirement = DefaultServiceRequirement.UNKNOWN;
    }
}
