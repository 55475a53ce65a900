/*
 * Validates optional payment parameters: general sale and merchant fields, lodging details and
 * airline details. A null argument always passes, and any value that breaks a format, length or
 * amount limit raises an MposRuntimeException of type PARAMETER_INVALID whose message names the
 * field and the value. Most string checks run a regex kept in a static Pattern field that stays
 * null until its method first gets a non-null value, then is compiled once and reused. The airline
 * and email patterns are compiled when the class loads, and amount checks compare BigDecimal
 * values. Each boolean-returning method returns true or throws, so callers can only ever see true.
 */
package io.mpos.transactions.parameters.validation;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * All members are static; the only shared state is the set of Pattern fields, which hold either
 * null or the compiled pattern their method assigns.
 */
public class ParametersValidationUtils {
    /**
     * Starts as null and is set by assertValidSaleOrganizationId on its first non-null input; the
     * other null-initialised Pattern fields below follow the same lazy rule for their own methods.
     */
    private static Pattern SALE_ORGANIZATION_ID_REGEX = null;
    private static Pattern SUB_MERCHANT_ID_REGEX = null;
    private static Pattern MERCHANT_DESCRIPTOR_NAME_REGEX = null;
    private static Pattern MERCHANT_TAX_ID_REGEX = null;
    private static Pattern SALE_SLIP_NUMBER_REGEX = null;
    private static Pattern PLAN_TYPE_REGEX = null;
    private static Pattern NUMBER_OF_INSTALLMENTS_REGEX = null;
    private static Pattern CUSTOM_ID_REGEX = null;

    /**
     * Inclusive upper bound for assertValidTaxAmount, compared by numeric value with compareTo, so
     * "999999.990" counts as equal and passes.
     */
    private static final BigDecimal MAX_TAX_AMOUNT = new BigDecimal("999999.99");
    /**
     * Inclusive upper bound for assertValidLocalOrNationalTaxAmount, compared the same way, so
     * scale differences such as "10.0" versus "10.00" do not matter.
     */
    private static final BigDecimal MAX_LOCAL_OR_NATIONAL_AMOUNT = new BigDecimal("9999999999.99");

    // Lodging validation patterns
    private static final String RANGE_1_TO_99_PATTERN = "^(0?[1-9]|[1-9]\\d)$";
    /**
     * Allows zero to 12 characters, empty included, but "." excludes line terminators, so a short
     * value containing a newline still fails. Bed type, rate type, promotional code and additional
     * coupon each compile their own Pattern from this string.
     */
    private static final String MAX_12_CHARS_PATTERN = "^.{0,12}$";
    /**
     * Shared by the check-in and check-out methods, which compile the identical MMDDYY expression,
     * so whichever runs first fills the field for both.
     */
    private static Pattern LODGING_DATE_REGEX = null;
    private static Pattern LODGING_DURATION_REGEX = null;
    private static Pattern LODGING_GUEST_SMOKING_PREFERENCE_REGEX = null;
    private static Pattern LODGING_SPECIAL_PROGRAM_CODE_REGEX = null;
    private static Pattern LODGING_NUMBER_OF_GUESTS_REGEX = null;
    private static Pattern LODGING_NUMBER_OF_ROOMS_REGEX = null;
    private static Pattern LODGING_ROOM_NIGHTS_REGEX = null;
    private static Pattern LODGING_ROOM_LOCATION_REGEX = null;
    private static Pattern LODGING_ROOM_TAX_ELEMENTS_REGEX = null;
    private static Pattern LODGING_ROOM_BED_TYPE_REGEX = null;
    private static Pattern LODGING_ROOM_RATE_TYPE_REGEX = null;
    private static Pattern LODGING_PROMOTIONAL_CODE_REGEX = null;
    private static Pattern LODGING_ADDITIONAL_COUPON_REGEX = null;
    private static Pattern LODGING_CORPORATE_CLIENT_CODE_REGEX = null;
    private static Pattern LODGING_TRAVEL_AGENCY_CODE_REGEX = null;
    private static Pattern LODGING_TRAVEL_AGENCY_NAME_REGEX = null;
    private static Pattern LODGING_CUSTOMER_SERVICE_PHONE_REGEX = null;
    private static Pattern LODGING_GUEST_NAME_REGEX = null;

    // Airline validation patterns
    private static final Pattern AIRLINE_ALPHANUMERIC_SPACES_REGEX =
            Pattern.compile("^[A-Za-z0-9 ]+$");
    /**
     * Needs at least one ASCII letter, so an empty string fails here even when it is within the
     * length limit.
     */
    private static final Pattern AIRLINE_LETTERS_ONLY_REGEX =
            Pattern.compile("^[A-Za-z]+$");
    /**
     * One or two digits, so "0", "7" and "07" pass and "100" fails.
     */
    private static final Pattern AIRLINE_CLEARING_COUNT_REGEX =
            Pattern.compile("^\\d{1,2}$");
    /**
     * One to three digits; a value like "000" matches here and is rejected afterwards by the
     * numeric zero check in assertValidNumberOfPassengers.
     */
    private static final Pattern AIRLINE_NUMBER_OF_PASSENGERS_REGEX =
            Pattern.compile("^\\d{1,3}$");
    /**
     * HHMM with hours 00-23 and minutes 00-59. "2359" and "1200" pass, but "2400" fails because
     * hour 24 is outside the range.
     */
    private static final Pattern LEG_ARRIVAL_TIME_REGEX =
            Pattern.compile("^([01]\\d|2[0-3])([0-5]\\d)$");
    /**
     * Same as arrival except the hours run to 24, so "2430" and "2400" pass.
     */
    private static final Pattern LEG_DEPARTURE_TIME_REGEX =
            Pattern.compile("^([01]\\d|2[0-4])([0-5]\\d)$");

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[^@\\s]+@[^@\\s.]+\\.[^@\\s]+$");

    /**
     * Accepts up to 15 characters of any kind except line terminators, so the empty string passes.
     */
    public static boolean assertValidMerchantTaxId(String merchantTaxId) {
        if (merchantTaxId == null) {
            return true;
        }

        // Compiles only on the first non-null call; later calls reuse the stored Pattern.
        if (MERCHANT_TAX_ID_REGEX == null) {
            MERCHANT_TAX_ID_REGEX = Pattern.compile("^.{0,15}$");
        }

        if (!MERCHANT_TAX_ID_REGEX.matcher(merchantTaxId).matches()) {
            // Pattern.toString returns the regex source, so the message shows the exact expression
            // the value failed.
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("tax id '%s' needs to follow the pattern '%s'", merchantTaxId, MERCHANT_TAX_ID_REGEX.toString())));
        }

        return true;
    }

    /**
     * Requires 1 to 11 ASCII digits. The empty string fails because the minimum is one digit, and
     * "123456789012" fails because it has 12 digits.
     */
    public static boolean assertValidSaleOrganizationId(String saleOrganizationId) {
        if (saleOrganizationId == null) {
            return true;
        }

        if (SALE_ORGANIZATION_ID_REGEX == null) {
            SALE_ORGANIZATION_ID_REGEX = Pattern.compile("^\\d{1,11}$");
        }

        if (!SALE_ORGANIZATION_ID_REGEX.matcher(saleOrganizationId).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("sale organization id '%s' needs to follow the pattern '%s'", saleOrganizationId, SALE_ORGANIZATION_ID_REGEX.toString())));
        }

        return true;
    }

    /**
     * Length-only check: up to 20 characters, empty allowed.
     */
    public static boolean assertValidSubMerchantId(String subMerchantId) {
        if (subMerchantId == null) {
            return true;
        }

        if (SUB_MERCHANT_ID_REGEX == null) {
            SUB_MERCHANT_ID_REGEX = Pattern.compile("^.{0,20}$");
        }

        if (!SUB_MERCHANT_ID_REGEX.matcher(subMerchantId).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("sub merchant id '%s' needs to follow the pattern '%s'", subMerchantId, SUB_MERCHANT_ID_REGEX.toString())));
        }

        return true;
    }

    /**
     * Length-only check: up to 23 characters, empty allowed.
     */
    public static boolean assertValidMerchantDescriptorName(String merchantDescriptorName) {
        if (merchantDescriptorName == null) {
            return true;
        }

        if (MERCHANT_DESCRIPTOR_NAME_REGEX == null) {
            MERCHANT_DESCRIPTOR_NAME_REGEX = Pattern.compile("^.{0,23}$");
        }

        if (!MERCHANT_DESCRIPTOR_NAME_REGEX.matcher(merchantDescriptorName).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("descriptor name '%s' needs to follow the pattern '%s'", merchantDescriptorName, MERCHANT_DESCRIPTOR_NAME_REGEX.toString())));
        }

        return true;
    }

    /**
     * Requires 1 to 8 digits; leading zeros are kept, so "00000001" passes.
     */
    public static boolean assertValidSalesSlipNumber(String salesSlipNumber) {
        if (salesSlipNumber == null) {
            return true;
        }

        if (SALE_SLIP_NUMBER_REGEX == null) {
            SALE_SLIP_NUMBER_REGEX = Pattern.compile("^\\d{1,8}$");
        }

        if (!SALE_SLIP_NUMBER_REGEX.matcher(salesSlipNumber).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("sale slip number '%s' needs to follow the pattern '%s'", salesSlipNumber, SALE_SLIP_NUMBER_REGEX.toString())));
        }

        return true;
    }

    /**
     * Enforces only the upper bound, so zero and negative amounts pass. For example, 1000000
     * compares above 999999.99 and throws, while 999999.99 passes.
     */
    public static boolean assertValidTaxAmount(BigDecimal taxAmount) {
        if (taxAmount == null) {
            return true;
        }

        // compareTo returns a negative value when the maximum is below the argument, which is the
        // failing case.
        if (MAX_TAX_AMOUNT.compareTo(taxAmount) < 0) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("tax amount '%s' needs to less than or equal to '%s'", taxAmount, MAX_TAX_AMOUNT )));
        }

        return true;
    }

    /**
     * Same rule as assertValidTaxAmount with a ceiling of 9999999999.99; negative values are not
     * rejected.
     */
    public static boolean assertValidLocalOrNationalTaxAmount(BigDecimal localOrNationalTaxAmount) {
        if (localOrNationalTaxAmount == null) {
            return true;
        }

        if (MAX_LOCAL_OR_NATIONAL_AMOUNT.compareTo(localOrNationalTaxAmount) < 0) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("local or national tax amount '%s' needs to less than or equal to '%s'", localOrNationalTaxAmount, MAX_LOCAL_OR_NATIONAL_AMOUNT)));
        }

        return true;
    }

    /**
     * Length-only check: zero to two characters, so "" and "AB" pass and "ABC" fails.
     */
    public static boolean assertValidPlanType(String planType) {
        if (planType == null) {
            return true;
        }

        if (PLAN_TYPE_REGEX == null) {
            PLAN_TYPE_REGEX = Pattern.compile("^.{0,2}$");
        }

        if (!PLAN_TYPE_REGEX.matcher(planType).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("plan type '%s' needs to follow the pattern '%s'", planType, PLAN_TYPE_REGEX.toString())));
        }

        return true;
    }

    /**
     * Accepts one or two digits as text without checking the numeric value, so "0", "05" and "99"
     * all pass.
     */
    public static boolean assertValidNumberOfInstallments(String numberOfInstallments) {
        if (numberOfInstallments == null) {
            return true;
        }

        if (NUMBER_OF_INSTALLMENTS_REGEX == null) {
            NUMBER_OF_INSTALLMENTS_REGEX = Pattern.compile("^\\d{1,2}$");
        }

        if (!NUMBER_OF_INSTALLMENTS_REGEX.matcher(numberOfInstallments).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("number of installments '%s' needs to follow the pattern '%s'", numberOfInstallments, NUMBER_OF_INSTALLMENTS_REGEX.toString())));
        }

        return true;
    }

    /**
     * MMDDYY with each field checked on its own range only. "123199" passes and "130199" fails on
     * month 13, but "023199" passes because day 31 is not checked against the month.
     */
    public static boolean assertValidCheckInDate(String checkInDate) {
        if (checkInDate == null) {
            return true;
        }

        // Check-out runs the same initialisation, so either method may be the one that creates the
        // shared Pattern.
        if (LODGING_DATE_REGEX == null) {
            LODGING_DATE_REGEX = Pattern.compile("^(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])(\\d{2})$");
        }

        if (!LODGING_DATE_REGEX.matcher(checkInDate).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("check-in date '%s' must be in MMDDYY format with valid month (01-12), day (01-31), and year (00-99)", checkInDate)));
        }

        return true;
    }

    /**
     * Same MMDDYY rule as check-in. Nothing here compares the two dates, so a check-out before the
     * check-in is not detected.
     */
    public static boolean assertValidCheckOutDate(String checkOutDate) {
        if (checkOutDate == null) {
            return true;
        }

        if (LODGING_DATE_REGEX == null) {
            LODGING_DATE_REGEX = Pattern.compile("^(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])(\\d{2})$");
        }

        if (!LODGING_DATE_REGEX.matcher(checkOutDate).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("check-out date '%s' must be in MMDDYY format with valid month (01-12), day (01-31), and year (00-99)", checkOutDate)));
        }

        return true;
    }

    /**
     * Uses the 1-to-99 pattern, which allows one optional leading zero on single digits. "1", "01"
     * and "99" pass, while "0", "00" and "100" fail.
     */
    public static boolean assertValidDuration(String duration) {
        if (duration == null) {
            return true;
        }

        if (LODGING_DURATION_REGEX == null) {
            LODGING_DURATION_REGEX = Pattern.compile(RANGE_1_TO_99_PATTERN);
        }

        if (!LODGING_DURATION_REGEX.matcher(duration).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("duration '%s' must be a numeric value between 1 and 99", duration)));
        }

        return true;
    }

    /**
     * Exactly one uppercase character, so "Y" and "N" pass and "y" or "YN" fail.
     */
    public static boolean assertValidGuestSmokingPreference(String guestSmokingPreference) {
        if (guestSmokingPreference == null) {
            return true;
        }

        if (LODGING_GUEST_SMOKING_PREFERENCE_REGEX == null) {
            LODGING_GUEST_SMOKING_PREFERENCE_REGEX = Pattern.compile("^[YN]$");
        }

        if (!LODGING_GUEST_SMOKING_PREFERENCE_REGEX.matcher(guestSmokingPreference).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("guest smoking preference '%s' must be 'Y' or 'N'", guestSmokingPreference)));
        }

        return true;
    }

    /**
     * Exactly one of the characters 1, 2 or 3; "01" or "4" fails.
     */
    public static boolean assertValidSpecialProgramCode(String specialProgramCode) {
        if (specialProgramCode == null) {
            return true;
        }

        if (LODGING_SPECIAL_PROGRAM_CODE_REGEX == null) {
            LODGING_SPECIAL_PROGRAM_CODE_REGEX = Pattern.compile("^[123]$");
        }

        if (!LODGING_SPECIAL_PROGRAM_CODE_REGEX.matcher(specialProgramCode).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("special program code '%s' must be '1', '2', or '3'", specialProgramCode)));
        }

        return true;
    }

    /**
     * Same 1-to-99 rule as duration, kept in a separate lazily compiled Pattern field.
     */
    public static boolean assertValidNumberOfGuests(String numberOfGuests) {
        if (numberOfGuests == null) {
            return true;
        }

        if (LODGING_NUMBER_OF_GUESTS_REGEX == null) {
            LODGING_NUMBER_OF_GUESTS_REGEX = Pattern.compile(RANGE_1_TO_99_PATTERN);
        }

        if (!LODGING_NUMBER_OF_GUESTS_REGEX.matcher(numberOfGuests).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("number of guests '%s' must be a numeric value between 1 and 99", numberOfGuests)));
        }

        return true;
    }

    /**
     * Same 1-to-99 rule, again with its own Pattern field.
     */
    public static boolean assertValidNumberOfRooms(String numberOfRooms) {
        if (numberOfRooms == null) {
            return true;
        }

        if (LODGING_NUMBER_OF_ROOMS_REGEX == null) {
            LODGING_NUMBER_OF_ROOMS_REGEX = Pattern.compile(RANGE_1_TO_99_PATTERN);
        }

        if (!LODGING_NUMBER_OF_ROOMS_REGEX.matcher(numberOfRooms).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("number of rooms '%s' must be a numeric value between 1 and 99", numberOfRooms)));
        }

        return true;
    }

    /**
     * Checks the length first, then parses as BigDecimal and rejects negatives. "12345.67" has
     * eight characters and passes, while "123456.78" fails on length before any parsing.
     */
    public static boolean assertValidDailyRoomRate(String dailyRoomRate) {
        if (dailyRoomRate == null) {
            return true;
        }

        // The limit counts characters, not digits, so signs, dots and exponents all use up the
        // eight.
        if (dailyRoomRate.length() > 8) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("daily room rate '%s' must not exceed 8 characters", dailyRoomRate)));
        }

        try {
            // The BigDecimal constructor also accepts a sign and exponent forms, so "1E+5" (four
            // characters, value 100000) passes, and text like "abc" throws NumberFormatException,
            // which is reported below.
            BigDecimal rate = new BigDecimal(dailyRoomRate);
            if (rate.compareTo(BigDecimal.ZERO) < 0) {
                throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                        String.format("daily room rate '%s' must be >= 0", dailyRoomRate)));
            }
        } catch (NumberFormatException e) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("daily room rate '%s' must be a valid numeric value", dailyRoomRate)));
        }

        return true;
    }

    /**
     * Two stages: the regex allows one to four digits, then parsing rejects a zero value. "0000"
     * gets through the regex and fails the second check, while "10000" fails the regex.
     */
    public static boolean assertValidRoomNights(String roomNights) {
        if (roomNights == null) {
            return true;
        }

        if (LODGING_ROOM_NIGHTS_REGEX == null) {
            LODGING_ROOM_NIGHTS_REGEX = Pattern.compile("^(\\d{1,4})$");
        }

        if (!LODGING_ROOM_NIGHTS_REGEX.matcher(roomNights).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("room nights '%s' must be a numeric value between 1 and 9999", roomNights)));
        }

        // Additional validation: must be > 0
        try {
            // Four ASCII digits parse to at most 9999, so the only value left to reject here is
            // zero, reached by inputs such as "0" or "000".
            int roomNightsValue = Integer.parseInt(roomNights);
            if (roomNightsValue == 0) {
                throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                        String.format("room nights '%s' must be between 1 and 9999 (zero not allowed)", roomNights)));
            }
        } catch (NumberFormatException e) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("room nights '%s' must be a valid numeric value", roomNights)));
        }

        return true;
    }

    /**
     * Convenience form with a 12-character limit. It returns true so it can be used in boolean
     * expressions, while the three-argument form returns nothing.
     */
    public static boolean assertValidCostAmount(String costAmount, String fieldName) {
        assertValidCostAmount(costAmount, fieldName, 12);
        return true;
    }

    /**
     * Same steps as the daily room rate check: length limit, then BigDecimal parse, then
     * non-negative. fieldName appears only in the error messages.
     */
    public static void assertValidCostAmount(String costAmount, String fieldName, int maxLength) {
        if (costAmount == null) {
            return;
        }

        if (costAmount.length() > maxLength) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("%s '%s' must not exceed %d characters", fieldName, costAmount, maxLength)));
        }

        try {
            BigDecimal amount = new BigDecimal(costAmount);
            if (amount.compareTo(BigDecimal.ZERO) < 0) {
                throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                        String.format("%s '%s' must be >= 0", fieldName, costAmount)));
            }
        } catch (NumberFormatException e) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("%s '%s' must be a valid numeric value", fieldName, costAmount)));
        }
    }

    /**
     * Length-only check: up to 10 characters, empty allowed.
     */
    public static boolean assertValidRoomLocation(String roomLocation) {
        if (roomLocation == null) {
            return true;
        }

        if (LODGING_ROOM_LOCATION_REGEX == null) {
            LODGING_ROOM_LOCATION_REGEX = Pattern.compile("^.{0,10}$");
        }

        if (!LODGING_ROOM_LOCATION_REGEX.matcher(roomLocation).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("room location '%s' must not exceed 10 characters", roomLocation)));
        }

        return true;
    }

    /**
     * Length-only check: up to 10 characters, with a Pattern field separate from room location.
     */
    public static boolean assertValidRoomTaxElements(String roomTaxElements) {
        if (roomTaxElements == null) {
            return true;
        }

        if (LODGING_ROOM_TAX_ELEMENTS_REGEX == null) {
            LODGING_ROOM_TAX_ELEMENTS_REGEX = Pattern.compile("^.{0,10}$");
        }

        if (!LODGING_ROOM_TAX_ELEMENTS_REGEX.matcher(roomTaxElements).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("room tax elements '%s' must not exceed 10 characters", roomTaxElements)));
        }

        return true;
    }

    /**
     * Length-only check: up to 12 characters, using the shared 12-character pattern string.
     */
    public static boolean assertValidRoomBedType(String roomBedType) {
        if (roomBedType == null) {
            return true;
        }

        if (LODGING_ROOM_BED_TYPE_REGEX == null) {
            LODGING_ROOM_BED_TYPE_REGEX = Pattern.compile(MAX_12_CHARS_PATTERN);
        }

        if (!LODGING_ROOM_BED_TYPE_REGEX.matcher(roomBedType).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("room bed type '%s' must not exceed 12 characters", roomBedType)));
        }

        return true;
    }

    public static boolean assertValidRoomRateType(String roomRateType) {
        if (roomRateType == null) {
            return true;
        }

        if (LODGING_ROOM_RATE_TYPE_REGEX == null) {
            LODGING_ROOM_RATE_TYPE_REGEX = Pattern.compile(MAX_12_CHARS_PATTERN);
        }

        if (!LODGING_ROOM_RATE_TYPE_REGEX.matcher(roomRateType).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("room rate type '%s' must not exceed 12 characters", roomRateType)));
        }

        return true;
    }

    public static boolean assertValidPromotionalCode(String promotionalCode) {
        if (promotionalCode == null) {
            return true;
        }

        if (LODGING_PROMOTIONAL_CODE_REGEX == null) {
            LODGING_PROMOTIONAL_CODE_REGEX = Pattern.compile(MAX_12_CHARS_PATTERN);
        }

        if (!LODGING_PROMOTIONAL_CODE_REGEX.matcher(promotionalCode).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("promotional code '%s' must not exceed 12 characters", promotionalCode)));
        }

        return true;
    }

    public static boolean assertValidAdditionalCoupon(String additionalCoupon) {
        if (additionalCoupon == null) {
            return true;
        }

        if (LODGING_ADDITIONAL_COUPON_REGEX == null) {
            LODGING_ADDITIONAL_COUPON_REGEX = Pattern.compile(MAX_12_CHARS_PATTERN);
        }

        if (!LODGING_ADDITIONAL_COUPON_REGEX.matcher(additionalCoupon).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("additional coupon '%s' must not exceed 12 characters", additionalCoupon)));
        }

        return true;
    }

    /**
     * Length-only check: up to 17 characters.
     */
    public static boolean assertValidCorporateClientCode(String corporateClientCode) {
        if (corporateClientCode == null) {
            return true;
        }

        if (LODGING_CORPORATE_CLIENT_CODE_REGEX == null) {
            LODGING_CORPORATE_CLIENT_CODE_REGEX = Pattern.compile("^.{0,17}$");
        }

        if (!LODGING_CORPORATE_CLIENT_CODE_REGEX.matcher(corporateClientCode).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("corporate client code '%s' must not exceed 17 characters", corporateClientCode)));
        }

        return true;
    }

    /**
     * Length-only check: up to 8 characters.
     */
    public static boolean assertValidTravelAgencyCode(String travelAgencyCode) {
        if (travelAgencyCode == null) {
            return true;
        }

        if (LODGING_TRAVEL_AGENCY_CODE_REGEX == null) {
            LODGING_TRAVEL_AGENCY_CODE_REGEX = Pattern.compile("^.{0,8}$");
        }

        if (!LODGING_TRAVEL_AGENCY_CODE_REGEX.matcher(travelAgencyCode).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("travel agency code '%s' must not exceed 8 characters", travelAgencyCode)));
        }

        return true;
    }

    /**
     * Length-only check: up to 25 characters.
     */
    public static boolean assertValidTravelAgencyName(String travelAgencyName) {
        if (travelAgencyName == null) {
            return true;
        }

        if (LODGING_TRAVEL_AGENCY_NAME_REGEX == null) {
            LODGING_TRAVEL_AGENCY_NAME_REGEX = Pattern.compile("^.{0,25}$");
        }

        if (!LODGING_TRAVEL_AGENCY_NAME_REGEX.matcher(travelAgencyName).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("travel agency name '%s' must not exceed 25 characters", travelAgencyName)));
        }

        return true;
    }

    /**
     * Only the length is limited to 27, so any characters other than line terminators, not just
     * digits, are accepted.
     */
    public static boolean assertValidCustomerServicePhoneNumber(String customerServicePhoneNumber) {
        if (customerServicePhoneNumber == null) {
            return true;
        }

        if (LODGING_CUSTOMER_SERVICE_PHONE_REGEX == null) {
            LODGING_CUSTOMER_SERVICE_PHONE_REGEX = Pattern.compile("^.{0,27}$");
        }

        if (!LODGING_CUSTOMER_SERVICE_PHONE_REGEX.matcher(customerServicePhoneNumber).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("customer service phone number '%s' must not exceed 27 characters", customerServicePhoneNumber)));
        }

        return true;
    }

    /**
     * Length-only check: up to 40 characters, empty allowed.
     */
    public static boolean assertValidGuestName(String guestName) {
        if (guestName == null) {
            return true;
        }

        if (LODGING_GUEST_NAME_REGEX == null) {
            LODGING_GUEST_NAME_REGEX = Pattern.compile("^.{0,40}$");
        }

        if (!LODGING_GUEST_NAME_REGEX.matcher(guestName).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("guest name '%s' must not exceed 40 characters", guestName)));
        }

        return true;
    }

    // Airline validation utilities
    public static void assertValidMaxLength(String value, int maxLength, String fieldName) {
        // Checks String.length, which counts UTF-16 chars, against the limit the caller passes.
        // The other airline helpers run this first, so an overlong value reports the length
        // message rather than the format message.
        if (value == null) {
            return;
        }
        if (value.length() > maxLength) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("%s '%s' must not exceed %d characters", fieldName, value, maxLength)));
        }
    }

    /**
     * With maxLength 3, "ABC" passes, "AB1" fails the letter check and "ABCD" fails on length
     * first.
     */
    public static void assertValidLettersOnly(String value, int maxLength, String fieldName) {
        if (value == null) {
            return;
        }
        assertValidMaxLength(value, maxLength, fieldName);
        if (!AIRLINE_LETTERS_ONLY_REGEX.matcher(value).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("%s '%s' must contain only letters (A-Z, a-z)", fieldName, value)));
        }
    }

    /**
     * Has no length limit. At least one letter, digit or space is needed, so "" fails and "   "
     * passes.
     */
    public static void assertValidAlphanumericSpaces(String value, String fieldName) {
        if (value == null) {
            return;
        }
        if (!AIRLINE_ALPHANUMERIC_SPACES_REGEX.matcher(value).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("%s '%s' must contain only letters, digits, and spaces", fieldName, value)));
        }
    }

    /**
     * Checks the length limit first, then applies the same character rule as the two-argument
     * form.
     */
    public static void assertValidAlphanumericSpaces(String value, int maxLength, String fieldName) {
        if (value == null) {
            return;
        }
        assertValidMaxLength(value, maxLength, fieldName);
        assertValidAlphanumericSpaces(value, fieldName);
    }

    /**
     * Any one- or two-digit string passes, including "0" and "00".
     */
    public static void assertValidClearingCount(String clearingCount) {
        if (clearingCount == null) {
            return;
        }
        if (!AIRLINE_CLEARING_COUNT_REGEX.matcher(clearingCount).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("clearing count '%s' must be a numeric value between 0 and 99", clearingCount)));
        }
    }

    /**
     * "1" to "999" pass. "0" and "000" pass the digit regex and are then rejected by the
     * parse-and-compare step below.
     */
    public static void assertValidNumberOfPassengers(String numberOfPassengers) {
        if (numberOfPassengers == null) {
            return;
        }
        if (!AIRLINE_NUMBER_OF_PASSENGERS_REGEX.matcher(numberOfPassengers).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("number of passengers '%s' must be a numeric value between 1 and 999", numberOfPassengers)));
        }
        try {
            // After the regex match the string has at most three ASCII digits, so the parse yields
            // 0 to 999 and only 0 is rejected.
            int value = Integer.parseInt(numberOfPassengers);
            if (value == 0) {
                throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                        "number of passengers must be at least 1"));
            }
        } catch (NumberFormatException e) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("number of passengers '%s' must be a valid numeric value", numberOfPassengers)));
        }
    }

    /**
     * Uses the 00-23 hour pattern, so "2359" passes and "2400" fails.
     */
    public static void assertValidLegArrivalTime(String arrivalTime) {
        if (arrivalTime == null) {
            return;
        }
        if (!LEG_ARRIVAL_TIME_REGEX.matcher(arrivalTime).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("arrival time '%s' must be in HHMM format with hours (00-23) and minutes (00-59)", arrivalTime)));
        }
    }

    /**
     * Uses the pattern that allows hour 24, so "2400" and "2430" pass here although arrival
     * rejects them.
     */
    public static void assertValidLegDepartureTime(String departureTime) {
        if (departureTime == null) {
            return;
        }
        if (!LEG_DEPARTURE_TIME_REGEX.matcher(departureTime).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("departure time '%s' must be in HHMM format with hours (00-24) and minutes (00-59)", departureTime)));
        }
    }

    /**
     * Builds the regex from maxLength on every call, so maxLength 3 gives "^[0-9]{1,3}$", which
     * accepts "007" and rejects "" and "1234". maxLength must be at least 1, because a range like
     * {1,0} is not valid syntax for Pattern.
     */
    public static void assertValidNumeric(String value, int maxLength, String fieldName) {
        if (value == null) {
            return;
        }
        // String.matches compiles the expression anew on each call and must match the whole value.
        if (!value.matches("^[0-9]{1," + maxLength + "}$")) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("%s '%s' must be numeric with max %d digits", fieldName, value, maxLength)));
        }
    }

    /**
     * Checks the length first, then the email shape, so an overlong address reports the length
     * message.
     */
    public static void assertValidEmail(String value, int maxLength, String fieldName) {
        if (value == null) {
            return;
        }
        assertValidMaxLength(value, maxLength, fieldName);
        if (!EMAIL_PATTERN.matcher(value).matches()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID,
                    String.format("%s '%s' must be a valid email in format name@host.domain", fieldName, value)));
        }
    }

    /**
     * Allows zero to 256 ASCII letters, digits, underscores or hyphens, so the empty string passes
     * and a value with a space or dot fails.
     */
    public static boolean assertValidCustomIdentifier(String customIdentifier) {
        if(customIdentifier == null) { // null is allowed
            return true;
        }

        if(CUSTOM_ID_REGEX == null) {
            // Lazily compiled like the other null-initialised patterns and reused after the first
            // non-null call.
            CUSTOM_ID_REGEX = Pattern.compile("^[a-zA-Z0-9_-]{0,256}$");
        }

        if(!CUSTOM_ID_REGEX.matcher(customIdentifier).matches()) {
            // Uses the MposRuntimeException constructor that takes the error type and message
            // directly, instead of wrapping them in a DefaultMposError as the other checks do.
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, String.format("custom identifier '%s' needs to follow the pattern '%s'", customIdentifier, CUSTOM_ID_REGEX.toString()));
        }

        return true;
    }
}
