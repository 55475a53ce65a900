/*
 * Parses magnetic-stripe track2 strings and card account numbers with two regular expressions, to
 * pull out the account number, expiry date and service code and to build masked copies. The first
 * six digits of an account number become an int BIN. That BIN is tested against inclusive ranges,
 * exclusion ranges and co-branded prefixes, which are read from a PaymentDetailsSchemesContainer
 * built for each scheme. Scheme lookup by AID collects every valid scheme whose AID is a prefix of
 * the hex AID, and settles ties with the account number or track2 BIN checks. All methods are
 * static and share only the compiled patterns.
 */
package io.mpos.shared.provider;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * This class provides helper methods that allow to work with credit card data.
 */


public class CardHelper {

    private static final String TAG = "CardHelper";

    // track2 groups: 2-4 account number, 5 expiry date, 6 service code, 7 discretionary data
    private static final Pattern TRACK2_REGEX = Pattern.compile("^;?(([0-9]{6})(.*?)([0-9]{4})?[=D]([0-9]{4}|=)([0-9]{3}|=)(.*?))F?(\\?.?)?$");
    // account number groups: 1 BIN, 2 middle digits, 3 last four digits
    private static final Pattern ACCOUNT_NUMBER_REGEX = Pattern.compile("^([0-9]{6})(.*?)([0-9]{4})?$");

    private static final String ACCOUNT_NUMBER_MASKED_CHAR = "X";

    private static final String CHAR = " chars]";

    /**
     * Each row is an inclusive [lower, upper] pair read from indexes 0 and 1. The method returns
     * true at the first row that holds the value, and false for an empty array.
     */
    private static boolean isNumberInRange(int[][] rangeArray, int testValue) {
        for (int[] range : rangeArray) {
            int lowerBound = range[0];
            int upperBound = range[1];
            if (lowerBound <= testValue && testValue <= upperBound) {
                return true;
            }
        }
        return false;
    }

    /**
     * A track2 that is null or does not match yields "" as the account number and therefore BIN 0.
     * The result then depends only on whether 0 lies in the scheme's ranges.
     */
    public static boolean isSchemeCompatibleWithTrack2(PaymentDetailsScheme scheme, String track2) {
        String logMessage = "checking if scheme=" + scheme + " is compatible with track2=[" + (track2 != null ? track2.length() : 0) + CHAR;
        return isSchemeCompatibleWithAccountNumber(scheme, parseAccountNumberFromTrack2(track2));
    }

    public static boolean isSchemeCoBrandCompatibleWithTrack2(PaymentDetailsScheme scheme, String track2) {
        String logMessage = "checking if scheme=" + scheme + " is co-brand compatible with track2=[" + (track2 != null ? track2.length() : 0) + CHAR;
        return isSchemeCoBrandCompatibleWithAccountNumber(scheme, parseAccountNumberFromTrack2(track2));
    }

    /**
     * The scheme is compatible only when the BIN falls in one of its ranges and in none of its
     * excludes. Null ranges make the result false, and null excludes mean nothing is excluded. A
     * short or malformed account number is tested as BIN 0.
     */
    public static boolean isSchemeCompatibleWithAccountNumber(PaymentDetailsScheme scheme, String accountNumber) {
        int accountNumberSixHeaderDigits = firstSixDigitsFromAccountNumber(accountNumber);
        PaymentDetailsScheme foundScheme = null;
        PaymentDetailsSchemesContainer container = new PaymentDetailsSchemesContainer(scheme);
        int[][] ranges = container.getBINNumberRanges();
        int[][] excludes = container.getBINNumberExcludes();
        boolean inRanges = false;
        boolean inExcludes = false;
        if (ranges != null) {
            inRanges = isNumberInRange(ranges, accountNumberSixHeaderDigits);
        }
        if (excludes != null) {
            inExcludes = isNumberInRange(excludes, accountNumberSixHeaderDigits);
        }
        if (inRanges && !inExcludes) {
            foundScheme = scheme;
        }
        return foundScheme != null;
    }

    /**
     * Unlike the range check, this test only compares prefixes and does not consult the exclude
     * ranges.
     */
    public static boolean isSchemeCoBrandCompatibleWithAccountNumber(PaymentDetailsScheme scheme,
                                                                     String accountNumber) {
        int accountNumberSixHeaderDigits = firstSixDigitsFromAccountNumber(accountNumber);
        PaymentDetailsSchemesContainer container = new PaymentDetailsSchemesContainer(scheme);
        int[] coBrands = container.getMagstripeCoBrandedBins();
        // shorter co-branded BINs are compared against the matching prefix of the BIN
        for (int coBrand : coBrands) {
            int testValue = accountNumberSixHeaderDigits;
            // Co-brand values below 10000 are compared with the first four BIN digits and values
            // below 100000 with the first five. Example: BIN 512345 becomes 5123 and matches
            // co-brand 5123, while co-brand 512345 is compared with the full six digits.
            if (coBrand < 10000) {
                testValue = testValue / 100;
            } else if (coBrand < 100000) {
                testValue = testValue / 10;
            }

            if (testValue == coBrand) {
                return true;
            }
        }

        return false;
    }

    //helper to get the scheme for an ADF name (ADFName/AID). For co-brand cards, the scheme might not be known on first sight.
    //In this case, it might be possible to extract the account number or the track2 data. they will be used to identify scheme
    public static PaymentDetailsScheme schemeForAid(byte[] aid, @Nullable String accountNumber, @Nullable String track2) {
        // The list order follows getAllValidSchemes. A scheme appears once for each of its AIDs
        // that prefix-matches, so duplicates count toward the size check below.
        List<PaymentDetailsScheme> schemes = schemesForAid(aid);

        if (schemes.isEmpty()) {
            return PaymentDetailsScheme.UNKNOWN;
        } else if (schemes.size() == 1) {
            return schemes.get(0);
        } else {
            //case: co-brand card
            for (PaymentDetailsScheme scheme : schemes) {
                if (accountNumber != null && isSchemeCompatibleWithAccountNumber(scheme, accountNumber)) {
                    return scheme;
                }
                if (track2 != null && isSchemeCompatibleWithTrack2(scheme, track2)) {
                    return scheme;
                }
            }
            return schemes.get(0);
        }
    }

    /**
     * Converts the raw AID bytes to a hex string with ByteHelper and uses the string overload, so
     * matching is a plain prefix test on that text.
     */
    public static List<PaymentDetailsScheme> schemesForAid(byte[] aid) {
        return schemesForAid(ByteHelper.toHexShortString(aid));
    }

    /**
     * Every scheme AID is compared with startsWith, which is case-sensitive. For example, a scheme
     * AID "A000000004" matches "A0000000041010". Null AIDs are skipped, and an empty result means
     * no scheme.
     */
    public static List<PaymentDetailsScheme> schemesForAid(String hexAid) {
        List<PaymentDetailsScheme> foundSchemes = new ArrayList<>();
        for (PaymentDetailsScheme scheme : PaymentDetailsSchemesContainer.getAllValidSchemes()) {
            PaymentDetailsSchemesContainer container = new PaymentDetailsSchemesContainer(scheme);
            for (String schemeAID : container.getAids()) {
                if (schemeAID != null && hexAid.startsWith(schemeAID)) {
                    foundSchemes.add(scheme);
                }
            }
        }
        return foundSchemes;
    }

    /**
     * Three passes in order of precedence: an exact single-BIN range, then co-branded prefixes
     * (only when coBranded is true), then range inclusion minus excludes. The first hit in
     * getAllValidSchemes order is returned, and UNKNOWN is returned if no pass matches.
     */
    public static PaymentDetailsScheme schemeForAccountNumber(String accountNumber, boolean coBranded) {
        List<PaymentDetailsScheme> allSchemes = PaymentDetailsSchemesContainer.getAllValidSchemes();

        // first, find schemes compatible with the exact BIN
        PaymentDetailsScheme scheme = findExactBinMatch(allSchemes, accountNumber);
        if (scheme != null) {
            return scheme;
        }

        if (coBranded) {
            for (PaymentDetailsScheme paymentDetailsScheme : allSchemes) {
                if (isSchemeCoBrandCompatibleWithAccountNumber(paymentDetailsScheme, accountNumber)) {
                    return paymentDetailsScheme;
                }
            }
        }

        for (PaymentDetailsScheme paymentDetailsScheme : allSchemes) {
            if (isSchemeCompatibleWithAccountNumber(paymentDetailsScheme, accountNumber)) {
                return paymentDetailsScheme;
            }
        }

        return PaymentDetailsScheme.UNKNOWN;
    }

    /**
     * Only ranges whose lower and upper bounds are equal count here, so a scheme that lists one
     * specific BIN wins over schemes whose wider ranges also cover it. Excludes are not consulted.
     */
    private static PaymentDetailsScheme findExactBinMatch(List<PaymentDetailsScheme> allSchemes,
            String accountNumber) {
        int accountNumberSixHeaderDigits = firstSixDigitsFromAccountNumber(accountNumber);
        for (PaymentDetailsScheme scheme : allSchemes) {
            int[][] ranges = new PaymentDetailsSchemesContainer(scheme).getBINNumberRanges();
            if (ranges == null) {
                continue;
            }
            for (int[] range : ranges) {
                if (range[0] == range[1]) {
                    if (range[0] == accountNumberSixHeaderDigits) {
                        return scheme;
                    }
                }
            }
        }

        return null;
    }

    public static boolean isMaestroUkCard(String accountNumber) {
        int accountNumberSixHeaderDigits = firstSixDigitsFromAccountNumber(accountNumber);

        // True when the BIN is in 675900–675999 inclusive or is exactly 676770 or 676774. Inputs
        // with no readable BIN give 0 and so return false.
        return (accountNumberSixHeaderDigits >= 675900 && accountNumberSixHeaderDigits <= 675999) ||
                accountNumberSixHeaderDigits == 676770 || accountNumberSixHeaderDigits == 676774;
    }

    public static String nameForAID(byte[] aid, String accountNumber, String track2) {
        // Returns the enum constant name from schemeForAid, which is "UNKNOWN" when no scheme AID
        // prefixes the AID.
        return schemeForAid(aid, accountNumber, track2).name();
    }

    //helper to extract BIN from an account number

    private static int firstSixDigitsFromAccountNumber(String accountNumber) {
        if (accountNumber == null || accountNumber.length() < 6) return 0;
        Matcher m = ACCOUNT_NUMBER_REGEX.matcher(accountNumber);
        if(!m.matches()) return 0;

        String sixDigits = m.group(1);
        if (sixDigits.length() != 6) return 0;

        return Integer.parseInt(sixDigits);
    }

    public static String parseAccountNumberFromTrack2(String track2) {
        // Unlike the expiry and service-code parsers, this one returns "" rather than null on null
        // or non-matching input, and callers rely on that in the BIN lookup.
        if( track2 == null) return "";
        Matcher m = TRACK2_REGEX.matcher(track2);
        if(!m.matches()) return "";

        //groups 2 - 4 form the account number (group 4 might be null)
        String number = m.group(2) + m.group(3) + (m.group(4) != null ? m.group(4) : "");
        String logMessage = "foundNumberFromTrack2=[" + track2.length() + CHAR + "number=[" + number.length() + CHAR;
        return number;
    }

    /**
     * Returns the three-digit service code, or "=" when track2 carries only the separator there.
     * Returns null when track2 is null or does not match.
     */
    public static String parseServiceCodeFromTrack2(String track2) {
        if( track2 == null) return null;
        Matcher m = TRACK2_REGEX.matcher(track2);
        if(!m.matches()) return null;

        String serviceCode = m.group(6);
        String logMessage = "found service code=" + serviceCode;
        return serviceCode;
    }

    /**
     * Returns group 5 as it stands: four digits read as year then month by the expiry helpers
     * below, or "=" when absent. Returns null on null or non-matching input.
     */
    public static String parseExpiryDateFromTrack2(String track2) {
        if( track2 == null) return null;
        Matcher m = TRACK2_REGEX.matcher(track2);
        if(!m.matches()) return null;

        String date = m.group(5);
        String logMessage = "found emv date=" + date;
        return date;
    }

    // get a masked number from a given card number
    public static String maskAccountNumber(String accountNumber) {
        String logMessage = "generating masked number, basis is [" + (accountNumber != null ? accountNumber.length() : 0) + CHAR;
        if (accountNumber == null) return null;
        Matcher m = ACCOUNT_NUMBER_REGEX.matcher(accountNumber);
        if(!m.matches()) return accountNumber;

        //mask the middle digits (group 3 might be null)
        String fullMaskedNumber = m.group(1) +
                Helper.fillStringWithCharacter(m.group(2).length(), ACCOUNT_NUMBER_MASKED_CHAR)
                + (m.group(3) != null ? m.group(3) : "");
        String logMessage2 = "got converted to: " + fullMaskedNumber;
        return fullMaskedNumber;
    }

    // get a masked version of the given track2 data
    public static String maskTrack2Data(String track2) {
        String logMessage = "generating masked track2, basis is [" + (track2 != null ? track2.length() : 0) + CHAR;
        if (track2 == null) return null;
        Matcher m = TRACK2_REGEX.matcher(track2);
        if(!m.matches()) return track2;

        //group 2 - group 6 excludes discretionary data
        String accountNumber = m.group(2) + m.group(3) + (m.group(4) != null ? m.group(4) : "");
        String separator = "D";
        String expiryDate = m.group(5);
        String serviceCode = m.group(6);
        String maskedDiscretionaryData = Helper.fillStringWithCharacter(m.group(7).length(), ACCOUNT_NUMBER_MASKED_CHAR);

        String maskedTrack = maskAccountNumber(accountNumber) + separator + expiryDate + serviceCode + maskedDiscretionaryData;
        String logMessage2 = "got converted to: " + maskedTrack;
        return maskedTrack;
    }

    /**
     * Expects a four-char date with the year first, so "2512" gives "25". Null or any other length
     * gives null.
     */
    public static String expiryYearFromExpiryDate(String expiryDate) {
        if (expiryDate == null || expiryDate.length() != 4) {
            return null;
        }

        String year = expiryDate.substring(0, 2);
        String logMessage = "found expiry year :" + year +  " from expiryDate" + expiryDate;
        return year;
    }

    /**
     * Takes the last two chars of the four-char date, so "2512" gives "12". Null or any other
     * length gives null.
     */
    public static String expiryMonthFromExpiryDate(String expiryDate) {
        if (expiryDate == null || expiryDate.length() != 4) {
            return null;
        }

        String month = expiryDate.substring(2);
        String logMessage = "found expiry year :" + month +  " from expiryDate" + expiryDate;
        return month;
    }
}
