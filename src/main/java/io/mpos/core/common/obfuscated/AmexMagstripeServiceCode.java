/*
 * Parses a three-character magstripe service code into two enums: an interchange designator from
 * the first digit, and a service requirement from the last two digits read as one decimal number.
 * It answers the chip, PIN and goods-and-services questions by switching on those two enums.
 * Parsing happens once in the constructor, and the query methods only read the stored enums.
 * Equality and hashing rest on the raw string alone.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.logger.Log;
import io.mpos.shared.paymentdetails.MagstripeServiceCode;

public class AmexMagstripeServiceCode implements MagstripeServiceCode {
    /**
     * Codes for the first digit; each hex literal below 0x0a equals its decimal digit, so a parsed
     * 2 matches CHIP_CARD.
     */
    public enum AmexInterchangeDesignator {
        AVAILABLE_FOR_INTERNATIONAL_INTERCHANGE(0x01),
        CHIP_CARD(0x02),
        AVAILABLE_FOR_INTERCHANGE_ONLY_IN_COUNTRY_OF_ISSUE(0x05),
        CHIP_CARD_AVAILABLE_FOR_INTERCHANGE_ONLY_IN_COUNTRY_OF_ISSUE(0x06),
        NOT_AVAILABLE_FOR_GENERAL_INTERCHANGE(0x07),
        SYSTEM_TEST_CARD(0x09),
        UNKNOWN(-1);

        final int value;

        AmexInterchangeDesignator(int value) {
            this.value = value;
        }

        /**
         * Linear scan over values(); a number with no match, such as 3 or 8, is logged as a
         * warning and mapped to UNKNOWN, so the result is never null.
         */
        public static AmexInterchangeDesignator fromValue(int interchangeDesignator) {
            for (AmexInterchangeDesignator id : values()) {
                if (id.value == interchangeDesignator) {
                    return id;
                }
            }
            Log.w("AmexMagstripeServiceCode", "Unknown InterchangeDesignator: " + interchangeDesignator);
            return UNKNOWN;
        }
    }

    /**
     * Codes for the two trailing digits, compared against their decimal value, so each hex literal
     * must be read as a decimal: 0x0a is 10, 0x14 is 20, 0x1a is 26 and 0x17 is 23. The text "23"
     * therefore selects REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_ATM_ONLY_PIN_REQUIRED, while
     * "17" matches nothing.
     */
    public enum AmexServiceRequirement {
        NO_RESTRICTIONS(0x01),
        NO_ATM_SERVICE(0x02),
        ATM_SERVICE_ONLY(0x03),
        NO_RESTRICTIONS_PROMPT_FOR_PIN_IF_PRESENT(0x06),
        NO_CASH_ADVANCE(0x0a),
        NO_CASH_ADVANCE_OR_ATM_SERVICE(0x0b),
        REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_OR_AGENT(0x14),
        REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER(0x15),
        REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_GOODS_SERVICES_ONLY(0x16),
        REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_ATM_ONLY_PIN_REQUIRED(0x17),
        REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_PROMPT_FOR_PIN_IF_PRESENT(0x1a),
        UNKNOWN(-1);

        final int value;

        AmexServiceRequirement(int value) {
            this.value = value;
        }

        /**
         * Same fallback as the designator lookup: an unmatched value such as 4 or 99 is logged and
         * becomes UNKNOWN.
         */
        public static AmexServiceRequirement fromValue(int serviceRequirements) {
            for (AmexServiceRequirement sr : values()) {
                if (sr.value == serviceRequirements) {
                    return sr;
                }
            }
            Log.w("AmexMagstripeServiceCode", "Unknown ServiceRequirement: " + serviceRequirements);
            return UNKNOWN;
        }
    }
    private AmexInterchangeDesignator interchangeDesignator;
    private AmexServiceRequirement serviceRequirement;

    private String serviceCode;

    /**
     * A null argument fails with NullPointerException at the length check; any length other than 3
     * fails with IllegalArgumentException before a field is set.
     */
    public AmexMagstripeServiceCode(String serviceCode) {
        if (serviceCode.length() != 3) {
            throw new IllegalArgumentException("The parameter serviceCode must have length 3");
        }
        this.serviceCode = serviceCode;
        // For "201", the character "2" parses to 2, giving CHIP_CARD; a non-digit such as a minus
        // sign makes Integer.parseInt throw NumberFormatException out of the constructor.
        interchangeDesignator = AmexInterchangeDesignator.fromValue(Integer.parseInt(serviceCode.substring(0, 1)));
        // For "201", "01" parses to 1, giving NO_RESTRICTIONS; leading zeros are dropped, so "06"
        // parses to 6 and matches NO_RESTRICTIONS_PROMPT_FOR_PIN_IF_PRESENT.
        serviceRequirement = AmexServiceRequirement.fromValue(Integer.parseInt(serviceCode.substring(1, 3)));
    }

    @Override
    public String getServiceCode() {
        return serviceCode;
    }

    @Override
    public boolean serviceCodeIndicatesChipPresent() {
        // Only the two chip designators return true; UNKNOWN and every other value give false.
        switch (interchangeDesignator) {
            case CHIP_CARD:
            case CHIP_CARD_AVAILABLE_FOR_INTERCHANGE_ONLY_IN_COUNTRY_OF_ISSUE:
                return true;
            case AVAILABLE_FOR_INTERNATIONAL_INTERCHANGE:
            case AVAILABLE_FOR_INTERCHANGE_ONLY_IN_COUNTRY_OF_ISSUE:
            case NOT_AVAILABLE_FOR_GENERAL_INTERCHANGE:
            case SYSTEM_TEST_CARD:
            case UNKNOWN:
            default:
                return false;
        }
    }

    @Override
    public boolean serviceCodeIndicatesPINRequired() {
        // Only the ATM-only PIN-required value returns true; the prompt-for-PIN-if-present values
        // are reported by serviceCodeIndicatesPINWhenFeasible instead.
        switch (serviceRequirement) {
            case NO_RESTRICTIONS:
            case NO_ATM_SERVICE:
            case ATM_SERVICE_ONLY:
            case NO_RESTRICTIONS_PROMPT_FOR_PIN_IF_PRESENT:
            case NO_CASH_ADVANCE:
            case NO_CASH_ADVANCE_OR_ATM_SERVICE:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_OR_AGENT:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_GOODS_SERVICES_ONLY:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_PROMPT_FOR_PIN_IF_PRESENT:
            case UNKNOWN:
                return false;
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_ATM_ONLY_PIN_REQUIRED:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean serviceCodeIndicatesPINWhenFeasible() {
        switch (serviceRequirement) {
            case NO_RESTRICTIONS:
            case NO_ATM_SERVICE:
            case ATM_SERVICE_ONLY:
            case NO_CASH_ADVANCE:
            case NO_CASH_ADVANCE_OR_ATM_SERVICE:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_OR_AGENT:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_GOODS_SERVICES_ONLY:
            case UNKNOWN:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_ATM_ONLY_PIN_REQUIRED:
                return false;
            case NO_RESTRICTIONS_PROMPT_FOR_PIN_IF_PRESENT:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_PROMPT_FOR_PIN_IF_PRESENT:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean serviceCodeIndicatesGoodsAndServicesAllowed() {
        // Gives false for the ATM-only values and for UNKNOWN, so an unrecognised code never
        // permits goods and services.
        switch (serviceRequirement) {
            case NO_RESTRICTIONS:
            case NO_ATM_SERVICE:
            case NO_CASH_ADVANCE:
            case NO_CASH_ADVANCE_OR_ATM_SERVICE:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_OR_AGENT:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_GOODS_SERVICES_ONLY:
            case NO_RESTRICTIONS_PROMPT_FOR_PIN_IF_PRESENT:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_PROMPT_FOR_PIN_IF_PRESENT:
                return true;
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_ATM_ONLY_PIN_REQUIRED:
            case ATM_SERVICE_ONLY:
            case UNKNOWN:
                return false;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return "AmexMagstripeServiceCode{" +
                "mServiceCode='" + serviceCode + '\'' +
                ", mInterchangeDesignator=" + interchangeDesignator +
                ", mServiceRequirement=" + serviceRequirement +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Uses getClass, so only objects of exactly this class compare equal; only the raw string
        // is compared, since the enums are derived from it.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AmexMagstripeServiceCode that = (AmexMagstripeServiceCode) o;

        return !(serviceCode != null ? !serviceCode.equals(that.serviceCode) : that.serviceCode != null);
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, which keeps the two consistent.
        return serviceCode != null ? serviceCode.hashCode() : 0;
    }
}
