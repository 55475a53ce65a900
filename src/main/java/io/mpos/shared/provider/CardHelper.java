/*
 * Identifies a card's payment scheme from an application identifier, a card number or track 2
 * data, and parses or masks track 2 fields. Matching uses the AIDs, BIN ranges, BIN excludes and
 * co-branded BINs that PaymentDetailsSchemesContainer provides per scheme, so scheme order from
 * getAllValidSchemes decides which match wins. Every method is static, and the compiled patterns
 * are the only state.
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

public class CardHelper {

	private static final String TAG = "CardHelper";

	// Groups: 2 = first six digits, 3 = middle digits, 4 = last four digits, 5 = expiry date, 6 = service code, 7 = discretionary data
	private static final Pattern TRACK2_REGEX = Pattern.compile("^;?(([0-9]{6})(.*?)([0-9]{4})?[=D]([0-9]{4}|=)([0-9]{3}|=)(.*?))F?(\\?.?)?$");
	/**
	 * Groups: 1 = first six digits, 2 = middle characters, 3 = last four digits, which is null
	 * when the string has fewer than ten characters.
	 */
	private static final Pattern ACCOUNT_NUMBER_REGEX = Pattern.compile("^([0-9]{6})(.*?)([0-9]{4})?$");
	private static final String ACCOUNT_NUMBER_MASKED_CHAR = "X";

	/**
	 * Each row is an inclusive [start, end] pair, and the first row containing the number ends the
	 * search; an empty array gives false.
	 */
	private static boolean isNumberInRange(int[][] rangeArray, int number) {
		for (int[] range : rangeArray) {
			int rangeStart = range[0];
			int rangeEnd = range[1];
			if (rangeStart <= number && number <= rangeEnd) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSchemeCompatibleWithTrack2(PaymentDetailsScheme scheme, String track2) {
        String logMessage = "checking if scheme=" + scheme + " is compatible with track2=" + track2;
		// Reduces the track 2 data to its card number first; unparsable data becomes an empty
		// string, whose BIN value of 0 then decides the match.
		return isSchemeCompatibleWithAccountNumber(scheme, parseAccountNumberFromTrack2(track2));
	}

	public static boolean isSchemeCoBrandCompatibleWithTrack2(PaymentDetailsScheme scheme, String track2) {
        String logMessage = "checking if scheme=" + scheme + " is co-brand compatible with track2=" + track2;
		return isSchemeCoBrandCompatibleWithAccountNumber(scheme, parseAccountNumberFromTrack2(track2));
	}

	/**
	 * A scheme matches when the first six digits fall inside one of its BIN ranges and inside none
	 * of its excludes; for example, 411111 with a range 400000–499999 and no excludes matches.
	 */
	public static boolean isSchemeCompatibleWithAccountNumber(PaymentDetailsScheme scheme, String accountNumber) {
		int firstSixDigitsFromAccountNumber = firstSixDigitsFromAccountNumber(accountNumber);
		PaymentDetailsScheme result = null;
		PaymentDetailsSchemesContainer manager = new PaymentDetailsSchemesContainer(scheme);
		int[][] binNumberRanges = manager.getBINNumberRanges();
		int[][] binNumberExcludes = manager.getBINNumberExcludes();
		boolean isInRange = false;
		boolean shouldBeExcluded = false;

		// A scheme without ranges never matches, whatever its excludes.
		if (binNumberRanges != null) {
			isInRange = isNumberInRange(binNumberRanges, firstSixDigitsFromAccountNumber);
		}

		if (binNumberExcludes != null) {
			shouldBeExcluded = isNumberInRange(binNumberExcludes, firstSixDigitsFromAccountNumber);
		}

		if (isInRange && !shouldBeExcluded) {
			result = scheme;
		}

		return result != null;
	}

	public static boolean isSchemeCoBrandCompatibleWithAccountNumber(PaymentDetailsScheme scheme, String accountNumber) {
		int firstSixDigitsFromAccountNumber = firstSixDigitsFromAccountNumber(accountNumber);
		boolean result = false;
		PaymentDetailsSchemesContainer manager = new PaymentDetailsSchemesContainer(scheme);
		// Bins may be stored as four, five or six digits, so the six-digit prefix is cut down to
		// the same length before comparing.
		for (int magBin : manager.getMagstripeCoBrandedBins()) {
			int number = firstSixDigitsFromAccountNumber;
			// Example: a prefix of 520424 with magBin 5204 becomes 5204 and matches; with magBin
			// 52042 it becomes 52042.
			if (magBin < 10000) {
				number /= 100;
			}
			else if (magBin < 100000) {
				number /= 10;
			}
			if (number == magBin) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * With several candidate schemes, each is tried in order against the account number first and
	 * then against track 2, and the first that matches by BIN range is returned.
	 */
	public static PaymentDetailsScheme schemeForAid(byte[] aid, @Nullable String accountNumber, @Nullable String track2) {
		PaymentDetailsScheme foundScheme;
		List<PaymentDetailsScheme> schemes = schemesForAid(aid);
		if (schemes.isEmpty()) {
			foundScheme = PaymentDetailsScheme.UNKNOWN;
		}
		else if (schemes.size() == 1) {
			foundScheme = schemes.get(0);
		}
		else {
			for (PaymentDetailsScheme scheme : schemes) {
				if (accountNumber != null && isSchemeCompatibleWithAccountNumber(scheme, accountNumber)) {
					return scheme;
				}
				if (track2 != null && isSchemeCompatibleWithTrack2(scheme, track2)) {
					return scheme;
				}
			}
			// If no candidate matches, or both numbers are null, the first candidate from the AID
			// lookup is used.
			foundScheme = schemes.get(0);
		}
		return foundScheme;
	}

	public static List<PaymentDetailsScheme> schemesForAid(byte[] aid) {
		// The prefix test below compares this hex string with the scheme AID strings, so both must
		// use the same character case and format.
		String hexAid = ByteHelper.toHexShortString(aid);
		return schemesForAid(hexAid);
	}

	public static List<PaymentDetailsScheme> schemesForAid(String aid) {
		List<PaymentDetailsScheme> result = new ArrayList<>();
		for (PaymentDetailsScheme scheme : PaymentDetailsSchemesContainer.getAllValidSchemes()) {
			PaymentDetailsSchemesContainer manager = new PaymentDetailsSchemesContainer(scheme);
			for (String schemeAid : manager.getAids()) {
				// The test is a prefix test, and the inner loop does not break, so a scheme with
				// two AIDs that both prefix the given AID is added twice.
				if (schemeAid != null && aid.startsWith(schemeAid)) {
					result.add(scheme);
				}
			}
		}
		return result;
	}

	/**
	 * Main method to get a payment details scheme for an account number.
	 * @param accountNumber the PAN
	 * @param includeCoBranded check co-branded BINs first
	 * @return the scheme that matched or UNKNOWN
	 */
	public static PaymentDetailsScheme schemeForAccountNumber(String accountNumber, boolean includeCoBranded) {
		PaymentDetailsScheme foundScheme;
		List<PaymentDetailsScheme> allValidSchemes = PaymentDetailsSchemesContainer.getAllValidSchemes();
		// Co-branded BINs take priority, so a card listed as co-branded for one scheme is assigned
		// to it even if another scheme's BIN range also covers it.
		if (includeCoBranded) {
			for (PaymentDetailsScheme scheme : allValidSchemes) {
				if (isSchemeCoBrandCompatibleWithAccountNumber(scheme, accountNumber)) {
					return scheme;
				}
			}
		}
		for (PaymentDetailsScheme scheme : allValidSchemes) {
			if (isSchemeCompatibleWithAccountNumber(scheme, accountNumber)) {
				return scheme;
			}
		}

		foundScheme = PaymentDetailsScheme.UNKNOWN;
		return foundScheme;
	}

	public static boolean isMaestroUkCard(String accountNumber) {
		int firstSixDigitsFromAccountNumber = firstSixDigitsFromAccountNumber(accountNumber);
		// Matches six-digit prefixes from 675900 to 675999, plus the two values 676770 and 676774.
		return (firstSixDigitsFromAccountNumber >= 675900 && firstSixDigitsFromAccountNumber <= 675999) || firstSixDigitsFromAccountNumber == 676770 || firstSixDigitsFromAccountNumber == 676774;
	}

	public static String nameForAID(byte[] aid, String accountNumber, String track2) {
		return schemeForAid(aid, accountNumber, track2).name();
	}

	private static int firstSixDigitsFromAccountNumber(String accountNumber) {

		// Null, short or non-numeric input yields 0, which then matches only ranges or bins that
		// include 0.
		if (accountNumber == null || accountNumber.length() < 6) {
			return 0;
		}

		Matcher matcher = ACCOUNT_NUMBER_REGEX.matcher(accountNumber);

		if(matcher.matches()) {
			String firstSixDigits = matcher.group(1);
			if (firstSixDigits.length() != 6) {
				return 0;
			}
			return Integer.parseInt(firstSixDigits);
		}

		return 0;
	}

	public static String parseAccountNumberFromTrack2(String track2) {
		if (track2 == null) {
			return "";
		}

		Matcher matcher = TRACK2_REGEX.matcher(track2);

		if (!matcher.matches()) {
			return "";
		}

		// Example: ;4111111111111111=25121010000000000? gives groups 2, 3 and 4 as 411111, 111111
		// and 1111, so the card number is 4111111111111111; a trailing F before the end sentinel
		// is left out of group 7.
		String foundNumberFromTrack2 = matcher.group(2) + matcher.group(3) + (matcher.group(4) != null ? matcher.group(4) : "");
        String logMessage = "foundNumberFromTrack2=" + track2 + " number=" + foundNumberFromTrack2;

		return foundNumberFromTrack2;
	}

	public static String parseServiceCodeFromTrack2(String track2) {
		if (track2 == null) {
			return null;
		}
		Matcher matcher = TRACK2_REGEX.matcher(track2);

		if (!matcher.matches()) {
			return null;
		}

		// When the service code field holds only the separator, this group is the single character
		// = rather than three digits.
		String foundServiceCode = matcher.group(6);
        String logMessage = "found service code=" + foundServiceCode ;
		return foundServiceCode;
	}

	public static String parseExpiryDateFromTrack2(String track2) {
		if (track2 == null) {
			return null;
		}
		Matcher matcher = TRACK2_REGEX.matcher(track2);

		if (!matcher.matches()) {
			return null;
		}

		String foundEMVDate = matcher.group(5);
        String logMessage = "found emv date=" + foundEMVDate ;
		return foundEMVDate;
	}

	public static String maskAccountNumber(String accountNumber) {

        String logMessage = "generating masked number, basis is " + accountNumber;

		if (accountNumber == null) {
			return null;
		}

		Matcher matcher = ACCOUNT_NUMBER_REGEX.matcher(accountNumber);

		if(!matcher.matches()) {
			return accountNumber;
		}

		// Example: 4111111111111111 becomes 411111XXXXXX1111; a nine-character number has no
		// last-four group, so everything after the first six characters is masked.
		String mask = matcher.group(1) + Helper.fillStringWithCharacter(matcher.group(2).length(), ACCOUNT_NUMBER_MASKED_CHAR) + (matcher.group(3) != null ? matcher.group(3) : "");
        String conversionLogMessage = "got converted to: " + mask;
		return mask;
	}

	public static String maskTrack2Data(String track2) {

        String logMessage = "generating masked track2, basis is " + track2;

		if (track2 == null) {
			return null;
		}

		Matcher matcher = TRACK2_REGEX.matcher(track2);

		if (!matcher.matches()) {
			return track2;
		}

		String privateSerialNumber = matcher.group(2) + matcher.group(3) + (matcher.group(4) != null ? matcher.group(4) : "");
		// The separator is always written as D, even when the input used =.
		String eMVSeparator = "D";
		String eMVDate = matcher.group(5);
		String serviceCode = matcher.group(6);
		// The discretionary data is replaced in full by mask characters of the same length, while
		// the expiry date and service code stay readable.
		String discretionaryData = Helper.fillStringWithCharacter(matcher.group(7).length(), ACCOUNT_NUMBER_MASKED_CHAR);

		String mask = maskAccountNumber(privateSerialNumber) + eMVSeparator + eMVDate + serviceCode + discretionaryData;
        String conversionLogMessage = "got converted to: " + mask;
		return mask;
	}

	public static String expiryYearFromExpiryDate(String expiryDate) {
		if (expiryDate == null || expiryDate.length() != 4)
			return null;

		// The date is read as four characters, year first, so 2512 gives the year 25.
		String expiryYearPart = expiryDate.substring(0, 2);
        String logMessage = "found expiry year :" + expiryYearPart + " from expiryDate" + expiryDate;
		return expiryYearPart;
	}

	public static String expiryMonthFromExpiryDate(String expiryDate) {
		if (expiryDate == null || expiryDate.length() != 4)
			return null;

		// The last two characters are the month, so 2512 gives 12.
		String expiryMonthPart = expiryDate.substring(2);
        String logMessage = "found expiry year :" + expiryMonthPart + " from expiryDate" + expiryDate;
		return expiryMonthPart;
	}
}
